/*
 * Translucent view that covers a page while its resources load, showing a spinner or a
 * no-connection icon and clearing itself once the page is ready. updateUI stores the page and
 * picks one of three states, then binds property-change listeners on the page status so later
 * events update the bar or hide the view. setModel resets the bar, unbinds from the old page, and
 * then calls updateUI for the new one. The connectivity listener is registered only while the view
 * is attached to a window. A handler-posted runnable hides a ready page's overlay after the
 * reader's glass-pan timeout.
 */
package com.ralvavan.dp.reader.engine.navigation.overlay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.PageStatus.Properties;
import com.ralvavan.events.DispatchListenersManager;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.connection.ConnectivityListener.OnConnectivityChangedListener;
import com.ralvavan.utils.widgets.spinner.CycleProgressBar;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

@SuppressLint("ViewConstructor")
public class PageProgressionOverlayView extends FrameLayout
{

    /**
     * The progress bar to use
     */
    private CycleProgressBar _resourcesProgressBar;

    /** No connection view */
    private ImageView _noConnectionImageView;

    /**
     * The page model to use
     */
    private Page _model;

    /**
     * Synchronize resources progress with the progres bar
     */
    PropertyChangeListener _resourcesProgressListener = new PropertyChangeListener()
    {
        @Override
        public void propertyChange(final PropertyChangeEvent evt)
                {
            // The event's new value must be an Integer, or the cast throws ClassCastException. The
            // first progress event switches the bar from indeterminate to determinate.
            int newValue = (Integer) evt.getNewValue();
            _resourcesProgressBar.setIndeterminateEnabled(false);
            _resourcesProgressBar.setProgress(newValue);
                }
    };

    /**
     * Remove from view when we consider enough resources have been loaded
     */
    PropertyChangeListener _leLoadedListener = new PropertyChangeListener()
    {
        @SuppressLint("NewApi")
        @Override
        public void propertyChange(final PropertyChangeEvent evt)
                {
            int newValue = (Integer) evt.getNewValue();
            // Ratio of loaded layout elements to all elements on the page. With 10 elements, 8
            // loaded gives 0.8, which does not hide the view; 9 loaded gives 0.9, which hides it.
            float percent = (float) newValue / ((float) _model.getLayoutElements().size() * 1f);
            if(percent > 0.8)
            {
                hideView();
                // Runs only once the threshold is passed, so later load events no longer reach
                // this listener.
                _model.getStatus().removePropertyChangeListener(this);
            }
                }
    };

    /**
     * Listen to resources availability status to modify the progress bar state
     */
    PropertyChangeListener _resourcesAvailableListener = new PropertyChangeListener()
    {
        public void propertyChange(PropertyChangeEvent evt)
        {
            boolean newValue = (Boolean) evt.getNewValue();
            // Hides the overlay when resources become available and shows it again when they
            // become unavailable.
            if ((Boolean) newValue)
            {
                hideView();
            }
            else
            {
                showView();
            }

        };
    };

    protected Runnable _hideViewRunnable = new Runnable()
    {

        @Override
        public void run()
        {
            hideView();
        }
    };

    private Handler _handler;

    /**
     * When false, a page whose resources are already available skips the progress phase and is
     * hidden at once.
     */
    private boolean _shouldShowProgress = true;

    /**
     * Handles no connection stated
     */
    private OnConnectivityChangedListener _connectionListener = new OnConnectivityChangedListener()
    {
        @Override
        public void onConnectivityChanged(boolean isConnected)
        {
            // A connectivity change can arrive before updateUI has set a page; in that case the
            // view is left as it is.
            if (_model != null)
            {
                if (!_model.getStatus().isResourcesAvailable())
                {
                    showView();
                }
                else
                {
                    hideView();
                }
            }

        }
    };

    public PageProgressionOverlayView(Context ctx)
    {
        super(ctx);
        // This handler runs the delayed hide scheduled in updateUI.
        _handler = SafeHandler.getInstance().createHandler();
        buildUI();
    }

    public PageProgressionOverlayView(Context ctx, boolean shouldShowProgress)
    {
        super(ctx);
        _handler = SafeHandler.getInstance().createHandler();
        this._shouldShowProgress = shouldShowProgress;
        buildUI();
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // Registered only while attached, so a detached view receives no connectivity callbacks.
        DispatchListenersManager.getInstance().addListener(OnConnectivityChangedListener.class, _connectionListener);
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        DispatchListenersManager.getInstance().removeListener(OnConnectivityChangedListener.class, _connectionListener);

    }

    private void buildUI()
    {
        // Black at alpha 100 of 255 dims the page underneath; showView sets this again, and
        // hideView clears it.
        setBackgroundColor(Color.argb(100, 0, 0, 0));

        // progress bar
        _resourcesProgressBar = new CycleProgressBar(getContext());
        // A 45 dp square centred in the overlay; the no-connection icon below uses the same size
        // and position, so only one of the two is visible at a time.
        _resourcesProgressBar.setLayoutParams(new FrameLayout.LayoutParams(Pixels.convertDipsToPixels(45), Pixels.convertDipsToPixels(45), Gravity.CENTER));

        _noConnectionImageView = new ImageView(getContext());
        _noConnectionImageView.setLayoutParams(new FrameLayout.LayoutParams(Pixels.convertDipsToPixels(45), Pixels.convertDipsToPixels(45), Gravity.CENTER));
        // Starts hidden; only showView makes it visible, and only when there is no connection and
        // resources are missing.
        _noConnectionImageView.setVisibility(View.GONE);
        _noConnectionImageView.setImageResource(R.drawable.afdpreaderengine_no_connection);

        addView(_resourcesProgressBar);
        addView(_noConnectionImageView);
    }

