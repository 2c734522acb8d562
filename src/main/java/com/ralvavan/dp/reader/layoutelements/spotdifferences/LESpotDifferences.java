/*
 * Turns a pair of linked sub-layouts into a spot-the-differences game, where each hidden spot has
 * a twin view whose id adds "-CLONE". On preload it counts the spots and builds one shared notify
 * action. On start it binds the two layouts to each other, gives every spot and its clone the same
 * one-shot tap actions, and shows the remaining count. A tap comes back through executeGenAction,
 * which counts each spot once and posts the notify action to the handler for parsing. The parsed
 * result then updates the counter, runs the finished actions at zero, or resets the game.
 */
package com.ralvavan.dp.reader.layoutelements.spotdifferences;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.ralvavan.dp.reader.layoutelements.GenActionDataParser;
import com.ralvavan.dp.reader.layoutelements.IGenActionExecutor;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.sublayout.LESubLayout;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.actions.AveActionBindSubLayout;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.actions.AveActionSetImageFileSource;
import com.ralvavan.dp.reader.model.actions.AveActionSetTapActions;
import com.ralvavan.dp.reader.model.actions.AveGenAction;
import com.ralvavan.dp.reader.model.layoutelements.LESpotDifferencesDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEWithHiddenThingsDescription;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class LESpotDifferences extends LESubLayout implements IGenActionExecutor<Map<String, String>> {
	private LESpotDifferencesDescription _actualLEDesc;
	/**
	 * Total spots across all items, fixed at preload; found spots are subtracted from it for the
	 * display.
	 */
	private int _numberOfDifferences;
	private int _numberOfFounds;
	/**
	 * One instance is appended to every spot's tap list, so each tap on any spot yields the same
	 * notify action name.
	 */
	private AveGenAction _notifySpotDifferences;

	/**
	 * Base ids of spots already counted, with any "-CLONE" suffix removed, so a spot and its clone
	 * count once between them.
	 */
	private List<String> _ignoreList;
	
	public LESpotDifferences(Context c) {
		super(c);
	}

	@Override
	public void onPreload() {
		super.onPreload();
		_actualLEDesc = (LESpotDifferencesDescription) _layoutElementDescription;
		// Must come after the cast above, because the count reads _actualLEDesc.
		_numberOfDifferences = this.getNumberOfDifferences();
		// Prepare notifySpotDifferences action
		_notifySpotDifferences = new AveGenAction("notifySpotDifferences");
		_notifySpotDifferences.setContentId(_actualLEDesc.getID());
		_notifySpotDifferences.setActionXml("<action typeId=\"notifySpotDifferences\" name=\"notifySpotDifferences\"></action>");
	}

	@Override
	public void onLoad() {
		super.onLoad();
		// The found spots and their count are reset together on each load, and kept through a
		// pause and a new start.
		_numberOfFounds = 0;
		_ignoreList = new ArrayList<String>();
	}

	@Override
	public void onStart() {
		super.onStart();
		bindSubLayouts();
		initializeSpots();
		updateDiffCount();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onUnload() {
		super.onUnload();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Each layout is bound to the other in turn, so the binding runs both ways.
	 */
	private void bindSubLayouts() {
		String layout1Ref = _actualLEDesc.getID() + "-LAYOUT1";
		String layout2Ref = _actualLEDesc.getID() + "-LAYOUT2";

		AveActionBindSubLayout ba = new AveActionBindSubLayout();
		ba.setContentId(layout1Ref);
		ba.setTargetToBindTo(layout2Ref);

		AveActionBindSubLayout ba2 = new AveActionBindSubLayout();
		ba2.setContentId(layout2Ref);
		ba2.setTargetToBindTo(layout1Ref);

		performOnAveAction(ba);
		performOnAveAction(ba2);
	}

	/**
	 * Spots are walked in the order of getItems(), looking each item up in the hidden-things map.
	 * Each spot's tap list runs in order: marker on the spot, marker on its clone, the spot's own
	 * actions, then the notify action.
	 */
	private void initializeSpots() {
		Map<LEWithHiddenThingsDescription.HiddenThingItem, List<LEWithHiddenThingsDescription.HiddenThingSpot>> hiddenThings = _actualLEDesc.getHiddenThings();
		List<LEWithHiddenThingsDescription.HiddenThingItem> keys = _actualLEDesc.getItems();

		for (LEWithHiddenThingsDescription.HiddenThingItem leTitle : keys) {
			List<LEWithHiddenThingsDescription.HiddenThingSpot> thing = hiddenThings.get(leTitle);
			for (LEWithHiddenThingsDescription.HiddenThingSpot spot : thing) {

				AveActionSetTapActions setAction = new AveActionSetTapActions();
				List<AveActionDescription> executePriorToMainAction = new ArrayList<AveActionDescription>();

				AveActionSetImageFileSource as1 = new AveActionSetImageFileSource();
				AveActionSetImageFileSource as2 = new AveActionSetImageFileSource();

				String cloneRef = spot.getReference() + "-CLONE";
				as1.setFileSource(_actualLEDesc.getMarker());
				as1.setContentId(spot.getReference());
				as2.setFileSource(_actualLEDesc.getMarker());
				as2.setContentId(cloneRef);

				executePriorToMainAction.add(as1);
				executePriorToMainAction.add(as2);
				executePriorToMainAction.addAll(spot.getTapActions());
				
				executePriorToMainAction.add(_notifySpotDifferences);

				setAction.setContentId(spot.getReference());
				// Requests a single execution of the list, so repeated taps are not meant to
				// re-run it.
				setAction.setNumberOfExecutions(1);
				setAction.setTapActions(executePriorToMainAction);

				performOnAveAction(setAction);

				// The same action object and list are reused for the clone after the spot has been
				// sent.
				setAction.setContentId(cloneRef);
				performOnAveAction(setAction);
			}
		}
	}

	/**
	 * Shows spots left, e.g. 5 differences with 2 found gives the text "5 - 2 = 3".
	 */
	private void updateDiffCount() {
		int value = _numberOfDifferences - _numberOfFounds;

		AveGenAction action = new AveGenAction("setText");
		action.setTypeId("setText");
		action.setContentId(_actualLEDesc.getDiffCountReference());
		action.setActionXml("<action typeId=\"setText\" name=\"setText\"><actionData text=\"" + value + "\"/></action>");

		performOnAveAction(action);
	}

	/**
	 * Sums the spot list sizes of every item, e.g. one item with 3 spots and another with 2 gives
	 * 5.
	 */
	private int getNumberOfDifferences() {
		int v = 0;
		Map<LEWithHiddenThingsDescription.HiddenThingItem, List<LEWithHiddenThingsDescription.HiddenThingSpot>> hiddenThings = _actualLEDesc.getHiddenThings();
		Collection<List<LEWithHiddenThingsDescription.HiddenThingSpot>> items = hiddenThings.values();

		for (List<LEWithHiddenThingsDescription.HiddenThingSpot> list : items) {
			v += list.size();
		}

		return v;
	}

	@Override
	public void executeGenAction(AveGenAction action) {
		Log.e("execGenParsRes", "Unhandled generic action : " + action);
	}

	@Override
	public void executeGenAction(View layoutElementContainer, AveGenAction genericAction) {
		if (layoutElementContainer instanceof LayoutElement) {
			String id = ((LayoutElement) layoutElementContainer).getLayoutElementDescription().getID();
			// lastIndexOf trims at the last "-CLONE", e.g. "spot7-CLONE" has it at index 5,
			// leaving "spot7".
			int firstIndexOf_ofClone = id.lastIndexOf("-CLONE");

			// Clone handling is done here
			if (firstIndexOf_ofClone >= 0) {
				id = id.substring(0, firstIndexOf_ofClone);
			}

			if (!_ignoreList.contains(id)) {
				_ignoreList.add(id);
				// The id is recorded before the action is posted, so a second tap arriving before
				// the handler runs is still ignored.
				final AveGenAction genericA = genericAction;
				Runnable runnable = new Runnable() {
					@Override
					public void run() {
						GenActionDataParser act = new GenActionDataParser(genericA);
						// This element is set as the parser's executor.
						act.setIGenActionExecutor(LESpotDifferences.this);
						act.execute();
					}
				};

				_handler.post(runnable);
			}
		}
	}

	@Override
	public void executeGenericParserResult(AveGenAction action, List<Map<String, String>> resultList) {
		if (action.getActionName().equals("notifySpotDifferences")) {
			_numberOfFounds++;
			updateDiffCount();
			// With zero spots no notify ever arrives, so the finished actions run only through a
			// tap that brings the count to the total.
			if (_numberOfFounds == _numberOfDifferences) {
				performOnAveActions(_actualLEDesc.getFinishedActions());
			}
		} else if (action.getActionName().equals("reset")) {
			// The reset actions from the description run before the game state is cleared.
			performOnAveActions(_actualLEDesc.getResetActions());
			this.resetGame();
		}
	}

	private void resetGame() {
		// Clear the markers on every spot, then set the spots up again
		String layout1Ref = _actualLEDesc.getID() + "-LAYOUT1";

		String layout2Ref = _actualLEDesc.getID() + "-LAYOUT2";
		
		AveActionSetImageFileSource act = new AveActionSetImageFileSource();
		// An empty file source is used to remove the marker; one action object is reused for every
		// spot and clone.
		act.setFileSource(new FileSource());
		
		Map<LEWithHiddenThingsDescription.HiddenThingItem, List<LEWithHiddenThingsDescription.HiddenThingSpot>> hiddenThings = _actualLEDesc.getHiddenThings();
		for (List<LEWithHiddenThingsDescription.HiddenThingSpot> spot : hiddenThings.values()) {
			for (LEWithHiddenThingsDescription.HiddenThingSpot spot2 : spot) {

				String cloneRef = spot2.getReference() + "-CLONE";

				act.setContentId(spot2.getReference());
				performOnAveAction(act);

				act.setContentId(cloneRef);
				performOnAveAction(act);
			}
		}

		// Clean all state vars
		_ignoreList.clear();
		_numberOfFounds = 0;
		// The counter is redrawn before the spots are set up again, so it shows the full total.
		updateDiffCount();
		
		this.initializeSpots();
	}
}
