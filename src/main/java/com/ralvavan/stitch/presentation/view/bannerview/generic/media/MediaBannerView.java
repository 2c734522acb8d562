/*
 * Extends the image banner with a video child or a web child, each created on first need and
 * reused across models. updateModel checks the widget's kind, shows the matching child and hides
 * the others. The video visibility requested by callers is remembered so that later video models
 * get it too. Clicks go to the action processor first and fall back to the listener.
 */
package com.ralvavan.stitch.presentation.view.bannerview.generic.media;

import android.content.Context;
import android.view.View;

import com.ralvavan.stitch.presentation.entity.interfaces.StitchDefaultActionProcessor;
import com.ralvavan.stitch.presentation.entity.interfaces.StitchWidgetBannerInterface;
import com.ralvavan.stitch.presentation.entity.interfaces.StitchWidgetMediaBannerInterface;
import com.ralvavan.stitch.presentation.entity.interfaces.StitchWidgetVideoBannerInterface;
import com.ralvavan.stitch.presentation.fragment.listener.StitchDefaultActionListener;
import com.ralvavan.stitch.presentation.view.bannerview.generic.BaseBannerView;
import com.ralvavan.stitch.presentation.view.bannerview.generic.media.htmlweb.WebCellViewBanner;
import com.ralvavan.stitch.presentation.view.generic.IVideoBanner;
import com.ralvavan.utils.ServiceLocator;

/**
 * Banner showing, by widget kind, its images, a video ({@link IVideoBanner}) or an HTML page
 * ({@link WebCellViewBanner}). A click runs the chain of action processors; what no processor
 * takes goes to the action listener.
 */
public class MediaBannerView<M extends StitchWidgetBannerInterface> extends BaseBannerView<M> {

    private final StitchDefaultActionProcessor _defaultActionProcessor;
    private StitchDefaultActionListener _actionListener;
    private IVideoBanner _videoBanner;
    private WebCellViewBanner _webBanner;
    /**
     * Starts visible; it holds the last value given to setVideoViewVisible.
     */
    private boolean _videoViewVisible = true;

    public MediaBannerView(Context context, StitchDefaultActionProcessor defaultActionProcessor) {
        super(context, null);
        _defaultActionProcessor = defaultActionProcessor;
    }

    public void setWidgetActionListener(StitchDefaultActionListener actionListener) {
        _actionListener = actionListener;
    }

    @Override
    public void updateModel(M widget) {
        // Runs first so that the images and the stored widget are updated before a child is
        // chosen.
        super.updateModel(widget);
        // The video check comes first, so a widget that implements both interfaces is shown as a
        // video.
        if (widget instanceof StitchWidgetVideoBannerInterface) {
            setWebBannerVisible(false);
            IVideoBanner videoBanner = getVideoBanner();
            // Null when no IVideoBanner service is registered; then only the images show.
            if (videoBanner != null) {
                videoBanner.updateModel((StitchWidgetVideoBannerInterface) widget);
                videoBanner.setViewVisible(_videoViewVisible);
            }
        } else if (widget instanceof StitchWidgetMediaBannerInterface) {
            hideVideoBanner();
            // The web banner is added once and reused for later HTML widgets.
            if (_webBanner == null) {
                _webBanner = new WebCellViewBanner(getContext());
                addView(_webBanner, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
            setWebBannerVisible(true);
            _webBanner.updateModel((StitchWidgetMediaBannerInterface) widget);
        } else {
            hideVideoBanner();
            setWebBannerVisible(false);
        }
    }

    private IVideoBanner getVideoBanner() {
        if (_videoBanner == null) {
            // Looked up once per banner. It is added as a child only if it is a View.
            _videoBanner = ServiceLocator.getInstance().getService(IVideoBanner.class);
            if (_videoBanner instanceof View) {
                addView((View) _videoBanner, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
        }
        return _videoBanner;
    }

    private void hideVideoBanner() {
        if (_videoBanner != null) {
            _videoBanner.setViewVisible(false);
        }
    }

    private void setWebBannerVisible(boolean visible) {
        if (_webBanner != null) {
            _webBanner.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    /**
     * Shows or hides the video of a video banner; a hidden video keeps its state and stops.
     */
    public void setVideoViewVisible(boolean visible) {
        _videoViewVisible = visible;
        // Applied at once only while a video widget is shown; otherwise it is kept for the next
        // video model.
        if (_videoBanner != null && _widget instanceof StitchWidgetVideoBannerInterface) {
            _videoBanner.setViewVisible(visible);
        }
    }

    public void enableVideoControls(boolean enable) {
        if (_videoBanner != null) {
            _videoBanner.setEnableVideoControls(enable);
        }
    }

    public void hideVideoControls() {
        if (_videoBanner != null) {
            _videoBanner.hideMediaController();
        }
    }

    /**
     * Parallax for a banner placed inside another widget, whose own top is given.
     */
    public void animateItemInRecyclerView(int parentHeight, int dx, int dy, int top) {
        // The top is passed in because this banner's own getTop is relative to the enclosing
        // widget, not the list.
        moveParallaxBackground(parentHeight, top);
    }

    @Override
    public void onClick(View v) {
        if (_widget == null) {
            return;
        }
        // A processor that returns true stops the listener from being called.
        boolean processed = _defaultActionProcessor != null && _defaultActionProcessor.execute(getContext(), _widget);
        if (!processed && _actionListener != null) {
            _actionListener.process(_widget);
        }
    }
}
