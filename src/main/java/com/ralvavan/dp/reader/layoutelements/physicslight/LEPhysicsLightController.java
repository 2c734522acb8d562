/*
 * Drives a JBox2D simulation that moves on-screen layout elements. createWorld reads each
 * described body's element bounds in screen points, negates y, scales by MTP_RATIO into world
 * units, and adds four static walls through createWorldBox. Once setPaused(false) schedules
 * _ticker on the shared static Scheduler thread and setPageIsStarted(true) is called, each tick
 * steps the world and copies positions and angles into the PhysicsBody objects. Each tick then
 * posts _updateBoundsRunnable to the handler, which converts back with PTM_RATIO and _scale, moves
 * and rotates the views, and runs the actions of fulfilled collision entries. Touch listeners pick
 * the selected body, which dragBody pushes by setting its velocity.
 */
package com.ralvavan.dp.reader.layoutelements.physicslight;

import android.annotation.SuppressLint;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.layoutelements.LEPhysicsLightDescription;
import com.ralvavan.dp.reader.model.layoutelements.physics.PhysicsBody;
import com.ralvavan.dp.reader.model.layoutelements.physics.PhysicsCollisionAction;
import com.ralvavan.dp.reader.model.layoutelements.physics.PhysicsShape;
import com.ralvavan.utils.SafeHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentNavigableMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.ScheduledFuture;

import org.jbox2d.collision.shapes.CircleShape;
import org.jbox2d.collision.shapes.PolygonShape;
import org.jbox2d.common.Transform;
import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.BodyDef;
import org.jbox2d.dynamics.BodyType;
import org.jbox2d.dynamics.Fixture;
import org.jbox2d.dynamics.FixtureDef;
import org.jbox2d.dynamics.World;

public class LEPhysicsLightController {

	public static final String LOG_TAG = "PhysicsController";
	public static final boolean ENABLE_LOGS = false;

	/**
	 * Element controllers keyed by id; body image ids, shape frame ids and the world id are all
	 * looked up here.
	 */
	private HashMap<String, LayoutElement<?>> _layoutElements;

	private World _world;

	/**
	 * Static, so every controller shares one scheduler thread and one job queue.
	 */
	private static Scheduler sScheduler = new Scheduler();

	/**
	 * Runs periodic jobs on one background thread, keeping nodes ordered by their due time in
	 * milliseconds.
	 */
	static class Scheduler {
		/**
		 * Keys are due times; no two nodes share a key, because internal_schedule moves a
		 * colliding time forward.
		 */
		final ConcurrentNavigableMap<Long, Node> _nodes = new ConcurrentSkipListMap<>();

		/**
		 * One scheduled job; a period of zero or less makes it run once.
		 */
		class Node {
			Runnable _job;
			long _period;
			volatile boolean _cancelled;

			/**
			 * Equality uses the period and the identity of the job, not its contents.
			 */
			public boolean equals(Object o) {
				return !(o == null || !(o instanceof Node)) && _period == ((Node) o)._period && _job == ((Node) o)._job;
			}
		}

		Thread _thread;
		/**
		 * The node taken off the queue most recently, set under the lock so unschedule can cancel
		 * a job whose node has already left the map.
		 */
		Node _current;
		Runnable _looper = new Runnable() {
			public void run() {
				try {
					// The loop ends when the thread is interrupted, either through the flag or
					// through the InterruptedException thrown out of a sleep.
					while (!Thread.interrupted()) {
						// Polls every 50 ms while the queue is empty instead of waiting on a
						// signal.
						while (_nodes.isEmpty())
							Thread.sleep(50);
						Map.Entry<Long, Node> e;
						synchronized (_nodes) {
							e = _nodes.pollFirstEntry();
							_current = e == null ? null : e.getValue();
						}
						if (e == null)
							continue;
						// Sleeps only for the time left; a job that is already overdue runs at
						// once.
						long time = System.currentTimeMillis();
						long t = e.getKey() - time;
						Node n = e.getValue();
						if (t > 0)
							Thread.sleep(t);
						try {
							// The cancel check happens after the sleep, so unscheduling during the
							// wait stops the run.
							if (!n._cancelled)
								n._job.run();
							// The next run is counted from the end of this one, so it is a fixed
							// delay, not a fixed rate: a 16 ms period with a 5 ms job starts a run
							// about every 21 ms.
							synchronized (_nodes) {
								if (n._period > 0 && !n._cancelled)
									internal_schedule(System.currentTimeMillis() + n._period, n);
							}
						} catch (Exception ex) {
						} // Don't reschedule&ignore
					}
				} catch (InterruptedException ie) {
				}
			}
		};

		/**
		 * Example: with a node already due at 1000, a second job for 1000 is stored at 1001, so
		 * neither one is overwritten.
		 */
		private void internal_schedule(long time, Node n) {
			synchronized (_nodes) {
				while (_nodes.containsKey(time))
					++time;
				_nodes.put(time, n);
			}
		}

		/**
		 * Removes every queued node whose job is this same instance, even if it was scheduled more
		 * than once; the map's iterator allows removal during the loop.
		 */
		private void internal_unschedule(Runnable job) {
			synchronized (_nodes) {
				for (Map.Entry<Long, Node> e : _nodes.entrySet())
					if (e.getValue()._job == job)
						_nodes.remove(e.getKey());
				// The node being run is no longer in the map, so it is only flagged; the looper
				// then skips running or rescheduling it.
				if (_current != null && _current._job == job)
					_current._cancelled = true;
			}
		}

