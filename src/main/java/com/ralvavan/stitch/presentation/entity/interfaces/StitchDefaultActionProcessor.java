package com.ralvavan.stitch.presentation.entity.interfaces;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Put action on the base of an activity.
 * If the first action return {@code true}, the default action return also {@code true}, juster the default action is not processed.
 * <br><br>
 * examples:
 * Chain "data > store": The data is processed first, the store will not be present (not processed)
 * if the data action is performed ({@code return true})
 * Chain "store > data": The store is processed first, the data will be present (process in second) if
 * the store action is not performed ({@code return false})
 */
public abstract class StitchDefaultActionProcessor {

    @Nullable
    private StitchDefaultActionProcessor _nextAction = null;

    @Nullable
    public StitchDefaultActionProcessor getNextAction() {
        return _nextAction;
    }

    public void setNextAction(@Nullable StitchDefaultActionProcessor nextAction) {
        _nextAction = nextAction;
    }

    /**
     * Walks the chain recursively and attaches lastAction after the current tail. Recursion depth
     * grows with chain length, and adding a node that is already in the chain makes a cycle.
     */
    public void setLastAction(@Nullable StitchDefaultActionProcessor lastAction) {
        if (_nextAction == null)
            _nextAction = lastAction;
        else
            _nextAction.setLastAction(lastAction);
    }

    /**
     * Returns the new head. This is the next node when this node is the one removed, otherwise
     * this node. Callers must store the returned value as the head.
     */
    @Nullable
    public StitchDefaultActionProcessor removeAction(@NonNull StitchDefaultActionProcessor defaultAction) {
        StitchDefaultActionProcessor current = this;
        // When the head itself is removed, its own _nextAction is left unchanged, so it still
        // points into the chain.
        if (defaultAction == this) {
            current = _nextAction;
        }
        // Only the first match after this node is unlinked, and only by identity, not equals.
        if (_nextAction == defaultAction)
            _nextAction = _nextAction._nextAction;
        else {
            if (_nextAction != null)
                _nextAction.removeAction(defaultAction);
        }
        return current;
    }

    /**
     * Runs this node first and falls through to the next node only when this node returns false.
     * The first node that returns true stops the chain.
     */
    public boolean execute(@NonNull Context context, @NonNull StitchWidgetInterface stitchWidget) {
        boolean result = executeSpec(context, stitchWidget);
        if (!result && _nextAction != null)
            return _nextAction.execute(context, stitchWidget);
        return result;
    }

    protected abstract boolean executeSpec(@NonNull Context context, @NonNull StitchWidgetInterface stitchWidget);

}
