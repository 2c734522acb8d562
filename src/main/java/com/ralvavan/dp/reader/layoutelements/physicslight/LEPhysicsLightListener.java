/*
 * Acts as the jbox2d contact listener that marks PhysicsCollisionAction entries fulfilled when two
 * named bodies touch or separate. Bodies are matched by the names of the PhysicsBody objects
 * stored as body user data, in either order. beginContact fulfils "contact" and "TouchUpInside"
 * entries. endContact fulfils "contactEnd" entries and clears "TouchUpInside" ones, so the latter
 * stay fulfilled only while the bodies touch. While the dragged flag is set, a contact wakes the
 * draggable body and separation puts it to sleep.
 */
package com.ralvavan.dp.reader.layoutelements.physicslight;

import android.util.Log;

import com.ralvavan.dp.reader.engine.ReaderEngineConstants;
import com.ralvavan.dp.reader.model.layoutelements.physics.PhysicsBody;
import com.ralvavan.dp.reader.model.layoutelements.physics.PhysicsCollisionAction;

import java.util.List;

import org.jbox2d.callbacks.ContactImpulse;
import org.jbox2d.callbacks.ContactListener;
import org.jbox2d.collision.Manifold;
import org.jbox2d.dynamics.Fixture;
import org.jbox2d.dynamics.contacts.Contact;

/**
 * Physics Body listener. Manage collision between two bodies.
 *
 */
public class LEPhysicsLightListener implements ContactListener {

	private static final String TAG = "LEPhysicsLightListener";

	/**
	 * Entries are updated in place, so whoever holds this list sees the fulfilled flags change.
	 */
	private final List<PhysicsCollisionAction> _collisionArray;

	private boolean _isInside;
	private boolean _isDragged;

	public LEPhysicsLightListener(List<PhysicsCollisionAction> collisionArray) {
		_collisionArray = collisionArray;
		_isInside = false;
		_isDragged = false;
	}

	@Override
	public void beginContact(Contact contact) {
		final Fixture fixtureA = contact.getFixtureA();
		final Fixture fixtureB = contact.getFixtureB();
		// Bodies with null user data are skipped by the null check below.
		final PhysicsBody bodyA = (PhysicsBody) fixtureA.getBody().getUserData();
		final PhysicsBody bodyB = (PhysicsBody) fixtureB.getBody().getUserData();
		if (bodyA != null && bodyB != null) {
			if (ReaderEngineConstants.DEBUG_PHYSICS) {
				Log.d("DEBUG", "beginContact with " + bodyA.getBodyName() + "." + fixtureA.getUserData() + " and " + bodyB.getBodyName() + "."
						+ fixtureB.getUserData());
			}
			for (PhysicsCollisionAction collision : _collisionArray) {
				// Checks the configured pair in stored order, then reversed below, so a pair
				// matches however jbox2d orders the fixtures.
				if (bodyA.getBodyName().equals(collision.getNameBodyA()) && bodyB.getBodyName().equals(collision.getNameBodyB())) {
					if (collision.getCollisionType().equals("contact")
							|| collision.getCollisionType().equals("TouchUpInside")) {
						collision.setFulfiled(true);
					}
				} else if (bodyB.getBodyName().equals(collision.getNameBodyA()) && bodyA.getBodyName().equals(collision.getNameBodyB())) {
					if (collision.getCollisionType().equals("contact")
							|| collision.getCollisionType().equals("TouchUpInside")) {
						collision.setFulfiled(true);
					}
				}
			}
			// Only one body is woken: A when it is draggable, otherwise B.
			if (bodyA.isDraggable() && _isDragged) {
				bodyA.getBody().setAwake(true);
			} else if (bodyB.isDraggable() && _isDragged) {
				bodyB.getBody().setAwake(true);
			}
		}
	}

	@Override
	public void endContact(Contact contact) {

		final Fixture fixtureA = contact.getFixtureA();
		final Fixture fixtureB = contact.getFixtureB();
		final PhysicsBody bodyA = (PhysicsBody) fixtureA.getBody().getUserData();
		final PhysicsBody bodyB = (PhysicsBody) fixtureB.getBody().getUserData();
		if (bodyA != null && bodyB != null) {
			if (ReaderEngineConstants.DEBUG_PHYSICS) {
				Log.d("DEBUG", "endContact with " + bodyA.getBodyName() + "." + fixtureA.getUserData() + " and " + bodyB.getBodyName() + "."
						+ fixtureB.getUserData());
			}
			// Each entry takes at most one branch; matching names clear TouchUpInside, undoing
			// what beginContact set.
			for (PhysicsCollisionAction collision : _collisionArray) {
				if (bodyA.getBodyName().equals(collision.getNameBodyA()) && bodyB.getBodyName().equals(collision.getNameBodyB())
						&& collision.getCollisionType().equals("contactEnd"))
				{
					collision.setFulfiled(true);
				} // BodyA first
				else if (bodyB.getBodyName().equals(collision.getNameBodyA()) && bodyA.getBodyName().equals(collision.getNameBodyB())
						&& collision.getCollisionType().equals("contactEnd"))
				{
					collision.setFulfiled(true);
				} // bodyB first
				else if (bodyB.getBodyName().equals(collision.getNameBodyA()) && bodyA.getBodyName().equals(collision.getNameBodyB())
						&& collision.getCollisionType().equals("TouchUpInside"))
				{
					collision.setFulfiled(false);
				}
				else if (bodyA.getBodyName().equals(collision.getNameBodyA()) && bodyB.getBodyName().equals(collision.getNameBodyB())
						&& collision.getCollisionType().equals("TouchUpInside"))
				{
					collision.setFulfiled(false);
				} // BodyA first
			}
			// Same choice of body as in beginContact, so the body woken on contact is put back to
			// sleep when it ends.
			if (bodyA.isDraggable() && _isDragged) {
				bodyA.getBody().setAwake(false);
			} else if (bodyB.isDraggable() && _isDragged) {
				bodyB.getBody().setAwake(false);
			}
		}
	}

	/**
	 * This listener never reads the flag itself; it only stores it for callers.
	 */
	public boolean getTouchUpInside() {
		return _isInside;
	}

	public void setTouchUpInside(boolean isInside) {
		_isInside = isInside;
	}

	public boolean isDragged() {
		return _isDragged;
	}

	/**
	 * The event listener clears this flag through the controller at touch up, scale, and scroll
	 * end.
	 */
	public void setDragged(boolean isDragged) {
		_isDragged = isDragged;
	}

	/**
	 * postSolve and preSolve do nothing; only contact begin and end matter here.
	 */
	@Override
	public void postSolve(Contact contact, ContactImpulse impulse) {

	}

	@Override
	public void preSolve(Contact contact, Manifold oldManifold) {

	}
}
