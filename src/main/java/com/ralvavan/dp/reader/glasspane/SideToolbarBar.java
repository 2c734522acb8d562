/*
 * Shows a document-supplied layout element in a sliding side panel of the glasspane. initView
 * builds a SideToolbarView once from the document's SideToolbarDescription and the reader's action
 * controller. setFeatureState then reapplies either a description passed as param or the
 * document's own, and opens or closes the panel only when a layout element exists. SideToolbarView
 * hosts the element in an EventWellLayout, replaces it when a different description arrives, and
 * starts it with loadManually after its first sized layout.
 */
package com.ralvavan.dp.reader.glasspane;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ralvavan.dp.reader.engine.EventWellLayout;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.layoutelements.AveActionListener;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementFactory;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Reader;
import com.ralvavan.dp.reader.model.gui.SideToolbarDescription;
import com.ralvavan.dp.reader.sdk.UserInterfaceService;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.framework.utils.widgets.sliding.DecoratedSlidingView;

import java.util.List;

public class SideToolbarBar extends Glasspane.GlasspaneBar
{
	public final static String LOG_TAG = "FooBar";

	public SideToolbarBar(@NonNull Glasspane glasspane, int features, int priority)
	{
		super(glasspane, features, priority);
	}

	public SideToolbarBar(@NonNull Glasspane glasspane)
	{
		this(glasspane, 20, 20);
	}

	/**
	 * A sliding panel whose content is an EventWellLayout holding at most one layout element;
	 * updateFromDescription, the _resizer listener and cleanUp all share _desc, _layoutElement and
	 * _leStarted.
	 */
	public static class SideToolbarView extends DecoratedSlidingView
	{
		@TargetApi(19)
		public SideToolbarView(Context context, SideToolbarDescription desc, AveActionListener listener)
		{
			super(context);
			_actionListener = listener;
			setContentView(_eventWell = new EventWellLayout(getContext())
			{

				@Override
				protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
				{
					super.onMeasure(widthMeasureSpec, heightMeasureSpec);
				}

				@SuppressWarnings("NullableProblems")
				@Override
				protected void onLayout(boolean changed, int left, int top, int right, int bottom)
				{
					super.onLayout(changed, left, top, right, bottom);
				}

				@Override
				public void setLayoutParams(ViewGroup.LayoutParams params)
				{
					super.setLayoutParams(params);
				}
			});
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			params.weight = 1;
			_eventWell.setLayoutParams(params);

			if (desc != null)
			{
				updateFromDescription(desc);
			}
		}

		/**
		 * Requires a non-null desc, since equals is called on it. An equal description returns
		 * early and keeps the current element. Any other description reapplies side, minimum width
		 * and background, tears down the old element, and builds exactly one new element from the
		 * description's single entry.
		 */
		public void updateFromDescription(SideToolbarDescription desc)
		{
			if (desc.equals(_desc))
			{
				return;
			} else
			{
				_desc = desc;
			}

			setSlidingSide(desc._side.getGravityEquivalent());
			// initView later replaces this minimum with the glasspane's value. setFeatureState
			// passes the same document description again, so the early return keeps that override.
			setContentViewMinimumWidth(Pixels.convertDipsToPixels(desc._dpSize));
			_eventWell.setBackgroundColor(desc._backgroundColor);

			// Remove potentially existing layout element.
			if (_layoutElement != null)
			{
				_eventWell.removeViewToReceiveEvents(_layoutElement.getEventWellListener());
				// removeOnGlobalLayoutListener exists only from API 16; older versions need the
				// deprecated removeGlobalOnLayoutListener.
				if (Build.VERSION.SDK_INT < 16)
					_layoutElement.getViewTreeObserver().removeGlobalOnLayoutListener(_resizer);
				else
					_layoutElement.getViewTreeObserver().removeOnGlobalLayoutListener(_resizer);
				_layoutElement.destroy();
				_eventWell.removeView(_layoutElement);
				_layoutElement = null;
			}

			// Any failure below is only logged, leaving the view without a layout element and
			// hasContent() false.
			try
			{
				// Instantiate a new layout element.
				if (_desc == null)
					throw new RuntimeException("SideToolbarDescription was null!");
				else if (_desc._layoutElements.size() == 0)
					throw new RuntimeException("No LE in side toolbar contents");
				else if (_desc._layoutElements.size() > 1)
					throw new RuntimeException("More than one LE in side toolbar contents");
				_layoutElement = LayoutElementFactory.getLayoutElement(_desc._layoutElements.get(0), getContext());
				if (_layoutElement != null)
				{
					// Reset so that _resizer calls loadManually exactly once for this new element.
					_leStarted = false;
					_layoutElement.setInFullscreen(true);
					_layoutElement.setOnActionListener(_actionListener);
					_layoutElement.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

					// The listener is registered before the element is attached, so the element's
					// first layout pass is already observed.
					_layoutElement.getViewTreeObserver().addOnGlobalLayoutListener(_resizer);
					_eventWell.addViewToReceiveEvents(_layoutElement.getEventWellListener());
					_eventWell.addView(_layoutElement);
				} else
					throw new RuntimeException("LayoutElementFactory.getLayoutElement for SideToolbarBar returned false");
			}
			catch (Exception e)
			{
				Log.d(LOG_TAG, "Couldn't launch the specified LE in fullscreen, aborting fullscreen. Caused by:");
				e.printStackTrace();
			}
		}

