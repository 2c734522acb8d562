/*
 * Runs generic actions whose XML lists action ids with delays, and performs the actions that this
 * element's description registers under each id. executeGenAction builds a
 * LEActionConcentratorGenActionParser and runs it on _currentThreadExecutor, on the main looper's
 * thread. The parser hands its list back through executeGenericParserResult. Each id then has its
 * actions performed at once, or after the delay through _handler. Delayed runnables stay in
 * _runnableList until they fire, so onUnload can cancel the ones still pending.
 */
package com.ralvavan.dp.reader.layoutelements.actionconcentrator;

import android.content.Context;
import android.os.Looper;
import android.view.View;

import com.ralvavan.dp.reader.layoutelements.IGenActionExecutor;
import com.ralvavan.dp.reader.layoutelements.LEDefault;
import com.ralvavan.dp.reader.model.actions.AveGenAction;
import com.ralvavan.dp.reader.model.layoutelements.LEActionConcentratorDescription;
import com.ralvavan.utils.os.CurrentThreadExecutor;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LEActionConcentrator extends LEDefault implements IGenActionExecutor<LEActionConcentratorGenActionParser.ActionData> {

	/**
	 * Executor passed to the parser task in executeGenAction.
	 */
	CurrentThreadExecutor _currentThreadExecutor = new CurrentThreadExecutor();
	
	/**
	 * Delayed runnables that are posted but have not yet run; each removes itself when it fires.
	 */
	CopyOnWriteArrayList<Runnable> _runnableList = new CopyOnWriteArrayList<Runnable>();
	
	public LEActionConcentrator(Context context) {
		super(context);		
	}

	@Override
	public void executeGenAction(final AveGenAction genericAction) {
		
		final LEActionConcentrator genAction = this;
		
		Runnable r = new Runnable() {
			@Override
			public void run() {
				LEActionConcentratorGenActionParser parser = new LEActionConcentratorGenActionParser(genericAction);
				parser.setIGenActionExecutor(genAction);
				parser.executeOnExecutor(_currentThreadExecutor);
			}
		};
		
		// Off the main looper's thread the parse is posted to _handler; on it, the parse runs
		// inline at once.
		if(Looper.getMainLooper() != Looper.myLooper()){
			_handler.post(r);
		}else{
			r.run();
		}
		
	}

	@Override
	public void executeGenericParserResult(AveGenAction genAction,
			List<LEActionConcentratorGenActionParser.ActionData> genActionResult) {

		if (genActionResult != null && genActionResult.size() > 0) {
			for (LEActionConcentratorGenActionParser.ActionData actionData : genActionResult) {
				executeActionData(actionData);
			}
		}

	}

	public void executeActionData(LEActionConcentratorGenActionParser.ActionData actionData){
		if(actionData != null){
			// Looks up the action list that the concentrator's description holds for this id; a
			// null or empty list means nothing is run and nothing is scheduled.
			final List actionList = ((LEActionConcentratorDescription)getLayoutElementDescription()).getAveActionsList(actionData.getActionId());
			if(actionList != null && !actionList.isEmpty()){
				// The delay is in seconds, converted to milliseconds for postDelayed, so a delay
				// of 3 posts the runnable 3000 ms later.
				if (actionData.getActionDelay() > 0) {
					final Runnable r = new Runnable() {
						@Override
						public void run() {
							// Removes itself before acting, so the list only ever holds runnables
							// that are still pending.
							_runnableList.remove(this);
							performOnAveActions(actionList);
						}
					};
					_runnableList.add(r);
					_handler.postDelayed(r, actionData.getActionDelay() * 1000);
				} else {
					performOnAveActions(actionList);
				}
			}
		}
	}
	
	@Override
	public void onUnload() {
		super.onPause();
		// The copy-on-write list lets this loop run safely even if a runnable removes itself while
		// the loop is running.
		for (Runnable r : _runnableList) {
			_handler.removeCallbacks(r);
		}
	}

	@Override
	public void executeGenAction(View view, AveGenAction action) {
		executeGenAction(action);
	}
}
