/*
 * Runs a full-screen rectangle-selection overlay on top of a reader view, then saves the selected
 * region as a JPEG clipping and announces it on the reader's event bus. A caller uses start, which
 * stores the target view and the event well in ActivityExtraReference and launches the activity.
 * onCreate reads both back, builds a RectSelectionTool over the target's layout container with a
 * bottom menu bar, and fades the menu out while the user drags and back in afterwards. When the
 * menu asks for a picture, onTakePicture picks a timestamped file under the public Pictures
 * folder, snapshots the selection on the UI thread, writes it, sends a ClippingImpl with bounds
 * relative to the tool's size, and asks the media scanner to index the file. onDestroy detaches
 * the layout listener and reactivates the event well.
 */
package com.ralvavan.dp.reader.engine.clipping;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.NinePatchDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.engine.EventWellLayout;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.sdk.AVEReaderContext;
import com.ralvavan.dp.reader.sdk.ClippingService;
import com.ralvavan.dp.reader.sdk.Location;
import com.ralvavan.dp.reader.sdk.NavigatorService;
import com.ralvavan.dp.reader.sdk.ThemeUtils;
import com.ralvavan.dp.reader.sdk.UserInterfaceService;
import com.ralvavan.dp.reader.sdk.events.EventBusServiceImpl;
import com.ralvavan.framework.utils.view.AQViewUtils;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.framework.utils.widgets.RectSelectionTool;
import com.ralvavan.utils.ActivityExtraReference;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.exception.AQReportableActivity;
import com.ralvavan.utils.graphics.AQColorUtils;
import com.ralvavan.dp.kioskwidgets.clippings.ClippingMenuBarLayout;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.IOUtils;

/**
 * The activity is its own selection-tool listener (drawing, drag start and end), the listener of
 * both menu fade animations, and the share-button callback of the menu bar, so all of those
 * callbacks share the fields below.
 */
@SuppressLint("NewApi")
public class ClippingToolActivity extends AQReportableActivity implements RectSelectionTool.RectSelectionToolListener, Animation.AnimationListener, ClippingMenuBarLayout.OnShareButtonListener
{
    /** CONSTANTS. **/
    public static final String EXTRA_DEFAULT_SELECTION_RECT = "ExtraRectDefaultSelection";
    /**
     * Intent extra holding the Serializable reader theme; when it is absent or null, onCreate
     * falls back to a theme generated from two fixed colors.
     */
    public static final String EXTRA_READER_THEME = "ExtraReaderTheme";

    /** STATICS **/
    /**
     * Activity class launched by {@link #start(Context, ReaderView, Rect, UserInterfaceService.Theme)}.
     */
    protected static Class<?> sSeletedClippingToolActivity = ClippingToolActivity.class;


    /** MEMBERS **/

    protected ReaderView _target = null;

    /**
     * Both 250 ms fades report to this activity; onAnimationStart and onAnimationEnd tell them
     * apart by identity to toggle the menu's visibility.
     */
    protected AlphaAnimation _fadeIn, _fadeOut;
    /**
     * Nine-patch drawn around the selection in onSelectionDraw; its padding sets how far the
     * shadow extends past each edge.
     */
    protected NinePatchDrawable _shadowDrawable;
    protected FrameLayout _rootFrameLayout;
    /**
     * Child of the root frame, created with the target's on-screen container rect as its available
     * surface; its selection is the source for both the snapshot and the relative bounds.
     */
    protected RectSelectionTool _selectionTool;
    /**
     * Event well taken from ActivityExtraReference; onDestroy activates it again.
     */
    protected EventWellLayout _eventWellRef;
    protected View _menu;
    /**
     * Typed as Object; it is set and cast to View.OnLayoutChangeListener only inside the
     * Honeycomb-or-later branches of onCreate and onDestroy, so on older releases it stays null
     * and is never read.
     */
    protected Object _onTargetLayoutChangeListener;
    protected UserInterfaceService.Theme _readerTheme;

