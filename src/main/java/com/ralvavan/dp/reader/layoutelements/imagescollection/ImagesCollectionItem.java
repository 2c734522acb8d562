/*
 * Hosts a single LEImage as one page of a pager and tracks its lifecycle in _componentStateType,
 * moving from WaitingModel through ModelAdded, Preloaded and Loaded to Unloaded or Destroyed.
 * preload prepares the image either through a Task or inline. A load or start that arrives before
 * preloading has finished is parked in _postLoadRunnable or _postStartRunnable. The task's
 * postExecute runs the parked calls once _preloaded is true. Calling updateModel again with the
 * same description instance keeps the existing preload instead of resetting the image.
 */
package com.ralvavan.dp.reader.layoutelements.imagescollection;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.RectF;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.engine.navigation.ILayoutPager;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.engine.navigation.Pager;
import com.ralvavan.dp.reader.engine.navigation.SnapDirectionType;
import com.ralvavan.dp.reader.layoutelements.image.LEImage;
import com.ralvavan.dp.reader.layoutelements.image.LEImage.LEImageType;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.utils.adapter.IGenItemObserver;
import com.ralvavan.utils.os.Task;
import com.ralvavan.utils.widgets.KenBurnsImageView;

@SuppressLint("ViewConstructor")
public class ImagesCollectionItem extends FrameLayout implements IGenItemObserver<LayoutElementDescription>, ILayoutPager {

	private LEImage _layoutElementImage;
	private int _heightBottomBar;
	/**
	 * load and start are wrapped as runnables so each can run at once or be stored and run later
	 * by postExecute.
	 */
	Runnable _loadRunnable = new Runnable() {
		@Override
		public void run() {
			_layoutElementImage.load();
		}
	};

	Runnable _startRunnable = new Runnable() {
		@Override
		public void run() {
			_layoutElementImage.start();
		}
	};

	private LEImageType _type;
	private boolean _preloaded;
	private LayoutElementImageAsyncPreload _asyncPreload;
	private Runnable _postLoadRunnable;
	private Runnable _postStartRunnable;
	private ComponentStateType _componentStateType;
	private int _pagerIndex;
	private RectF _startKenburnsFrame = null;
	/**
	 * This is true by default, so preload goes through the Task unless
	 * forcePreloadInBackground(false) is called first.
	 */
	private boolean _preloadInBackground = true;
	private boolean _isShadowDisplay;
	private String _prefixCacheName;

	public ImagesCollectionItem(Context context) {
		super(context);
		_type = LEImageType.PanZoom;
		_componentStateType = ComponentStateType.WaitingModel;
	}

	public ImagesCollectionItem(Context context, LEImageType type) {
		super(context);
		_type = type;
		_componentStateType = ComponentStateType.WaitingModel;
	}

	/**
	 * Each call creates a new LEImage from the current shadow and prefix values. A setter called
	 * after buildUI does not reach the image that buildUI has already created.
	 */
	public void buildUI() {
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		_layoutElementImage = new LEImage(getContext(), _type);
		_layoutElementImage.setIsShadowDisplay(_isShadowDisplay);
		_layoutElementImage.setPrefixCacheName(getPrefixCacheName());
		_layoutElementImage.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		addView(_layoutElementImage);
	}

	public void disablePreloadingFade() {
		_layoutElementImage.disablePreloadingFade();
	}

	@Override
	public int getPagerIndex() {
		return _pagerIndex;
	}

	@Override
	public void setPagerIndex(int pagerIndex) {
		_pagerIndex = pagerIndex;
	}

	public void setStartKenburnsFrame(RectF startKenburnsFrame) {
		_startKenburnsFrame = startKenburnsFrame;
	}

	public void setBestQualityKept(boolean enable) {
		_layoutElementImage.setBestQualityKept(enable);
	}

	public ITouchEventWell getPanZoomImageViewEventWell() {
		return _layoutElementImage.getPanZoomImageViewEventWell();
	}

	public KenBurnsImageView getKenBurnsImageView() {
		return _layoutElementImage.getKenBurnsImageView();
	}

	public LEImage getLEImage() {
		return _layoutElementImage;
	}

	@Override
	public ComponentStateType getComponentStateType() {
		return _componentStateType;
	}

