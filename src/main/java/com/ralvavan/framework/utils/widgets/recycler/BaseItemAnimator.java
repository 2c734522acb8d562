/*
 * Keeps its own queue of added holders beside the default animator's. animateAdd applies the start
 * state and queues the holder. runPendingAnimations lets the default animator run its removes,
 * moves and changes, then starts every queued add in the same call and keeps each one in the
 * running list until its animation ends. Both lists count in isRunning, so the final "all
 * finished" dispatch waits for the default animations and the adds alike. endAnimation and
 * endAnimations settle queued adds directly and cancel the running ones.
 */
package com.ralvavan.framework.utils.widgets.recycler;

import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorCompat;
import android.support.v4.view.ViewPropertyAnimatorListenerAdapter;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Item animator whose add animation is given by the subclass: {@link #startAdd(View)} sets the
 * start state, {@link #animAdd(View, ViewPropertyAnimatorCompat)} the animation and
 * {@link #endAdd(View)} the end state. Removes, moves and changes are those of the default animator.
 */
public abstract class BaseItemAnimator extends DefaultItemAnimator {

    /**
     * Holders whose start state is applied but whose animation has not started yet;
     * runPendingAnimations empties it.
     */
    private final List<RecyclerView.ViewHolder> _pendingAdds = new ArrayList<RecyclerView.ViewHolder>();
    /**
     * Holders whose add animation has started; each is removed in onAnimationEnd.
     */
    private final List<RecyclerView.ViewHolder> _runningAdds = new ArrayList<RecyclerView.ViewHolder>();

    protected abstract void startAdd(View view);

    /**
     * The caller sets a listener on the returned animator and starts it, so an implementation only
     * sets target properties and does not start it.
     */
    protected abstract ViewPropertyAnimatorCompat animAdd(View view, ViewPropertyAnimatorCompat animCompat);

    protected abstract void endAdd(View view);

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        View view = holder.itemView;
        // Stops any animation still running on the reused view before the start state is applied,
        // so the old animation cannot overwrite that state.
        ViewCompat.animate(view).cancel();
        startAdd(view);
        _pendingAdds.add(holder);
        return true;
    }

    @Override
    public void runPendingAnimations() {
        super.runPendingAnimations();
        List<RecyclerView.ViewHolder> adds = new ArrayList<RecyclerView.ViewHolder>(_pendingAdds);
        _pendingAdds.clear();
        for (final RecyclerView.ViewHolder holder : adds) {
            final View view = holder.itemView;
            _runningAdds.add(holder);
            dispatchAddStarting(holder);
            animAdd(view, ViewCompat.animate(view)).setListener(new ViewPropertyAnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(View v) {
                    // Applies only the end state; the list and dispatch bookkeeping is done in
                    // onAnimationEnd.
                    endAdd(v);
                }

                @Override
                public void onAnimationEnd(View v) {
                    ViewCompat.animate(v).setListener(null);
                    endAdd(v);
                    _runningAdds.remove(holder);
                    dispatchAddFinished(holder);
                    if (!isRunning()) {
                        dispatchAnimationsFinished();
                    }
                }
            }).start();
        }
    }

    @Override
    public void endAnimation(RecyclerView.ViewHolder holder) {
        ViewCompat.animate(holder.itemView).cancel();
        if (_pendingAdds.remove(holder)) {
            endAdd(holder.itemView);
            dispatchAddFinished(holder);
        }
        super.endAnimation(holder);
    }

    @Override
    public void endAnimations() {
        for (RecyclerView.ViewHolder holder : new ArrayList<RecyclerView.ViewHolder>(_pendingAdds)) {
            endAdd(holder.itemView);
            dispatchAddFinished(holder);
        }
        _pendingAdds.clear();
        for (RecyclerView.ViewHolder holder : new ArrayList<RecyclerView.ViewHolder>(_runningAdds)) {
            ViewCompat.animate(holder.itemView).cancel();
        }
        super.endAnimations();
    }

    @Override
    public boolean isRunning() {
        return super.isRunning() || !_pendingAdds.isEmpty() || !_runningAdds.isEmpty();
    }
}