    /**
     * Paints reused across onSelectionDraw calls; their style, color and stroke are set again on
     * each draw from the current theme.
     */
    protected Paint _paintHSelectInner = new Paint(), _paintRect = new Paint();


    /**
     *
     * @param contextFrom The {@link android.content.Context} to launch the Camera Capture screen from.
     * @param targetView The targetted parent view (ie: the {@link ReaderView}).
     * @param initialSelection The initial selection, may be null.
     */
    public static void start(Context contextFrom, ReaderView targetView, Rect initialSelection)
    {
        // A null theme is passed on when the caller is not a ReaderActivity; onCreate then
        // substitutes its default theme.
        UserInterfaceService.Theme theme = null;
        if (contextFrom instanceof ReaderActivity)
            theme = ((ReaderActivity)contextFrom).getReaderTheme();
        start(contextFrom, targetView, initialSelection, theme);
    }

    /**
     *
     * @param contextFrom The {@link android.content.Context} to launch the Camera Capture screen from.
     * @param targetView The targetted parent view (ie: the {@link ReaderView}).
     * @param initialSelection The initial selection, may be null.
     * @param readerTheme The theme to utilize while rendering the clipping menu.
     */
    public static void start(Context contextFrom, ReaderView targetView, Rect initialSelection, UserInterfaceService.Theme readerTheme)
    {
        // A null target is rejected here, before anything is stored or launched.
        if (targetView == null)
            throw new IllegalArgumentException("Specified target is null, derp.");

        // Views cannot travel in an Intent, so the target and this context's event well are stored
        // in ActivityExtraReference keyed by class; onCreate reads them back under the same keys
        // and throws if either is missing, so start must run before the activity is created.
        ActivityExtraReference.getInstance().putExtra(ReaderView.class, targetView);
        ActivityExtraReference.getInstance().putExtra(EventWellLayout.class, EventWellLayout.getInstance(contextFrom));

        // Launches whichever class setDefaultClippingToolActivity last set, so a subclass can
        // replace this activity while reusing start; the initial Rect and the theme may both be
        // null.
        Intent sharingActivity = new Intent(contextFrom, sSeletedClippingToolActivity);
        sharingActivity.putExtra(EXTRA_DEFAULT_SELECTION_RECT, initialSelection);
        sharingActivity.putExtra(EXTRA_READER_THEME, readerTheme);
        contextFrom.startActivity(sharingActivity);
    }

    /**
     * Sets the activity class launched by the {@code start} methods.
     *
     * @param defaultActivity
     *            the activity class to use.
     */
    public static void setDefaultClippingToolActivity(Class<?> defaultActivity)
    {
        sSeletedClippingToolActivity = defaultActivity;
    }

    public static File getOutputClippingMediaDirectory(Context context)
    {
        // The path is Pictures/MyClips/ followed by the application label, read from the
        // application's label resource.
        String applicationLabel = context.getString(context.getApplicationInfo().labelRes);
        File clippingDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "MyClips/" + applicationLabel);

        // This location works best if we want the created images to be shared
        // between applications and persist after our app has been uninstalled.

        // Create the storage directory if it does not exist
        if (!clippingDirectory.exists())
        {
            // mkdirs also creates a missing MyClips parent; if it fails, null is returned instead
            // of a directory.
            if (!clippingDirectory.mkdirs())
            {
                Log.d("MyCameraApp", "failed to create directory");
                // Returning null here makes getOutputClippingMediaFile return null as well.
                return null;
            }
        }