		/**
		 * Starts the worker thread lazily on the first schedule after creation or after unschedule
		 * has shut it down.
		 */
		public void schedule(long delay, final long period, final Runnable job) {
			synchronized (_nodes) {
				if (_thread == null) {
					_thread = new Thread(_looper);
					_thread.setName("AF-Physics-Scheduler");
					_thread.start();
				}
				internal_schedule(System.currentTimeMillis() + delay, new Node() {
					{
						_period = period;
						_job = job;
					}
				});
			}
		}

		public void unschedule(Runnable job) {
			synchronized (_nodes) {
				internal_unschedule(job);
				// When the queue becomes empty the thread is interrupted and dropped, and the next
				// schedule starts a new one.
				if (_nodes.isEmpty() && _thread != null) {
					_thread.interrupt();
					_thread = null;
				}
			}
		}
	}

	/**
	 * Drops the queued jobs of every controller at once and stops the thread; the next schedule
	 * call starts a new thread.
	 */
	public static void clearStatics() {
		synchronized (sScheduler._nodes) {
			sScheduler._nodes.clear();
			if (sScheduler._current != null)
				sScheduler._current._cancelled = true;
			if (sScheduler._thread != null)
				sScheduler._thread.interrupt();
			sScheduler._thread = null;
		}
	}

	/**
	 * MTP_RATIO and PTM_RATIO are inverses: 100 points become 2 world units, and 2 world units
	 * become 100 points.
	 */
	public static final float MTP_RATIO = 0.02f; // converts screen points to Box2D units
	public static final float PTM_RATIO = 50.f; // converts Box2D units to screen points

	/**
	 * Scheduler period in milliseconds; the constructor sets 1000 / 60, which integer division
	 * makes 16.
	 */
	private long _tickPeriod;

	public interface ITickListener {
		void onWorldTick();
	}

	/**
	 * Called on the scheduler thread at the end of every tick, not on the handler's thread.
	 */
	private ITickListener _tickListener = null;

	/**
	 * duration of each tick.
	 */
	public double getTickPeriod() {
		// Returns milliseconds, even though tick always steps the world by 1/60 s whatever this
		// value is.
		return _tickPeriod;
	}

	/**
	 * Starts true, so nothing is scheduled until setPaused(false).
	 */
	private boolean _paused = true;

	public boolean isPaused() {
		return _paused;
	}

	/**
	 * Acts only when the state changes, so repeated calls never queue _ticker twice; unpausing
	 * schedules the first tick with no delay.
	 */
	public void setPaused(boolean pause) {
		if (pause != _paused) {
			if (pause)
				sScheduler.unschedule(_ticker);
			else
				sScheduler.schedule(0, _tickPeriod, _ticker);
			_paused = pause;
		}
	}

	/**
	 * View work such as pivots, animations and bounds updates is posted here rather than run on
	 * the scheduler thread.
	 */
	private final Handler _handler = SafeHandler.getInstance().createHandler();

	private ScheduledFuture _scheduledTask = null;

	private LEPhysicsLightListener _contactList;
	private PointF _gravity;
	private Animation _scaleAnimation;
	private LEPhysicsLightDescription _model;

	private LEPhysicsLight _mainLayout;
	private boolean _isDestroyed;

	/**
	 * Set by the touch listeners installed in createWorld and read by the drag and stop methods.
	 */
	private PhysicsBody _bodySelected;

	private boolean _isStarted = false;
	/**
	 * Set once the user drags in drag-and-drop mode; while true, startCursorAnimation starts
	 * nothing.
	 */
	private boolean _stopAnimCursor = false;

	/**
	 * Extra factor applied only when converting world positions back to view bounds.
	 */
	private Double _scale;

	private boolean _gestureIsFinish;
	private boolean _worldCreated = false;

	/**
	 * Builds no world; createWorld must run before ticks or drag calls can act on bodies.
	 */
	public LEPhysicsLightController(LEPhysicsLightDescription masterBodyArray, HashMap<String, LayoutElement<?>> layoutElements, LEPhysicsLight mainLayout) {

		_mainLayout = mainLayout;
		_layoutElements = layoutElements;
		_model = masterBodyArray;

		// bounce animation
		createBounceAnimation();

		_gravity = new PointF();
		// Stays true until createWorld, so destroyWorld called earlier skips touching the null
		// world.
		_isDestroyed = true;
		_scale = 1.0;
		_gestureIsFinish = false;
		_contactList = new LEPhysicsLightListener(_model.getCollisionList());
		_tickPeriod = 1000 / 60;
	}

