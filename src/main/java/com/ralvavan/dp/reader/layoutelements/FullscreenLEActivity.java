/*
 * Shows one layout element full screen, built from a serialized LayoutElementDescription passed in
 * the launching Intent. onCreate builds the element through LayoutElementFactory and wraps it in
 * an EventWellLayout, which routes touches to the element's event-well listener. On the first
 * global layout the element's bounds are filled in and it is loaded manually, while it fades in
 * from invisible. finish reports the element's saved state to every
 * FullscreenLEActivityFinishedListener through DispatchListenersManager, and onDestroy unloads
 * then destroys the element.
 */
package com.ralvavan.dp.reader.layoutelements;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ralvavan.dp.reader.engine.EventWellLayout;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.layoutelements.states.LayoutElementState;
import com.ralvavan.events.DispatchEvent1;
import com.ralvavan.events.DispatchListenersManager;

public class FullscreenLEActivity extends Activity
{

	/**
	 * Intent extra key whose value must be a Serializable LayoutElementDescription; onCreate casts
	 * it directly.
	 */
	public static final String EXTRA_DESCRIPTION = "leDescription";

	public static final String LOG_TAG = "FullscreenLEActivity";

	private LayoutElement<?> _layoutElement;

	private EventWellLayout _eventWell;

	private LayoutElementDescription _description;

	/**
	 * Global layout callbacks fire on every layout pass, so this flag keeps loadManually to the
	 * first pass only.
	 */
	private boolean _leStarted = false;

	public interface FullscreenLEActivityRequestListener
	{
		void onFullscreenActivityRequest(LayoutElement<?> le, Intent intentToStart, int requestCode, int flags);

		void onFullscreenActivityRequest(LayoutElement<?> le);
	}

	// Notified when the FullscreenLEActivity finishes
	public interface FullscreenLEActivityFinishedListener
	{
		void onFullscreenActivityFinished(LayoutElementState state);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		_description = (LayoutElementDescription) getIntent().getSerializableExtra(EXTRA_DESCRIPTION);
		buildUI();

		// buildUI leaves the element null when the factory threw, after already calling finish, so
		// the fade-in is skipped.
		if (_layoutElement == null)
		{
			return;
		}
		// Starting invisible gives setVisibilityWithAnimation a hidden state to animate from, with
		// a duration argument of 500.
		_layoutElement.setVisibility(View.INVISIBLE);
		_layoutElement.setVisibilityWithAnimation(View.VISIBLE, 500);
	}

	@Override
	public void onDestroy()
	{
		if (_layoutElement != null)
		{
			// Unload runs before destroy so the element releases its content while its other state
			// still exists.
			_layoutElement.onUnload();
			_layoutElement.onDestroy();
		}
		super.onDestroy();
	}

	private void buildUI()
	{
		_eventWell = new EventWellLayout(this);
		_eventWell.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
			LinearLayout.LayoutParams.MATCH_PARENT, 1));

		try
		{
			// Any exception here, such as an unsupported description, aborts the fullscreen view
			// and finishes the activity.
			_layoutElement = LayoutElementFactory.getLayoutElement(_description, this);

		}
		catch (Exception e)
		{
			Log.d(LOG_TAG, "Couldn't launch the specified LE in fullscreen, aborting fullscreen. Caused by:");
			e.printStackTrace();
			this.finish();
			return;
		}
		_layoutElement.setInFullscreen(true);
		_layoutElement.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
			FrameLayout.LayoutParams.MATCH_PARENT));

		_layoutElement.getViewTreeObserver().addOnGlobalLayoutListener(

		new ViewTreeObserver.OnGlobalLayoutListener()
		{

			@Override
			public void onGlobalLayout()
			{
				// The returned Rect's fields are overwritten with the position relative to the
				// parent and the laid-out size, so bounds stay current after every layout pass,
				// including rotations.
				Constants.Rect bounds = _layoutElement.getBounds();

				bounds.origin.x = _layoutElement.getLeft();
				bounds.origin.y = _layoutElement.getTop();

				bounds.size.width = _layoutElement.getWidth();
				bounds.size.height = _layoutElement.getHeight();

				// Load the LE only once, after the fullscreen layoutElement
				// has been laid out.
				if (!_leStarted)
				{
					_layoutElement.loadManually();
					_leStarted = true;
				}


			}
		});

		// Without this registration the event well would not forward touches to the element.
		_eventWell.addViewToReceiveEvents(_layoutElement.getEventWellListener());
		_eventWell.addView(_layoutElement);

		setContentView(_eventWell);

	}


	@Override
	public void finish()
	{
		super.finish();

		// Passing 0 for both animations closes without a transition; listeners then receive the
		// element's saved state, or null if it was never built.
		overridePendingTransition(0,0);

		// Dispatch an event indicating that the fullscreen le was closed
		DispatchListenersManager.getInstance().perform(
			new DispatchEvent1<FullscreenLEActivityFinishedListener, LayoutElementState>(

			FullscreenLEActivityFinishedListener.class)
			{

				@Override
				public void dispatch(FullscreenLEActivityFinishedListener listener, LayoutElementState data)
				{
					listener.onFullscreenActivityFinished(data);

				}

			},

			_layoutElement == null ? null : _layoutElement.saveInstanceState()

		);

	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		
		// Reapplying match-parent parameters and forcing a layout makes the element refit the new
		// screen size, which fires the global layout listener again to refresh bounds.
		_layoutElement.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		
		_layoutElement.forceLayout();
	}

}
