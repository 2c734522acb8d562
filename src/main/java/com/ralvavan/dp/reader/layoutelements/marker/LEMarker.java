/*
 * Gives a layout element with no content of its own that is painted in its description's colour
 * and tracks how much of it lies inside the parent's visible area. Once loaded, an activation
 * trigger runs every action of its description and a deactivation trigger runs its leave-marker
 * actions. If a trigger arrives while no description is set, it is remembered and replayed from
 * setLayoutElementDescription. Markers sort by their order position.
 */
package com.ralvavan.dp.reader.layoutelements.marker;

import android.content.Context;
import android.graphics.Rect;

import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Status;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEMarkerDescription;

public class LEMarker extends LayoutElement<LEMarkerDescription> implements Comparable<LEMarker> {

    private static final boolean DEBUG_TRIGGER = false;

    /**
     * Order, start and end positions stay -1 until their setters are called.
     */
    private int _orderPosition = -1;
    private int _startPosition = -1;
    private int _endPosition = -1;

    /**
     * Pending triggers, set only when a trigger arrives while the description is null; running the
     * actions clears them.
     */
    private boolean _shouldTriggerActivateAction = false;
    private boolean _shouldTriggerDeactivateAction = false;

    /**
     * True between onLoad and onUnload; both triggers return at once while it is false.
     */
    private boolean _leLoaded = false;

    /**
     * Visible part of the marker in its own coordinates, rebuilt on every parent visible-rect
     * change.
     */
    private Rect _currentVisibleRect = new Rect();

    public LEMarker(Context context) {
        super(context);
    }

    @Override
    public void onPreload() {
        setBackgroundColor(_layoutElementDescription.getColor());
    }

    @Override
    public void onLoad() {
        _leLoaded = true;

        setLoadContentState(Status.LoadState.Loaded);
    }

    @Override
    public void onUnload() {
        _leLoaded = false;

        setLoadContentState(Status.LoadState.None);
    }

    @Override
    public void onDestroy() {
        _layoutElementDescription = null;
    }

    @Override
    public void onStart() {
        // Nothing to do
    }

    @Override
    public void onPause() {
        // Nothing to do
    }

    @Override
    public void onParentVisibleRectChange(Constants.Rect parentRect, Constants.Rect visibleRect) {
        super.onParentVisibleRectChange(parentRect, visibleRect);

        // The parent's visible origin is shifted into marker coordinates and clamped to the
        // marker. Example: parent x 100, marker x 80, marker width 50, visible width 300 gives
        // left max(20,0)=20 and right min(20+300,50)=50. A marker at x 400 gives left 0 and right
        // min(-300+300,50)=0, which is an empty rect.
        int visibleLeft = (int) (Math.max(parentRect.origin.x + (-_bounds.origin.x), 0) + 0.5);
        int visibleTop = (int) (Math.max(parentRect.origin.y + (-_bounds.origin.y), 0) + 0.5);
        int visibleRight = (int) (Math.min(parentRect.origin.x + (-_bounds.origin.x) + visibleRect.size.width,
                _bounds.size.width) + 0.5);
        int visibleBottom = (int) (Math.min(parentRect.origin.y + (-_bounds.origin.y) + visibleRect.size.height,
                _bounds.size.height) + 0.5);

        _currentVisibleRect.set(visibleLeft, visibleTop, visibleRight, visibleBottom);
    }

    @Override
    protected long onComputeMemorySize() {
        // Reports zero because the marker holds no loaded content.
        return 0;
    }

    @Override
    public LayoutElementEventWellListener<?> getEventWellListener() {
        // Nothing to do
        return null;
    }

    /**
     * False until the first visible-rect change, because the rect starts empty.
     */
    public boolean isVisibleFromParentRect() {
        return !_currentVisibleRect.isEmpty();
    }

    /**
     * Runs the actions now when a description is present; otherwise it sets the pending flag so
     * that the next description replays the trigger.
     */
    public void trigerActivatedMarker() {

        if (!_leLoaded) {
            return;
        }
        if (_layoutElementDescription != null) {
            _shouldTriggerActivateAction = false;
            for (AveActionDescription aveActionDescription : _layoutElementDescription.getAllAveActions()) {
                performOnAveAction(aveActionDescription);
            }
        } else {
            _shouldTriggerActivateAction = true;
        }


    }

    /**
     * Mirrors the activation trigger but uses the leave-marker action list and its own pending
     * flag.
     */
    public void trigerDeactivatedMarker() {
        if (!_leLoaded) {
            return;
        }

        if (_layoutElementDescription != null) {
            _shouldTriggerDeactivateAction = false;
            for (AveActionDescription aveActionDescription : _layoutElementDescription.getOnLeaveMarkerActions()) {
                performOnAveAction(aveActionDescription);
            }
        } else {
            _shouldTriggerDeactivateAction = true;
        }

    }

    @Override
    public void setLayoutElementDescription(LayoutElementDescription layoutElementDescription) {
        // The super call must come first so the replayed triggers find the new, non-null
        // description. If both are pending, activation runs before deactivation, and neither runs
        // if the marker is no longer loaded.
        super.setLayoutElementDescription(layoutElementDescription);
        if (_shouldTriggerActivateAction) {
            trigerActivatedMarker();
        }
        if (_shouldTriggerDeactivateAction) {
            trigerDeactivatedMarker();
        }
    }

    /**
     * Ascending by order position; unset markers (-1) sort first.
     */
    @Override
    public int compareTo(LEMarker another) {
        return ((Integer) _orderPosition).compareTo(another.getOrderPosition());
    }

    public int getOrderPosition() {
        return _orderPosition;
    }

    public void setOrderPosition(int position) {
        _orderPosition = position;
    }

    public int getStartPosition() {
        return _startPosition;
    }

    public void setStartPosition(int position) {
        _startPosition = position;
    }

    public int getEndPosition() {
        return _endPosition;
    }

    public void setEndPosition(int position) {
        _endPosition = position;
    }
}
