/*
 * Shows a drawing canvas bitmap under an optional overlay image, and lets touch input paint it
 * with a tinted bitmap brush, flood-fill regions bounded by the overlay's opaque pixels, or erase;
 * each overlay index keeps its own saved drawing. Loading is asynchronous: BitmapWrapper callbacks
 * unlock SimpleLocks that a background worker thread waits on before it uses the overlay, the
 * persisted drawing or the default image, while fade animations hide and reveal the frame.
 * _mutexBusy marks the element busy from the start of a load until the fade-in ends or a save
 * finishes, and onLoad/onUnload queue behind it on a thread when it is taken. Dispatched actions
 * are parsed on the UI thread and routed to color, tool, brush, overlay, reset and snapshot
 * handlers; a shake can clear the canvas. Camera capture records per-orientation image paths in
 * LEPersistance, and initCanvas later draws the matching image into the canvas.
 */
package com.ralvavan.dp.reader.layoutelements.draw;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.RequiresPermission;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.Toast;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.engine.OnColorChannelModified;
import com.ralvavan.dp.reader.layoutelements.IGenActionExecutor;
import com.ralvavan.dp.reader.layoutelements.LEPersistance;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.layoutelements.cameracapture.CameraCaptureActivity;
import com.ralvavan.dp.reader.layoutelements.cameracapture.OnPhotoCaptureExecutor;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.Status.LoadState;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.actions.AveActionPhotoCapture;
import com.ralvavan.dp.reader.model.actions.AveGenAction;
import com.ralvavan.dp.reader.model.actions.draw.DrawAction;
import com.ralvavan.dp.reader.model.layoutelements.LEDrawDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEDrawDescription.Brush;
import com.ralvavan.dp.reader.model.layoutelements.LEDrawDescription.Tool;
import com.ralvavan.dp.reader.persistance.Persistor;
import com.ralvavan.dp.reader.persistance.ReaderPersistance;
import com.ralvavan.events.DispatchListenersManager;
import com.ralvavan.utils.BitmapUtils;
import com.ralvavan.utils.DialogUtils;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.cache.BitmapCache;
import com.ralvavan.utils.crypto.InputStreamFactory;
import com.ralvavan.utils.crypto.MD5;
import com.ralvavan.utils.media.BitmapWrapper;
import com.ralvavan.utils.media.BitmapWrapper.BitmapUnloadedException;
import com.ralvavan.utils.media.BitmapWrapper.BitmapWrapperListener;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.multi.BaseMultiplePermissionsListener;
import com.karumi.dexter.listener.single.BasePermissionListener;
import com.squareup.seismic.ShakeDetector;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;

import org.apache.commons.io.IOUtils;

/**
 * The same object receives bitmap load results, color channel broadcasts, parsed draw actions,
 * fade animation events, shake events and photo capture requests, which is why it implements all
 * these listener interfaces.
 */
public class LEDraw extends LayoutElement<LEDrawDescription> implements BitmapWrapperListener, OnColorChannelModified, IGenActionExecutor<DrawAction>, AnimationListener, ShakeDetector.Listener, OnPhotoCaptureExecutor
{
    static private final String LOG_TAG = "LEDraw";

    /**
     * Non-reentrant lock built on an AtomicBoolean; waiting threads block on the boolean's monitor
     * and are woken by unlock(). Created locked it acts as a signal: the waiter blocks until
     * another thread calls unlock(). unlock() works from any thread, not only from the one that
     * locked, and the loading code relies on that because bitmap callbacks release locks that were
     * taken elsewhere.
     */
    static public class SimpleLock implements Lock
    {
        AtomicBoolean _lock;

        public SimpleLock(boolean locked)
        {
            _lock = new AtomicBoolean(locked);
        }

        /**
         * Loops until the flag reads false, so an interrupt is only logged and waiting goes on;
         * the flag is then set to take the lock.
         */
        public void lock()
        {
            while (_lock.get())
            {
                try
                {
                    synchronized (_lock)
                    {
                        _lock.wait();
                    }
                }
                catch (InterruptedException e)
                {
                    Log.d(LOG_TAG, "Trying to interrupt a lock(), use lockInteruptibly() instead, continuing to wait..");
                }
            }
            _lock.set(true);
        }

        /**
         * Waits at most one round on the monitor and then sets the flag; an InterruptedException
         * from the wait leaves the flag as it was and propagates, which is how resyncEverything
         * makes loader threads give up.
         */
        public void lockInterruptibly() throws InterruptedException
        {
            if (_lock.get())
            {
                synchronized (_lock)
                {
                    _lock.wait();
                }
            }
            _lock.set(true);
        }

        public Condition newCondition()
        {
            throw new UnsupportedOperationException();
        }

        /**
         * Returns false at once when the lock is held, otherwise takes it. The loading methods
         * call it only to make sure a signal is held before they start, and ignore the result.
         */
        public boolean tryLock()
        {
            boolean ret;
            if ((ret = _lock.get()))
            {
                return false;
            }
            else
            {
                _lock.set(true);
                ret = true;
            }
            return ret;
        }

        /**
         * Waits once for up to the given timeout; returns false if the flag is still set
         * afterwards, otherwise takes the lock.
         */
        public boolean tryLock(long time, TimeUnit unit) throws InterruptedException
        {
            boolean ret;
            if (_lock.get())
            {
                synchronized (_lock)
                {
                    _lock.wait(unit.toMillis(time));
                }
                if ((ret = _lock.get())) return false;
            }
            _lock.set(true);
            ret = true;
            return ret;
        }

        /**
         * The flag is cleared before notifying, so woken waiters see the lock free. Calling it on
         * a lock that is already free has no other effect, which resyncEverything relies on.
         */
        public void unlock()
        {
            _lock.set(false);
            synchronized (_lock)
            {
                _lock.notifyAll();
            }
        }

    }

    /**
     * Loaders for the current overlay, the brush image, the persisted drawing and the default
     * image; each reports through onValidBitmap or onInvalidBitmap, where they are told apart by
     * reference.
     */
    private BitmapWrapper _overlayWrapper = null, _brushWrapper = null, _persistanceWrapper = null,
            _defaultImageWrapper = null;
    /**
     * Index into the description's overlay list; changeOverlay keeps it in range with modulo.
     */
    private int _overlayIndex = 0;
    /**
     * _ignoreNextResume is set after a snapshot so the next onActivityResume skips onLoad once;
     * _modified is set by canvasModified and cleared when savePersistance has written the drawing.
     */
    private boolean _ignoreNextResume = false, /* Has there been any change to the layoutelement's content? */
    _modified = false;

    /**
     * Frame holding the canvas view below the overlay view; the fade animations are applied to the
     * frame, so both views fade together.
     */
    private FrameLayout _drawView;
    private ImageView _canvasView, _overlayView;

    // Overlay
    private boolean _overlayTransparentPixels[][];
    /**
     * -1 when the description has no overlays; alpha values run 0 to 255, so then no pixel counts
     * as transparent.
     */
    private float _overlayAlphaTolerance;

    /**
     * Maps overlay index to the stored drawing's location; fetched in onPreload only for
     * persistent elements, and hasPersistence checks isPersistent first so the null map of a
     * non-persistent element is never read.
     */
    @SuppressLint("UseSparseArrays")
    private Map<Integer, String> _persistedDraws;

    // Brush management
    private Constants.Point _bitmapPixel = new Constants.Point();
    /**
     * Bitmap-space rectangle covered by the last doBrush call; canvasModified maps it in place to
     * view coordinates.
     */
    private RectF _dirtyZone = new RectF();
    private int _color;
    private Tool _tool;
    private Brush _brush;
    /**
     * Two-float scratch buffer for Matrix.mapPoints, reused on every touch event instead of
     * allocating.
     */
    private float _tmpBuffer[] = new float[2];
    /**
     * Row-major ARGB buffer shared by getPixels and setPixels; allocated at the first bitmap's
     * size and dropped by freeCanvas so the next use allocates at the new size.
     */
    private int _tmpPixels[] = null;

    private Bitmap _canvasBitmap = null;
    private Canvas _canvas = null; // Canvas drawing into _canvasBitmap
    /**
     * Inverse of the canvas view's image matrix, used to turn touch coordinates into bitmap
     * pixels.
     */
    private Matrix _canvasMatrixInverse = new Matrix();
    /**
     * Tints the brush image with _color through the SRC_IN color filter, and carries DST_OUT when
     * erasing with a non-assisted brush.
     */
    private Paint _brushPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * _brushMatrix holds the brush scale and the position of the stroke's last dab;
     * _scatteredBrushMatrix is a per-dab copy with rotation, size and offset jitter applied.
     */
    private Matrix _brushMatrix = new Matrix(), _scatteredBrushMatrix = new Matrix();
    /**
     * Mask of the overlay region reachable from the stroke's start point; assisted brushes are
     * clipped to its opaque pixels.
     */
    private Bitmap _stencilBitmap = null;
    /**
     * _stencilPaint keeps only layer pixels under opaque stencil pixels (DST_IN, set in
     * onPreload); _backupPaint composites the saved layer and carries DST_OUT when an assisted
     * eraser is active.
     */
    private Paint _stencilPaint = new Paint(), _backupPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Non-null while a snapshot is being written, which keeps a second snapshot from starting.
     */
    private SnapshotSaver _snapSaver = null;

    // Fade in / Fade out animations
    private Animation _fadeOut = new AlphaAnimation(1, 0), _fadeIn = new AlphaAnimation(0, 1);

    /*
     * Loading is asynchronous: the BitmapWrappers are asked to load and notify completion through their listener
     * methods, which unlock the matching lock below. A background thread waits on those locks and uses the loaded
     * content. Any running thread may be interrupted when a new loading or unloading starts.
     */

