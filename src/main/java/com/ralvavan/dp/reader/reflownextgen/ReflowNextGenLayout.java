/*
 * Hosts the reflow WebView owned by ReflowNextGenServiceImpl as a full-size child and reacts to
 * requests that the service relays from the page. On construction it registers itself with the
 * service and moves the shared WebView into this layout, initially invisible. release undoes both
 * steps and drops its own listeners. A request to open the PDF becomes a goToPdf call on each
 * registered listener, carrying the last touch position in screen coordinates. Notice that an
 * article is current is published to the reader's event bus as an article location.
 */
package com.ralvavan.dp.reader.reflownextgen;

import android.animation.LayoutTransition;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.model.locations.ArticleLocation;
import com.ralvavan.dp.reader.reflownextgen.listener.OnNativeRequestListener;
import com.ralvavan.dp.reader.sdk.AVEReaderContext;
import com.ralvavan.dp.reader.sdk.Location;
import com.ralvavan.dp.reader.sdk.LocationUtils;
import com.ralvavan.dp.reader.sdk.TableOfContentsService;
import com.ralvavan.dp.reader.sdk.events.EventBusServiceImpl;

import java.util.ArrayList;
import java.util.List;

public class ReflowNextGenLayout extends FrameLayout implements OnNativeRequestListener {

    private WebView _webView;
    private List<ReflowNextGenLayoutListener> _reflowNextGenLayoutListeners;
    /**
     * Last ACTION_DOWN position on the WebView, relative to it, later used by onGoToPdf.
     */
    private int _clickX;
    private int _clickY;

    public ReflowNextGenLayout(Context context) {
        super(context);
        initialize();
        buildUI();
    }