		@Override
		protected void onConfigurationChanged(Configuration config)
		{
			super.onConfigurationChanged(config);
			if(_layoutElement != null)
			{
				// Reapplying MATCH_PARENT and forcing layout makes the element remeasure for the
				// new configuration. _resizer then refreshes its bounds, and _leStarted keeps
				// loadManually from running again.
				_layoutElement.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
				_layoutElement.forceLayout();
			}
		}

		protected SideToolbarDescription _desc;
		protected EventWellLayout _eventWell;
		protected LayoutElement _layoutElement;
		protected boolean _leStarted;
		/**
		 * Runs on every global layout of the element but acts only once both width and height are
		 * nonzero.
		 */
		protected ViewTreeObserver.OnGlobalLayoutListener _resizer = new ViewTreeObserver.OnGlobalLayoutListener()
		{
			@Override
			public void onGlobalLayout()
			{
				// Wait a bit to have the correct value
				if (_layoutElement.getWidth() != 0 && _layoutElement.getHeight() != 0)
				{
					// The fields of the rect returned by getBounds are overwritten with the
					// element's position relative to its parent and its size in pixels.
					Constants.Rect rect = _layoutElement.getBounds();
					rect.origin.x = _layoutElement.getLeft();
					rect.origin.y = _layoutElement.getTop();
					rect.size.width = _layoutElement.getWidth();
					rect.size.height = _layoutElement.getHeight();

					if (!_leStarted)
					{
						// loadManually is posted to run after the current layout pass. _leStarted
						// is set at once so later passes do not queue it again.
						_layoutElement.post(new Runnable()
						{
							@Override
							public void run()
							{
								_layoutElement.loadManually();
							}
						});
						_leStarted = true;
					}
				}
			}
		};
		protected AveActionListener _actionListener;

		/**
		 * Detaches both listeners, destroys the element and removes every child of this sliding
		 * view. _layoutElement is not cleared, so hasContent() still returns true afterwards.
		 */
		public void cleanUp()
		{
			if(_layoutElement != null)
			{
				_eventWell.removeViewToReceiveEvents(_layoutElement.getEventWellListener());
				if (Build.VERSION.SDK_INT < 16)
					_layoutElement.getViewTreeObserver().removeGlobalOnLayoutListener(_resizer);
				else
					_layoutElement.getViewTreeObserver().removeOnGlobalLayoutListener(_resizer);
				_layoutElement.destroy();
				removeAllViews();
			}
		}

		/**
		 * Determines if this SideToolbar has content or not.
		 * @return true if it is possible to show this SideToolbar, false otherwise
		 */
		public boolean hasContent()
		{
			return _layoutElement != null;
		}
	}

	protected SideToolbarView _view;
	protected SideToolbarDescription _docSideBar;

	@NonNull
	@Override
	public View initView(@NonNull Context context, @Nullable String glasspaneName, @NonNull AVEDocument document, List<Reader> readers, @NonNull ReaderView reader) {
		// The view is created only on the first call; later calls return it unchanged and ignore
		// their arguments.
		if (_view == null) {
			_docSideBar = document.getSideToolbarDescription();
			_view = new SideToolbarView(context, _docSideBar, reader.getAveActionController())
			{{
					setLayoutParams(new GlasspaneLayout.LayoutParams(GlasspaneLayout.LayoutParams.MATCH_PARENT, GlasspaneLayout.LayoutParams.MATCH_PARENT, GlasspaneLayout.LayoutParams.Position.CONTENT));
			}};
			// Replaces the minimum width set from the description's dp size with the glasspane's
			// sliding panel size.
			_view.setContentViewMinimumWidth(getGlasspane().getMinSlidingPanelSize());
		}
		return _view;
	}

	@Override
	@NonNull
	public View getView() {
		return _view;
	}

	@Override
	public void onApplyTheme(@NonNull UserInterfaceService.Theme theme) {

	}

	@Override
	public void onFadeOut(boolean animated)
	{
		_view.setState(false);
	}

	@Override
	public void setFeatureState(boolean enabled, boolean animated, Object param)
	{
		super.setFeatureState(enabled, animated, param);
		// A SideToolbarDescription passed as param takes precedence. For any other param the
		// document description is reapplied, which returns early when nothing changed.
		if (param != null && param instanceof SideToolbarDescription)
			_view.updateFromDescription((SideToolbarDescription) param);
		else if(_docSideBar != null)
			_view.updateFromDescription(_docSideBar);
		// Without a layout element the requested state is not forwarded, so the panel stays as it
		// was.
		if (_view.hasContent())
			_view.setState(enabled, animated);
	}

	@Override
	public boolean getBarState()
	{
		return _view.isShown();
	}

	@Override
	public void cleanUp()
	{
		_view.cleanUp();
	}
}
