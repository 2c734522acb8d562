/*
 * Keeps a cached list of titles loaded by the subclass's getTitles(), pushes it to registered
 * TitlesControllerListeners, and relays title selections to SelectTitleActionListeners. While
 * resumed, the controller is registered with _kkController, so each titles update event runs
 * retrieveTitles, which replaces _titles and notifies listeners. That notification runs at once on
 * the main looper and is posted through _handler otherwise. Adding a listener also registers this
 * controller as that listener's TitlesActionListener, which is how selections come back in through
 * onTitlesSelected. Subclasses supply getTitles and updateTitles.
 */
package com.ralvavan.dp.kioskwidgets.titles;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.listener.KioskKitTitlesListener;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.kiosk.KioskController;
import com.ralvavan.utils.BaseAsyncTask;
import com.ralvavan.utils.SafeHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class TitlesController extends KioskController implements KioskKitTitlesListener, TitlesActionListener {

    /**
     * Receives every title passed to onTitlesSelected, in registration order.
     */
    public interface SelectTitleActionListener {
        public void onTitleSelected(Title invokedFrom);
    }

    /**
     * Replaced as a whole by retrieveTitles rather than changed in place, and handed by reference
     * to listeners; an empty list is read as not yet loaded by addTitlesControllerListener.
     */
    protected List<Title> _titles = new ArrayList<>();

    /**
     * Copy-on-write lists make the notification loops walk a snapshot, so a listener may add or
     * remove itself during a callback without breaking the iteration.
     */
    protected CopyOnWriteArrayList<TitlesControllerListener> _titlesControllerlisteners = new CopyOnWriteArrayList<>();
    protected CopyOnWriteArrayList<SelectTitleActionListener> _selectTitleActionListeners = new CopyOnWriteArrayList<>();

    /**
     * Used only by postPerformTitlesUpdated, when retrieveTitles runs away from the main looper.
     */
    protected Handler _handler = SafeHandler.getInstance().createHandler();

    protected TitlesController(Context context) {
        super(context);
    }

    /**
     * Asks the kiosk controller directly instead of searching the cached _titles.
     */
    public Title getTitle(String titleId) {
        return _kkController.getTitleWithId(titleId);
    }

    /**
     * retrieveTitles already notifies the registered listeners; the callback is then given the
     * same _titles in onPostExecute, and a null callback is allowed.
     */
    public void getTitles(final OnTitlesUpdatedListener onTitlesUpdatedListener) {
        new BaseAsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(final Void... params) {
                retrieveTitles();
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                if (onTitlesUpdatedListener != null) {
                    onTitlesUpdatedListener.onTitlesUpdated(_titles);
                }
            }
        }.submit();
    }

    public void retrieveTitles() {
        _titles = getTitles();

        // Comparing the main looper with the current thread's looper tells whether the caller is
        // on the main thread.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            performTitlesUpdated();
        } else {
            postPerformTitlesUpdated();
        }
    }

    public void addTitlesControllerListener(TitlesControllerListener titlesControllerListener) {
        // Runs before the duplicate check, so selections made in the listener reach
        // onTitlesSelected.
        titlesControllerListener.addTitlesActionListener(this);
        if (!_titlesControllerlisteners.contains(titlesControllerListener)) {
            _titlesControllerlisteners.add(titlesControllerListener);
        }

        // An empty cache starts a retrieval, while a filled cache is pushed again; either way
        // every registered listener is notified, not only the new one.
        if (_titles.isEmpty()) {
            retrieveTitles();

        } else {
            performTitlesUpdated();
        }
    }

    public void removeTitlesControllerListener(TitlesControllerListener titlesControllerListener) {
        titlesControllerListener.removeTitlesActionListener(this);
        if (_titlesControllerlisteners.contains(titlesControllerListener)) {
            _titlesControllerlisteners.remove(titlesControllerListener);
        }
    }

    /**
     * Unlike removeTitlesControllerListener, this does not call removeTitlesActionListener, so the
     * listeners keep this controller as their action listener.
     */
    public void removeAllTitlesControllerListener() {
        _titlesControllerlisteners.clear();
    }

    public void addSelectTitleActionListener(SelectTitleActionListener selectTitleActionListener) {
        if (!_selectTitleActionListeners.contains(selectTitleActionListener)) {
            _selectTitleActionListeners.add(selectTitleActionListener);
        }
    }

    public void removeSelectTitleActionListener(SelectTitleActionListener selectTitleActionListener) {
        _selectTitleActionListeners.remove(selectTitleActionListener);
    }

    @Override
    public void onTitlesUpdated(KioskKitController kkController) {
        // refresh titles if a titles update event occurs
        retrieveTitles();
    }

    protected void performTitlesUpdated() {
        for (TitlesControllerListener titlesControllerlistener : _titlesControllerlisteners) {
            titlesControllerlistener.onTitlesUpdated(_titles);
        }
    }

    protected void postPerformTitlesUpdated() {
        _handler.post(new Runnable() {
            @Override
            public void run() {
                performTitlesUpdated();
            }
        });
    }

    @Override
    public void onTitlesSelected(Title title) {
        for (SelectTitleActionListener selectTitleActionListener : _selectTitleActionListeners) {
            selectTitleActionListener.onTitleSelected(title);
        }
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onResume() {
        // Paired with the removal in onPause, so titles events arrive only while resumed;
        // updateTitles runs on every resume.
        _kkController.addKioskKitTitlesListener(this);

        updateTitles();
    }

    @Override
    public void onPause() {
        _kkController.removeKioskKitTitlesListener(this);
    }

    /**
     * Called by retrieveTitles, and through getTitles(OnTitlesUpdatedListener) from inside the
     * task's doInBackground; the result becomes _titles.
     */
    protected abstract List<Title> getTitles();

    protected abstract void updateTitles();

}
