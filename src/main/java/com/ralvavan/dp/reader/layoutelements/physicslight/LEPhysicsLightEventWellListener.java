/*
 * Turns touch gestures on a physics-light layout element into motion of the jbox2d body that the
 * controller has selected. When a scroll begins, the body's gravity, restitution and velocities
 * are set to zero. Each scroll event then compares the finger position with the body's position in
 * pixels and passes the resulting velocity to the controller's dragBody. A handler callback zeroes
 * the velocity once events stop for 100 ms. Ending the scroll restores gravity and per-shape
 * elasticity and releases the drag, and fling hands its own velocity to dragBody.
 */
package com.ralvavan.dp.reader.layoutelements.physicslight;

import android.graphics.PointF;
import android.os.Build;
import android.os.Handler;
import android.view.MotionEvent;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.layoutelements.physics.PhysicsBody;

import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;

/**
 * Physics Body Event Well listener. Manage the click/drag of the body.
 *
 */
public class LEPhysicsLightEventWellListener extends LayoutElementEventWellListener<LEPhysicsLight> {

	/**
	 * Reused buffer for getLocationOnScreen, so each scroll event does not allocate a new array.
	 */
	private int[] _tmpPos = new int[2];
	private LEPhysicsLightController _physicController;

	/**
	 * Posted by resetStopTimeout and cancelled by endGesture. It runs only when no scroll event
	 * arrives for 100 ms, and then zeroes the selected body's velocity.
	 */
	private Runnable _stopMovement = new Runnable() {

		@Override
		public void run() {
			if (_physicController.getSelectedBody() != null) {
				_physicController.getSelectedBody().getBody().setLinearVelocity(new Vec2(0f, 0f));
			}
		}
	};

	/**
	 * Shared velocity object handed to dragBody; computeCorrection and fling both overwrite it in
	 * place.
	 */
	private PointF _speed = new PointF(0f, 0f);
	private boolean _gestureEnd = true;
	/**
	 * Set by fling and cleared by the next computeCorrection, which skips dragBody that once so
	 * the fling velocity is not immediately replaced by a drag correction.
	 */
	private boolean _fling = false;

	public LEPhysicsLightEventWellListener(LEPhysicsLight le, LEPhysicsLightController physicsController) {
		super(le);
		_physicController = physicsController;
	}

	@Override
	public boolean beginGesture(ITouchEventWell.GestureType type, ITouchEventWell.GestureDirection direction, Constants.Point startPoint) {
		// With no body selected, every gesture type falls through and returns false.
		if (_physicController.isABodySelected()) {
			_physicController.setGestureIsFinish(false);
			_gestureEnd = false;
			// A scroll claims the gesture (returns true) and frees the body from gravity, bounce
			// and current motion, so only the drag velocity moves it.
			if (type == ITouchEventWell.GestureType.ScrollHorizontal || type == ITouchEventWell.GestureType.ScrollVertical) {
				_physicController.setGestureIsFinish(false);
				_speed.x = 0;
				_speed.y = 0;

				// Remove gravity
				_physicController.getSelectedBody().getBody().setGravityScale(0f);

				// Remove elasticity
				for (int i = 0; i < _physicController.getSelectedBody().getShapeList().size(); i++) {
					// Index 0 sets the first fixture in the body's list and every other index sets
					// the fixture that follows it.
					if (i == 0) {
						_physicController.getSelectedBody().getBody().getFixtureList().setRestitution(0f);
					} else {
						_physicController.getSelectedBody().getBody().getFixtureList().getNext().setRestitution(0f);
					}
				}

				_physicController.getSelectedBody().getBody().setLinearVelocity(new Vec2(0f, 0f));
				_physicController.getSelectedBody().getBody().setAngularVelocity(0f);
				return true;
			}

			// On touch up, the body's own gravity scale from the model is restored and the contact
			// listener's dragged flag is cleared, so contacts stop waking or sleeping the body.
			if (type == ITouchEventWell.GestureType.TouchUp) {
				// Stop if not dropable
				_physicController.stopBodyIfNotDropable();

				// Set gravity
				_physicController.getSelectedBody().getBody().setGravityScale(_physicController.getSelectedBody().getGravityScale());

				_physicController.unselectDragView();
				_physicController.getContactList().setDragged(false);
			} else if (type == ITouchEventWell.GestureType.Scale) {
				// Unlike touch up, a scale gesture marks the gesture finished and stops the body
				// unconditionally.
				_physicController.setGestureIsFinish(true);
				// Stop body
				_physicController.stopBody();

				// Set gravity
				_physicController.getSelectedBody().getBody().setGravityScale(_physicController.getSelectedBody().getGravityScale());

				_physicController.unselectDragView();
				_physicController.getContactList().setDragged(false);
			}
		}
		return false;
	}

