/*
 * Runs a physics world as a page layout element and keeps it in step with the page lifecycle,
 * device tilt and generic actions. onPreload builds the controller and gesture listener and leaves
 * them paused. onStart hands world creation to a shared background executor, reads the display
 * rotation and may register the accelerometer. The creation task unpauses the world if the view is
 * visible, hooks up debug drawing and marks the content as loaded. onPause cancels that task and
 * stops the sensor, and the unload, detach and destroy paths tear down the tick and the world.
 * Accelerometer readings become controller gravity according to the screen rotation.
 */
package com.ralvavan.dp.reader.layoutelements.physicslight;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import com.ralvavan.dp.reader.engine.OrientationLockListener;
import com.ralvavan.dp.reader.layoutelements.GenActionDataParser;
import com.ralvavan.dp.reader.layoutelements.IGenActionExecutor;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Status;
import com.ralvavan.dp.reader.model.actions.AveGenAction;
import com.ralvavan.dp.reader.model.layoutelements.LEPhysicsLightDescription;
import com.ralvavan.events.DispatchEvent;
import com.ralvavan.events.DispatchListenersManager;

import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.jbox2d.common.OBBViewportTransform;

/**
 * <code>LayoutElement</code> representing a physic light view.
 *
 */
public class LEPhysicsLight extends LayoutElement<LEPhysicsLightDescription> implements SensorEventListener, IGenActionExecutor<Map<String, String>> {

    /**
     * TAG for debugging.
     */
    private static final String TAG = "LEPhysicsLight";
    private CustomDebugDraw _debugDraw;
    private LEPhysicsLightController _physicsController;
    private LEPhysicsLightEventWellListener _gestureDetector;
    /**
     * Static, so every instance shares this queue. Because it is unbounded, the pool never grows
     * past its single core thread, so world creations from all elements run one at a time in
     * submit order.
     */
    private static BlockingQueue<Runnable> sExecutorQueue = new LinkedBlockingQueue<Runnable>();
    private static ThreadPoolExecutor sExecutor = new ThreadPoolExecutor(1, Runtime.getRuntime().availableProcessors(), 200, TimeUnit.MILLISECONDS, sExecutorQueue);
    /**
     * Future of the most recent creation task. onPause cancels it, and the task checks it after
     * createWorld returns.
     */
    private Future _worldCreation;
    private SensorManager _sensorManager;
    private Sensor _accelerometer;
    /**
     * Recreated on each onStart. onSensorChanged writes into it and passes the same instance to
     * the controller every time.
     */
    private PointF _gravity;
    /**
     * Surface.ROTATION_* value read by updateRotation and used to map sensor axes to screen axes.
     */
    private int _rotation;
    /**
     * Default world creation runnable.
     */
    private Runnable _worldCreationRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs on the executor thread, not the thread that called onStart.
            _physicsController.createWorld();