    public ReflowNextGenLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
        buildUI();
    }

    public ReflowNextGenLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
        buildUI();
    }

    private void initialize() {
        _reflowNextGenLayoutListeners = new ArrayList<>();
        ReflowNextGenServiceImpl.getInstance().addOnNativeRequestListener(this);
    }

    private void buildUI() {
        setLayoutTransition(new LayoutTransition());
        setBackgroundColor(Color.WHITE);
        setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // The service hands out the same WebView instance, so it may still be attached to another
        // layout.
        _webView = ReflowNextGenServiceImpl.getInstance().getWebView();

        // A view can have only one parent, so addView below would throw IllegalStateException if
        // the WebView were not detached first.
        removeWebView();
        _webView.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Starts hidden (INVISIBLE, no animation) until showContent(true, ...) is called.
        showContent(false, false);

        // Store the click position to give it to the listener later
        _webView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    _clickX = (int) event.getX();
                    _clickY = (int) event.getY();
                }
                // Returning false lets the WebView still handle the touch itself, for scrolling
                // and links.
                return false;
            }
        });

        addView(_webView);

    }

    /**
     * Call this when the layout is discarded; otherwise the service keeps this layout as a
     * listener and the WebView stays attached to it.
     */
    public void release() {
        removeWebView();

        if (ReflowNextGenServiceImpl.getInstance() != null) {
            ReflowNextGenServiceImpl.getInstance().removeOnNativeRequestListener(this);
        }

        if (_reflowNextGenLayoutListeners != null) {
            _reflowNextGenLayoutListeners.clear();
        }
    }

    private void removeWebView() {
        if (_webView != null) {
            ViewParent parent = _webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(_webView);
            }
        }
    }

    @Override
    public void onAddBookmark(String currentMtArticleId) {

    }

    @Override
    public void onDeleteBookmark(String currentMtArticleId) {

    }

    /**
     * The archive path passes through unchanged. The position adds the last press to the WebView's
     * screen origin, so origin (0, 80) with a press at (300, 500) gives (300, 580). displayContent
     * is always true here.
     */
    @Override
    public void onGoToPdf(String archivePath) {
        if (_reflowNextGenLayoutListeners != null) {
            int[] location = new int[2];
            _webView.getLocationOnScreen(location);
            Point clickPosition = new Point(location[0] + _clickX, location[1] + _clickY);

            for (ReflowNextGenLayoutListener listener : _reflowNextGenLayoutListeners) {
                listener.goToPdf(archivePath, clickPosition, true);
            }
        }
    }

    @Override
    public void isAtArticle(String currentMtArticleId, boolean isAtArticle) {


        // A false flag publishes nothing.
        if (isAtArticle) {
            // Requires the context to be a ReaderActivity; any other context type throws
            // ClassCastException.
            ReaderActivity activity = (ReaderActivity) this.getContext();
            // reader services: 6 is the event bus, 3 the table of contents
            final EventBusServiceImpl eventBusService = (EventBusServiceImpl) activity.getReaderService(AVEReaderContext.SERVICE_EVENT_BUS);
            final TableOfContentsService tocService = (TableOfContentsService) (activity.getReaderService(AVEReaderContext.SERVICE_TOC));
            final TableOfContentsService.TableOfContentItem currentTocItem = getTocItemForId(tocService.getTocItems(), currentMtArticleId);

            // Nothing is sent when the id is not in the table of contents or the event bus service
            // is unavailable.
            if (currentTocItem != null && eventBusService != null) {

                List<Location> articleLocations = new ArrayList<Location>();
                // Exactly one location is sent, built from the current reader's id and the matched
                // item's title.
                articleLocations.add(LocationUtils.fromReaderLocation(
                        new ArticleLocation(activity.getCurrentReader().getId(), currentTocItem.getTitle())));

                eventBusService.onNewLocations(articleLocations);
            }
        }
    }

    @Override
    public void onGetBookmarks() {

    }

    /**
     * Depth-first, pre-order search: a parent is checked before its children, and the first match
     * in list order wins, so a duplicate id found deeper or later is never returned. A null list,
     * including null children, ends that branch.
     */
    private TableOfContentsService.TableOfContentItem getTocItemForId(@Nullable List<TableOfContentsService.TableOfContentItem> tocItems, @NonNull String id) {
        if (tocItems == null) {
            return null;
        }

        for (TableOfContentsService.TableOfContentItem tableOfContentItem : tocItems) {

            // check the current item
            if (id.equals(tableOfContentItem.getId())) {
                return tableOfContentItem;
            }

            // check children
            TableOfContentsService.TableOfContentItem result = getTocItemForId(tableOfContentItem.getChildren(), id);
            if (result != null) {
                return result;
            }
        }

        return null;
    }

    /**
     * value picks shown or hidden, and animated picks a fade or an instant visibility change.
     */
    public void showContent(boolean value, boolean animated) {
        if (_webView != null) {
            if (animated) {
                Animation animation = null;
                // The alpha checks skip the fade when the view is already at the target opacity.
                // A view hidden via visibility is made visible before fading in.
                if (value && (_webView.getAlpha() != 1 || _webView.getVisibility() != View.VISIBLE)) {
                    _webView.setVisibility(View.VISIBLE);
                    animation = AnimationUtils.loadAnimation(getContext(), R.anim.afdpreader_simple_fadein);
                }

                // Fading out leaves visibility as VISIBLE; setFillAfter keeps the last frame so
                // the view stays drawn at its final opacity.
                if (!value && _webView.getAlpha() != 0) {
                    animation = AnimationUtils.loadAnimation(getContext(), R.anim.afdpreader_simple_fadeout);
                }

                if (animation != null) {
                    animation.setFillAfter(true);
                    _webView.startAnimation(animation);
                }
            } else {
                // The instant path only changes visibility when it differs from the target, so
                // repeated calls do nothing.
                if (value && _webView.getVisibility() != View.VISIBLE) {
                    _webView.setVisibility(View.VISIBLE);
                }

                if (!value && _webView.getVisibility() != View.INVISIBLE) {
                    _webView.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /***
     * Listener methods & interface
     */

    public synchronized void addReflowNextGenLayoutListener(ReflowNextGenLayoutListener readerPanelListener) {
        // Null and duplicate listeners are ignored, so each listener is called at most once per
        // goToPdf.
        if (readerPanelListener != null && !_reflowNextGenLayoutListeners.contains(readerPanelListener)) {
            _reflowNextGenLayoutListeners.add(readerPanelListener);
        }
    }

    public synchronized void removeReflowNextGenLayoutListener(ReflowNextGenLayoutListener readerPanelListener) {
        if (readerPanelListener != null && _reflowNextGenLayoutListeners.contains(readerPanelListener)) {
            _reflowNextGenLayoutListeners.remove(readerPanelListener);
        }
    }

    public interface ReflowNextGenLayoutListener {
        void goToPdf(String archivePath, Point position, boolean displayContent);
    }

}
