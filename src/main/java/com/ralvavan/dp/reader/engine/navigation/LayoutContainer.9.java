package com.ralvavan.dp.reader.engine.navigation;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementFactory;
import com.ralvavan.dp.reader.layoutelements.SyncLoadLayoutElement;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.LayoutElementStatus;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.PageStatus;
import com.ralvavan.dp.reader.model.Status;
import com.ralvavan.utils.Debug;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.os.Task;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class LayoutContainer extends FrameLayout implements OnPagerScrollListener,
        SyncLoadLayoutElement.LayoutElementSyncLoadListener, PropertyChangeListener
{

    /*
     * ENUMS
     */

    public enum Direction
    {
        LEFT_TO_RIGHT, RIGHT_TO_LEFT, TOP_TO_BOTTOM, BOTTOM_TO_TOP
    }

    public enum ScrollOrientation
    {
        VERTICAL, HORIZONTAL
    }

    /*
     * INTERFACES
     */

    public interface OnLayoutContainerScrollPermit
    {

        void onScrollToRightPermitChanged(boolean canScrollToRight);

        void onScrollToLeftPermitChanged(boolean canScrollToLeft);

        void onScrollToBottomPermitChanged(boolean canScrollToBottom);

        void onScrollToTopPermitChanged(boolean canScrollToTop);

    }

    public interface OnAnimationEndedListener
    {
        void onAnimationEnded(LayoutContainer layoutContainer);
    }

    public interface OnPageSizeListener
    {
        void onPageSizeChanged(boolean isVertical, Constants.Rect pageSize);
    }

    public interface OnLoadingListener
    {
        void onFinishedLEStarting(LayoutContainer articleLayoutContainer,
                                  List<LayoutElement<? extends LayoutElementDescription>> layoutElements);

        void onFinishedLEPreloading(LayoutContainer articleLayoutContainer,
                                    List<LayoutElement<? extends LayoutElementDescription>> layoutElements);

        void onFinishedLELoading(LayoutContainer articleLayoutContainer,
                                 List<LayoutElement<? extends LayoutElementDescription>> layoutElements);

        void onFinishedLECreated(LayoutContainer layoutContainer,
                                 List<LayoutElement<? extends LayoutElementDescription>> layoutElements);

        void onFinishedPreloading(LayoutContainer layoutContainer);

        void onFinishedLoading(LayoutContainer layoutContainer);

        void onFinishedUnloading(LayoutContainer layoutContainer);
    }

    /*
     * INTERNAL CLASSES
     */

    public class AddElementRunnable implements Runnable
    {

        protected boolean _isCancelled;

        protected LinkedBlockingQueue<LayoutElement<?>> _queue;

        public AddElementRunnable()
        {
            _isCancelled = false;
            _queue = new LinkedBlockingQueue<LayoutElement<?>>();
        }

        @Override
        public void run()
        {
            try
            {
                // The size is read once up front, so elements queued while this pass runs are left
                // for the next post of this runnable; take() then never blocks on an empty queue.
                int size = _queue.size();

                for (int i = 0; i < size; i++)
                {
                    LayoutElement<?> elt = _queue.take();
                    // Skip elements that are already attached, or everything once cancelled
                    if (elt.getParent() == null && !isCancelled())
                    {
                        // Runs on the UI thread via the handler, so the view tree and the element
                        // list are only changed there.
                        _layoutElements.add(elt);
                        addView(elt);

                        // Keeps the glass pan above every newly added element so it still covers
                        // the page until it fades.
                        if (_glassPanView != null)
                            _glassPanView.bringToFront();

                        elt.initBounds();
                    }
                }
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }

        public void addLayoutElement(LayoutElement<?> layoutElement)
        {
            _queue.add(layoutElement);
        }

        /**
         * Synchronized because cancel() is called from the UI thread while run() and the loader
         * threads read the flag.
         */
        public synchronized boolean isCancelled()
        {
            return _isCancelled;
        }

        public synchronized void cancel()
        {
            _isCancelled = true;
        }
    }

    public class BackgroundLoadThread extends Thread
    {

        @Override
        public void run()
        {
            boolean ok = false;

            try
            {
                // Waits one second before loading so the background work does not compete with the
                // first display of the page.
                Thread.sleep(1000);
                loadBackground();
                ok = true;
            }
            catch (InterruptedException e)
            {
                Log.e("LayoutContainer", "BackgroundLoadThread interrupted.");
                e.printStackTrace();
            }
            catch (Exception e)
            {
                Log.e("LayoutContainer", "BackgroundLoadThread : " + e.toString());
                e.printStackTrace();
            }

            if (ok)
            {
                // The context is cast to Activity to reach runOnUiThread; the container must
                // therefore be created with an Activity context or this throws.
                Activity activity = (Activity) getContext();

                activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        addBackground();
                    }
                });
            }
        }
    }

    public class LayoutContainerOnlyLoadThread extends Task<String, List<LayoutElement<?>>>
    {
        boolean paused;

        final Lock lock = new ReentrantLock();
        final Condition notPaused = lock.newCondition();

        Runnable resumeRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                resume();
            }
        };

        AddElementRunnable _addElement;

        private boolean _isRunning;

        public LayoutContainerOnlyLoadThread(String name)
        {
            super(name);
            _addElement = new AddElementRunnable();
            _isRunning = true;
        }

        public boolean isRunning()
        {
            return _isRunning;
        }

        /**
         * Only takes effect on the main thread. Each call sets the paused flag and restarts a 500
         * ms timer that clears it, so repeated calls during a scroll keep pushing the resume back.
         */
        public void pause()
        {
            if (Looper.getMainLooper() == Looper.myLooper())
            {
                lock.lock();
                try
                {
                    paused = true;
                    _handler.removeCallbacks(resumeRunnable);
                    _handler.postDelayed(resumeRunnable, 500);
                }
                finally
                {
                    lock.unlock();
                }
            }
        }

        public void resume()
        {
            lock.lock();
            try
            {
                paused = false;
                // Wakes one thread waiting on notPaused; resume and cancel both signal under the
                // same lock.
                notPaused.signal();
            }
            finally
            {
                lock.unlock();
            }
        }

        private List<LayoutElement<?>> buildLayoutElement()
        {
            List<LayoutElement<?>> layoutElements = new ArrayList<LayoutElement<?>>();

            // Replaces the ID-to-element map on every build, so lookups only see elements of the
            // latest load.
            _childrenCollection = new HashMap<String, LayoutElement<?>>();

            for (LayoutElementDescription layoutElementModel : _currentPage.getLayoutElements())
            {
                // Checked before and after the factory call so a cancel during a slow creation
                // stops further work and drops the element just built.
                if (isCancelled())
                    break;

                LayoutElement<?> layoutElement = LayoutElementFactory.getLayoutElement(layoutElementModel, getContext());

                if ((layoutElement != null) && !isCancelled())
                {
                    _childrenCollection.put(layoutElementModel.getID(), layoutElement);
                    layoutElement.setLayoutContainerParent(LayoutContainer.this);
                    layoutElements.add(layoutElement);

                    // Elements get the current visible rect and parent bounds before initBounds so
                    // their first bounds match the container.
                    layoutElement.onParentVisibleRectChange(_visibleRect, _parentBounds);

                    layoutElement.initBounds();
                }
            }
            return layoutElements;
        }

        @Override
        public List<LayoutElement<?>> doInBackground()
        {

            final List<LayoutElement<?>> layoutElements = new ArrayList<LayoutElement<?>>();
            _isRunning = true;

            if (Debug.LOGENABLED)
            {
                Log.i("LayoutContainer",
                        "--LayoutContainerOnlyLoadThread (doInBackground) => "
                                + ((LayoutContainer.this instanceof SubLayoutContainer) ? "SublayoutContainer" : "LayoutContainer")
                                + " : parent article ID (" + _currentPage.getArticleIndex() + ")  & page index ("
                                + _currentPage.getIndexInArticle() + ") ");
            }

            if (!isCancelled())
            {
                try
                {
                    try
                    {
                        layoutElements.clear();
                        layoutElements.addAll(buildLayoutElement());
                    }
                    catch (Exception e)
                    {
                        Log.e("LayoutContainer", e.toString());
                        e.printStackTrace();
                    }

                    // Blocks this worker until bounds are updated and listeners are told the
                    // elements exist, so preloading never starts before that callback has run.
                    SafeHandler.getInstance().postAndWait(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            updateBounds();
                            performFinishedLECreated(layoutElements);
                        }
                    });

                    for (LayoutElement<?> element : layoutElements)
                    {
                        if (isCancelled())
                        {
                            break;
                        }
                        try
                        {
                            // Preload
                            element.preload();
                            // Every preloaded element goes into the shared queue; each post drains
                            // only what is queued at that moment, so posting after every element
                            // adds them one by one as they become ready.
                            _addElement.addLayoutElement(element);

                            if (!isCancelled())
                            {
                                _handler.post(_addElement);
                            }

                        }
                        catch (Exception e)
                        {
                            Log.e("LayoutContainer", "LayoutContainerOnlyLoadThread : " + e.toString());
                            e.printStackTrace();
                        }
                    }
                }
                catch (Exception e)
                {
                    Log.e("LayoutContainer", "LayoutContainerOnlyLoadThread : " + e.toString());
                    e.printStackTrace();
                }
                // Only cleared when the load was not cancelled up front; a task cancelled before
                // starting keeps reporting running.
                _isRunning = false;
            }
            return layoutElements;
        }

        /**
         * Cancels the task, stops pending view additions and signals notPaused so a thread waiting
         * on the pause condition is released.
         */
        @Override
        public synchronized void cancel()
        {
            super.cancel();

            if (_addElement != null)
            {
                _addElement.cancel();
            }

            _handler.removeCallbacks(_addElement);

            lock.lock();
            try
            {
                notPaused.signal();
            }
            finally
            {
                lock.unlock();
            }
        }

        @Override
        public void postExecute(List<LayoutElement<? extends LayoutElementDescription>> result)
        {
            updateBounds();
            // Reports the elements already attached to the container, not the result list, since
            // cancelled or failed elements are never added.
            performFinishedLEPreloading(_layoutElements);

            // Set before the post-load action so that action sees the container as preloaded.
            _preloaded = true;

            // Action post preload
            if (_postLoad != null)
                _postLoad.run();
        }
    }

    /**
     * Class used for processing the background loading off the UI thread.
     */
    public class LoadLEBackgroundThread extends Task<String, List<LayoutElement<?>>>
    {
        AddElementRunnable _addElement;
        private final CountDownLatch _countDownLatch;

        public LoadLEBackgroundThread(String name)
        {
            super(name);
            _addElement = new AddElementRunnable();

            // One latch count per background element; each count is released when that element's
            // status turns Loaded, or by cancel().
            int size = _currentPage.getBackgroundElements().size();

            _countDownLatch = new CountDownLatch(size);
        }

        @SuppressLint("NewApi")
        private List<LayoutElement<?>> buildBackgroundElement()
        {

            final List<LayoutElement<?>> layoutElements = new ArrayList<LayoutElement<?>>();

            List<LayoutElementDescription> bgLayoutElements = _currentPage.getBackgroundElements();

            // Highest index, e.g. 3 for four elements; -1 means there is nothing to load.
            final int length = bgLayoutElements.size() - 1;

            if (length < 0)
                return layoutElements;

            boolean rightDirection = (_snapArticleDirection == SnapDirectionType.RIGHT);

            // Walk the background elements in reverse order when snapping to the right
            for (int i = 0; i <= length; i++)
            {
                if (isCancelled())
                {
                    break;
                }

                // For four elements snapping right, j runs 3, 2, 1, 0.
                int j = rightDirection ? (length - i) : i;

                final LayoutElementDescription layoutElementModel = bgLayoutElements.get(j);

                LayoutElement<?> layoutElement = LayoutElementFactory.getLayoutElement(layoutElementModel, getContext());
                if ((layoutElement != null) && !isCancelled())
                {

                    // Elements stay hidden and fully transparent until all of them are loaded,
                    // then they are shown together.
                    layoutElement.setVisibility(View.GONE);
                    layoutElement.setLayoutContainerParent(LayoutContainer.this);
                    layoutElements.add(layoutElement);

                    layoutElement.onParentVisibleRectChange(_visibleRect, _parentBounds);

                    _addElement.addLayoutElement(layoutElement);

                    layoutElement.initBounds();

                    layoutElement.disablePreloadingFade();

                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
                    {
                        layoutElement.setAlpha(0.0f);
                    }

                    // A listener is added per element; the latch only reaches zero if every
                    // described element reaches Loaded, so an element the factory returns null for
                    // keeps await() blocked until cancel.
                    layoutElementModel.getStatus().addPropertyChangeListener(
                            LayoutElementStatus.Properties.STATE.toString(),
                            new PropertyChangeListener()
                            {
                                @Override
                                public void propertyChange(PropertyChangeEvent arg0)
                                {
                                    Status.LoadState state = (Status.LoadState) arg0.getNewValue();

                                    if (state.equals(Status.LoadState.Loaded))
                                    {
                                        _countDownLatch.countDown();
                                    }
                                }
                            });

                    layoutElement.preload();
                }

            }

            try
            {
                if (!isCancelled())
                {
                    // Skipped when cancelled so the thread does not wait on elements that will
                    // never finish.
                    _countDownLatch.await();
                }
                // Posted even after a cancel; the runnable itself checks its cancelled flag and
                // then adds nothing.
                _handler.post(_addElement);

                if (!isCancelled())
                {
                    _handler.post(new Runnable()
                    {

                        @Override
                        public void run()
                        {
                            try
                            {
                                for (LayoutElement<?> element : layoutElements)
                                {
                                    if (isCancelled())
                                    {
                                        break;
                                    }

                                    try
                                    {
                                        element.setVisibility(View.VISIBLE);

                                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
                                        {
                                            if (element.getParent() != null)
                                            {
                                                // Attached elements fade in over 300 ms; ones not in
                                                // the hierarchy are just made opaque.
                                                element.animate().alpha(1.0f).setDuration(300);
                                            }
                                            else
                                            {
                                                element.setAlpha(1.0f);
                                            }
                                        }
                                    }
                                    catch (Exception e)
                                    {
                                        // If showing an element fails it is still forced opaque so
                                        // it is not left invisible.
                                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB
                                                && element != null)
                                        {
                                            element.setAlpha(1.0f);
                                        }
                                    }
                                }
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }

            return layoutElements;
        }

        @Override
        public List<LayoutElement<?>> doInBackground()
        {
            return buildBackgroundElement();
        }

        @Override
        public synchronized void cancel()
        {
            super.cancel();

            if (_addElement != null)
            {
                _addElement.cancel();
            }

            // Counts down once per background element so a thread blocked in await() returns;
            // extra counts on a zero latch have no effect.
            int size = _currentPage.getBackgroundElements().size();

            for (int i = 0; i < size; i++)
            {
                _countDownLatch.countDown();
            }

            _handler.removeCallbacks(_addElement);
        }

        @Override
        public void postExecute(List<LayoutElement<?>> result)
        {
        }
    }

    /**
     * GlassPanView. View shown over the layout container until its layout elements are loaded.
     */
    private class GlassPanView extends FrameLayout
    {

        protected ImageView _glassPanImageView;

        protected Page _pageModel;

        int _currentPageIndexInSpread = 0;

        PropertyChangeListener _changeGlassPanAlphaListener = new PropertyChangeListener()
        {
            @SuppressLint("NewApi")
            @Override
            public void propertyChange(PropertyChangeEvent arg0)
            {
                hide();
                _pageModel.getStatus().removePropertyChangeListener(this);
            }
        };

        PropertyChangeListener _changeGlassPanAlphaListenerNbEltLoaded = new PropertyChangeListener()
        {
            @SuppressLint("NewApi")
            @Override
            public void propertyChange(PropertyChangeEvent arg0)
            {
                Page page = (Page) arg0.getSource();

                int newValue = ((Integer) arg0.getNewValue()).intValue();
                int layoutElementSize = page.getLayoutElements().size();

                // Hides once more than 80 % of the layout elements are loaded, e.g. 9 of 10, or at
                // once when the page has a preview, but never while the preview must be kept.
                if (((((newValue * 1f) / layoutElementSize) > 0.8) || page.hasPreview())
                        && !page.shouldKeepPreview())
                {
                    hide();
                    _pageModel.getStatus().removePropertyChangeListener(this);
                    _pageModel.getStatus().removePropertyChangeListener(_changeGlassPanAlphaListener);
                }
            }
        };

        Runnable _glassPanFadeOut = new Runnable()
        {

            @SuppressLint("NewApi")
            @Override
            public void run()
            {
                hide();
            }
        };

        /**
         * Default constructor
         *
         * @param context context
         */
        public GlassPanView(Context context)
        {
            super(context);

            buildUI();
        }

        protected void buildUI()
        {

            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

            /*
             * Init the Glass Pan
             */
            _glassPanImageView = new ImageView(getContext());
            _glassPanImageView.setLayoutParams(layoutParams);
            _glassPanImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            addView(_glassPanImageView);
        }

        void hide()
        {
            post(new Runnable()
            {

                @Override
                public void run()
                {
                    // Posted so the thumbnail view takes the page background color on the UI
                    // thread as the pan starts fading.
                    _backGroundThumbView.setBackgroundColor(_backgroundColor);
                }
            });

            animate().setInterpolator(new AccelerateInterpolator()).alpha(0.0f).setDuration(1000)
                    .setListener(new Animator.AnimatorListener()
                    {

                        @Override
                        public void onAnimationStart(Animator animation)
                        {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation)
                        {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation)
                        {
                            // Only clears the pan when the fade actually reached zero; a cancelled
                            // fade that left it partly visible keeps the bitmap.
                            if (getAlpha() == 0f)
                            {
                                // The extra 250 ms lets the last frame settle before the view is
                                // removed from layout and its bitmap released.
                                postDelayed(new Runnable()
                                {

                                    @Override
                                    public void run()
                                    {
                                        setVisibility(View.GONE);
                                        _glassPanImageView.setImageBitmap(null);

                                    }
                                }, 250);
                            }
                        }

                        @Override
                        public void onAnimationCancel(Animator animation)
                        {
                            if (getAlpha() == 0f)
                            {
                                postDelayed(new Runnable()
                                {

                                    @Override
                                    public void run()
                                    {
                                        setVisibility(View.GONE);
                                        _glassPanImageView.setImageBitmap(null);

                                    }
                                }, 250);
                            }
                        }
                    });
        }

        @SuppressLint("NewApi")
        private void cancelGlassPanAnim()
        {

            // Drops a pending timed fade-out so it cannot run after the pan is reset.
            _handler.removeCallbacks(_glassPanFadeOut);

            animate().cancel();
            // Alpha is restored to 1 so the next showGlassPan starts from an opaque container.
            setAlpha(1);
            setVisibility(GONE);
            _glassPanImageView.setImageBitmap(null);
        }

        @SuppressLint("NewApi")
        public void showGlassPan(Bitmap bitmap, int alphaDuration)
        {

            if (_currentPage.getReaderSettings().ignoreGlasspanPreview())
                return;

            _glassPanImageView.setImageBitmap(bitmap);
            _glassPanImageView.setAlpha(0);

            // Target alpha is taken from the glass pan color resource
            float glassPanAlpha = (float) Color.alpha(getContext().getResources().getColor(
                    com.ralvavan.dp.reader.R.color.afdpreaderengine_glasspan_color)) / 255f;

            _glassPanImageView.animate().alpha(glassPanAlpha).setDuration(ViewConfiguration.getScrollBarFadeDuration());

            setVisibility(View.VISIBLE);

            // Background color behind the bitmap
            _glassPanImageView.setBackgroundColor(_backgroundColor);

            // The timed fade-out is only scheduled when resources are already available; otherwise
            // the status listeners hide the pan.
            if (alphaDuration > 0 && _pageModel.getStatus().isResourcesAvailable() && !_pageModel.shouldKeepPreview())
            {
                _handler.postDelayed(_glassPanFadeOut, alphaDuration);
            }
        }

        public void updateModel(Page model)
        {
            _pageModel = model;
            if (_pageModel != null)
            {
                if (_pageModel.getReaderSettings().getDocumentType() == Constants.AVEDocumentType.AVEDocumentTypeMag)
                {
                    // Magazine pages hide the pan on loaded-element progress, other documents when
                    // resources become available; destroy() must remove the matching listener.
                    _pageModel.getStatus().addPropertyChangeListener(PageStatus.Properties.NBLELOADED.toString(),
                            _changeGlassPanAlphaListenerNbEltLoaded);
                }
                else
                {
                    _pageModel.getStatus().addPropertyChangeListener(PageStatus.Properties.RESOURCESAVAILABLE.toString(),
                            _changeGlassPanAlphaListener);
                }
            }
        }

        public void destroy()
        {
            cancelGlassPanAnim();
            if ((_pageModel != null) && _changeGlassPanAlphaListenerNbEltLoaded != null)
            {
                if (_pageModel.getReaderSettings().getDocumentType() == Constants.AVEDocumentType.AVEDocumentTypeMag)
                {
                    _pageModel.getStatus().removePropertyChangeListener(
                            PageStatus.Properties.NBLELOADED.toString(),
                            _changeGlassPanAlphaListenerNbEltLoaded);
                }
                else
                {
                    _pageModel.getStatus().removePropertyChangeListener(
                            PageStatus.Properties.RESOURCESAVAILABLE.toString(), _changeGlassPanAlphaListener);
                }
            }
        }
    }

    // LE for the current layoutContainer with Layout element
    protected List<LayoutElement<? extends LayoutElementDescription>> _layoutElements;
    private HashMap<String, LayoutElement<?>> _childrenCollection;

    // Model
    protected Page _currentPage;

    // Page Size
    protected Constants.Rect _visibleRect;
    protected Constants.Rect _parentBounds;

    protected SnapDirectionType _snapArticleDirection;

    // Glass Pan View
    private GlassPanView _glassPanView;

    protected ImageView _backGroundThumbView;

    protected int _backgroundColor = Color.WHITE;

    private boolean _preloaded = false;

    // Handler
    private final Handler _handler;

    private LayoutContainerOnlyLoadThread _layoutContainerLoadThread;
    private Runnable _postLoad;

    protected RectMask _navigationMask;

    /*
     * SETTERS
     */

    public void setMaskTarget(Constants.Rect focusRect)
    {
        // Focus coordinates are fractions of the original size, e.g. left 0.25 on a width of 800
        // gives 200 pixels.
        if (_navigationMask != null)
        {
            if (focusRect != null)
            {
                double width1f = getOriginalSize().width;
                double height1f = getOriginalSize().height;
                int left = (int) (focusRect.left() * width1f);
                int top = (int) (focusRect.top() * height1f);
                int right = (int) (focusRect.right() * width1f);
                int bottom = (int) (focusRect.bottom() * height1f);

                Rect currentFocus = new Rect(left, top, right, bottom);

                _navigationMask.setCurrentFocus(currentFocus);
            }
            else
            {
                _navigationMask.setCurrentFocus(null);
            }
        }
    }

    public void forceMaskUpdate()
    {
        if (_navigationMask != null)
        {
            _navigationMask.forceUpdate();
        }
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        // Stops loading and pending view additions once the container leaves the window.
        if (_layoutContainerLoadThread != null)
        {
            _layoutContainerLoadThread.cancel();
        }
    }

    public void disableQuality()
    {

    }

    public void enableQuality()
    {

    }
}
