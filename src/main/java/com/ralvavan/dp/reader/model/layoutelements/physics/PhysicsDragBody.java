/*
 * Turns scroll gestures into motion of one physics body. findCurrentBody picks that body by id
 * from the shared list, and each onScroll then sets its linear velocity, so a body must be
 * selected first.
 */
package com.ralvavan.dp.reader.model.layoutelements.physics;

import android.view.GestureDetector;
import android.view.MotionEvent;

import java.util.ArrayList;

import org.jbox2d.common.Vec2;

class PhysicsDragBody implements GestureDetector.OnGestureListener {
    public static final String TAG = "PhysicsDragBody";

    public static final int MIN_DIST = 100;

    private PhysicsBody _currentBody;
    private final ArrayList<PhysicsBody> _bodyList;

    public PhysicsDragBody(ArrayList<PhysicsBody> list) {
        _bodyList = list;
    }

    /**
     * Scans the whole list, so the last body with a matching id wins; with no match, the earlier
     * selection stays.
     */
    public void findCurrentBody(String idBody) {
        for (PhysicsBody body : _bodyList) {
            if (body.getIdBody().equals(idBody)) {
                _currentBody = body;
            }
        }
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Negating distanceX gives the finger's direction on x: moving 5 px right gives -5, so the
        // velocity x is 5. distanceY keeps its sign.
        _currentBody.getBody().setLinearVelocity(new Vec2(-distanceX, distanceY));
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }
}