	@Override
	public void updateModel(LayoutElementDescription item) {
		if (_layoutElementImage == null) {
			buildUI();
		}

		// The description is compared by reference. Only the same instance on an item that is not
		// destroyed skips the reset and counts as already preloaded.
		if (_layoutElementImage.getLayoutElementDescription() != null && _layoutElementImage.getLayoutElementDescription() == item
				&& _componentStateType != ComponentStateType.Destroyed) {
			_preloaded = true;
		} else {
			_preloaded = false;
			_layoutElementImage.setOffsetForCaption(_heightBottomBar);
			_layoutElementImage.setLayoutElementDescription(item);
			_layoutElementImage.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		_componentStateType = ComponentStateType.ModelAdded;
	}

	/**
	 * The flag is read only when preload creates the task, so setting it later has no effect on
	 * the current image.
	 */
	public void forcePreloadInBackground(boolean preloadInBackground) {
		_preloadInBackground = preloadInBackground;
		if (_layoutElementImage != null) {
			_layoutElementImage.disablePreloadingFade();
		}
	}

	public void activePreloadingFade() {
		if (_layoutElementImage != null) {
			_layoutElementImage.activePreloadingFade();
		}
	}

	@Override
	public void preload(SnapDirectionType direction) {
		// A non-null _asyncPreload means a preload has already begun. It is cleared only by
		// destroy, so the preload work runs at most once between destroys.
		if (!_preloaded) {
			if (_asyncPreload == null) {
				_asyncPreload = new LayoutElementImageAsyncPreload(_layoutElementImage);
				if (_preloadInBackground) {
					// asynchronous from the main thread, inline from any other thread
					if (Looper.getMainLooper() == Looper.myLooper()) {
						_asyncPreload.execute();
					} else {
						_asyncPreload.run();
					}
				} else {
					// This inline branch repeats the task's doInBackground steps on the current
					// thread. It sets _preloaded itself, so any load or start that comes
					// afterwards runs immediately.
					if (_startKenburnsFrame != null) {
						_layoutElementImage.getKenBurnsImageView().setRelativeContentRect(_startKenburnsFrame);
					}
					_layoutElementImage.preload();
					_layoutElementImage.setOnTouchListener(null);
					_preloaded = true;
				}
			}
		} else {
			// When the image is already preloaded, the pan/zoom and the Ken Burns start frame are
			// reset so the page shows again from its initial view.
			if (_layoutElementImage.getPanZoomImageViewEventWell() != null) {
				_layoutElementImage.getPanZoomImageViewEventWell().resetPanZoom();
			}

			if (_startKenburnsFrame != null) {
				_layoutElementImage.getKenBurnsImageView().setRelativeContentRect(_startKenburnsFrame);
			}
		}
		// The state becomes Preloaded even while the background task is still running.
		_componentStateType = ComponentStateType.Preloaded;
	}

	@Override
	public void load() {
		// The state is marked Loaded before the actual load, which is deferred until postExecute
		// when preloading has not finished.
		_componentStateType = ComponentStateType.Loaded;
		if (_preloaded) {
			_loadRunnable.run();
		} else {
			_postLoadRunnable = _loadRunnable;
		}
	}

	@Override
	public void start() {
		if (_preloaded) {
			_startRunnable.run();
		} else {
			_postStartRunnable = _startRunnable;
		}
	}

	@Override
	public void unload(SnapDirectionType direction) {
		_componentStateType = ComponentStateType.Unloaded;
		_layoutElementImage.unload();
		// Dropping the parked runnables stops a preload that finishes later from loading or
		// starting an unloaded image.
		_postLoadRunnable = null;
		_postStartRunnable = null;
	}

	@Override
	public void destroy() {
		// Cancels any running preload and clears the pending calls. It then removes and destroys
		// the LEImage and nulls it, so a later updateModel rebuilds the UI through buildUI.
		if (_asyncPreload != null) {
			_asyncPreload.cancel();
		}
		_asyncPreload = null;
		_postLoadRunnable = null;
		_postStartRunnable = null;

		_preloaded = false;
		if (_layoutElementImage != null) {
			removeView(_layoutElementImage);
			_layoutElementImage.destroy();
			_layoutElementImage = null;
		}

		_componentStateType = ComponentStateType.Destroyed;
	}

	public void unbindDrawables() {
		_layoutElementImage.destroy();
	}

	@Override
	public Pager getPager() {
		return null;
	}

	@Override
	public void refresh() {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onResume() {
	}

	@Override
	public boolean previous(boolean restart) {
		return false;
	}

	@Override
	public boolean next(boolean restart) {
		return false;
	}

	@Override
	public void setFactorScale(double scale) {
		_layoutElementImage.setFactorScale(scale);
	}

	@Override
	public void onPagerScroll(Pager pager, int firstVisible, int firstVisibleEnd, int lastVisible, int lastVisibleEnd, int count, int scrollDirection,
			int totalScroll) {
	}

	@Override
	public void setLayoutPagerLoadListener(LayoutPagerLoadListener loadListener) {
	}

	@Override
	public void onPageTransitionStart() {
		_layoutElementImage.pause();
	}

	@Override
	public void initBounds(Constants.Rect rect) {
		_layoutElementImage.initBounds();
	}

	@Override
	public LayoutContainer getLayoutContainer() {
		return _layoutElementImage.getLayoutContainerParent();
	}

	/**
	 * _data is the LEImage passed to the constructor. The task's Boolean result is always null and
	 * postExecute ignores it.
	 */
	class LayoutElementImageAsyncPreload extends Task<LEImage, Boolean> {

		public LayoutElementImageAsyncPreload(LEImage leImage) {
			super(leImage);
		}

		@Override
		public Boolean doInBackground() {
			if (_startKenburnsFrame != null) {
				_data.getKenBurnsImageView().setRelativeContentRect(_startKenburnsFrame);
			}
			_data.preload();
			_data.setOnTouchListener(null);
			return null;
		}

		@SuppressLint("NewApi")
		@Override
		public void postExecute(Boolean result) {
			// _preloaded is set before the parked runnables run, and load runs before start,
			// matching the order in which the pager calls them.
			_preloaded = true;
			if (_postLoadRunnable != null) {
				_postLoadRunnable.run();
			}
			if (_postStartRunnable != null) {
				_postStartRunnable.run();
			}
		}
	}

	public void setOffsetForCaption(int heightBottomBar) {
		_heightBottomBar = heightBottomBar;
	}

	/**
	 * @param isShadowDisplay
	 *            the _isShadowDisplay to set
	 */
	public void setShadowDisplay(boolean isShadowDisplay) {
		_isShadowDisplay = isShadowDisplay;
	}

	/**
	 * @return the _prefixCacheName
	 */
	public String getPrefixCacheName() {
		return _prefixCacheName;
	}

	/**
	 * @param prefixCacheName
	 *            the _prefixCacheName to set
	 */
	public void setPrefixCacheName(String prefixCacheName) {
		_prefixCacheName = prefixCacheName;
	}
}
