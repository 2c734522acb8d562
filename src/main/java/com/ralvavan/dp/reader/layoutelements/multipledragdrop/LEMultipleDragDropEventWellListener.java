/*
 * Gives drag-and-drop gesture handling for a multiple drag-drop element. On touch down it finds
 * the touched item, reorders it among its container's children and records the finger's offset
 * from the item's origin. Scroll gestures move the held item so that the offset is kept, let the
 * element adjust the bounds, apply them and check hover zones. Touch up checks drop zones and
 * releases the item. The container's screen position is cached until setScaleDirty, and two flags
 * can either swallow all gestures or stop items from being picked.
 */
package com.ralvavan.dp.reader.layoutelements.multipledragdrop;

import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.ralvavan.dp.reader.engine.ITouchEventWell.GestureDirection;
import com.ralvavan.dp.reader.engine.ITouchEventWell.GestureReturn;
import com.ralvavan.dp.reader.engine.ITouchEventWell.GestureType;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.Constants.Point;
import com.ralvavan.dp.reader.model.layoutelements.LEMultipleDragDropDescription.ZoneType;

public class LEMultipleDragDropEventWellListener extends
        LayoutElementEventWellListener<LEMultipleDragDrop> {

    @SuppressWarnings("unused")
    private static final String LOG_TAG = "LEMDDEventWellListener";

    /**
     * Item being dragged: set on OnDown, cleared on TouchUp; the scroll handlers move something
     * only while it is non-null.
     */
    private LayoutElement<?> _activeDragItem = null;

    /**
     * Screen position of the element's container, read once and reused until setScaleDirty marks
     * it stale.
     */
    private int[] _containerPos = new int[2];
    /**
     * Finger position relative to the item's origin at OnDown, so the item does not jump to put
     * its corner under the finger.
     */
    private int[] _touchOffset = new int[2];
    /**
     * While true, beginGesture returns true and both scroll handlers report Handled without moving
     * anything.
     */
    private boolean _blockGestures = false;
    /**
     * Starts true so the first gesture measures the container.
     */
    private boolean _scaleChanged = true;

    private boolean _stopEdition = false;

    public LEMultipleDragDropEventWellListener(LEMultipleDragDrop layoutElement) {
        super(layoutElement);
    }

    public boolean isBlockingGestures() {
        return _blockGestures;
    }

    public void setBlocKGesture(boolean blockGestures) {
        _blockGestures = blockGestures;
    }

    public boolean stopEdition() {
        return _stopEdition;
    }

    public void setStopEdition(boolean stopBlock) {
        _stopEdition = stopBlock;
    }

    @Override
    public boolean beginGesture(GestureType gestureType, GestureDirection gestureDirection,
            Point touchPoint) {
        boolean ret = false;

        // The gesture is accepted only if the base listener accepts it and the element is visible;
        // the super call still runs when gestures are blocked.
        ret = super.beginGesture(gestureType, gestureDirection, touchPoint)
                && getLayoutElement().getVisibility() == View.VISIBLE;

        if (_blockGestures) {
            return true;
        }

        if (_scaleChanged) {
            _layoutElement.getLayoutContainerParent().getLocationOnScreen(_containerPos);
            _scaleChanged = false;
        }

        // With stopEdition set, no item is picked or dropped, and the base result is returned
        // unchanged.
        if (ret && !_stopEdition) {

            switch (gestureType) {
            case OnDown:
                String dragItemUUID = getLayoutElement().findTouchedLE(touchPoint);
                if (!TextUtils.isEmpty(dragItemUUID)) {
                    _activeDragItem = _layoutElement.getLEMap().get(dragItemUUID);

                    if (_activeDragItem != null) {
                        LayoutContainer containerParent = _activeDragItem
                                .getLayoutContainerParent();
                        // getChildCount is read after the removal, so with 4 children the item
                        // goes back at index 2, just before the last child.
                        if (containerParent != null) {
                            containerParent.removeView(_activeDragItem);
                            containerParent.addView(_activeDragItem,
                                    containerParent.getChildCount() - 1);
                        }
                    }

                    setOffset(touchPoint);
                    getLayoutElement().getLayoutContainerParent().bringChildToFront(_activeDragItem);
                } else {
                    // Return false if there is no item to drag
                    ret = false;
                }
                break;
            // Scrolls are claimed only while an item is held.
            case ScrollHorizontal:
                if (_activeDragItem == null) {
                    ret = false;
                }
                break;
            case ScrollVertical:
                if (_activeDragItem == null) {
                    ret = false;
                }
                break;
            case TouchUp:
                // Drop zones are checked at the item's final position before the item is released;
                // TouchUp is never claimed.
                if (_activeDragItem != null) {
                    handleCollisions(ZoneType.DROP);
                    _activeDragItem = null;

                    clearOffset();
                }
                ret = false;
                break;
            default:
                ret = false;
            }
        }
        return ret;
    }

    @Override
    public boolean endGesture(GestureType gestureType, GestureDirection gestureDirection) {
        return false;
    }

    @Override
    public GestureReturn scrollHorizontal(MotionEvent motionEvent, float distanceX) {

        if (_blockGestures) {
            return GestureReturn.Handled;
        }

        if (_activeDragItem != null) {
            // New x = touch x − container screen x − left padding − touch offset. Example:
            // container at 100, padding 10, offset 15, touch at 300 gives 175.
            _activeDragItem.getBounds().origin.x = (double) (motionEvent.getX() - _containerPos[0]
                    - _activeDragItem.getLayoutContainerParent().getPaddingLeft())
                    - _touchOffset[0];

            // The element adjusts the bounds before updateBounds applies them.
            _layoutElement.setLegalBounds(_activeDragItem);
            // move
            _activeDragItem.updateBounds();

            // Hover zones are checked after every move so the element can react while dragging.
            handleCollisions(ZoneType.HOOVER);

            return GestureReturn.Handled;
        }
        return GestureReturn.NotHandled;
    }

    @Override
    public GestureReturn scrollVertical(MotionEvent motionEvent, float distanceY) {

        if (_blockGestures) {
            return GestureReturn.Handled;
        }

        if (_activeDragItem != null) {
            // Same formula as the horizontal case, using y, top padding and the y offset.
            _activeDragItem.getBounds().origin.y = (double) (motionEvent.getY() - _containerPos[1]
                    - _activeDragItem.getLayoutContainerParent().getPaddingTop())
                    - _touchOffset[1];

            _layoutElement.setLegalBounds(_activeDragItem);
            // move
            _activeDragItem.updateBounds();

            handleCollisions(ZoneType.HOOVER);

            return GestureReturn.Handled;
        }
        return GestureReturn.NotHandled;
    }

    @Override
    public boolean isHandledScroll(GestureType gestureType,
            GestureDirection gestureDirection) {
        // Never reports a scroll as handled here.
        return false;
    }

    private void handleCollisions(ZoneType type) {
        // If the item overlaps a zone of the given type, the element is told which one; otherwise
        // the item is removed from the element's busy map.
        String collider = _layoutElement.getActionZoneCollided(
                _activeDragItem, type);

        if (collider != null) {
            _layoutElement.onCollisionDetection(_activeDragItem, collider);
        } else {
            _layoutElement.removeInBusyMap(_activeDragItem);
        }
    }

    /**
     * Call when the container moves or rescales so the next gesture re-reads its screen position.
     */
    public void setScaleDirty() {
        _scaleChanged = true;
    }

    /**
     * Uses the same terms as the scroll handlers, so the item follows the finger exactly. Example:
     * touch 300, container 100, padding 10 and origin 175 give offset 15; a later touch at 320
     * puts the origin at 195.
     */
    private void setOffset(Point touchPoint) {
        if (_activeDragItem != null) {
            _touchOffset[0] = (int) (touchPoint.x - _containerPos[0]
                    - _activeDragItem.getLayoutContainerParent().getPaddingLeft() - _activeDragItem
                    .getBounds().origin.x);
            _touchOffset[1] = (int) (touchPoint.y - _containerPos[1]
                    - _activeDragItem.getLayoutContainerParent().getPaddingTop() - _activeDragItem
                    .getBounds().origin.y);
        }
    }

    /**
     * Reset after each drop so a stale offset is not reused.
     */
    private void clearOffset() {
        _touchOffset[0] = 0;
        _touchOffset[1] = 0;
    }
}