            // A pause during world creation cancels the future, so the world is built but never
            // started, and the load state stays Loading.
            if (!_worldCreation.isCancelled()) {
                _physicsController.setPageIsStarted(true);

                // A hidden element stays paused; setVisibility unpauses it later once
                // isWorldCreated reports true.
                if (getVisibility() == View.VISIBLE) {
                    _physicsController.setPaused(false);
                }

                if (_layoutElementDescription.isDebugActivate()) {
                    _debugDraw = new CustomDebugDraw(new OBBViewportTransform());
                    _debugDraw.setFlags(15);
                    _debugDraw.setScaleFactor((float) LEPhysicsLight.this.getParentScale());
                    // The offset is the element's origin in the page, so debug shapes are shifted
                    // into this view's coordinates; setFactorScale refreshes the same two values.
                    _debugDraw.setPageOffset((float) LEPhysicsLight.this.getBounds().origin.x, (float) LEPhysicsLight.this.getBounds().origin.y);
                    _physicsController.getWorld().setDebugDraw(_debugDraw);
                    _physicsController.setTickListener(new LEPhysicsLightController.ITickListener() {
                        @Override
                        public void onWorldTick() {
                            // postInvalidate can be called from a thread other than the UI thread,
                            // so every world tick schedules an onDraw that renders the debug data.
                            LEPhysicsLight.this.postInvalidate();
                        }
                    });
                }

                // Loaded is set only here, and only when the task was not cancelled.
                setLoadContentState(Status.LoadState.Loaded);
            }
        }
    };

    /**
     * Main constructor.
     *
     * @param context
     */
    public LEPhysicsLight(Context context) {
        super(context);
    }

    /**
     * Drops queued creation tasks that have not started and removes cancelled ones from the pool;
     * a task that is already running is not stopped.
     */
    public static void clearStatics() {
        sExecutorQueue.clear();
        sExecutor.purge();
    }

    /* (non-Javadoc)
     * @see com.ralvavan.dp.reader.layoutelements.LayoutElement#onPreload()
     */
    @Override
    public void onPreload() {
        // Stays Loading until the world creation task finishes.
        setLoadContentState(Status.LoadState.Loading);

        // The controller gets the description, the sibling elements of the parent container and
        // this element.
        _physicsController = new LEPhysicsLightController(_layoutElementDescription, _parentLayoutContainer.getChildrenCollection(), this);
        _gestureDetector = new LEPhysicsLightEventWellListener(this, _physicsController);

        // Page isn't started yet
        _physicsController.setPageIsStarted(false);
        // Stay paused until the element is started
        _physicsController.setPaused(true);
    }

    /* (non-Javadoc)
     * @see com.ralvavan.dp.reader.layoutelements.LayoutElement#onLoad()
     */
    @Override
    public void onLoad() {
        // Stay paused until the element is started
        _physicsController.setPaused(true);

        if (_layoutElementDescription.getBGroundColor() != null) {
            // The description stores the color as RGBA, while Color.parseColor expects ARGB, so
            // the channel order is converted first.
            this.setBackgroundColor(Color.parseColor(Constants.RGBAtoARGB(_layoutElementDescription.getBGroundColor())));
        }
    }

    /* (non-Javadoc)
     * @see com.ralvavan.dp.reader.layoutelements.LayoutElement#onActivityPause()
     */
    @Override
    public void onActivityPause() {
        // An activity pause goes through the same cancel, unregister and pause path as a page
        // pause.
        onPause();
    }

    /* (non-Javadoc)
     * @see android.view.View#onDraw(android.graphics.Canvas)
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // _debugDraw stays null until the creation task has run, so frames drawn before that skip
        // debug output.
        if (_layoutElementDescription.isDebugActivate() && _debugDraw != null) {
            // Android passes the canvas to each onDraw call, so the drawer's target is reset every
            // frame before drawing.
            _debugDraw.setTarget(canvas);
            _physicsController.getWorld().drawDebugData();
        }
    }

    /* (non-Javadoc)
     * @see com.ralvavan.dp.reader.layoutelements.LayoutElement#onActivityResume()
     */
    @Override
    public void onActivityResume() {
        // An activity resume calls onStart, which submits a new world creation task.
        onStart();
    }

    /* (non-Javadoc)
     * @see com.ralvavan.dp.reader.layoutelements.LayoutElement#onStart()
     */
    @Override
    public void onStart() {

        // Restart physics simulation
        _worldCreation = sExecutor.submit(_worldCreationRunnable);

        // The rotation is read before the sensor is registered, so the first reading is mapped
        // against the current screen orientation.
        updateRotation();

        _gravity = new PointF();

        if (_layoutElementDescription.getAccelerometer()) {

            _sensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
            _accelerometer = _sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            if (_accelerometer != null) {
                // The orientation lock is dispatched only when a sensor was actually registered;
                // onUnload applies the same test before unlocking.
                _sensorManager.registerListener(this, _accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
                DispatchListenersManager.getInstance().perform(new DispatchEvent<OrientationLockListener>(OrientationLockListener.class) {

                    @Override
                    public void dispatch(OrientationLockListener listener) {
                        listener.onOrientationLocked();
                    }
                });
            }
        }

        if (_layoutElementDescription.isDebugActivate()) {
            // Clears the skip-draw flag so onDraw runs for the debug overlay, and raises the view
            // above its siblings.
            setWillNotDraw(false);
            bringToFront();
        }
    }

    /* (non-Javadoc)
     * @see com.ralvavan.dp.reader.layoutelements.LayoutElement#onPause()
     */
    @Override
    public void onPause() {
        if (_worldCreation != null && !_worldCreation.isCancelled()) {
            // Passing true lets a running creation task be interrupted; either way the task sees
            // isCancelled and skips the start steps.
            _worldCreation.cancel(true);
        }
        // _sensorManager is set whenever the accelerometer option is on, even on a device with no
        // accelerometer.
        if (_sensorManager != null) {
            _sensorManager.unregisterListener(this);
        }
        _physicsController.setPaused(true);
    }

    /* (non-Javadoc)
     * @see com.ralvavan.dp.reader.layoutelements.LayoutElement#onUnload()
     */
    @Override
    public void onUnload() {

        // Stop physics simulation
        _physicsController.reset();

        _physicsController.destroyTick();
        // The tick is destroyed before the world it drives.
        _physicsController.destroyWorld();

        // Page isn't started anymore
        _physicsController.setPageIsStarted(false);

        if (_layoutElementDescription.getAccelerometer() && _accelerometer != null) {
            _sensorManager.unregisterListener(this);
            DispatchListenersManager.getInstance().perform(new DispatchEvent<OrientationLockListener>(OrientationLockListener.class) {

                @Override
                public void dispatch(OrientationLockListener listener) {
                    listener.onOrientationUnlocked();
                }
            });
        }

    }

    /* (non-Javadoc)
     * @see com.ralvavan.dp.reader.layoutelements.LayoutElement#onDetachedFromWindow()
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Pauses first, which cancels creation and unregisters the sensor, then frees the tick and
        // the world.
        this.onPause();

        _physicsController.destroyTick();
        _physicsController.destroyWorld();
    }

    /* (non-Javadoc)
     * @see com.ralvavan.dp.reader.layoutelements.LayoutElement#onDestroy()
     */
    @Override
    public void onDestroy() {
        _physicsController.destroyTick();
        _physicsController.destroyWorld();
    }

    /* (non-Javadoc)
     * @see com.ralvavan.dp.reader.layoutelements.LayoutElement#setFactorScale(double)
     */
    @Override
    public void setFactorScale(double factor) {
        super.setFactorScale(factor);

        // The controller always gets the new parent scale; the debug drawer gets it too once it
        // exists, together with a fresh page offset.
        _physicsController.setScale(this.getParentScale());

        if (_layoutElementDescription.isDebugActivate() && _debugDraw != null) {
            _debugDraw.setScaleFactor((float) this.getParentScale());
            _debugDraw.setPageOffset((float) this.getBounds().origin.x, (float) this.getBounds().origin.y);
        }
    }

    /* (non-Javadoc)
     * @see com.ralvavan.dp.reader.layoutelements.LayoutElement#getEventWellListener()
     */
    @Override
    public LayoutElementEventWellListener<?> getEventWellListener() {
        return _gestureDetector;
    }

    /* (non-Javadoc)
     * @see android.view.View#onConfigurationChanged(android.content.res.Configuration)
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        updateRotation();
    }

    void updateRotation() {
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display d = windowManager.getDefaultDisplay();
        // getRotation returns one of the Surface.ROTATION_* constants that onSensorChanged
        // switches on.
        _rotation = d.getRotation();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {}

    /* (non-Javadoc)
     * @see android.hardware.SensorEventListener#onSensorChanged(android.hardware.SensorEvent)
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // Readings are cast to int, which truncates toward zero. Example at ROTATION_0 with
            // values 3.7 and -9.8: x = -(3) = -3 and y = -(-9) = 9. A rotation matching no case
            // leaves the previous gravity in place, and it is still passed on below.
            switch (_rotation) {
                case Surface.ROTATION_0:
                    _gravity.x = -(int) event.values[0];
                    _gravity.y = -(int) event.values[1];
                    break;
                case Surface.ROTATION_90:
                    // Device axes are swapped for landscape so gravity follows the screen.
                    // ROTATION_180 and ROTATION_270 negate the formulas for 0 and 90.
                    _gravity.x = (int) event.values[1];
                    _gravity.y = -(int) event.values[0];
                    break;
                case Surface.ROTATION_180:
                    _gravity.x = (int) event.values[0];
                    _gravity.y = (int) event.values[1];
                    break;
                case Surface.ROTATION_270:
                    _gravity.x = -(int) event.values[1];
                    _gravity.y = (int) event.values[0];
                    break;
            }

            // Called for every accelerometer event, passing the same PointF each time.
            _physicsController.setGravityAcc(_gravity);
        }
    }

    /* (non-Javadoc)
     * @see com.ralvavan.dp.reader.layoutelements.IGenActionExecutor#executeGenAction(com.ralvavan.dp.reader.model.actions.AveGenAction)
     */
    @Override
    public void executeGenAction(AveGenAction genericAction) {
        if (genericAction.getActionName().equals("reset")) {
            // Reset runs directly on the calling thread, while the toggle actions are parsed later
            // through _handler.
            _physicsController.reset();
        }
        else if (genericAction.getActionName().equals("toggleBodyEnable")) {

            final Runnable runnable = new Runnable() {

                @Override
                public void run() {
                    GenActionDataParser parser = new GenActionDataParser(genericAction);
                    parser.setIGenActionExecutor(LEPhysicsLight.this);
                    parser.execute();
                }
            };

            // The parser calls back into executeGenericParserResult with the parsed parameter
            // sets.
            _handler.post(runnable);
        }
        else if (genericAction.getActionName().equals("toggleBodyEnableMaze")) {

            final Runnable runnable = new Runnable() {

                @Override
                public void run() {
                    GenActionDataParser parser = new GenActionDataParser(genericAction);
                    parser.setIGenActionExecutor(LEPhysicsLight.this);
                    parser.execute();
                }
            };

            _handler.post(runnable);
        }
    }

    /* (non-Javadoc)
     * @see com.ralvavan.dp.reader.layoutelements.IGenActionExecutor#executeGenAction(android.view.View, com.ralvavan.dp.reader.model.actions.AveGenAction)
     */
    @Override
    public void executeGenAction(View po_sourceActionTrigger, AveGenAction genericAction) {
        // The triggering view is ignored, so both overloads act the same.
        executeGenAction(genericAction);
    }

    @Override
    public void executeGenericParserResult(AveGenAction genericAction, List<Map<String, String>> parameters) {

        if (genericAction.getActionName().equals("toggleBodyEnable")) {

            // Only the first parameter set is read; a null or empty list, or an empty set, does
            // nothing.
            if (parameters != null && parameters.size() > 0) {
                Map<String, String> parameterSet = parameters.get(0);
                if (parameterSet != null && parameterSet.size() > 0) {
                    String bodyName = (parameterSet.get("bodyName") != null) ? parameterSet.get("bodyName") : null;
                    // A missing enable entry counts as false, and a missing bodyName entry is
                    // passed on as null.
                    boolean enable = (parameterSet.get("enable") != null) ? Constants.parseBoolean(parameterSet.get("enable")) : false;

                    _physicsController.setToggleBodyEnable(bodyName, enable);
                }
            }
        }
        else if (genericAction.getActionName().equals("toggleBodyEnableMaze")) {

            if (parameters != null && parameters.size() > 0) {
                Map<String, String> parameterSet = parameters.get(0);
                if (parameterSet != null && parameterSet.size() > 0) {

                    boolean enable = (parameterSet.get("enable") != null) ? Constants.parseBoolean(parameterSet.get("enable")) : false;

                    // Same as toggleBodyEnable, except the body name is always cursor and is not
                    // read from the parameters.
                    _physicsController.setToggleBodyEnable("cursor", enable);
                }
            }
        }
    }

    /* (non-Javadoc)
     * @see android.view.View#setVisibility(int)
     */
    @Override
    public void setVisibility(int visibility) {
        // super runs first so that getVisibility below already returns the new value.
        super.setVisibility(visibility);

        // The controller is null until onPreload, so visibility changes made before then only
        // affect the view.
        if (_physicsController != null) {

            if (getVisibility() != View.VISIBLE) {
                _physicsController.setPaused(true);
            } else {

                // If the world is not built yet it stays paused, and the creation task unpauses it
                // when done, provided the view is still visible.
                if (_physicsController.isWorldCreated()) {
                    _physicsController.setPaused(false);
                }
            }
        }
    }
}