    private boolean isConnected()
    {
        ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        // getActiveNetworkInfo returns null when no network is active, so that check must come
        // first.
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable() && cm.getActiveNetworkInfo().isConnected();
    }

    /**
     * Bind the listener to the page status
     */
    public void bindPagePropertiesListener()
    {
        // A page with missing resources gets progress and availability listeners; a ready page
        // gets only the element-load listener.
        if ((_model != null) && (_model.getStatus() != null))
        {
            if (!_model.getStatus().isResourcesAvailable())
            {
                _model.getStatus().addPropertyChangeListener(Properties.RESOURCESPROGRESS.toString(), _resourcesProgressListener);
                _model.getStatus().addPropertyChangeListener(Properties.RESOURCESAVAILABLE.toString(), _resourcesAvailableListener);
            }
            else
            {
                _model.getStatus().addPropertyChangeListener(Properties.NBLELOADED.toString(), _leLoadedListener);
            }
        }
    }

    /**
     * Remove the listener from the page status
     */
    public void unbindPagePropertiesListener()
    {
        // Picks which listeners to remove from the current availability; a ready page also drops
        // the progress and availability listeners bound while its resources were missing.
        if ((_model != null) && (_model.getStatus() != null))
        {
            if (!_model.getStatus().isResourcesAvailable())
            {
                _model.getStatus().removePropertyChangeListener(Properties.RESOURCESPROGRESS.toString(), _resourcesProgressListener);
                _model.getStatus().removePropertyChangeListener(Properties.RESOURCESAVAILABLE.toString(), _resourcesAvailableListener);
            }
            else
            {
                _model.getStatus().removePropertyChangeListener(Properties.NBLELOADED.toString(), _leLoadedListener);
                _model.getStatus().removePropertyChangeListener(Properties.RESOURCESPROGRESS.toString(), _resourcesProgressListener);
                _model.getStatus().removePropertyChangeListener(Properties.RESOURCESAVAILABLE.toString(), _resourcesAvailableListener);
            }
        }
    }

    @SuppressLint("NewApi")
    private void hideView()
    {
        _resourcesProgressBar.setVisibility(View.GONE);
        _noConnectionImageView.setVisibility(View.GONE);
        setBackgroundColor(Color.TRANSPARENT);


    }

    @SuppressLint("NewApi")
    private void showView()
    {
        // When connected, the spinner shows; the icon replaces it only when offline and the page
        // still lacks resources.
        if (isConnected())
        {
            _resourcesProgressBar.setVisibility(View.VISIBLE);
            _noConnectionImageView.setVisibility(View.GONE);
        }
        else if (_model != null && !_model.getStatus().isResourcesAvailable())
        {
            _resourcesProgressBar.setVisibility(View.GONE);
            _noConnectionImageView.setVisibility(View.VISIBLE);
        }
        else
        {
            _resourcesProgressBar.setVisibility(View.VISIBLE);
            _noConnectionImageView.setVisibility(View.GONE);
        }
        setBackgroundColor(Color.argb(100, 0, 0, 0));
    }

    /**
     * Update the UI based on a PageModel
     * @param model the model to use
     */
    public void updateUI(Page model)
    {
        this._model = model;
        // First state: resources are missing, so the overlay shows progress and waits for status
        // events.
        if ((_model != null) && !_model.getStatus().isResourcesAvailable())
        {
            // At zero progress the bar keeps its current mode and value.
            if (_model.getStatus().getResourcesProgress() > 0)
            {
                _resourcesProgressBar.setIndeterminateEnabled(false);
                _resourcesProgressBar.setProgress(_model.getStatus().getResourcesProgress());
            }
            showView();
            // Cancels any hide left over from an earlier page, so the spinner is not hidden while
            // resources are still loading.
            _handler.removeCallbacks(_hideViewRunnable);
            // The real model is set, so bind to its progress
            bindPagePropertiesListener();
        }
        else if ((_model != null) && _model.getStatus().isResourcesAvailable() && _shouldShowProgress)
        {
            // A page with no layout elements has nothing to track, so it is hidden at once; this
            // also keeps the load ratio from dividing by zero.
            if (_model.getLayoutElements().size() > 0)
            {
                resetProgressBar();
                showView();
                // Removing callbacks before posting leaves at most one pending hide. Whichever
                // comes first, the timeout or the load threshold, hides the view.
                _handler.removeCallbacks(_hideViewRunnable);
                _handler.postDelayed(_hideViewRunnable, _model.getReaderSettings().getGlassPanTimeOut());

                bindPagePropertiesListener();
            }
            else
            {
                hideView();
            }
        }
        else
        {
            // Also covers a null page, and a ready page when _shouldShowProgress is false.
            hideView();
        }

    }

    /**
     * Reset the progresse bar (when recycling)
     */
    public void resetProgressBar()
    {
        // Null-checked because destroy and setModel may call this on any instance.
        if (_resourcesProgressBar != null)
        {
            _resourcesProgressBar.setProgress(0);
            _resourcesProgressBar.setIndeterminateEnabled(true);
        }
    }

    public void setModel(Page pageModel)
    {
        if(pageModel != null)
        {
            // Unbinding must happen before updateUI replaces _model; otherwise the old page would
            // keep these listeners.
            resetProgressBar();
            unbindPagePropertiesListener();
            updateUI(pageModel);
        }
    }

    public void removeIndeterminateState()
    {
        // Passes through to the progress bar directly, with no null check.
        _resourcesProgressBar.removeIndeterminateState();
    }
}