        return clippingDirectory;
    }

    // Create a File for saving an image
    @SuppressLint("SimpleDateFormat")
    public static File getOutputClippingMediaFile(Context context)
    {
        // To be safe, you should check that the SDCard is mounted
        // using Environment.getExternalStorageState() before doing this.

        File clippingDirectory = getOutputClippingMediaDirectory(context);
        // No directory means no file: onTakePicture then returns null and takes no snapshot.
        if (clippingDirectory == null)
            return null;

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

        // Names have one-second resolution, so two clippings taken within the same second get the
        // same path; saveBitmap then finds the file already present and neither writes nor sends
        // an event.
        File clippingFile = new File(clippingDirectory.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");

        return clippingFile;
    }

    public static void galleryAddPicture(Context context, File clippingFile)
    {
        // Media-scanner broadcast carrying a file Uri of the clipping, so gallery apps index it.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(clippingFile);
        mediaScanIntent.setData(contentUri);
        context.sendBroadcast(mediaScanIntent);
    }

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The theme is read first because buildMenuBar and the selection tool's outside color both
        // use it.
        this._readerTheme = (UserInterfaceService.Theme) getIntent().getSerializableExtra(EXTRA_READER_THEME);
        if (this._readerTheme == null)
            this._readerTheme = ThemeUtils.generateThemeFromColors(0x99000000, 0xFFFFFFFF);

        // Both objects come from the shared ActivityExtraReference that start filled; a missing
        // entry stops creation with an exception.
        _target = (ReaderView)ActivityExtraReference.getInstance().getExtra(ReaderView.class);
        if(_target == null)
            throw new IllegalArgumentException("ActivityExtraReference, didn't contain a target view (or it was filled with a null value).");

        _eventWellRef = (EventWellLayout)ActivityExtraReference.getInstance().getExtra(EventWellLayout.class);
        if(_eventWellRef == null)
            throw new IllegalArgumentException("ActivityExtraReference, didn't had an eventhell ref, or it was null).");

        // The menu is built before the animations exist; the fades are started only later, from
        // user interaction.
        _menu = buildMenuBar();

        //Init fade in/out animations.
        this._fadeIn = new AlphaAnimation(0.0f, 1.0f);
        _fadeIn.setAnimationListener(this);
        _fadeIn.setDuration(250);

        this._fadeOut = new AlphaAnimation(1.0f, 0.0f);
        _fadeOut.setAnimationListener(this);
        _fadeOut.setDuration(250);

        // May be null when start was given no initial selection; RectSelectionTool receives it as
        // is.
        Rect selectionAreaRect =(Rect)getIntent().getParcelableExtra(EXTRA_DEFAULT_SELECTION_RECT);

        // The available surface is the container's on-screen rect minus padding, clamped to the
        // display by computeLayoutContainerRect.
        this._selectionTool = new RectSelectionTool(this, computeLayoutContainerRect(), selectionAreaRect, this);
        // The area outside the selection is painted with the theme's window background at half its
        // alpha.
        this._selectionTool.setOutPaintingZoneColor(AQColorUtils.scaleAlpha(this._readerTheme.getWindowBackgroundColor(), 0.5f));

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            _onTargetLayoutChangeListener = new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
                {
                    // Only a real bounds change resets anything; a relayout with identical bounds
                    // keeps the user's selection.
                    if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom)
                    {
                        // These bounds come from the layout callback, which reports them relative
                        // to the target's parent, not in screen coordinates as in
                        // computeLayoutContainerRect, and no display clamping is applied here.
                        Rect availableSurface = createRectWithTargetPadding(left, top, right, bottom);
                        _selectionTool.setAvailableSurface(availableSurface);

                        // Resets the selection to the centered half-size rect: a surface of
                        // 0,0,800,1200 gives width/4 = 200 and height/4 = 300, so the selection
                        // becomes 200,300,600,900.
                        _selectionTool.setSelection(availableSurface.left + availableSurface.width()/4, availableSurface.top + availableSurface.height()/4, availableSurface.right - availableSurface.width()/4, availableSurface.bottom - availableSurface.height()/4);
                    }
                }
            };
            this._target.addOnLayoutChangeListener((View.OnLayoutChangeListener) _onTargetLayoutChangeListener);
        }

        // Adding order puts the menu above the selection tool; buildMenuBar's layout params dock
        // it to the bottom edge.
        this._rootFrameLayout = new FrameLayout(this);
        this._rootFrameLayout.addView(this._selectionTool);
        this._rootFrameLayout.addView(this._menu);

        //Init other drawings like the view's shadow.
        this._shadowDrawable = (NinePatchDrawable)getResources().getDrawable(R.drawable.afdpreaderengine_cameracapture_shadow);

        setContentView(this._rootFrameLayout);
    }

    @Override
    @SuppressLint("NewApi")
    protected void onDestroy()
    {
        super.onDestroy();

        // Removes the listener added in onCreate under the same version check, so the target stops
        // calling into this activity's selection tool.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            this._target.removeOnLayoutChangeListener((View.OnLayoutChangeListener) _onTargetLayoutChangeListener);

        //Reactivate the event well.
        _eventWellRef.activate();
    }

    /**
     * Insets the given bounds by the padding of the target's current layout container.
     */
    protected Rect createRectWithTargetPadding(int left, int top, int right, int bottom)
    {
        // Padding comes from the target's current layout container, so the surface shrinks to that
        // container's content area.
        View layoutContainer = this._target.getCurrentLayoutContainer();
        return new Rect(left + layoutContainer.getPaddingLeft(), top + layoutContainer.getPaddingTop(), right - layoutContainer.getPaddingRight(), bottom - layoutContainer.getPaddingBottom());
    }

    /**
     * @return The on-screen rect of the current layout container, without its padding, clamped to the display.
     */
    protected Rect computeLayoutContainerRect()
    {
        int[] availableSurfaceLocation = new int[2];
        View layoutContainer = this._target.getCurrentLayoutContainer();
        // Screen coordinates of the container; the rect spans its width and height from that
        // origin, minus padding.
        layoutContainer.getLocationOnScreen(availableSurfaceLocation);

        Rect availableSurface = createRectWithTargetPadding(availableSurfaceLocation[0], availableSurfaceLocation[1], availableSurfaceLocation[0] + layoutContainer.getWidth(), availableSurfaceLocation[1] + layoutContainer.getHeight());

        //Ensure that the screen rect fits the screen.
        if (availableSurface.left < 0)
            availableSurface.left = 0;
        if (availableSurface.top < 0)
            availableSurface.top = 0;

        // Clamp example: a container at -20,50 sized 800x1000 with no padding gives
        // -20,50,780,1050; left was already raised to 0, and on a 768x1000 display it ends as
        // 0,50,768,1000.
        Point screenSize = DeviceUtils.getDisplaySize(this);
        if (availableSurface.right > screenSize.x)
            availableSurface.right = screenSize.x;
        if (availableSurface.bottom > screenSize.y)
            availableSurface.bottom = screenSize.y;
        return availableSurface;
    }

    /**
     * UI Thread only.
     *
     * @return The bitmap representing the current displayed screen.
     */
    public Bitmap takeSnapshot()
    {
        Rect selectedRect = new Rect();
        // The float selection is rounded to whole pixels; takeSnapshot must run on the UI thread,
        // which saveBitmap arranges by posting it there.
        this._selectionTool.getSelection().round(selectedRect);

        View layoutContainer = this._target.getCurrentLayoutContainer();
        // Renders the container's parent rather than the container itself, cropped to the rounded
        // selection rect.
        return AQViewUtils.drawViewRect((View)layoutContainer.getParent(), selectedRect, null);
    }

    public View buildMenuBar()
    {
        // Menu icons are tinted with the theme's primary text color; this activity is passed as
        // the share-button listener, so the menu calls back onTakePicture and the getShare methods
        // below.
        final ClippingMenuBarLayout menuBar = ClippingMenuBarLayout.createDefaultMenuBar(this, new PorterDuffColorFilter(this._readerTheme.getTextPrimaryColor(), PorterDuff.Mode.SRC_ATOP), this);

        //Prettify the menuBar.
        menuBar.setDividerDrawable(getResources().getDrawable(R.drawable.afau_clipping_button_divider_shape));
        // Dividers are drawn at the start, between buttons and at the end, tinted with the theme's
        // divider color.
        menuBar.getDividerDrawable().setColorFilter(this._readerTheme.getDividerColor(), PorterDuff.Mode.SRC_ATOP);
        menuBar.setShowDividers(ClippingMenuBarLayout.SHOW_DIVIDER_MIDDLE | ClippingMenuBarLayout.SHOW_DIVIDER_BEGINNING | ClippingMenuBarLayout.SHOW_DIVIDER_END);
        menuBar.setGravity(Gravity.CENTER);
        // 7 dip of padding on each side, converted to pixels.
        menuBar.setPadding(Pixels.convertDipsToPixels(7), Pixels.convertDipsToPixels(7), Pixels.convertDipsToPixels(7), Pixels.convertDipsToPixels(7));
        // The menu background is the theme's UI background at half its alpha.
        menuBar.setBackgroundColor(AQColorUtils.scaleAlpha(this._readerTheme.getUIBackgroundColor(), 0.5f));

        // Full width, wrapped height, docked at the bottom of the root FrameLayout.
        menuBar.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        return menuBar;
    }

    @Override
    public void onAnimationRepeat(Animation animation) { }

    @Override
    public void onRectUserInteractionStart()
    {
        // Fades out only a menu still shown; a GONE menu is left as is.
        if (_menu.getVisibility() != View.GONE)
        {
            _menu.clearAnimation();
            _menu.startAnimation(_fadeOut);
        }

        // Cancels a fade-in still waiting from the previous drag, so the menu does not reappear
        // while the user is dragging.
        _menu.removeCallbacks(this._fadeInTask);
    }

    /**
     * Each drag end schedules one fade-in 750 ms later; a new drag starting before then cancels it
     * in onRectUserInteractionStart.
     */
    @Override
    public void onRectUserInteractionEnd()
    {
        //Re-display the menu after a short delay.
        _menu.postDelayed(_fadeInTask, 750);
    }

    @Override
    public void onAnimationStart(Animation animation)
    {
        // The menu is made visible as the fade-in begins, so the animation can be seen.
        if (animation == _fadeIn)
            _menu.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(Animation animation)
    {
        // At the end of the fade-out the menu is set GONE, which makes the next
        // onRectUserInteractionStart skip its fade.
        if (animation == _fadeOut)
            _menu.setVisibility(View.GONE);
    }

    protected Runnable _fadeInTask = new Runnable()
    {
        @Override
        public void run()
        {
            _menu.clearAnimation();
            _menu.startAnimation(_fadeIn);
        }
    };

    /**
     * Draw the stylized selection rectangle (and associated shadow) directly onto the device's Canvas.
     *
     * @param canvas The canvas to draw the rectangle onto.
     * @param selectionRect The selection rectangle to use to determine the size of the stylized selection rectangle.
     */
    @Override
    public void onSelectionDraw(Canvas canvas, RectF selectionRect)
    {
        // Draw the inner rectangle
        this._paintHSelectInner.setStyle(Paint.Style.STROKE);
        this._paintHSelectInner.setColor(this._readerTheme.getTextPrimaryColor());
        this._paintHSelectInner.setStrokeWidth(Pixels.convertDipsToPixels(3));

        // The 3 dip stroke is centered on its path, so the rect is inset by half the stroke: if 3
        // dip is 6 pixels, each edge moves 3 pixels inward and the whole stroke lies inside the
        // selection.
        canvas.drawRect(selectionRect.left + this._paintHSelectInner.getStrokeWidth() / 2,
                        selectionRect.top + this._paintHSelectInner.getStrokeWidth() / 2,
                        selectionRect.right - this._paintHSelectInner.getStrokeWidth() / 2,
                        selectionRect.bottom - this._paintHSelectInner.getStrokeWidth() / 2,
                        this._paintHSelectInner);

        Rect shadowPadding = new Rect();
        // The nine-patch padding sets how far the shadow bounds reach past each side of the
        // selection.
        this._shadowDrawable.getPadding(shadowPadding);

        if (this._shadowDrawable != null)
        {
            this._shadowDrawable.setBounds((int) selectionRect.left - shadowPadding.left,
                                           (int) (selectionRect.top - shadowPadding.top),
                                           (int) selectionRect.right + shadowPadding.right,
                                           (int) (selectionRect.bottom + shadowPadding.bottom));
            this._shadowDrawable.draw(canvas);
        }

        this._paintRect.setStyle(Paint.Style.STROKE);
        this._paintRect.setColor(this._readerTheme.getTextPrimaryColor());

        // Each handle is a square of twice 5 dip, centered on a corner; with 5 dip as 10 pixels
        // and a corner at 100,100, the square spans 90,90 to 110,110.
        int handlePixelSize = Pixels.convertDipsToPixels(5);
        // Left top corner
        canvas.drawRect(selectionRect.left - handlePixelSize, selectionRect.top - handlePixelSize,
                        selectionRect.left + handlePixelSize, selectionRect.top + handlePixelSize, this._paintRect);

        // Right top corner
        canvas.drawRect(selectionRect.right - handlePixelSize, selectionRect.top - handlePixelSize,
                        selectionRect.right + handlePixelSize, selectionRect.top + handlePixelSize, this._paintRect);

        // Left bottom corner
        canvas.drawRect(selectionRect.left - handlePixelSize, selectionRect.bottom - handlePixelSize,
                        selectionRect.left + handlePixelSize, selectionRect.bottom + handlePixelSize, this._paintRect);

        // Right bottom corner
        canvas.drawRect(selectionRect.right - handlePixelSize, selectionRect.bottom - handlePixelSize,
                        selectionRect.right + handlePixelSize, selectionRect.bottom + handlePixelSize, this._paintRect);
    }

    @Override
    public String getShareSubject(ClippingMenuBarLayout.DefaultButtonType buttonType)
    {
        // Returns null for every button type, as do getShareBody and getShareUrl below.
        return null;
    }

    @Override
    public String getShareBody(ClippingMenuBarLayout.DefaultButtonType buttonType)
    {
        return null;
    }

    @Override
    public String getShareUrl(ClippingMenuBarLayout.DefaultButtonType buttonType)
    {
        return null;
    }

    @Override
    public File onTakePicture(ClippingMenuBarLayout.DefaultButtonType buttonType)
    {
        // Without an output file this returns null before any snapshot is taken.
        File clippingFile = getOutputClippingMediaFile(this);
        if (clippingFile == null)
            return null;

        // saveBitmap returns the same path it was given; a file that already existed is neither
        // overwritten nor announced.
        clippingFile = saveBitmap(clippingFile, buttonType);

        //Let's trigger an indexing to make this new clipping image public and visible in the Gallery
        galleryAddPicture(this, clippingFile);

        // The media scan above is requested for this path whether or not a new image was written.
        return clippingFile;
    }

    protected File saveBitmap(String directory, String filename)
    {
        // Overload with no button type; snapshot, write and event happen as in onTakePicture, but
        // without the media scan.
        return saveBitmap(new File(directory, filename), (ClippingMenuBarLayout.DefaultButtonType)null);
    }

    protected File saveBitmap(File imageFile, ClippingMenuBarLayout.DefaultButtonType buttonType)
    {
        // An existing file skips the whole body: no snapshot, no write, no event.
        if (!imageFile.exists())
        {
            // Took a screenshot of the screen to include the shapes/drawings. We
            // need to execute this method in the UI thread since it's a screen
            // snapshot.
            final List<Bitmap> result = new ArrayList<Bitmap>();
            // takeSnapshot touches views, so it runs on the UI thread while this call waits; the
            // bitmap comes back through the final list because the Runnable cannot assign a local
            // variable.
            SafeHandler.getInstance().postAndWaitInUI(new Runnable() {

                @Override
                public void run()
                {
                    result.add(takeSnapshot());
                }
            });

            // With no snapshot in the list, the file is returned unwritten and no event is sent.
            if (!result.isEmpty())
            {
                // Goes through the protected button-type overload, which subclasses can override;
                // here it only writes the JPEG.
                imageFile = saveBitmap(imageFile, result.get(0), buttonType);
                // The event is sent with whatever path the write returned, because that overload
                // returns the path in every case.
                sendEvent(imageFile);
            }
        }

        return imageFile;
    }

    public void sendEvent(File imageFile){
        Rect selection = new Rect();
        this._selectionTool.getSelection().round(selection);
        // Pixel bounds are divided by the tool's measured size to get fractions: selection
        // 200,300,600,900 in an 800x1200 tool gives 0.25,0.25,0.75,0.75. A zero measured size
        // gives infinite or NaN values.
        RectF clippingRect = new RectF(selection.left / (float) this._selectionTool.getMeasuredWidth(),
                selection.top / (float) this._selectionTool.getMeasuredHeight(),
                selection.right / (float) this._selectionTool.getMeasuredWidth(),
                selection.bottom / (float) this._selectionTool.getMeasuredHeight());

        // Only a target whose context is an AVEReaderContext gets an event; otherwise nothing is
        // sent.
        if (this._target.getContext() instanceof AVEReaderContext) {
            EventBusServiceImpl eventBus = (EventBusServiceImpl) ((AVEReaderContext) this._target.getContext()).getReaderService(AVEReaderContext.SERVICE_EVENT_BUS);
            // The clipping records the navigator's current location in the reader.
            Location location = ((NavigatorService) ((AVEReaderContext) this._target.getContext()).getReaderService(AVEReaderContext.SERVICE_NAVIGATOR)).getCurrentLocation();

            // The file name serves as both ID and title, and the text starts empty.
            ClippingImpl clipping = new ClippingImpl(imageFile.getName(), clippingRect, "" , imageFile, imageFile.getName(), location);

            if (eventBus != null) {
                eventBus.onClippingCreated(clipping);
            }
        }
    }

    protected File saveBitmap(File imageFile, Bitmap screenshot, ClippingMenuBarLayout.DefaultButtonType buttonType)
    {
        return saveBitmap(imageFile, screenshot);
    }

    /**
     * Writes the bitmap as a JPEG into the given file, unless the file already exists.
     */
    protected File saveBitmap(File imageFile, Bitmap screenShot)
    {
        // Writes only when the file is absent and a bitmap is given; in every case the same File
        // is returned.
        if (!imageFile.exists() && screenShot != null)
        {
            FileOutputStream fos;
            try
            {
                fos = new FileOutputStream(imageFile);
                // JPEG at quality 90.
                screenShot.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                IOUtils.closeQuietly(fos);
            } catch (FileNotFoundException e)
            {
                // A file that cannot be opened is only logged; the caller still receives the path,
                // which then holds no image.
                e.printStackTrace();
            }
        }

        return imageFile;
    }

    /**
     * Inner non-static class, so each instance holds a reference to this activity. It keeps the
     * values sendEvent passes in, and its title and text can be changed later through the setters.
     */
    public class ClippingImpl implements ClippingService.Clipping{

        String _id;
        RectF _relativeBounds;
        String _text;
        File _imageFile;
        String _title;
        Location _location;

        public ClippingImpl(String id, RectF relativeBounds, String text, File imageFile, String title, Location location){
            this._id = id;
            this._relativeBounds = relativeBounds;
            this._text = text;
            this._imageFile = imageFile;
            this._title = title;
            this._location = location;
        }

        @Override
        public String getID() {
            return this._id;
        }

        @Override
        public Location getLocation() {
            return this._location;
        }

        @Override
        public String getTitle() {
            return this._title;
        }

        @Override
        public void setTitle(@Nullable String title) {
            this._title = title;
        }

        @Override
        public String getText() {
            return this._text;
        }

        @Override
        public void setText(@Nullable String text) {
            this._text = text;
        }

        @Override
        public File getImage() {
            return this._imageFile;
        }

        @Override
        public RectF getRelativeBounds() {
            return this._relativeBounds;
        }

        @Override
        public long getCreationTimestamp() {
            // Both timestamps read the image file's last-modified time on each call, so they are
            // always equal, and they are 0 when the file does not exist.
            return this._imageFile.lastModified();
        }

        @Override
        public long getModificationTimestamp() {
            return this._imageFile.lastModified();
        }

    }
}