    private Thread _curSyncThread = null;
    /**
     * Signal locks, all created held: a worker blocks in lockInterruptibly until a callback or
     * another step unlocks the one it needs. _syncFadeOut means the fade-out ended,
     * _syncPersistSave that the drawing was written, the three load locks that their wrapper
     * finished, and _syncCanvasReady that the canvas bitmap is set on the view.
     */
    private Lock _syncFadeOut = new SimpleLock(true), _syncPersistSave = new SimpleLock(true),
            _syncPersistLoad = new SimpleLock(true), _syncOverlayLoad = new SimpleLock(true),
            _syncDefaultImageLoad = new SimpleLock(true), _syncCanvasReady = new SimpleLock(true);
    /**
     * Free at first; taken when loading or saving starts and released at the end of the fade-in or
     * when savePersistance finishes.
     */
    private Lock _mutexBusy = new SimpleLock(false); // Lock for the "World Busy" condition

    /**
     * Queue of seed points for doFill. Its recycler resets a Point handed back to it to the new
     * coordinates, or creates one when given null, counting both cases for debugStats.
     */
    private PooledQueue<Point, Integer> _pointsToTreat = new PooledQueue<Point, Integer>(
            new PooledQueue.Recycler<Point, Integer>()
            {
                public int recycled = 0, created = 0;

                // constructorArguments are x then y.
                public Point recycle(Point input, Integer... constructorArguments)
                {
                    if (input != null)
                    {
                        recycled++;
                        input.set(constructorArguments[0], constructorArguments[1]);
                    }
                    else
                    {
                        created++;
                        input = new Point(constructorArguments[0], constructorArguments[1]);
                    }
                    return input;
                }

                // Logs both counters and resets them to zero.
                public void debugStats()
                {
                    Log.d("PooledQueue", "Operations since last debug created " + created + "  and recycled " + recycled
                            + " objects");
                    recycled = created = 0;
                }
            });

    /**
     * Builds the view hierarchy and the fade animations
     */
    private void buildUI()
    {

        // The fade-out lasts 250 ms and keeps its final transparent state after it ends, so the
        // frame stays hidden until onAnimationEnd makes it invisible.
        _fadeOut.setInterpolator(new LinearInterpolator());
        _fadeOut.setAnimationListener(this);
        _fadeOut.setDuration(250);
        _fadeOut.setFillAfter(true);
        _fadeOut.setFillEnabled(true);

        // The fade-in has no fill-after; onAnimationEnd resets both animations so the same objects
        // can run again.
        _fadeIn.setInterpolator(new LinearInterpolator());
        _fadeIn.setAnimationListener(this);
        _fadeIn.setDuration(250);

        _drawView = new FrameLayout(getContext());
        _drawView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

        _canvasView = new ImageView(getContext());
        _canvasView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        _canvasView.setScaleType(ScaleType.FIT_CENTER);
        _canvasView.setVisibility(View.INVISIBLE); // Made visible in onStart()

        _overlayView = new ImageView(getContext());
        _overlayView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        _overlayView.setScaleType(ScaleType.FIT_CENTER);

        // The order of addView sets the drawing order: the overlay view is drawn on top of the
        // canvas view.
        _drawView.addView(_canvasView);
        _drawView.addView(_overlayView);

        addView(_drawView);
    }

    public LEDraw(final Context context)
    {
        super(context);
        // The views are built in the constructor so they exist before any lifecycle callback uses
        // them.
        buildUI();
        _eventWell = new LEDrawEventWellListener(this);
    }

    /**
     * @return Next suitable filename for a given folder, auto incremented.
     * @param folder
     */
    public static File getNextFile(final File folder)
    {
        // Returns one past the highest number among files named Drawing.NNN.png; e.g.
        // Drawing.002.png and Drawing.007.png give Drawing.008.png, and an empty folder gives
        // Drawing.001.png. A missing folder is created first.
        int nextIndex = 0;
        if (!folder.exists())
        {
            folder.mkdirs();
        }
        // File.list returns null when the folder can't be listed; numbering then starts at 1.
        if (folder.list(_drawFilter) != null)
        {
            String files[] = folder.list(_drawFilter);
            for (String fileName : files)
            {
                // The number is the text between the prefix and the .png suffix, e.g.
                // Drawing.012.png yields 12.
                nextIndex = Math.max(nextIndex,
                        Integer.parseInt(fileName.substring(DRAW_PREFIX.length(),
                                fileName.length() - ".png".length())));

            }
        }

        // %03d pads to three digits, e.g. 8 becomes 008; numbers above 999 simply get more digits.
        return new File(folder, DRAW_PREFIX + String.format("%03d", nextIndex + 1) + ".png");
    }

    private static final String DRAW_PREFIX = "Drawing.";
    private static final FilenameFilter _drawFilter = new FilenameFilter()
    {
        public boolean accept(final File dir, final String filename)
        {
            return filename.startsWith(DRAW_PREFIX) && filename.endsWith(".png");
        }
    };

    private LEDrawEventWellListener _eventWell;

    @Override
    public LayoutElementEventWellListener<?> getEventWellListener()
    {
        return _eventWell;
    }

    @Override
    public void onPreload()
    {
        /**
         * Load all content but don't make them visible
         */
        _overlayAlphaTolerance = _layoutElementDescription.getOverlays().size() > 0 ? _layoutElementDescription
                .getOverlay(_overlayIndex).getAlphaTolerance() : -1;

        // Tool, brush and color start from the description's defaults; actions and color
        // broadcasts change them later.
        setBackgroundColor(_layoutElementDescription.getBackgroundColor());
        _color = _layoutElementDescription.getDefaultColor();
        _tool = _layoutElementDescription.getTool();
        _brush = _layoutElementDescription.getBrush();
        // SRC_IN keeps the shape of the brush image's alpha but replaces its color with _color.
        _brushPaint.setColorFilter(new PorterDuffColorFilter(_color, Mode.SRC_IN));
        // DST_IN keeps destination pixels only where the stencil is opaque, used to clip assisted
        // strokes.
        _stencilPaint.setXfermode(new PorterDuffXfermode(Mode.DST_IN));
        setLoadContentState(LoadState.Loading);
        // A description brush without an image falls back to the bundled default brush resource.
        if (_layoutElementDescription.getBrush().getImage() != null)
        {
            _brushWrapper = new BitmapWrapper(getContext(), _layoutElementDescription.getBrush().getImage()
                    .getAbsoluteFilePath(), this);
        }
        else
        {
            // Fall back to the default brush
            _brushWrapper = new BitmapWrapper(getContext(), R.drawable.afdpreaderengine_simpledraw_brush, this);
        }

        // Only preloaded here; onLoad and startLoading call load().
        _brushWrapper.preload();

        // changeBrush creates another wrapper, replacing the one just preloaded, and sets the
        // paint xfermodes for the current tool.
        if (_layoutElementDescription.getBrush() != null)
        {
            changeBrush(_layoutElementDescription.getBrush());
        }
        // The map of saved drawings is fetched once per preload, keyed by this element's ID.
        if (_layoutElementDescription.isPersistent())
        {
            _persistedDraws = ReaderPersistance.getInstance().getDraws(_layoutElementDescription.getID());
        }
    }