	@Override
	public boolean endGesture(ITouchEventWell.GestureType type, ITouchEventWell.GestureDirection direction) {
		PhysicsBody selectedBody = _physicController.getSelectedBody();
		if (selectedBody != null) {
			_gestureEnd = true;
			if (type == ITouchEventWell.GestureType.ScrollHorizontal || type == ITouchEventWell.GestureType.ScrollVertical) {
				// Remove stopMovement
				_physicController.getMainLayout().getHandler().removeCallbacks(_stopMovement);

				Vec2 linearVelocity = selectedBody.getBody().getLinearVelocity();
				double velocitySum = Math.abs(linearVelocity.x) + Math.abs(linearVelocity.y);
				// Small residual motion is discarded: for example, a velocity of (0.4, -0.5) sums
				// to 0.9 and is zeroed, while (0.8, 0.3) sums to 1.1 and the body keeps moving.
				if (velocitySum < 1) {
					_physicController.getSelectedBody().getBody().setLinearVelocity(new Vec2(0f, 0f));
				}

				// Set gravity
				_physicController.getSelectedBody().getBody().setGravityScale(_physicController.getSelectedBody().getGravityScale());

				// Set elasticity
				for (int i = 0; i < _physicController.getSelectedBody().getShapeList().size(); i++) {
					// Mirrors the loop in beginGesture, putting back each shape's elasticity as
					// the restitution.
					if (i == 0) {
						_physicController.getSelectedBody().getBody().getFixtureList()
								.setRestitution(_physicController.getSelectedBody().getShapeList().get(i).getElasticity());
					} else {
						_physicController.getSelectedBody().getBody().getFixtureList().getNext()
								.setRestitution(_physicController.getSelectedBody().getShapeList().get(i).getElasticity());
					}
				}

				_physicController.setGestureIsFinish(true);
				_physicController.getContactList().setDragged(false);

				// Stop if not dropable
				_physicController.stopBodyIfNotDropable();

				_physicController.unselectDragView();

			}
		}

		return super.endGesture(type, direction);
	}

	/**
	 * Converts screen coordinates to coordinates relative to this element, truncated to int; a
	 * touch at x 300 on an element at screen x 100 gives 200.
	 */
	private Constants.Point getLEPoint(double x, double y) {
		_layoutElement.getLocationOnScreen(_tmpPos);
		return new Constants.Point((int) (x - _tmpPos[0]), (int) (y - _tmpPos[1]));
	}