	/**
	 * Builds the pulse only when the start size differs from 1: it scales from that size to full
	 * size around the view centre over 900 ms, reversing forever.
	 */
	private void createBounceAnimation() {
		if (_model.getStartBounceSize() != 1) {
			_scaleAnimation = new ScaleAnimation(_model.getStartBounceSize(), 1.0f, _model.getStartBounceSize(), 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

			_scaleAnimation.setDuration(900);

			_scaleAnimation.setRepeatMode(Animation.REVERSE);
			_scaleAnimation.setRepeatCount(Animation.INFINITE);
		}
	}

	/**
	 * Stored only; tick copies it into the world's gravity each step while the model's
	 * accelerometer flag is set.
	 */
	public void setGravityAcc(PointF g) {
		_gravity = g;
	}

	/**
	 * The same flag also drives the listener's touch-up state, which the "TouchUpInside" actions
	 * check.
	 */
	public void setGestureIsFinish(boolean gestureFinished) {

		_gestureIsFinish = gestureFinished;
		_contactList.setTouchUpInside(gestureFinished);
	}

	/**
	 * Must run before ticking; it fills each PhysicsBody with its Box2D body and converts
	 * posCurrent to world units.
	 */
	public void createWorld() {

		_isDestroyed = false;

		Vec2 gravity = new Vec2(0.0f, -_model.getGravity()); // construct a world object, which will hold and simulate the rigid bodies.
		_world = new World(gravity);
		_world.setContinuousPhysics(true);
		// Sleep is turned off, so bodies at rest are still simulated every step.
		_world.setAllowSleep(false);

		// Without a collision list no listener is set, and no collision action will ever be
		// flagged.
		if (_model.getCollisionList() != null) {
			_world.setContactListener(_contactList);
		}

		// Create edges around the entire screen
		// create BOX2D world
		createWorldBox();

		for (PhysicsBody physicsBody : _model.getBodyList()) {

			// Thread.interrupted clears the flag, so the later shape loop only sees a new
			// interrupt.
			if (Thread.interrupted()) {
				Log.d("DEBUG", "Interrupting world creation..");
				break;
			}

			// create body are movable card
			BodyDef body = new BodyDef();

			LayoutElement<?> elementController = _layoutElements.get(physicsBody.getIdImg());

			if (elementController != null) {

				// Draggable bodies get their name as view tag, so the touch listener can find the
				// body behind the touched view.
				if (physicsBody.isDraggable()) {
					((LayoutElement) elementController).setTag(physicsBody.getBodyName());
					elementController.setBlockGesture(true);
					((LayoutElement) elementController).setOnTouchListener(new View.OnTouchListener() {

						public boolean onTouch(View v, MotionEvent event) {

							for (PhysicsBody physicsBody : LEPhysicsLightController.this.getBodyList()) {
								// Compares by reference, which matches because the tag was set to
								// the very String returned by getBodyName.
								if (physicsBody.getBodyName() == v.getTag()) {
									_bodySelected = physicsBody;
								}
							}

							// Returns false, so the view and its parents still receive the touch
							// events.
							return false;
						}
					});
				}

				// Centre of the element bounds in points, with y negated so up is positive: origin
				// (100,200) and size 50x40 give (125,-220).
				physicsBody.setPos(new PointF((float) (elementController.getBounds().origin.x + elementController.getBounds().size.width / 2), (float) -(elementController.getBounds().origin.y + elementController.getBounds().size.height / 2)));
				physicsBody.setPosOrigin(new PointF(physicsBody.getPos().x, physicsBody.getPos().y));
				physicsBody.setPosCurrent(new PointF(physicsBody.getPos().x, physicsBody.getPos().y));
				physicsBody.setSize(new Point((int) elementController.getBounds().size.width, (int) elementController.getBounds().size.height));

				// A disabled body keeps its real centre in posCurrent and is placed at a random
				// spot with both coordinates in [1,3) points, close to the world origin.
				if (!physicsBody.isEnable()) {
					float rand = (float) ((Math.random() * 2) + 1);
					physicsBody.setPosCurrent(physicsBody.getPos());
					physicsBody.setPos(new PointF(rand, rand));
				}

				// The angle is stored in degrees and converted to radians.
				body.position.set(physicsBody.getPos().x * MTP_RATIO, physicsBody.getPos().y * MTP_RATIO);
				body.angle = (float) (physicsBody.getAngle() * Math.PI / 180);

				if (physicsBody.isStatic()) {
					body.type = BodyType.STATIC;
					body.userData = physicsBody;
				} else {
					body.type = BodyType.DYNAMIC;
					body.userData = physicsBody;
				}

				// The transform is set again here with angle 0 after the body is created.
				Body vBody = _world.createBody(body);
				vBody.setTransform(new Vec2(physicsBody.getPos().x * MTP_RATIO, physicsBody.getPos().y * MTP_RATIO), 0.0f);
				vBody.setFixedRotation(physicsBody.isFixedRot());

				// setPivotX and setPivotY need API 11; the call is posted to the handler instead
				// of touching the view from this thread.
				if (!physicsBody.isFixedRot() && Build.VERSION.SDK_INT >= 11) {

					final LayoutElement<?> elementControllerFinal = (LayoutElement<?>) elementController;
					_handler.post(new Runnable() {

						@SuppressLint("NewApi")
						@Override
						public void run() {
							((View) elementControllerFinal).setPivotX((float) (elementControllerFinal.getBounds().size.width / 2));
							((View) elementControllerFinal).setPivotY((float) (elementControllerFinal.getBounds().size.height / 2));
						}
					});
				}

				// Maze mode uses a fixed linear damping of 0.2 and reads the body's linear damping
				// value as angular damping.
				if (!_model.isMaze()) {
					vBody.setLinearDamping(physicsBody.getLinearDamping());
					vBody.setAngularDamping(0.1f);
				} else {
					vBody.setLinearDamping(0.2f);
					vBody.setAngularDamping(physicsBody.getLinearDamping());
				}

				// Bullet mode turns on continuous collision, so a body dragged fast does not pass
				// through thin walls.
				if (physicsBody.isDraggable()) {
					vBody.setBullet(true);
				}

				physicsBody.setBody(vBody);

				// The shape builders read posCurrent while it is still in points; it is only
				// scaled to world units after this loop.
				for (PhysicsShape bodyshape : physicsBody.getShapeList()) {
					if (Thread.interrupted()) {
						Log.d("DEBUG", "Interrupting shapes creation....");
						break;
					}
					// Shapes with no type, or with a type other than CIRCLE or SQUARE, add no
					// fixture.
					if (bodyshape.getType() != null) {
						FixtureDef fix = null;

						Fixture fixture = null;

						switch (bodyshape.getType()) {
							case CIRCLE:
								fix = createCircle(bodyshape, elementController, physicsBody);
								if (fix != null)
									fixture = vBody.createFixture(fix);
								break;
							case SQUARE:
								fix = createSquare(bodyshape, elementController, physicsBody);
								if (fix != null)
									fixture = vBody.createFixture(fix);
								break;
						}

						// The fixture carries the shape's frame id, so contacts can be matched to
						// a single shape.
						if (fixture != null) {
							fixture.setUserData(bodyshape.getIdFrame());
						}
					}
				}

				// The shapes are built from screen points; posCurrent is kept in world units from here on.
				physicsBody.setPosCurrent(new PointF(physicsBody.getPosCurrent().x * MTP_RATIO, physicsBody.getPosCurrent().y * MTP_RATIO));
			}
		}

		// Set only once creation has finished and never cleared, so it stays true after
		// destroyWorld.
		_worldCreated = true;
	}

	/**
	 * The diameter is the smaller side of the bounds: the body's own element, or for a compound
	 * shape its frame element; a missing frame element yields null and no fixture.
	 */
	public FixtureDef createCircle(PhysicsShape bodyDescription, LayoutElement<?> bodyElementController, PhysicsBody physicsBody) {
		if (!bodyDescription.getIsCompound()) {
			if (bodyElementController.getBounds().size.width <= bodyElementController.getBounds().size.height) {
				bodyDescription.setSizeCircle((float) bodyElementController.getBounds().size.width);
			} else {
				if (bodyElementController.getBounds().size.height <= bodyElementController.getBounds().size.width) {
					bodyDescription.setSizeCircle((float) bodyElementController.getBounds().size.height);
				}
			}
			bodyDescription.setOffset(new PointF(0.0f, 0.0f));
		} else {
			LayoutElement<?> shapeElementController = _layoutElements.get(bodyDescription.getIdFrame());

			if (shapeElementController == null) {
				return null;
			}

			// The offset is the frame centre minus the body centre, in points, with y negated;
			// adding the negative posCurrent.y subtracts the body's screen y. Body (125,-220) and
			// frame origin (130,210) size 20x20 give (15,0).
			if (shapeElementController.getBounds().size.width <= shapeElementController.getBounds().size.height) {
				bodyDescription.setSizeCircle((float) shapeElementController.getBounds().size.width);
				bodyDescription.setOffset(new PointF((float) (shapeElementController.getBounds().origin.x + shapeElementController.getBounds().size.width / 2.0 - physicsBody.getPosCurrent().x), (float) -(shapeElementController.getBounds().origin.y + shapeElementController.getBounds().size.height / 2.0 + physicsBody.getPosCurrent().y)));

			} else {
				if (shapeElementController.getBounds().size.height <= shapeElementController.getBounds().size.width) {
					bodyDescription.setSizeCircle((float) shapeElementController.getBounds().size.height);
					bodyDescription.setOffset(new PointF((float) (shapeElementController.getBounds().origin.x + shapeElementController.getBounds().size.width / 2.0 - physicsBody.getPosCurrent().x), (float) -(shapeElementController.getBounds().origin.y + shapeElementController.getBounds().size.height / 2.0 + physicsBody.getPosCurrent().y)));
				}
			}
		}

		CircleShape circle = new CircleShape();
		// Half the diameter gives the radius: a 20 point diameter becomes 10 points, or 0.2 world
		// units.
		circle.m_radius = bodyDescription.getSizeCircle() / 2 * MTP_RATIO;
		circle.m_p.set(bodyDescription.getOffset().x * MTP_RATIO, bodyDescription.getOffset().y * MTP_RATIO);

		FixtureDef fixtureDef = new FixtureDef();
		fixtureDef.shape = circle;
		fixtureDef.density = bodyDescription.getDensity();
		fixtureDef.friction = bodyDescription.getFriction();
		fixtureDef.restitution = bodyDescription.getElasticity();
		fixtureDef.isSensor = bodyDescription.getIsSensor();

		// In maze mode no filter is set, so fixtures keep the default filter.
		if (!_model.isMaze()) {
			fixtureDef.filter.maskBits = physicsBody.getFilterList();
			fixtureDef.filter.categoryBits = physicsBody.getCollisionType();
		}

		return fixtureDef;
	}

	/**
	 * Returns null when the element is null, or when a compound shape's frame element is missing;
	 * otherwise the box covers the full bounds of the element or the frame.
	 */
	public FixtureDef createSquare(PhysicsShape bodyDescription, LayoutElement<?> bodyElementController, PhysicsBody physicsBody) {

		// create myBody square
		if (bodyElementController != null) {

			if (!bodyDescription.getIsCompound()) {
				bodyDescription.setSizeSquare(bodyElementController.getBounds().size);
				bodyDescription.setOffset(new PointF(0.0f, 0.0f));
			} else {
				LayoutElement<?> shapeElementController = _layoutElements.get(bodyDescription.getIdFrame());

				if (shapeElementController == null) {
					return null;
				}

				bodyDescription.setSizeSquare(shapeElementController.getBounds().size);
				// The offset is worked out the same way as in createCircle: frame centre minus
				// body centre in points, with y negated.
				bodyDescription.setOffset(new PointF((float) (shapeElementController.getBounds().origin.x + shapeElementController.getBounds().size.width / 2.0 - physicsBody.getPosCurrent().x), (float) -(shapeElementController.getBounds().origin.y + shapeElementController.getBounds().size.height / 2.0 + physicsBody.getPosCurrent().y)));
			}

			PolygonShape shape = new PolygonShape();

			float x = bodyDescription.getOffset().x * MTP_RATIO;
			float y = bodyDescription.getOffset().y * MTP_RATIO;

			Vec2 vec = new Vec2(x, y);
			// setAsBox takes half sizes, so a 50x40 element gives half sizes of 0.5 and 0.4 world
			// units around the offset.
			shape.setAsBox((float) (bodyDescription.getSizeSquare().width * MTP_RATIO) / 2, (float) (bodyDescription.getSizeSquare().height * MTP_RATIO) / 2, vec, 0.0f);

			// SETTINGS PHYSIC
			FixtureDef fixturedef = new FixtureDef();
			fixturedef.shape = shape;
			fixturedef.density = bodyDescription.getDensity();
			fixturedef.friction = bodyDescription.getFriction();
			fixturedef.restitution = bodyDescription.getElasticity();
			fixturedef.isSensor = bodyDescription.getIsSensor();

			if (!_model.isMaze()) {
				fixturedef.filter.categoryBits = physicsBody.getCollisionType();
				fixturedef.filter.maskBits = physicsBody.getFilterList();
			}

			return fixturedef;
		} else {
			return null;
		}
	}

	/**
	 * Needs an element for the model's world id. Four static boxes frame it, each 2 MTP_RATIO
	 * thick and twice as long as the side it lines.
	 */
	public void createWorldBox() {
		LayoutElement<?> worldController = _layoutElements.get(_model.getIdWorld());
		PolygonShape groundPoly;

		PhysicsBody body = new PhysicsBody();
		body.setBodyName("world");
		body.setEnable(true);
		body.setWasEnable(true);
		body.setStatic(true);
		body.setIdBody(_model.getIdWorld());

		BodyDef groundBodyDef = new BodyDef();
		groundBodyDef.type = BodyType.STATIC;
		// Bottom wall centre: horizontal middle of the area, at its bottom edge -(y + height).
		groundBodyDef.position.set((float) (worldController.getBounds().origin.x * MTP_RATIO + (worldController.getBounds().size.width / 2) * MTP_RATIO), (float) (-(worldController.getBounds().size.height) * MTP_RATIO - worldController.getBounds().origin.y * MTP_RATIO));
		groundBodyDef.userData = body;

		FixtureDef groundFixtureDef = new FixtureDef();
		groundPoly = new PolygonShape();

		groundFixtureDef.shape = groundPoly;
		// -1 sets every category and mask bit, so the walls collide with bodies of any collision
		// type.
		groundFixtureDef.filter.categoryBits = -1;
		groundFixtureDef.filter.maskBits = -1;

		groundPoly.setAsBox((float) worldController.getBounds().size.width * MTP_RATIO, MTP_RATIO);
		Body bodyA = _world.createBody(groundBodyDef);
		bodyA.createFixture(groundFixtureDef).setUserData("bottom");

		BodyDef groundBodyDefLeft = new BodyDef();
		groundBodyDefLeft.type = BodyType.STATIC;
		// The left and right walls sit at the area's x and x + width, halfway down.
		groundBodyDefLeft.position.set((float) (worldController.getBounds().origin.x * MTP_RATIO), (float) (-(worldController.getBounds().size.height / 2) * MTP_RATIO - worldController.getBounds().origin.y * MTP_RATIO));
		groundBodyDefLeft.userData = body;

		FixtureDef groundFixtureDefLeft = new FixtureDef();
		groundPoly = new PolygonShape();

		groundFixtureDefLeft.shape = groundPoly;
		groundFixtureDefLeft.filter.categoryBits = -1;
		groundFixtureDefLeft.filter.maskBits = -1;

		groundPoly.setAsBox(MTP_RATIO, (float) worldController.getBounds().size.height * MTP_RATIO);
		Body bodyB = _world.createBody(groundBodyDefLeft);
		bodyB.createFixture(groundFixtureDefLeft).setUserData("left");

		BodyDef groundBodyDefRight = new BodyDef();
		groundBodyDefRight.type = BodyType.STATIC;
		groundBodyDefRight.userData = body;
		groundBodyDefRight.position.set((float) (worldController.getBounds().origin.x * MTP_RATIO + (worldController.getBounds().size.width) * MTP_RATIO), (float) (-(worldController.getBounds().size.height / 2) * MTP_RATIO - worldController.getBounds().origin.y * MTP_RATIO));

		FixtureDef groundFixtureDefRight = new FixtureDef();
		groundPoly = new PolygonShape();

		groundFixtureDefRight.shape = groundPoly;
		groundFixtureDefRight.filter.categoryBits = -1;
		groundFixtureDefRight.filter.maskBits = -1;

		groundPoly.setAsBox(MTP_RATIO, (float) worldController.getBounds().size.height * MTP_RATIO);
		Body bodyC = _world.createBody(groundBodyDefRight);
		bodyC.createFixture(groundFixtureDefRight).setUserData("right");

		BodyDef groundBodyDefTop = new BodyDef();
		groundBodyDefTop.type = BodyType.STATIC;
		groundBodyDefTop.userData = body;
		// The top wall sits on the area's top edge, -y.
		groundBodyDefTop.position.set((float) (worldController.getBounds().origin.x * MTP_RATIO + (worldController.getBounds().size.width / 2) * MTP_RATIO), (float) (-(worldController.getBounds().origin.y) * MTP_RATIO));

		FixtureDef groundFixtureDefTop = new FixtureDef();
		groundPoly = new PolygonShape();

		groundFixtureDefTop.shape = groundPoly;
		groundFixtureDefTop.filter.categoryBits = -1;
		groundFixtureDefTop.filter.maskBits = -1;

		groundPoly.setAsBox((float) worldController.getBounds().size.width * MTP_RATIO, MTP_RATIO);
		Body bodyD = _world.createBody(groundBodyDefTop);
		bodyD.createFixture(groundFixtureDefTop).setUserData("top");

		// One "world" PhysicsBody is user data for all four walls but records only the bottom one;
		// adding it to the model's list lets the update pass and destroyWorld find it.
		body.setBody(bodyA);
		_model.getBodyList().add(body);

	}

	/**
	 * Runs on the scheduler thread. Body positions are written in place into each PhysicsBody, so
	 * from then on pos holds world units, not points.
	 */
	private void tick() throws Throwable {
		if (_world != null) {
			// serait-il possible d'avoir une frequence en parametre?
			_world.step(0.016666668f, 10, 10);
			// you need to update the physic for GYROSCOPE compatibility

			if (_model.getAccelerometer()) {
				// LOG: update gravity to accelerometer
				Vec2 gravity = _world.getGravity();
				// The gravity is copied every step, so changes from setGravityAcc apply on the
				// next tick.
				gravity.set(_gravity.x, _gravity.y);
				_world.setGravity(gravity);
			}

			// iterate through all bodies in simulation and update their visual based on physics
			for (Body b = _world.getBodyList(); b != null; b = b.getNext())
				if (b.getUserData() != null) {

					// Every body created here has a PhysicsBody as user data; the walls share the
					// "world" one.
					PhysicsBody physicsBody = (PhysicsBody) b.getUserData();

					PointF position = physicsBody.getPos();
					position.set(b.getPosition().x, b.getPosition().y);
					physicsBody.setPos(position);

					// Radians; _updateBoundsRunnable converts to degrees for the views.
					physicsBody.setAngle(b.getAngle());

					// Runs on every tick; startCursorAnimation starts nothing while an animation
					// is already set on the view.
					if (_model.isDragNDrop()) {
						if (physicsBody.isDraggable() && _isStarted) {
							startCursorAnimation(physicsBody.getIdImg());
						}
					}
				}

			// Put ahead of other queued messages so views follow the latest step quickly; each
			// tick adds another post.
			_handler.postAtFrontOfQueue(_updateBoundsRunnable);

			if (_tickListener != null)
				_tickListener.onWorldTick();
		}
	}

	/**
	 * this function is to update the conversion from BOX2D to screen
	 */
	private Runnable _updateBoundsRunnable = new Runnable() {
		@Override
		public void run() {
			// Errors are printed instead of thrown, so one bad body cannot crash the handler's
			// thread.
			try {
				List<PhysicsBody> list = _model.getBodyList();
				for (int i = 0; i < list.size(); i++) {
					PhysicsBody bodyDescription = list.get(i);
					LayoutElement<?> bodyElementController = _layoutElements.get(bodyDescription.getIdImg());
					if (bodyElementController != null && bodyDescription.getPos() != null && bodyElementController.getBounds() != null) {
						// Enabled dynamic bodies follow the simulation, except non-draggable ones
						// in drag-and-drop mode.
						if (bodyDescription.isEnable() && bodyDescription.isStatic() == false && !(_model.isDragNDrop() && !bodyDescription.isDraggable())) {
							Constants.Rect frm = bodyElementController.getBounds();
							// World centre to view origin: pos (2.5,-4.4) at scale 1 gives centre
							// (125,220), so a 50x40 view gets origin (100,200).
							frm.origin.x = bodyDescription.getPos().x * PTM_RATIO * _scale - bodyElementController.getBounds().size.width / 2;
							frm.origin.y = -(bodyDescription.getPos().y * PTM_RATIO * _scale) - bodyElementController.getBounds().size.height / 2;

							bodyElementController.setBounds(frm);
							rotateView(bodyElementController, bodyDescription, (float) (bodyDescription.getAngle() * 180 / Math.PI));
						} else {
							// Static or disabled bodies are drawn at posCurrent, which for a
							// disabled body holds where it was before it was parked.
							if (!(_model.isDragNDrop() && !bodyDescription.isDraggable())) {
								Constants.Rect frm = bodyElementController.getBounds();
								frm.origin.x = bodyDescription.getPosCurrent().x * PTM_RATIO * _scale - bodyElementController.getBounds().size.width / 2;
								frm.origin.y = -(bodyDescription.getPosCurrent().y * PTM_RATIO * _scale) - bodyElementController.getBounds().size.height / 2;

								bodyElementController.setBounds(frm);
								rotateView(bodyElementController, bodyDescription, (float) (bodyDescription.getAngle() * 180 / Math.PI));
							} else {
								// Non-draggable bodies in drag-and-drop mode work the other way:
								// the view bounds move the Box2D body, and pos is refilled in
								// points from the view centre.
								PointF pos = bodyDescription.getPos();
								pos.set((float) (bodyElementController.getBounds().origin.x + bodyElementController.getBounds().size.width / 2), (float) -(bodyElementController.getBounds().origin.y + bodyElementController.getBounds().size.height / 2));
								bodyDescription.setPos(pos);
								bodyDescription.setPosCurrent(pos);

								Point size = bodyDescription.getSize();
								size.set((int) bodyElementController.getBounds().size.width, (int) bodyElementController.getBounds().size.height);
								bodyDescription.setSize(size);

								if (!bodyDescription.isEnable()) {
									float rand = (float) ((Math.random() * 2) + 1);
									pos = bodyDescription.getPos();
									pos.set(rand, rand);
									bodyDescription.setPos(pos);
									bodyDescription.setPosCurrent(pos);
								}

								// The transform's position vector is reused as the new position,
								// with the angle reset to 0.
								Transform transform = bodyDescription.getBody().getTransform();
								transform.p.set(bodyDescription.getPosCurrent().x * MTP_RATIO, bodyDescription.getPosCurrent().y * MTP_RATIO);
								bodyDescription.getBody().setTransform(transform.p, 0f);
							}
						}
					}
				}

				// PERFORM ACTION
				if (_model.getCollisionList() == null) {
					return;
				}

				List<PhysicsCollisionAction> colList = _model.getCollisionList();

				// Each fulfilled entry runs its actions once; clearing the flag stops the next
				// pass from running them again.
				for (int i = 0; i < colList.size(); i++) {
					PhysicsCollisionAction physicsCollisionAction = colList.get(i);
					if (physicsCollisionAction.isFulfiled() && _mainLayout != null) {

						// contact
						if (physicsCollisionAction.getCollisionType().equals("contact") || physicsCollisionAction.getCollisionType().equals("contactEnd")) {

							_mainLayout.performOnAveActions(_model.getAction().getAveActionsList(physicsCollisionAction));
							physicsCollisionAction.setFulfiled(false);

							// TELL CONTROLLER TO PERFORM AN ACTION
						} else if (physicsCollisionAction.getCollisionType().equals("TouchUpInside") && _contactList.getTouchUpInside()) {
							// Touch-up actions fire only while the listener's touch-up flag is set
							// through setGestureIsFinish.
							_mainLayout.performOnAveActions(_model.getAction().getAveActionsList(physicsCollisionAction));
							physicsCollisionAction.setFulfiled(false);
						}

					}
				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};

	// LOG: guess a new better system to do this..
	// LOG: recycle the rectangles and points...

	Runnable _ticker = new Runnable() {
		@Override
		public void run() {
			try {
				// Ticks only while the page is started and not paused; catching everything keeps
				// the scheduler from dropping this job, which it does when a job throws.
				if (_isStarted && !_paused) {
					tick();
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}

		}
	};

	/**
	 * The view rotates by the negated angle because view rotation is clockwise with y down, while
	 * the world angle grows counter-clockwise with y up; drag-and-drop mode never rotates.
	 */
	@SuppressLint("NewApi")
	public void rotateView(LayoutElement<?> bodyElementController, PhysicsBody physicsBody, float angle) {
		if (!_model.isDragNDrop()) {

			if (Build.VERSION.SDK_INT >= 11) {

				((View) bodyElementController).setPivotX((float) (bodyElementController.getBounds().size.width / 2));
				((View) bodyElementController).setPivotY((float) (bodyElementController.getBounds().size.height / 2));

				((View) bodyElementController).setRotation(-angle);

				// Records the degrees applied to the view.
				physicsBody.setPreviousAngle(angle);

			}
		}
	}

	public List<PhysicsBody> getBodyList() {
		return _model.getBodyList();
	}

	/**
	 * Stops the pulse and the periodic tick and removes any pending bounds update; the world and
	 * _paused are left as they are.
	 */
	public void destroyTick() {
		if (_scaleAnimation != null)
			_scaleAnimation.cancel();

		if (_scheduledTask != null) {
			_scheduledTask.cancel(true);
			_scheduledTask = null;
		}
		sScheduler.unschedule(_ticker);
		_handler.removeCallbacks(_updateBoundsRunnable);
	}

	/**
	 * Does nothing to the world unless createWorld has run since the last destroy; any exception
	 * is swallowed before the destroyed flag is set.
	 */
	public void destroyWorld() {

		try {

			if (!_isDestroyed) {
				_world.clearForces();

				for (Body b = _world.getBodyList(); b != null; b = b.getNext()) {
					b.setUserData(null); // remove reference to the body description first

					_world.destroyBody(b);
				}

				// Removes the "world" entry added by createWorldBox, so the next createWorld does
				// not leave two of them in the list.
				for (PhysicsBody physicBody : _model.getBodyList()) {
					if (physicBody.getBodyName() != null && physicBody.getBodyName().equals("world")) {
						_model.getBodyList().remove(physicBody);
						break;
					}
				}
			}

			_isDestroyed = true;
			_stopAnimCursor = false;

		} catch (Exception ex) {

		}
	}

	/**
	 * The selected body gets the point as velocity with x negated; drags are ignored after the
	 * gesture has finished.
	 */
	public void dragBody(PointF point) {

		if (_bodySelected != null) {

			if (!_gestureIsFinish) {

				_contactList.setDragged(true);
				_bodySelected.getBody().setLinearVelocity(new Vec2(-point.x, point.y));
			}

			if (_model.isDragNDrop()) {
				_stopAnimCursor = true;

				// Clears the pulse animation unless an alpha animation is running on the view.
				if (!_layoutElements.get(_bodySelected.getIdImg()).isRunningAlphaAnimation()) {
					_layoutElements.get(_bodySelected.getIdImg()).setAnimation(null);
				}
			}

		}
	}

	/**
	 * After the gesture ends, a body that is not droppable is stopped and kept awake.
	 */
	public void stopBodyIfNotDropable() {
		if (_bodySelected != null) {
			if (!_bodySelected.isDropable() && _gestureIsFinish) {
				_bodySelected.getBody().setLinearVelocity(new Vec2(0, 0));
				_bodySelected.getBody().setAwake(true);
			}
		}
	}

	public void stopBody() {
		if (_bodySelected != null) {
			if (_gestureIsFinish) {
				_bodySelected.getBody().setLinearVelocity(new Vec2(0, 0));
				_bodySelected.getBody().setAwake(true);
			}
		}
	}

	public void unselectDragView() {
		_bodySelected = null;
	}

	public boolean isABodySelected() {
		return _bodySelected != null;
	}

	public PhysicsBody getSelectedBody() {
		return _bodySelected;
	}

	public LEPhysicsLight getMainLayout() {
		return _mainLayout;
	}

	public double getScale() {
		return _scale;
	}

	public void setScale(double scale) {
		this._scale = scale;
	}

	/**
	 * Acts on every body with this name. Enabling moves it to posCurrent, which is used as world
	 * units, and wakes it with zero velocity.
	 */
	public void setToggleBodyEnable(String bodyName, boolean enabled) {

		if (enabled) {
			for (PhysicsBody physicsBody : _model.getBodyList()) {
				if (physicsBody.getBodyName().equals(bodyName) && physicsBody.getBody() != null) {

					Vec2 vec = new Vec2(physicsBody.getPosCurrent().x, physicsBody.getPosCurrent().y);

					physicsBody.getBody().setTransform(vec, 0f);

					physicsBody.getBody().setActive(true);
					physicsBody.getBody().setAwake(true);
					physicsBody.getBody().setLinearVelocity(new Vec2(0f, 0f));
					physicsBody.setEnable(true);

				}
			}

		} else {
			for (PhysicsBody physicsBody : _model.getBodyList()) {
				if (physicsBody.getBodyName().equals(bodyName) && physicsBody.getBody() != null) {

					// Saves the current position, in world units once ticks have run, so enabling
					// it later restores it.
					physicsBody.setPosCurrent(new PointF(physicsBody.getPos().x, physicsBody.getPos().y));

					// Parks the body at random with x in [0,3) and y in [1,4) world units, then
					// deactivates it.
					Vec2 vec = new Vec2((float) (Math.random() * 3), (float) (Math.random() * 3 + 1));

					physicsBody.getBody().setTransform(vec, 0);

					physicsBody.getBody().setActive(false);
					physicsBody.getBody().setAwake(false);
					physicsBody.setEnable(false);
				}

			}

		}
	}

	/**
	 * Restores scale 1 and the original view bounds, and returns each body except the world walls
	 * to posOrigin, which is kept in points and scaled to world units here.
	 */
	public void reset() {

		_stopAnimCursor = false;
		_scale = 1.;
		for (PhysicsBody physicsBody : _model.getBodyList()) {

			LayoutElement<?> elementController = _layoutElements.get(physicsBody.getIdImg());

			if (elementController != null) {
				elementController.initBounds();
			}

			if (physicsBody.getBody() != null) {

				if (!_model.getIdWorld().equals(physicsBody.getIdBody())) {

					// Only bodies that started enabled are turned back on.
					if (physicsBody.isWasEnable()) {

						physicsBody.setPosCurrent(new PointF(physicsBody.getPosOrigin().x * MTP_RATIO, physicsBody.getPosOrigin().y * MTP_RATIO));
						setToggleBodyEnable(physicsBody.getBodyName(), true);
					}

					try {
						physicsBody.getBody().setLinearVelocity(new Vec2());
						physicsBody.getBody().setTransform(new Vec2(physicsBody.getPosOrigin().x * MTP_RATIO, physicsBody.getPosOrigin().y * MTP_RATIO), 0);

					} catch (ArrayIndexOutOfBoundsException ex) {
						Log.w("Physics", "Bug with transform");
						ex.printStackTrace();
					}
				}
			}

		}
		// Clears the selection, so touches must choose a body again.
		_bodySelected = null;
	}

	public LEPhysicsLightDescription getModel() {
		return _model;
	}

	public LEPhysicsLightListener getContactList() {
		return _contactList;
	}

	public void setPageIsStarted(boolean isStart) {
		_isStarted = isStart;
	}

	public boolean isPageStarted() {
		return _isStarted;
	}

	/**
	 * Posted to the handler; it starts the pulse only if the view has no animation, the pulse
	 * exists, the view is shown and dragging has not stopped the cursor.
	 */
	public void startCursorAnimation(final String tag) {
		final LayoutElement<?> elementController = _layoutElements.get(tag);
		_handler.post(new Runnable() {
			@Override
			public void run() {
				if (elementController.getAnimation() == null && _scaleAnimation != null && elementController.isShown() && !_stopAnimCursor == true) {
					elementController.startAnimation(_scaleAnimation);
				}
			}
		});
	}

	public boolean isWorldCreated() {
		return _worldCreated;
	}

	public World getWorld() {
		return _world;
	}

	public void setTickListener(ITickListener listener) {
		_tickListener = listener;
	}
}