    @Override
    public void onLoad()
    {
        // Interrupts any running worker and resets every signal lock to held, so nothing left from
        // an earlier load or unload resumes.
        resyncEverything();
        // Asynchronous; onValidBitmap recomputes the brush matrix and opacity once the image is
        // in.
        _brushWrapper.load();
        // If nothing is busy, loading starts at once; otherwise a thread waits for the busy lock,
        // for example while a save from onUnload is still running, and then starts.
        if (_mutexBusy.tryLock())
        {
            startLoading();
        }
        else
        {
            _curSyncThread = new Thread(new Runnable()
            {
                public void run()
                {
                    try
                    {
                        _mutexBusy.lockInterruptibly();
                        startLoading();
                        _curSyncThread = null;
                    }
                    catch (InterruptedException e)
                    {
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });
            _curSyncThread.start();
        }
    }


    private SensorManager _sensorManager;
    private ShakeDetector _shakeDetector;


    @Override
    public void onStart()
    {
        // Color channel broadcasts reach setColor through onColorChannelModified; the listener is
        // removed in onUnload.
        DispatchListenersManager.getInstance().addListener(OnColorChannelModified.class, this);
        // The shake detector runs only for elements configured to erase on shake; onUnload stops
        // it.
        if (_layoutElementDescription.eraseWhenShaked())
        {
            _sensorManager = (SensorManager) getContext().getSystemService(Activity.SENSOR_SERVICE);
            _shakeDetector = new ShakeDetector(this);
            _shakeDetector.start(_sensorManager);
        }

        // Show the canvas view shortly after start
        postDelayed(new Runnable()
        {
            public void run()
            {
                // The canvas view is posted visible 100 ms after start.
                _canvasView.setVisibility(View.VISIBLE);
            }
        }, 100);
    }

    @Override
    public void onUnload()
    {
        // Interrupts waiting workers and re-arms all signal locks, so no loader thread goes on
        // after unload.
        resyncEverything();
        if (_layoutElementDescription.eraseWhenShaked() && _shakeDetector != null)
        {
            _shakeDetector.stop();
        }

        if (hasOverlay())
        {
            if (_overlayWrapper != null)
            {
                _overlayWrapper.unload();
            }
        }

        if (_brushWrapper != null)
        {
            _brushWrapper.unload();
        }

        freeStencil();
        // Unsaved changes are written; savePersistance(true) also frees the canvas and releases
        // the busy lock once the file is written.
        if (_modified == true)
        {
            // tryLock succeeds only when no load or save holds the busy lock; otherwise a thread
            // waits for it before saving.
            if (_mutexBusy.tryLock())
            {
                savePersistance(true);
            }
            else
            {
                _curSyncThread = new Thread(new Runnable()
                {
                    public void run()
                    {
                        try
                        {
                            _mutexBusy.lockInterruptibly();
                            savePersistance(true);
                            _curSyncThread = null;
                        }
                        catch (InterruptedException e)
                        {
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                });
                _curSyncThread.start();
            }
        }
        // The transparency map is rebuilt from the overlay by useOverlay on the next load.
        _overlayTransparentPixels = null;

        DispatchListenersManager.getInstance().removeListener(OnColorChannelModified.class, this);
    }

    @Override
    public void onDestroy()
    {
        if (_overlayWrapper != null)
        {
            _overlayWrapper.destroy();
        }

        if (_brushWrapper != null)
        {
            _brushWrapper.destroy();
        }
    }

    @Override
    public void onPause()
    {
    }

    @Override
    public void onActivityPause()
    {
        // Leaving the activity is handled as an unload, so pending changes are saved and bitmaps
        // released.
        onUnload();
    }

    @Override
    public void onActivityResume()
    {
        // Set by SnapshotSaver; the next resume then skips onLoad once and the flag is cleared.
        if (_ignoreNextResume)
            _ignoreNextResume = false;
        else
            onLoad();
    }

    @Override
    public void onValidBitmap(BitmapWrapper wrapper, Bitmap bitmap)
    {

        // Each finished wrapper releases the lock its worker waits on. The brush has no waiter;
        // its matrix and opacity are refreshed instead.
        if (wrapper == _overlayWrapper)
        {
            _syncOverlayLoad.unlock();
        }
        else if (wrapper == _persistanceWrapper)
        {
            _syncPersistLoad.unlock();
        }
        else if (wrapper == _defaultImageWrapper)
        {
            _syncDefaultImageLoad.unlock();
        }
        else if (wrapper == _brushWrapper)
        {
            reloadBrushParams(); // Set the correct size
        }
    }

    @Override
    public void onInvalidBitmap(BitmapWrapper wrapper, Throwable t)
    {

        // A BitmapUnloadedException comes from an intended unload, so the waiter stays blocked;
        // any other failure releases it so the worker goes on without that image.
        if (wrapper == _overlayWrapper)
        {
            if (!(t instanceof BitmapUnloadedException))
            {
                Log.d(LOG_TAG, "Unable to load overlay!");
                _syncOverlayLoad.unlock();
            }
            // For the overlay the view is cleared and the canvas freed whatever the cause.
            _overlayView.setImageDrawable(new ColorDrawable(android.R.color.transparent));
            freeCanvas();
        }
        else if (wrapper == _persistanceWrapper)
        {
            if (!(t instanceof BitmapUnloadedException))
            {
                Log.d(LOG_TAG, "Unable to load persistence!");
                _syncPersistLoad.unlock();
            }
        }
        else if (wrapper == _defaultImageWrapper)
        {
            if (!(t instanceof BitmapUnloadedException))
            {
                Log.d(LOG_TAG, "Unable to load persistence!");
                _syncDefaultImageLoad.unlock();
            }
        }
        else if (wrapper == _brushWrapper)
        {
            if (!(t instanceof BitmapUnloadedException))
            {
                Log.d(LOG_TAG, "Unable to load brush!");
            }
        }
    }

    public void onColorChannelModified(int channel, int newColor)
    {
        // Only broadcasts for this element's channel change the color.
        if (_layoutElementDescription.getColorChannel() == channel)
        {
            setColor(newColor);
        }
    }

    public void setColor(int newColor)
    {
        _color = newColor;
        // The filter is rebuilt so every later dab is tinted with the new color.
        _brushPaint.setColorFilter(new PorterDuffColorFilter(_color, Mode.SRC_IN));
    }

    @Override
    public void onAnimationStart(Animation animation)
    {
        super.onAnimationStart(animation);

        // The frame must be visible for the fade-in to show.
        if (animation == _fadeIn) _drawView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(Animation animation)
    {
        super.onAnimationEnd(animation);
        // End of a fade-out: hide the frame and release the changeOverlay worker waiting on
        // _syncFadeOut.
        if (animation == _fadeOut)
        {
            _drawView.setVisibility(View.INVISIBLE);
            // We're finished with this overlay -> Start the next thread
            _syncFadeOut.unlock();
        }
        if (animation == _fadeIn)
        {
            // Reset both animations so they can be played again
            _drawView.clearAnimation();

            // reset plus a start time of -1 lets the same animation objects be started again;
            // changeOverlay checks _fadeOut.hasStarted, which stays true until this reset.
            _fadeIn.reset();
            _fadeIn.setStartTime(-1);
            _fadeOut.reset();
            _fadeOut.setStartTime(-1);
            // Loading is over, user drawing is now ok
            _mutexBusy.unlock();
        }
    }

    @Override
    public void hearShake()
    {
        // Clears the canvas; it is marked modified, so the next save stores it blank.
        execReset();
    }


    /*************************************************************************************
     * Actions handling
     *************************************************************************************/

    /**
     * Executed when an action of this LE is picked in a dispatcher
     */
    public void executeGenAction(final AveGenAction genericAction)
    {

        // The parser is built and run on the UI thread through _handler.
        Runnable runnable = new Runnable()
        {
            public void run()
            {
                // launch the parser of the action
                LEDrawGenActionParser parser = new LEDrawGenActionParser(LEDraw.this, genericAction);
                // This element is registered as the parser's executor, the role in which
                // executeGenericParserResult receives the parsed DrawActions.
                parser.setIGenActionExecutor(LEDraw.this);
                parser.execute();
            }
        };
        // launch the parsing on the UI thread through the handler
        _handler.post(runnable);
    }

    @Override
    public void executeGenAction(View view, AveGenAction action)
    {
        // The view is not used; handling is the same as for the single-argument form.
        executeGenAction(action);
    }

    @Override
    public void executeGenericParserResult(AveGenAction avegenaction, List<DrawAction> drawActions)
    {
        // An empty list is logged and ignored; when several actions come back only the first is
        // executed.
        if (drawActions.size() == 0)
        {
            Log.d(LOG_TAG, "Received invalid action, ignoring.");
        }
        else
        {
            // use only the first actions
            DrawAction action = drawActions.iterator().next();
            // Types not listed fall to default and are ignored.
            switch (action.getType())
            {
                case NEXT:
                    execActionNext();
                    break;
                case PREVIOUS:
                    execActionPrev();
                    break;
                case CHANGE_COLOR:
                    execActionChangeColor(action.getColor());
                    break;
                case ERASER:
                    execActionEraser(action.getBrush());
                    break;
                case FILL:
                    execActionFill();
                    break;
                case RESET:
                    execReset();
                    break;
                case RESET_ALL:
                    execResetAll();
                    break;
                case CHOOSE_OVERLAY:
                    execChooseOverlay(action.getOverlayIndex());
                    break;
                case SNAPSHOT:
                    execActionSnapshot(action);
                    break;
                case CHANGE_BRUSH:
                    execActionChangeBrush(action.getBrush());
                    break;
                default:
                    break;
            }
        }
    }

    private void execActionChangeColor(int color)
    {
        setColor(color);
    }

    private void execActionPrev()
    {
        changeOverlay(-1);
    }

    private void execActionNext()
    {
        changeOverlay(1);
    }

    private void execActionFill()
    {
        // Only switches the tool; nothing is painted until fill() is called.
        _tool = Tool.FILL;
    }

    /**
     * Activate the eraser tool
     *
     * @param brush
     */
    private void execActionEraser(Brush brush)
    {
        // _tool must be set before changeBrush, which picks the DST_OUT xfermode according to it.
        _tool = Tool.ERASER;
        changeBrush(brush);
    }

    /**
     * Activate the brush tool
     *
     * @param brush
     */
    private void execActionChangeBrush(Brush brush)
    {
        // Setting BRUSH first makes changeBrush leave both paints without DST_OUT.
        _tool = Tool.BRUSH;
        changeBrush(brush);
    }


    /*** Exec a ActionSnapshot */
    private void execActionSnapshot(final DrawAction action)
    {
        // Asks for external storage write permission; the context must be an Activity for the
        // cast. A denial shows a toast.
        Dexter.withActivity((Activity) getContext()).withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new BasePermissionListener()
                {

                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response)
                    {

                        // Only one SnapshotSaver runs at a time; a request while one is active is
                        // dropped.
                        if (_snapSaver == null)
                        {
                            _snapSaver = new SnapshotSaver(action);
                            _snapSaver.execute();
                        }
                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse response)
                    {

                        Toast.makeText(getContext(), R.string.write_external_storage_permission_denied, Toast.LENGTH_LONG)
                                .show();
                    }

                }).check();

    }

    private void execReset()
    {
        // eraseColor(0) makes every pixel transparent; before the canvas exists nothing happens.
        if (_canvasBitmap != null)
        {
            _canvasBitmap.eraseColor(0);
            canvasModified(null);
        }

    }

    /**
     * Erases the canvas and all the persisted drawings
     */
    private void execResetAll()
    {
        // Clears the canvas, the stored drawings for this element's ID, and the in-memory map.
        execReset();
        ReaderPersistance.getInstance().resetDraw(_layoutElementDescription.getID());
        // hasPersistence checks only the current index, so the map is cleared only when that index
        // had a saved drawing.
        if (hasPersistence())
        {
            _persistedDraws.clear();
        }
    }

    private void execChooseOverlay(int index)
    {
        // Turns the absolute index into a relative step for changeOverlay, e.g. moving from 1 to 3
        // is +2; choosing the current index does nothing.
        if (index != _overlayIndex)
        {
            changeOverlay(index - _overlayIndex);
        }
    }


    /*************************************************************************************
     * Internal user actions
     *************************************************************************************/

    /**
     * Force the use of a Brush Resource
     *
     * @param resId
     */
    public void forceBrushRes(final int resId)
    {
        // The old wrapper is destroyed before replacement. Paint xfermodes are left as they are;
        // changeBrush sets them after calling this.
        if (_brushWrapper != null)
        {
            _brushWrapper.destroy();
        }

        _brushWrapper = new BitmapWrapper(getContext(), resId, this);
        _brushWrapper.load();
    }


    public Tool getTool()
    {
        return _tool;
    }

    public void fill(Constants.Point point)
    {
        // Writes the mapped bitmap pixel into _bitmapPixel, which the checks and the fill below
        // read.
        enrichmentPointToBitmapPixel(point);

        // Don't paint if the PixelXY is outside of the bounds
        if (hasOverlay() && _overlayWrapper.loaded()
                && (_bitmapPixel.x < 0 || _bitmapPixel.x > _overlayWrapper.get().getWidth() || _bitmapPixel.y < 0 || _bitmapPixel.y > _overlayWrapper
                .get().getHeight()))
        {
            return;
        }

        // With an overlay the flood fill runs on an AsyncTask and canvasModified runs afterwards
        // on the UI thread; nothing happens until both the overlay and the canvas are ready.
        if (hasOverlay())
        {
            if (_overlayWrapper.loaded() && _canvasBitmap != null)
            {
                // With an overlay, flood fill the area around the touched pixel in the background
                new AsyncTask<Void, Void, Void>()
                {
                    protected Void doInBackground(Void... args)
                    {
                        doFill(_canvasBitmap, _color, (int) _bitmapPixel.x, (int) _bitmapPixel.y);
                        return null;
                    }

                    protected void onPostExecute(Void result)
                    {
                        canvasModified(null);
                    }
                }.execute();
            }
        }
        else if (_canvasBitmap != null)
        { // Without overlay, fill the whole canvas
            // Without an overlay there are no boundaries, so the whole canvas takes the color.
            _canvasBitmap.eraseColor(_color);
            canvasModified(null);
        }
    }

    /**
     * brushInit and brushUpdate are used in conjunction to draw. This way we save up time & memory by reusing existing
     * local buffers The second method will then complete as much as possible the current stroke. WARNING: They work
     * together, and are not to be used separately.
     *
     * @param input
     * @return
     */
    public boolean brushInit(Constants.Point input)
    {
        // Returns true only when the brush is loaded and the touch lies inside the overlay, or
        // there is no overlay; the brush matrix is then reset to its scale and moved to the touch
        // pixel, the stroke's first position for brushUpdate.
        boolean ret = false;
        if (_canvas != null)
        {
            enrichmentPointToBitmapPixel(input);
            // The y test excludes row 0 while the x test includes column 0.
            if (!hasOverlay() || (_overlayWrapper.loaded() && _bitmapPixel.x >= 0
                    && _bitmapPixel.x < _overlayWrapper.get().getWidth() && _bitmapPixel.y > 0 && _bitmapPixel.y < _overlayWrapper
                    .get().getHeight()))
            {
                ret = reloadBrushParams();
                _brushMatrix.postTranslate((float) _bitmapPixel.x, (float) _bitmapPixel.y);
            }
            // Assisted brushes are clipped to the region filled from the touch. The stencil is
            // rebuilt when none exists or when the touched pixel lies outside the current region
            // (alpha 0); a touch outside the bitmap keeps the old stencil.
            if (_brush.isAssisted() && _overlayWrapper != null)
            {
                // Rebuild the stencil when the touched pixel is not covered by the current one
                if (_stencilBitmap == null
                        || (_bitmapPixel.x >= 0 && _bitmapPixel.y >= 0 && _bitmapPixel.x < _stencilBitmap.getWidth()
                        && _bitmapPixel.y < _stencilBitmap.getHeight() && Color.alpha(_stencilBitmap.getPixel(
                        (int) _bitmapPixel.x, (int) _bitmapPixel.y)) == 0))
                {
                    initStencil((int) _bitmapPixel.x, (int) _bitmapPixel.y);
                }
            }
        }
        return ret;
    }

    /**
     * @see brushInit() Completes the current brush stroke
     * @param pt of level previously given as a param of brushInit()
     */
    public void brushUpdate(Constants.Point pt)
    {
        if (_canvas != null)
        {
            enrichmentPointToBitmapPixel(pt);
            // lasso true draws dabs along the segment from the previous brush position to this
            // pixel.
            doBrush(_canvas, (int) _bitmapPixel.x, (int) _bitmapPixel.y, true);
            canvasModified(_dirtyZone);
        }
    }

    /**
     * Finish the current brush stroke
     */
    public void brushStop()
    {
        // Redraws the whole view and marks the canvas modified after the stroke.
        canvasModified(null);
    }

    /**
     * Make a canvas stamp at the given location
     *
     * @param input
     */
    public void brushStampAt(Constants.Point input)
    {
        if (_canvas != null)
        {
            enrichmentPointToBitmapPixel(input);
            // Unlike brushInit there are no bounds or stencil checks; one dab is drawn at the
            // touch pixel.
            reloadBrushParams();
            _brushMatrix.postTranslate((float) _bitmapPixel.x, (float) _bitmapPixel.y);
            doBrush(_canvas, (int) _bitmapPixel.x, (int) _bitmapPixel.y, false);
            canvasModified(_dirtyZone);
        }
    }

    /*************************************************************************************
     * Thread / Resources handling
     *************************************************************************************/

    private void resyncEverything()
    {
        // First try to stop the ongoing threads
        if (_curSyncThread != null)
        {
            // A worker blocked in lockInterruptibly leaves quietly through its
            // InterruptedException catch.
            _curSyncThread.interrupt();
            _curSyncThread = null;
        }
        // Release any waiting thread
        _syncFadeOut.unlock();
        // unlock wakes any thread still waiting and does nothing more on a lock that is already
        // free.
        _syncPersistSave.unlock();
        _syncPersistLoad.unlock();
        _syncOverlayLoad.unlock();
        _syncDefaultImageLoad.unlock();
        _syncCanvasReady.unlock();
        // Finally lock again all resources
        _syncFadeOut.lock();
        // Re-locking returns every signal to its initial held state, ready for the next load or
        // unload.
        _syncPersistSave.lock();
        _syncPersistLoad.lock();
        _syncOverlayLoad.lock();
        _syncDefaultImageLoad.lock();
        _syncCanvasReady.lock();
    }

    /*************************************************************************************
     * Canvas and overlays
     *************************************************************************************/

    private void canvasModified(RectF dirty)
    {
        // _modified makes the next unload or overlay change save the drawing.
        _modified = true;
        // null invalidates the whole view; otherwise the bitmap-space rect is mapped in place by
        // the image matrix to view coordinates, e.g. scale 2 with offset 10 turns left 5 into 20,
        // and only that area is invalidated.
        if (dirty == null) _canvasView.postInvalidate();
        else
        {
            _canvasView.getImageMatrix().mapRect(dirty);
            _canvasView.postInvalidate((int) dirty.left, (int) dirty.top, (int) dirty.right, (int) dirty.bottom);
        }
    }

    /**
     * Effectively run the whole loader
     */
    private void startLoading()
    {
        // Each path starts a worker that waits on the signal locks; the requests below then load
        // the images whose callbacks release it.
        if (hasOverlay())
        {
            loadOverlay();
        }
        else
        {
            initCanvasWithoutOverlay();
        }

        // A persisted drawing takes precedence; the default image is used only when this overlay
        // index has none.
        if (hasPersistence())
        {
            loadPersistance();
        }
        else if (hasDefaultImage())
        {
            loadDefaultImage();
        }
        if (_brushWrapper != null)
            _brushWrapper.load();
    }

    private void enrichmentPointToBitmapPixel(Constants.Point point)
    {
        // Inverts the view's FIT_CENTER matrix, e.g. a bitmap shown at scale 2 with a 10 px left
        // offset maps view x 30 to pixel x (30 - 10) / 2 = 10.
        _canvasView.getImageMatrix().invert(_canvasMatrixInverse);
        _tmpBuffer[0] = (float) point.x;
        _tmpBuffer[1] = (float) point.y;
        _canvasMatrixInverse.mapPoints(_tmpBuffer);
        _bitmapPixel.x = _tmpBuffer[0];
        _bitmapPixel.y = _tmpBuffer[1];
    }

    /*
     * Positive modulus operator with respect to divisor
     */
    private int modulo(int val, int div)
    {
        // Java's % keeps the dividend's sign; adding div and taking % again gives a result in [0,
        // div), e.g. modulo(-1, 3) = ((-1 % 3) + 3) % 3 = 2.
        return ((val % div) + div) % div;
    }

    private boolean hasOverlay()
    {
        // True only when overlays exist and the one at the current index has an image.
        return _layoutElementDescription.getOverlays().size() > 0
                && _layoutElementDescription.getOverlay(_overlayIndex).getImage() != null;
    }

    /**
     * Trigger a change of overlay, waiting in a background thread for the previous loading to finish
     *
     * @param modulation
     */
    private void changeOverlay(final int modulation)
    {
        // Makes sure both signals are held, so the worker below waits for the fade-out end and,
        // when needed, the save.
        _syncFadeOut.tryLock();
        _syncPersistSave.tryLock();
        setLoadContentState(LoadState.Loading);
        // Captured before savePersistance starts, because that thread clears _modified; the worker
        // waits for a save only if one was started.
        final boolean prevModified = _modified;
        // Below API 14 both views are cleared straight away on the UI thread.
        if (Build.VERSION.SDK_INT < 14)
        {
            _handler.post(new Runnable()
            {
                public void run()
                {
                    _overlayView.setImageDrawable(new ColorDrawable(android.R.color.transparent));
                    _canvasView.setImageDrawable(new ColorDrawable(android.R.color.transparent));
                }
            });
        }
        /*
         * With more than one overlay, move the overlay index
         */
        if (_layoutElementDescription.getOverlays().size() > 1)
        {
            // Ignored while an animation cycle is still running: hasStarted stays true until the
            // fade-in after the previous change resets it. With one overlay or none, the index
            // never moves.
            if (!_fadeOut.hasStarted())
            {
                if (_modified == true)
                {
                    savePersistance(false);
                }
                // e.g. 3 overlays, index 0, step -1: modulo(-1, 3) gives index 2.
                _overlayIndex = modulo(_overlayIndex + modulation, _layoutElementDescription.getOverlays().size());
                _overlayAlphaTolerance = _layoutElementDescription.getOverlay(_overlayIndex).getAlphaTolerance();
                _curSyncThread = new Thread(new Runnable()
                {
                    public void run()
                    {
                        try
                        {

                            _syncFadeOut.lockInterruptibly(); // If in trouble, fine we only block this slow thread
                            // If the drawing was modified, wait until it is saved on the disk before the canvas is freed
                            if (prevModified) _syncPersistSave.lockInterruptibly();
                            // The new overlay, then the persisted drawing or default image, are
                            // requested only after the fade-out and any save have finished.
                            loadOverlay();
                            if (hasPersistence())
                            {
                                loadPersistance();
                            }
                            else
                            {
                                if (hasDefaultImage())
                                {
                                    loadDefaultImage();
                                }
                            }
                        }
                        catch (InterruptedException e)
                        {
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        finally
                        {
                            _curSyncThread = null;
                        }
                    }
                });
                _curSyncThread.start();
                // Starts the fade-out on the UI thread; its end unlocks _syncFadeOut for the
                // worker above.
                _handler.post(new Runnable()
                {
                    public void run()
                    {
                        _drawView.clearAnimation();
                        _drawView.startAnimation(_fadeOut);
                    }
                });
            }
        }
    }

    private void loadOverlay()
    {
        // Arms every signal the worker waits on before the wrappers below start loading, so their
        // callbacks find them held.
        _syncOverlayLoad.tryLock();
        _syncDefaultImageLoad.tryLock();
        _syncCanvasReady.tryLock();
        _syncPersistLoad.tryLock();
        setLoadContentState(LoadState.Loading);

        // The worker hides the frame, waits for the overlay and the canvas, draws in the persisted
        // drawing or default image, then fades the frame in; the fade-in's end releases the busy
        // lock.
        _curSyncThread = new Thread(new Runnable()
        {
            public void run()
            {
                try
                {
                    // Let the animation do its job correctly
                    _handler.post(new Runnable()
                    {
                        public void run()
                        {
                            _drawView.setVisibility(View.INVISIBLE);
                        }
                    });
                    // Waits for the overlay callback, then builds the canvas and transparency map
                    // from it in useOverlay.
                    if (hasOverlay())
                    {
                        _syncOverlayLoad.lockInterruptibly();
                        useOverlay();
                    }
                    // initCanvas releases this once the bitmap is set on the view on the UI
                    // thread.
                    _syncCanvasReady.lockInterruptibly();
                    if (hasPersistence())
                    {
                        _syncPersistLoad.lockInterruptibly();
                        usePersistance();
                    }
                    else
                    {
                        if (hasDefaultImage())
                        {
                            _syncDefaultImageLoad.lockInterruptibly();
                            useDefaultImage();
                        }
                    }
                    // Set before the fade-in is posted.
                    setLoadContentState(LoadState.Loaded);
                    _handler.post(new Runnable()
                    {
                        public void run()
                        {
                            _drawView.setVisibility(View.VISIBLE);
                            _drawView.clearAnimation();
                            _drawView.startAnimation(_fadeIn);
                        }
                    });
                }
                catch (InterruptedException e)
                {
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    _curSyncThread = null;
                }
            }
        });
        _curSyncThread.start();

        // The previous overlay wrapper is destroyed only after the worker has started; a wrapper
        // for the current index replaces it.
        if (_overlayWrapper != null)
        {
            _overlayWrapper.destroy();
            _overlayWrapper = null;
        }

        if (hasOverlay())
        {
            _overlayWrapper = new BitmapWrapper(getContext(), _layoutElementDescription.getOverlay(_overlayIndex)
                    .getImage().getAbsoluteFilePath(), this);
            // Passes the element's larger side, e.g. 800x600 bounds give 800.
            _overlayWrapper.setMaxSize((int) Math.max(getBounds().size.width, getBounds().size.height));
            _overlayWrapper.load();// Asynchronous
        }
        else
        {
            // No overlay: the overlay view shows only a transparent drawable.
            _overlayView.setImageDrawable(new ColorDrawable(android.R.color.transparent));
        }
    }

    /**
     * Shows the loaded overlay, recreates the canvas and computes the overlay's transparent pixels
     */
    private void useOverlay()
    {

        // Runs on the loader thread after the overlay wrapper reported success.
        final Bitmap bitmap = _overlayWrapper.get();
        if (bitmap != null)
        {
            freeCanvas(); // If the canvas is already defined: free it and redefine it soon
            // initCanvas sizes the canvas to the overlay, so overlay pixels and drawing pixels
            // line up one to one.
            initCanvas();
            _syncCanvasReady.unlock();
            _handler.post(new Runnable()
            {
                public void run()
                {
                    _overlayView.setImageBitmap(bitmap);
                }
            });
            int size[] = new int[2];
            size[0] = bitmap.getWidth();
            size[1] = bitmap.getHeight();
            // Indexed [x][y] while the pixel array is row-major, hence the index j * w + i; e.g.
            // in a 4-pixel-wide bitmap pixel (1, 2) is element 9.
            _overlayTransparentPixels = new boolean[size[0]][size[1]];

            // freeCanvas has just dropped _tmpPixels, so getPixels allocates it at the overlay's
            // size.
            getPixels(bitmap);
            int w = bitmap.getWidth(), h = bitmap.getHeight();

            for (int i = 0; i < w; i++)
            {
                for (int j = 0; j < h; j++)
                {
                    // >>> 24 extracts the alpha, 0 to 255; e.g. a tolerance of 128 marks alpha 0
                    // to 127 as fillable.
                    _overlayTransparentPixels[i][j] = ((_tmpPixels[(j * w) + i] >>> 24) < _overlayAlphaTolerance);
                }
            }
        }
    }

    /**
     * Change brushImage & Params
     */
    private void changeBrush(Brush brush)
    {
        // A brush without an image uses the bundled default brush resource.
        if (brush.getImage() == null)
        {
            Log.d(LOG_TAG, "changeBrush action: image's brush was null, falling back to default one");
            forceBrushRes(R.drawable.afdpreaderengine_simpledraw_brush);
        }
        else
        {
            if (_brushWrapper != null)
            {
                _brushWrapper.destroy();
            }

            _brushWrapper = new BitmapWrapper(getContext(), brush.getImage().getAbsoluteFilePath(), this);
            _brushWrapper.load();
        }
        // Both paints are cleared first, so switching from the eraser back to a brush removes
        // DST_OUT.
        _backupPaint.setXfermode(null);
        _brushPaint.setXfermode(null);
        if (_tool == Tool.ERASER)
        {
            // Assisted erasers apply DST_OUT when the stencil-clipped layer is composited through
            // _backupPaint in doBrush; plain erasers apply it to each dab through _brushPaint.
            if (brush.isAssisted())
                _backupPaint.setXfermode(new PorterDuffXfermode(Mode.DST_OUT));
            else
                _brushPaint.setXfermode(new PorterDuffXfermode(Mode.DST_OUT));
        }
        _brush = brush;
    }

    /**
     * Updates the brush params into the respective structures not thread safe
     */
    private boolean reloadBrushParams()
    {

        boolean ret = false;
        // Returns true only when the brush image is loaded and the matrix and opacity could be
        // set.
        if (_brushMatrix != null && _brush != null && _brushWrapper.loaded())
        {
            ret = true;
            int width = _brushWrapper.get().getWidth();
            int height = _brushWrapper.get().getHeight();
            // setScale resets the matrix, translation included, so callers translate afterwards.
            // The image is scaled to getSize() pixels and then by _layoutScale, e.g. a 64x64
            // image, size 32, layout scale 1.5 gives 0.5 then 0.75 overall, 48 px.
            _brushMatrix.setScale(_brush.getSize() / (float) width, _brush.getSize() / (float) height);
            _brushMatrix.postScale((float) _layoutScale, (float) _layoutScale);
            // Opacity 0..1 becomes paint alpha, e.g. 0.5 gives (int) 127.5 = 127.
            _brushPaint.setAlpha((int) (_brush.getOpacity() * 255F));
        }
        else
        {
            // If the brush isn't loaded, get() may return null here, and nothing is reloaded then.
            if (_brushWrapper.get() != null && _brushWrapper.get().isRecycled())
            {
                // A recycled brush bitmap is reloaded; this call still returns false.
                _brushWrapper.load();
            }
        }
        return ret;
    }

    /**
     * Applies jitter to the brush params
     *
     * @param angleFilter angle added to the brush angle
     */
    private void scatterBrushParams(float angleFilter)
    {
        // One fuzz value in [-1, 1) drives the rotation, size and opacity jitter of this dab
        // together.
        float fuzz = (float) ((Math.random() * 2) - 1);
        _scatteredBrushMatrix.set(_brushMatrix);
        // Rotation is about the centre of the brush image; angleScatter is a fraction of a full
        // turn, e.g. 0.1 with fuzz 0.5 adds 18 degrees to the brush and stroke angles.
        _scatteredBrushMatrix.preRotate(_brush.getAngle() + angleFilter + (_brush.getAngleScatter() * fuzz * 360F),
                _brushWrapper.get().getWidth() / 2, _brushWrapper.get().getHeight() / 2);
        if (_brush.getSizeScatter() != 0)
        {
            // e.g. size 20, sizeScatter 0.5, fuzz 0.4: itt is 1.2, sizeFix is 20 - 24 = -4, so the
            // dab grows 20% and shifts by -2 on both axes.
            float itt = 1F + (_brush.getSizeScatter() * fuzz);
            float sizeFix = _brush.getSize() - (_brush.getSize() * itt);
            _scatteredBrushMatrix.preScale(itt, itt);
            _scatteredBrushMatrix.postTranslate(sizeFix / 2, sizeFix / 2);
        }
        // Shifts by half the brush size so the dab sits centred on the matrix position.
        _scatteredBrushMatrix.postTranslate(-_brush.getSize() / 2, -_brush.getSize() / 2);
        // Opacity varies by opacityScatter times the base opacity, capped at 1; e.g. opacity 0.8,
        // scatter 0.5, fuzz 1 gives min(1, 1.2) = 1.
        float opacityScatter = Math.min(1F, _brush.getOpacityScatter() * fuzz * _brush.getOpacity()
                + _brush.getOpacity());
        _brushPaint.setAlpha((int) (opacityScatter * 255F));
    }

    /**
     * (Re)creates the canvas, sized on the loaded overlay or else on the element bounds
     */
    private void initCanvas()
    {
        freeCanvas();// If the canvas is already defined: free it and redefine it soon
        int dim[] = new int[2];
        // The canvas matches the overlay's pixel size when it is loaded, otherwise the element
        // bounds.
        if (_overlayWrapper == null || !_overlayWrapper.loaded())
        {
            dim[0] = (int) getBounds().size.width;
            dim[1] = (int) getBounds().size.height;
        }
        else
        {
            dim[0] = _overlayWrapper.get().getWidth();
            dim[1] = _overlayWrapper.get().getHeight();
        }
        try
        {
            // On OutOfMemoryError the shared bitmap cache is cleared and _canvas stays null; the
            // drawing methods check _canvas or _canvasBitmap and then do nothing.
            _canvasBitmap = Bitmap.createBitmap(dim[0], dim[1], Config.ARGB_8888);
            if (_canvasBitmap != null && !_canvasBitmap.isRecycled())
            {
                _canvas = new Canvas(_canvasBitmap);
            }
            // A camera image stored for the current orientation is drawn stretched over the whole
            // canvas.
            if (hasPersistence())
            {
                Bitmap persistedBmp = loadBitmapFromPersistanceFile();
                if (persistedBmp != null && !persistedBmp.isRecycled())
                {
                    _canvas.drawBitmap(persistedBmp, null, new Rect(0, 0, dim[0], dim[1]), new Paint());
                }
            }
        }
        catch (OutOfMemoryError e)
        {
            BitmapCache.getInstance(getContext()).clear();
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // The bitmap is attached on the UI thread and only then is _syncCanvasReady released, so
        // workers draw into a canvas already shown by the view.
        _handler.post(new Runnable()
        {
            public void run()
            {
                _canvasView.setImageBitmap(_canvasBitmap);
                _syncCanvasReady.unlock();
            }
        });

    }

    private void initCanvasWithoutOverlay()
    {
        // Arms the signals before the worker starts; initCanvas, called last, posts the
        // canvas-ready signal that the worker waits for.
        _syncCanvasReady.tryLock();
        _syncPersistLoad.tryLock();
        setLoadContentState(LoadState.Loading);
        _curSyncThread = new Thread(new Runnable()
        {
            public void run()
            {
                try
                {
                    _syncCanvasReady.lockInterruptibly();

                    if (hasPersistence())
                    {
                        _syncPersistLoad.lockInterruptibly();
                        usePersistance();
                    }
                    else
                    {
                        if (hasDefaultImage())
                        {
                            _syncDefaultImageLoad.lockInterruptibly();
                            useDefaultImage();
                        }
                    }
                    setLoadContentState(LoadState.Loaded);

                    // No fade-out ran on this path, so only the fade-in starts; its end releases
                    // the busy lock.
                    _handler.post(new Runnable()
                    {
                        public void run()
                        {
                            _drawView.clearAnimation();
                            _drawView.startAnimation(_fadeIn);
                        }
                    });
                }
                catch (InterruptedException e)
                {
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    _curSyncThread = null;
                }
            }
        });
        _curSyncThread.start();
        initCanvas();
    }

    /**
     * Free the active canvas
     */
    private void freeCanvas()
    {
        // The view is cleared through SafeHandler.postAndWait before the bitmap is recycled, so
        // the view no longer refers to it at that point.
        SafeHandler.getInstance().postAndWait(new Runnable()
        {
            public void run()
            {
                _canvasView.setImageDrawable(new ColorDrawable(android.R.color.transparent));
            }
        });
        if (_canvasBitmap != null)
        {
            _canvasBitmap.recycle();
            _canvasBitmap = null;
            _canvas = null;
        }
        // The pixel buffer and the stencil both match the old canvas size, so they are dropped and
        // rebuilt at the next size.
        if (_tmpPixels != null) _tmpPixels = null;
        if (_stencilBitmap != null)
        {
            _stencilBitmap.recycle();
            _stencilBitmap = null;
        }
    }


    /*************************************************************************************
     * Persistance
     *************************************************************************************/


    private boolean hasPersistence()
    {
        // isPersistent is checked first because _persistedDraws is fetched only for persistent
        // elements.
        return _layoutElementDescription.isPersistent() && _persistedDraws.get(_overlayIndex) != null;
    }

    private void loadPersistance()
    {
        if (_layoutElementDescription.isPersistent())
        {
            // Creates a wrapper for this index's stored drawing; its callback unlocks
            // _syncPersistLoad.
            String persistenceUrl = _persistedDraws.get(_overlayIndex);
            if (persistenceUrl != null)
            {
                _persistanceWrapper = new BitmapWrapper(getContext(), persistenceUrl, this);
                _persistanceWrapper.load();
            }
        }
    }

    private void usePersistance()
    {
        if (_canvas != null)
        {

            if (_persistanceWrapper != null && _persistanceWrapper.loaded())
            {
                // Stretched over the whole canvas; the wrapper is destroyed right after since its
                // pixels now live in the canvas.
                _canvas.drawBitmap(_persistanceWrapper.get(), null, new Rect(0, 0, _canvas.getWidth(), _canvas
                        .getHeight()), null);
                _canvasView.postInvalidateDelayed(50);
                _persistanceWrapper.destroy();
                _persistanceWrapper = null;
            }
        }
    }

    private void savePersistance(final boolean endOfTheWorld)
    {
        // Index captured now, since changeOverlay moves _overlayIndex right after calling this.
        final int overlayIndex = _overlayIndex;
        _curSyncThread = new Thread(new Runnable()
        {
            public void run()
            {

                if (_layoutElementDescription.isPersistent() && _canvasBitmap != null)
                {
                    ReaderPersistance persistance = ReaderPersistance.getInstance();
                    if (persistance != null)
                    {
                        // setDraw stores the bitmap and returns the string that loadPersistance
                        // later hands to a BitmapWrapper for this index.
                        String lastModif = persistance.setDraw(_layoutElementDescription.getID(), overlayIndex,
                                _canvasBitmap);
                        _persistedDraws.put(overlayIndex, lastModif);
                    }
                }
                // On unload the canvas is freed only after its pixels were written.
                if (endOfTheWorld)
                {
                    freeCanvas();
                }
                // Releases a changeOverlay worker waiting on the save, and the busy lock taken by
                // onUnload or a load.
                _syncPersistSave.unlock();
                _mutexBusy.unlock();
                // Cleared only after writing, so changes made during the save are not marked.
                _modified = false;
                _curSyncThread = null;
            }
        });
        _curSyncThread.start();
    }


    /*************************************************************************************
     * Default image
     *************************************************************************************/


    private void loadDefaultImage()
    {

        // Called only after hasDefaultImage; the wrapper's callback unlocks _syncDefaultImageLoad.
        _defaultImageWrapper = new BitmapWrapper(getContext(), _layoutElementDescription.getOverlay(_overlayIndex)
                .getDefaultImage().getAbsoluteFilePath(), this);
        _defaultImageWrapper.load();
    }

    private boolean hasDefaultImage()
    {
        FileSource defaultImageFS = _layoutElementDescription.getOverlay(_overlayIndex).getDefaultImage();
        // Needs a non-null source with a non-empty path.
        return defaultImageFS != null && !TextUtils.isEmpty(defaultImageFS.getAbsoluteFilePath());
    }

    private void useDefaultImage()
    {
        // Same as usePersistance, but for the default image: drawn stretched over the canvas, then
        // the wrapper is destroyed.
        if (_canvas != null)
        {

            if (_defaultImageWrapper != null && _defaultImageWrapper.loaded())
            {
                _canvas.drawBitmap(_defaultImageWrapper.get(), null, new Rect(0, 0, _canvas.getWidth(),
                        _canvas.getHeight()), null);
                _canvasView.postInvalidateDelayed(100);
                _defaultImageWrapper.destroy();
                _defaultImageWrapper = null;
            }
        }
    }

    /*************************************************************************************
     * Assited brush stacks, buffers, PixelArrays manipulation
     *************************************************************************************/

    /**
     * Init the Stencil
     */
    private void initStencil(int pX, int pY)
    {
        // The stencil matches the canvas size; an existing one is reused after being erased to
        // transparent.
        if (_stencilBitmap == null)
        {
            _stencilBitmap = Bitmap.createBitmap(_canvasBitmap.getWidth(), _canvasBitmap.getHeight(), Config.ARGB_8888);
        }
        else
        {
            _stencilBitmap.eraseColor(0);
        }
        // The white fill makes the stencil opaque in the overlay region reachable from the touch
        // point, plus its edge pixels, and transparent elsewhere.
        doFill(_stencilBitmap, Color.WHITE, pX, pY);
    }

    private void freeStencil()
    {
        if (_stencilBitmap != null)
        {
            _stencilBitmap.recycle();
            _stencilBitmap = null;
        }
    }

    private void getPixels(Bitmap lb)
    {
        if (_tmpPixels == null)
        {
            // Allocated once and reused; canvas, stencil and overlay share one size when an
            // overlay exists, so the buffer fits each of them.
            _tmpPixels = new int[lb.getWidth() * lb.getHeight()];
        }
        // Row-major with a stride equal to the width.
        lb.getPixels(_tmpPixels, 0, lb.getWidth(), 0, 0, lb.getWidth(), lb.getHeight());
    }

    private void setPixels(Bitmap lb)
    {
        lb.setPixels(_tmpPixels, 0, lb.getWidth(), 0, 0, lb.getWidth(), lb.getHeight());
    }

    /**
     * Queue based floodFill, NOT recursive. The area is bounded by the non-transparent pixels of the overlay.
     *
     * @param fillBMP
     * @param color   the color to fill with
     * @param seedX
     * @param seedY
     */
    private void doFill(Bitmap fillBMP, int color, int seedX, int seedY)
    {

        final int destW = fillBMP.getWidth();
        final int destH = fillBMP.getHeight();

        // Works on the pixel array; setPixels writes the result back once at the end.
        getPixels(fillBMP);
        _pointsToTreat.clear();
        // The seed row is the first to be scanned.
        _pointsToTreat.implace(seedX, seedY);
        int currPtX, currPtY, endPtXDown, endPtXUp;
        boolean doDown, doUp;
        while (!_pointsToTreat.isEmpty())
        {
            // Takes the next seed row position from the queue.
            Point currPt = _pointsToTreat.recycle();
            currPtX = currPt.x;
            currPtY = currPt.y;
            // Neighbour rows are visited only inside the bitmap, e.g. on row 0 doUp is false.
            doDown = currPtY + 1 < destH;
            doUp = currPtY - 1 >= 0;
            /*
             * If the intersected area isn't already painted or a non-paintable area, then expand along the seedX axis
             */
            if (_overlayTransparentPixels[currPtX][currPtY]
                    && _tmpPixels[currPtX + (currPtY * destW)] != color)
            {

                /* Find the left & right of the seedX axis */

                for (endPtXDown = currPtX; endPtXDown > 0 && _overlayTransparentPixels[endPtXDown][currPtY]; endPtXDown--) ;
                // Scans left and right across fillable pixels on this row: endPtXDown stops at 0
                // or the first boundary pixel, endPtXUp at the first boundary pixel or destW.
                for (endPtXUp = currPtX; endPtXUp < destW && _overlayTransparentPixels[endPtXUp][currPtY]; endPtXUp++) ;

                /* Fill the whole axis up to both extremities */
                endPtXUp = (endPtXUp < destW) ? endPtXUp + 1 : endPtXUp;
                // The run includes the boundary pixel at each end, so overlay edge pixels get
                // filled too; e.g. fillable pixels 3..6 on a 10-wide row give endPtXDown 2 and
                // endPtXUp 8 after the +1, painting 2..7.
                currPtX = endPtXDown;
                // The skip flags queue only one seed per fillable, unpainted stretch of each
                // neighbour row; a boundary pixel ends the stretch.
                boolean canSkipDown = true, canSkipUp = true;
                for (; currPtX != endPtXUp; currPtX++)
                {

                    // A pixel already holding the fill color stops further seeding from it, which
                    // ends the loop once the region is filled.
                    _tmpPixels[(destW * currPtY) + currPtX] = color;
                    if (doDown)
                    {
                        if (_overlayTransparentPixels[currPtX][currPtY + 1])
                        {
                            // Queue the first unpainted pixel of each run on the line below
                            if (canSkipDown && _tmpPixels[(destW * (currPtY + 1)) + currPtX] != color)
                            {
                                _pointsToTreat.implace(currPtX, currPtY + 1);
                                canSkipDown = false;
                            }
                        }
                        else
                        {
                            // Paint the boundary pixel and start a new run
                            canSkipDown = true;
                            _tmpPixels[(destW * (currPtY + 1)) + currPtX] = color;
                        }
                    }
                    if (doUp)
                    {
                        if (_overlayTransparentPixels[currPtX][currPtY - 1])
                        {
                            // Queue the first unpainted pixel of each run on the line above
                            if (canSkipUp && _tmpPixels[(destW * (currPtY - 1)) + currPtX] != color)
                            {
                                _pointsToTreat.implace(currPtX, currPtY - 1);
                                canSkipUp = false;
                            }
                        }
                        else
                        {
                            // Paint the boundary pixel and start a new run
                            canSkipUp = true;
                            _tmpPixels[(destW * (currPtY - 1)) + currPtX] = color;
                        }

                    }
                }
            }
        }
        // Writes the filled pixels back to the bitmap in one call.
        setPixels(fillBMP);
    }

    /**
     * Draw the brush...
     *
     * @param to      Canvas to draw onto
     * @param x       of current touch point
     * @param y       of current touch point
     * @param lasso   Draw multiple elements of continuous brush
     */

    private void doBrush(Canvas to, int x, int y, boolean lasso)
    {
        // Nothing is drawn until the brush image is loaded.
        if (!_brushWrapper.loaded()) return;
        if (_brush.isAssisted() && _overlayWrapper != null)
        {
            // Assisted brushes paint into an offscreen layer, which is masked by the stencil below
            // and composited with _backupPaint on restore().
            to.saveLayer(null, _backupPaint, Canvas.CLIP_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG
                    | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
                    | Canvas.MATRIX_SAVE_FLAG);
        }

        float angle = 0;

        if (lasso)
        {
            // Compute length of lasso
            _tmpBuffer[0] = 0;
            _tmpBuffer[1] = 0;
            // Mapping the origin through _brushMatrix gives the translation part, that is, the
            // position of the previous dab.
            _brushMatrix.mapPoints(_tmpBuffer);
            float dx = x - _tmpBuffer[0];
            float dy = y - _tmpBuffer[1];
            float dist = (float) Math.sqrt((dx * dx) + (dy * dy));
            // Dabs are spaced getStep() apart; e.g. a 25 px move with step 5 gives 5 dabs of 1/5
            // of the vector each. On a 27 px move 2 px remain, and the next update starts from the
            // last dab. With no movement dabs is 0 and nothing is drawn.
            int dabs = (int) (dist / _brush.getStep());
            float dstep = _brush.getStep() / dist;

            if (_brush.isAngleTracked())
            {
                // Angle in degrees with y pointing down; vertical moves give 90 or -90.
                if (dx == 0)
                {
                    angle = (dy > 0) ? 90 : -90;
                }
                else
                {
                    // Reference angle in the first quadrant, then placed by the signs of dx and
                    // dy, e.g. dx -3, dy 3 gives 180 - 45 = 135.
                    float internalAngle = (float) (Math.atan(Math.abs(dy / dx)) * (180 / Math.PI));
                    if (dx < 0 && dy >= 0)
                    {
                        angle = 180F - internalAngle;
                    }
                    else if (dx < 0 && dy < 0)
                    {
                        angle = 180F + internalAngle;
                    }
                    else if (dx > 0 && dy < 0)
                    {
                        angle = internalAngle * -1F;
                    }
                    else
                    {
                        angle = internalAngle;
                    }
                }
            }

            // The dirty rect spans the segment padded by twice the brush size on every side.
            _dirtyZone.left = Math.min(_tmpBuffer[0], (float) x) - (_brush.getSize() * 2);
            _dirtyZone.top = Math.min(_tmpBuffer[1], (float) y) - (_brush.getSize() * 2);
            _dirtyZone.right = Math.max(_tmpBuffer[0], x) + (_brush.getSize() * 2);
            _dirtyZone.bottom = Math.max(_tmpBuffer[1], y) + (_brush.getSize() * 2);
            for (int i = 0; i < dabs; i++)
            {
                // Each dab moves the base matrix along the segment, then draws through a jittered
                // copy.
                _brushMatrix.postTranslate(dx * dstep, dy * dstep);
                scatterBrushParams(angle);
                to.drawBitmap(_brushWrapper.get(), _scatteredBrushMatrix, _brushPaint);
            }
        }
        else
        {
            // A single stamp is padded by the brush size.
            _dirtyZone.left = x - _brush.getSize();
            _dirtyZone.top = y - _brush.getSize();
            _dirtyZone.right = x + _brush.getSize();
            _dirtyZone.bottom = y + _brush.getSize();
            scatterBrushParams(angle);
            to.drawBitmap(_brushWrapper.get(), _scatteredBrushMatrix, _brushPaint);
        }

        if (_brush.isAssisted() && _overlayWrapper != null)
        {
            // Identity matrix, since the stencil has the canvas size; restore() then composites
            // the masked layer onto the canvas.
            to.drawBitmap(_stencilBitmap, _defaultMatrix, _stencilPaint);
            to.restore();
        }
    }

    /**
     * Identity matrix: bitmaps of the same size are drawn pixel to pixel.
     */
    private static final Matrix _defaultMatrix = new Matrix();

    /**
     * Writes the drawing over white with the overlay on top as a new numbered PNG in the public
     * Pictures folder, behind a non-cancellable progress dialog, then shows the action's title and
     * message, or an error dialog.
     */
    private class SnapshotSaver extends AsyncTask<Void, Void, Void>
    {

        protected Exception _catchedException = null;
        protected ProgressDialog _progressDialog;
        protected DrawAction _action;

        public SnapshotSaver(final DrawAction action)
        {
            _action = action;
        }

        protected void onPreExecute()
        {
            // Runs on the UI thread before doInBackground.
            _progressDialog = new ProgressDialog(getContext());
            _progressDialog.setTitle(getContext().getString(R.string.afdpreaderengine_ledraw_wait));
            _progressDialog.setMessage(getContext().getString(R.string.afdpreaderengine_ledraw_saving));
            _progressDialog.setCancelable(false);
            _progressDialog.setIndeterminate(true);
            _progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            try
            {
                // Picks the next free Drawing.NNN.png name in the Pictures folder, creating the
                // folder if it is missing.
                File snapFile = LEDraw.getNextFile(Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
                // Canvas and overlay share one size, so both are drawn with the identity matrix.
                Bitmap bg = Bitmap.createBitmap(_canvasBitmap.getWidth(), _canvasBitmap.getHeight(), Config.ARGB_8888);
                bg.eraseColor(Color.WHITE);
                Canvas canvas = new Canvas(bg);
                canvas.drawBitmap(_canvasBitmap, _defaultMatrix, null);
                if (hasOverlay() && _overlayWrapper.loaded())
                {
                    canvas.drawBitmap(_overlayWrapper.get(), _defaultMatrix, null);
                }
                // PNG quality 100; the stream is closed quietly afterwards.
                BufferedOutputStream stream = new BufferedOutputStream(new FileOutputStream(snapFile));
                bg.compress(CompressFormat.PNG, 100, stream);
                IOUtils.closeQuietly(stream);

                // The broadcast asks the media scanner to index the new file.
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(Uri.fromFile(snapFile));
                getContext().sendBroadcast(intent);
            }
            catch (Exception e)
            {
                _catchedException = e;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            // Set on both outcomes, so the next activity resume skips reloading once.
            _ignoreNextResume = true;
            _progressDialog.dismiss();

            if (_catchedException == null)
            {
                DialogUtils.showSimpleDialog(getContext(), android.R.drawable.ic_dialog_alert, _action.getTitle(),
                        _action.getMessage(), null);
                _ignoreNextResume = true;
            }
            else
            {
                DialogUtils.showSimpleDialog(getContext(), android.R.drawable.ic_dialog_alert, getContext()
                        .getString(R.string.afdpreaderengine_dialog_title_error), getContext().getString(
                        R.string.afdpreaderengine_ledraw_error), null);
                _ignoreNextResume = true;
                Log.d(LOG_TAG, "Error while saving snapshot: " + _catchedException.getMessage());
                _catchedException.printStackTrace();
            }
            // Cleared so a later snapshot can start.
            _snapSaver = null;
        }
    }


    /*************************************************************************************
     * Launch camera capture activity
     *************************************************************************************/

    private File createImageFile(String imagePath)
    {
        // Create an image file name
        File image = new File(imagePath);
        // Creates an empty file when missing; a failure to create it is ignored and the File is
        // still returned.
        if (!image.exists())
        {
            try
            {
                image.createNewFile();
            }
            catch (IOException e)
            {

            }
        }

        return image;
    }

    @RequiresPermission(allOf = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    private Intent createTakePictureIntent(float vRatio, float hRatio)
    {

        // One JPEG path per orientation under the persistence folder, built as LEDraw/<element
        // ID><ratio>.jpg, e.g. ID a and ratio 1.5 give LEDraw/a1.5.jpg.
        Persistor persistor = Persistor.getInstance();
        String screenshotPathVerticalImage = persistor.getPersistanceFolderPath() + File.separator
                + "LEDraw" + File.separator + getLayoutElementDescription().getID() + vRatio
                + ".jpg";
        String screenshotPathHorizontalImage = persistor.getPersistanceFolderPath() + File.separator
                + "LEDraw" + File.separator + getLayoutElementDescription().getID() + hRatio
                + ".jpg";
        createImageFile(screenshotPathVerticalImage);
        createImageFile(screenshotPathHorizontalImage);
        // The paths are stored in LEPersistance under fixed keys, where
        // loadBitmapFromPersistanceFile reads them back.
        LEPersistance.getInstance().addLEEntry(_layoutElementDescription.getID(), "vertical_screenshot_path",
                screenshotPathVerticalImage);
        LEPersistance.getInstance().addLEEntry(_layoutElementDescription.getID(), "horizontal_screenshot_path",
                screenshotPathHorizontalImage);

        // Passes both ratios and both target paths to CameraCaptureActivity.
        Intent cameraIntent = new Intent(getContext(), CameraCaptureActivity.class);
        cameraIntent.putExtra("LayoutElementVRatio", vRatio);
        cameraIntent.putExtra("LayoutElementHRatio", hRatio);
        cameraIntent.putExtra("VerticalLayoutElementImagePath", screenshotPathVerticalImage);
        cameraIntent.putExtra("horizontalLayoutElementImagePath", screenshotPathHorizontalImage);

        return cameraIntent;
    }

    /**
     * Load the screenshot of the LayoutElement saved in the persistance file from a file path.
     *
     * @return the screenshot's bitmap, null if the persistance file path is empty or the file does not exist.
     */
    public Bitmap loadBitmapFromPersistanceFile()
    {
        // An empty string is the default for a missing entry.
        String screenshotPathVerticalImage = LEPersistance.getInstance().getLEEntry(
                _layoutElementDescription.getID(), "vertical_screenshot_path", "");
        String screenshotPathHorizontalImage = LEPersistance.getInstance().getLEEntry(
                _layoutElementDescription.getID(), "horizontal_screenshot_path", "");

        // Uses the path for the current orientation, evicting its cached copy first so a newly
        // captured image is decoded again.
        if (!TextUtils.isEmpty(screenshotPathVerticalImage)
                && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            removePathFromCache(screenshotPathVerticalImage);
            return loadBitmapFromPersistance(screenshotPathVerticalImage, "vertical_screenshot_path");
        }

        else if (!TextUtils.isEmpty(screenshotPathHorizontalImage)
                && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            removePathFromCache(screenshotPathHorizontalImage);
            return loadBitmapFromPersistance(screenshotPathHorizontalImage, "horizontal_screenshot_path");
        }

        else
        {
            // An empty path for the current orientation, or any other orientation value, gives
            // null.
            return null;
        }
    }

    /**
     * Load a bitmap from a local path.
     *
     * @param screenshotPath Path of the local image.
     * @param entryKey Key of the image path in the persistance.
     * @return The bitmap saved in the persistance file.
     */
    protected Bitmap loadBitmapFromPersistance(String screenshotPath, String entryKey)
    {

        File screenshotFile = new File(screenshotPath);
        Bitmap bitmapFromPersistance = null;

        // A missing file clears the stored entry, so later calls find it empty and skip it.
        if (screenshotFile.exists())
        {
            bitmapFromPersistance = bitmapWithPath(screenshotPath);

        }
        else
        {
            LEPersistance.getInstance().addLEEntry(_layoutElementDescription.getID(), entryKey, "");

        }

        return bitmapFromPersistance;
    }

    /**
     * @see #bitmapWithPath(String path, boolean tryHarder, int maxSize)
     * @param path path of the bitmap
     * @return a Bitmap in the context of path
     */
    protected Bitmap bitmapWithPath(final String path)
    {
        // Retries once on memory failure, with a 2048 size cap.
        return bitmapWithPath(path, true, 2048);
    }

    /**
     * Loads a bitmap through the bitmap cache, decoding it with BitmapUtils.getOptimizedBitmap when it isn't cached.
     *
     * @param path The source path
     * @param tryHarder In case of OutOfMemoryError, retry once with a max size of 512
     * @param maxSize Maximum size of the decoded bitmap
     * @return the bitmap
     */
    protected Bitmap bitmapWithPath(final String path, boolean tryHarder, int maxSize)
    {
        final BitmapCache bmpCache = BitmapCache.getInstance(getContext());
        // The cache key is the MD5 of the path, matching removePathFromCache.
        String id = MD5.getHashString(path);
        Bitmap ret = bmpCache.get(id, null);
        // A recycled cached bitmap counts as a miss and is decoded again.
        if (ret == null || ret.isRecycled())
        {
            FileInputStream fis = null;
            try
            {
                // When isZaveCrypted reports true, the file is opened and decoding goes through
                // the stream overload.
                if (!InputStreamFactory.getInstance().isZaveCrypted())
                {
                    ret = BitmapUtils.getOptimizedBitmap(path, maxSize);
                }
                else
                {
                    fis = new FileInputStream(path);
                    ret = BitmapUtils.getOptimizedBitmap(path, fis, maxSize);
                }
            }
            catch (IOException e) { e.printStackTrace(); }
            catch (OutOfMemoryError error)
            {
                // Out of memory: clears the cache and retries once at 512; the retry passes
                // tryHarder false, so it recurses no further.
                error.printStackTrace();
                bmpCache.clear();
                if (tryHarder) ret = bitmapWithPath(path, false, 512);
                return ret;
            }
            finally { IOUtils.closeQuietly(fis); }
            try
            {
                // Only decoded bitmaps are cached; storing can also run out of memory, handled the
                // same way.
                if (ret != null) bmpCache.put(id, ret, null);
            }
            catch (final OutOfMemoryError oomException)
            {
                oomException.printStackTrace();
                bmpCache.clear();
                if (tryHarder) ret = bitmapWithPath(path, false, 512);
            }
        }
        return ret;
    }

    /**
     * Remove the bitmap corresponding to the path from the bitmap cache manager.
     *
     * @param path Path of the image.
     */
    protected void removePathFromCache(String path)
    {

        // Same MD5 key that bitmapWithPath uses.
        String id = MD5.getHashString(path);
        BitmapCache bmpCache = BitmapCache.getInstance(getContext());

        bmpCache.remove(id);
    }

    @Override
    public void executeCameraCapture(final AveActionPhotoCapture action)
    {
        // Only capture actions go on; both camera and storage permissions must be granted,
        // otherwise nothing happens.
        if (action.getType() == AveActionDescription.ACTION_TYPE_CAPTURE)
        {
            Dexter.withActivity((Activity) getContext())
                    .withPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .withListener(new BaseMultiplePermissionsListener()
                    {
                        @Override
                        public void onPermissionsChecked(MultiplePermissionsReport report)
                        {
                            if (report.areAllPermissionsGranted())
                            {
                                // Ratios are read for portrait and for landscape, one per
                                // screenshot path.
                                Intent cameraIntent = createTakePictureIntent(
                                        action.getOrientationRatio(Configuration.ORIENTATION_PORTRAIT),
                                        action.getOrientationRatio(Configuration.ORIENTATION_LANDSCAPE));
                                getContext().startActivity(cameraIntent);

                            }

                        }
                    }).check();
        }
    }

}