	/**
	 * World position is scaled by 50 and the parent scale to get pixels, with y negated, then
	 * offset by the main layout's position and the container's padding.
	 */
	private Vec2 computeCorrection(MotionEvent e) {
		Vec2 correction = new Vec2(0f, 0f);

		PhysicsBody sb = _physicController.getSelectedBody();
		if (sb != null) {
			Body body = sb.getBody();

			LayoutElement mainLayout = _physicController.getMainLayout();
			Constants.Point lePt = getLEPoint(e.getX(), e.getY());
			float pointX = (float) lePt.x;
			float pointY = (float) lePt.y;

			float bodyX, bodyY;
			int sdkVersion = Build.VERSION.SDK_INT;
			// Below SDK level 16 the layout's getLeft/getTop are used; otherwise its getX/getY are
			// used.
			if (sdkVersion < 16) {
				bodyX = body.getPosition().x * 50f * (float) _layoutElement.getParentScale() - mainLayout.getLeft()
						+ mainLayout.getLayoutContainerParent().getPaddingLeft();
				bodyY = body.getPosition().y * -1 * 50f * (float) _layoutElement.getParentScale() - mainLayout.getTop()
						+ mainLayout.getLayoutContainerParent().getPaddingTop();
			} else {
				bodyX = body.getPosition().x * 50f * (float) _layoutElement.getParentScale() - mainLayout.getX()
						+ mainLayout.getLayoutContainerParent().getPaddingLeft();
				bodyY = body.getPosition().y * -1 * 50f * (float) _layoutElement.getParentScale() - mainLayout.getY()
						+ mainLayout.getLayoutContainerParent().getPaddingTop();
			}

			// An axis whose distance exceeds 20 pixels gets gain 0.3 (0.02 × 15), otherwise 0.04.
			// For example, point (300, 150) and body (200, 140) give correction (30, -0.4).
			double xDiff = Math.abs(lePt.x) - (double) Math.abs(bodyX);
			double yDiff = Math.abs(lePt.y) - (double) Math.abs(bodyY);
			// Drag in the two directions
			if (Math.abs(xDiff) > 20 && Math.abs(yDiff) > 20) {
				correction.x = (pointX - bodyX) * 0.02f * 15f;
				correction.y = (pointY - bodyY) * -1 * 0.02f * 15f;

			} else if (Math.abs(xDiff) > 20) {
				// Drag horizontally
				correction.x = (pointX - bodyX) * 0.02f * 15f;
				correction.y = (pointY - bodyY) * -1 * 0.02f * 2;
			} else if (Math.abs(yDiff) > 20) { // Drag vertically
				correction.x = (pointX - bodyX) * 0.02f * 2;
				correction.y = (pointY - bodyY) * -1 * 0.02f * 15f;

			} else { // No diff
				correction.x = (pointX - bodyX) * 0.02f * 2;
				correction.y = (pointY - bodyY) * -1 * 0.02f * 2;
			}
		}

		// Both speed components come out as -(point - body) × gain, the same sign convention as
		// fling's -velocity × 0.005.
		_speed.x = -correction.x;
		_speed.y = correction.y;

		if (!_fling) {
			_physicController.dragBody(_speed);
		}
		_fling = false;

		// Every scroll event pushes the stop timeout back another 100 ms.
		resetStopTimeout();

		return correction;
	}

	/**
	 * Removing before posting keeps at most one pending stop callback on the main layout's
	 * handler.
	 */
	private void resetStopTimeout() {
		Handler h = _physicController.getMainLayout().getHandler();
		h.removeCallbacks(_stopMovement);
		h.postDelayed(_stopMovement, 100);
	}

	@Override
	public ITouchEventWell.GestureReturn scrollHorizontal(MotionEvent e, float distanceX) {
		computeCorrection(e);
		// NotHandled is returned even though the body was moved.
		return ITouchEventWell.GestureReturn.NotHandled;
	}

	@Override
	public ITouchEventWell.GestureReturn scrollVertical(MotionEvent e, float distanceY) {
		computeCorrection(e);
		return ITouchEventWell.GestureReturn.NotHandled;
	}

	@Override
	public boolean isHandledScroll(ITouchEventWell.GestureType type, ITouchEventWell.GestureDirection direction) {
		return false;
	}

	@Override
	public boolean fling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if (_physicController.getSelectedBody() != null) {
			// For example, a fling with velocityX 1000 gives speed.x -5. The body is stopped
			// first, so the fling velocity is the only motion passed to dragBody.
			_speed.x = -velocityX * 0.005f;
			_speed.y = -velocityY * 0.005f;
			_fling = true;
			_physicController.stopBody();
			_physicController.dragBody(_speed);
		}
		return false;
	}

	/**
	 * True initially and after endGesture with a body selected; false from a beginGesture with a
	 * body selected until then.
	 */
	public boolean getEndGesture() {
		return _gestureEnd;
	}

}
