package com.ralvavan.storekit.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.graphics.Palette;
import android.text.Html;
import android.text.TextUtils;
import android.transition.TransitionManager;
import android.util.ArrayMap;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.kiosk.R;
import com.ralvavan.stitch.domain.utils.view.StitchUtils;
import com.ralvavan.stitch.presentation.service.tracking.GlobalStitchEvent;
import com.ralvavan.stitch.presentation.service.tracking.ITracking;
import com.ralvavan.storekit.StoreKit;
import com.ralvavan.storekit.tracking.KioskElementEvent;
import com.ralvavan.storekit.util.palette.StoreKitPalette;
import com.ralvavan.storekit.view.cellview.StoreKitCellView;
import com.ralvavan.utils.BitmapUtils;
import com.ralvavan.utils.CollectionsUtils;
import com.ralvavan.utils.Internet;
import com.ralvavan.utils.ServiceLocator;
import com.ralvavan.utils.service.error.ConnectionError;
import com.ralvavan.utils.view.SKSnackbar;
import com.facebook.common.references.CloseableReference;
import com.facebook.imagepipeline.bitmaps.PlatformBitmapFactory;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Store kit View Util
 */
public class StoreKitViewUtil {

    public static final float DEFAULT_RATIO = 0.8f;

    public static final int WIDTH_TYPE = 10;
    public static final int HEIGHT_TYPE = 11;

    public static final int SHARE_APP_TYPE = 0;
    public static final int SHARE_ISSUE_TYPE = 1;


    /**
     * @param res app's resources
     * @param drawableID drawable id needed to build path
     * @return The path strings to reach the resources
     */
    public static String getUriStringForResource(Resources res, int drawableID){
        return "res://" + res.getResourcePackageName(drawableID) + File.separator + drawableID;
    }

    /**
     * @param res app's resources
     * @param drawableID drawable id needed to build path
     * @return The path to reach the resources
     */
    public static Uri getUriForResource(Resources res, int drawableID) {

        return Uri.parse(getUriStringForResource(res,drawableID));
    }


    /**
     * Method used to get the screen dimensionPixelOffset related to percentage
     * @param context app context
     * @param dimensionType indicates wether you want width or height related dimensionPixelOffset
     * @param percentage percent of the screen that you want as result
     * @param space xDimension of your spacer (0 in default) ! it takes in consideration halfSpace x 2 (left and right)
     * @return dimension in pixel
     */
    public static int getPercentScreen(Context context, int dimensionType, int percentage, int space){

        int width, height;

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        width = size.x;
        height = size.y;

        // Any dimensionType other than HEIGHT_TYPE is treated as width.
        if(HEIGHT_TYPE == dimensionType){
           // space is subtracted on both sides. Example: height 1920, space 10, 50 percent gives
           // (1900 / 100) * 50 = 950.
           height -= space*2;
            return (int) ((height/100f)*percentage);
        }else{
           width -= space*2;
            return (int) ((width/100f)*percentage);
        }

    }

    /**
     * Share specific item (Issue or App)
     * @param context activity context (needed to start activity)
     * @param shareType type is constants SHARE_APP_TYPE or SHARE_ISSUE_TYPE
     * @param issue Issue object to set payload data
     * @param issuSharingUrl Issue sharing Url (if exists) to specifieur reader
     *                       Mandatory only for Issue share
     *
     */
    public static void shareByViewType(@NonNull Context context, @Nullable Issue issue,
                                    @NonNull int shareType, String issuSharingUrl) {
        String issueTitle = "";
        String issueDescription = "";

        if (issue != null) {
            // A missing title becomes an empty string; the issue name is passed as it is and may
            // be null.
            issueTitle = issue.getTitle() == null ? "" : issue.getTitle().getName();
            issueDescription = issue.getName();
        }
        String trackInformation = shareByViewType(context, issueTitle, issueDescription, shareType, issuSharingUrl);
        // Tracking happens after the chooser is started, using the kind found while scanning share
        // targets.
        trackShareInformationEvent(issue, trackInformation);
    }

    /**
     * Share specific item (Issue or App)
     * @param context activity context (needed to start activity)
     * @param shareType type is constants SHARE_APP_TYPE or SHARE_ISSUE_TYPE
     * @param issueSharingUrl Issue sharing Url (if exists) to specifieur reader
     *                       Mandatory only for Issue share
     */
    public static String shareByViewType(@NonNull Context context, @Nullable String issueTitle, @Nullable String issueSubTitle,
                                     @NonNull int shareType, String issueSharingUrl) {

        String shareKind = "gmail";
        PackageManager pm = context.getPackageManager();

        String sailorPostfix = context.getResources().getString(R.string.afsmt_app_name);

        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");

        List resInfo = pm.queryIntentActivities(sendIntent, 0);
        List<LabeledIntent> intentList = new ArrayList<>();
        for (int index = 0; index < resInfo.size(); index++) {
            ResolveInfo ri = (ResolveInfo) resInfo.get(index);
            String packageName = ri.activityInfo.packageName;
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
            intent.setType("text/plain");
            // Email and Gmail targets are left out of the initial intents; they are reached
            // through the mailto chooser intent below. Only the last matching package decides
            // shareKind.
            if (packageName.contains("android.email") || packageName.contains("android.gm")) {
                shareKind = packageName.contains("android.email") ? "email" : "gmail";
                continue;
            }
            if (packageName.contains("twitter")) {
                shareKind = "twitter";
                if (shareType == SHARE_APP_TYPE) {
                    intent.putExtra(Intent.EXTRA_TEXT, String.format(Locale.getDefault(), context.getResources().getString(R.string.app_share_twitter), sailorPostfix, issueSharingUrl));
                } else {
                    intent.putExtra(Intent.EXTRA_TEXT, String.format(Locale.getDefault(), context.getResources().getString(R.string.issue_detail_share_twitter), issueTitle, issueSubTitle, issueSharingUrl));
                }
            } else if (packageName.contains("facebook")) {
                shareKind = "facebook";
                if (shareType == SHARE_APP_TYPE) {
                    intent.putExtra(Intent.EXTRA_TEXT, String.format(Locale.getDefault(), context.getResources().getString(R.string.app_share_facebook), sailorPostfix, issueSharingUrl));
                } else {
                    intent.putExtra(Intent.EXTRA_TEXT, String.format(Locale.getDefault(), context.getResources().getString(R.string.issue_detail_share_facebook), issueTitle, issueSubTitle, issueSharingUrl));
                }
            } else {
                // Targets other than Twitter and Facebook get the Facebook wording.
                if (shareType == SHARE_APP_TYPE) {
                    intent.putExtra(Intent.EXTRA_TEXT, String.format(Locale.getDefault(), context.getResources().getString(R.string.app_share_facebook), sailorPostfix, issueSharingUrl));
                } else {
                    intent.putExtra(Intent.EXTRA_TEXT, String.format(Locale.getDefault(), context.getResources().getString(R.string.issue_detail_share_facebook), issueTitle, issueSubTitle, issueSharingUrl));
                }
            }
            intentList.add(new LabeledIntent(intent, packageName, ri.loadLabel(pm), ri.icon));
        }

        Intent sendMailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        if (shareType == SHARE_APP_TYPE) {
            sendMailIntent.putExtra(Intent.EXTRA_SUBJECT, String.format(Locale.getDefault(), context.getResources().getString(R.string.share_app_mail_subject_label), sailorPostfix));
        } else {
            sendMailIntent.putExtra(Intent.EXTRA_SUBJECT, String.format(Locale.getDefault(), context.getResources().getString(R.string.share_issue_mail_subject_label), issueTitle));
        }
        if (shareType == SHARE_APP_TYPE) {
            // The mail body is parsed as HTML, so the string resource may contain markup.
            sendMailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(String.format(Locale.getDefault(), context.getResources().getString(R.string.app_share_mail), sailorPostfix, issueSharingUrl)));
        } else {
            sendMailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(String.format(Locale.getDefault(), context.getResources().getString(R.string.issue_detail_share_mail), issueTitle, issueSubTitle, issueSharingUrl)));
        }

        // The chooser is built around the mailto intent, and every other send target is added as
        // an initial intent, so mail apps and the listed apps appear together.
        Intent openInChooser = Intent.createChooser(sendMailIntent, context.getResources().getString(R.string.share_intent_title));
        openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new LabeledIntent[intentList.size()]));
        context.startActivity(openInChooser);
        // shareKind reflects the last recognised package seen while scanning, not the app the user
        // picks; it stays "gmail" when no package matches.
        return shareKind;
    }

    /**
     * Use this method to share issue from fragments.<br>
     * No need to check for nullability of your Issue object.
     * @param context Used to start sharing activity
     * @param issue Issue that will be shared (can bee null)
     */
    public static void shareIssueType(Context context, Issue issue) {
        // A null issue shares nothing and records no tracking event.
        if (issue != null) {
            shareByViewType(context, issue, SHARE_ISSUE_TYPE, buildIssueSharingUrl(context, issue.getId()));
        }
    }

    /**
     * Use this method to share issue from fragments.<br>
     * No need to check for nullability of your Issue object.
     * @param context Used to start sharing activity
     * @param issueId Issue that will be shared
     */
    public static void shareIssueType(@NonNull final Context context, @NonNull final String issueId) {
        // An empty id makes no request.
        if (!TextUtils.isEmpty(issueId)) {
            StoreKit.getInstance().getKioskKitManagerFactory().getIssueManager()
                    .retrieveIssueKiosk(issueId, 259, new Callback<IssueKiosk>() {
                // Holds the last successful result across calls of this callback, so a later
                // failed network delivery still shares the cached issue.
                private IssueKiosk _lastResult = null;

                @Override
                public void callback(@Nullable IssueKiosk result, int callbackflags, @NonNull ConnectionError error) {

                    // A failed call leaves the previous result in place rather than clearing it.
                    if (ConnectionError.isSuccess(error)) {
                        _lastResult = result;
                    }

                    // Bit 0x10000 of callbackflags marks a result served from cache; sharing waits
                    // for the non-cached delivery so the chooser opens once, with the latest
                    // successful result kept from earlier calls.
                    final boolean isFromCache = (callbackflags & 0x10000) != 0;

                    if (!isFromCache && _lastResult != null) {
                        shareByViewType(context, _lastResult, SHARE_ISSUE_TYPE, buildIssueSharingUrl(context, _lastResult.getId()));
                    }
                }
            });
        }
    }

    public static void trackShareInformationEvent(Issue issue, String shareInformation) {
        ITracking tracking = StoreKit.getInstance().getStoreKitControllerFactory().getSKTrackingController();
        KioskElementEvent event = ServiceLocator.getInstance().getService(KioskElementEvent.class);
        // No event is sent when the locator has no KioskElementEvent service. The event is shared,
        // so its fields are overwritten on each call.
        if (event != null) {
            event.setIssueRef(issue)
                    .setTitleRef(issue != null ? issue.getTitle() : null)
                    .setMetadata(shareInformation)
                    .setType(GlobalStitchEvent.TYPE_SHARE);
            tracking.onTrackEvent(event);
        }
    }

    public static String buildIssueSharingUrl(@NonNull Context context, @NonNull String issueId) {
        // URL shape: base/packageName/issueId.
        return StoreKit.getInstance().getSocialSharingData().getIssueBaseUrl() +
                "/" +
                context.getPackageName() +
                "/" +
                issueId;
    }

    /**
     * Get ratio {@link Issue}'s cover : width / height
     *
     * @param hashMapStitch Json data
     * @return {@link Issue}'s cover ratio : width / height, or DEFAULT_RATIO if unknown
     */
    public static float getRatioDimensions(HashMap<String, Object> hashMapStitch) {
        HashMap<String, Object> definition = CollectionsUtils.optHashMapFromMap(hashMapStitch, "physicalData", new HashMap<String, Object>());
        HashMap<String, Object> imageDefinition = CollectionsUtils.optHashMapFromMap(definition, "cover", new HashMap<String, Object>());

        int coverHeight = CollectionsUtils.optIntFromMap(imageDefinition, "height", 0);
        int coverWidth = CollectionsUtils.optIntFromMap(imageDefinition, "width", 0);

        // Either dimension missing or zero falls back to DEFAULT_RATIO, which also avoids division
        // by zero. Example: width 600, height 800 gives 0.75.
        if (coverHeight != 0 && coverWidth != 0) {
            return (float) coverWidth / (float) coverHeight;
        }
        return DEFAULT_RATIO;
    }

    /**
     * Parse height in dp
     *
     * @param context   View context
     * @param hashMap   Stitch data of the header as hashmap
     * @return The height in device pixel
     */
    public static int parseHeights(Context context, HashMap<String, Object> hashMap) {

        HashMap<String, Object> dataStitch = CollectionsUtils.optHashMapFromMap(hashMap, "physicalData", new HashMap<String, Object>());
        HashMap<String, Object> definition = CollectionsUtils.optHashMapFromMap(dataStitch, "header", new HashMap<String, Object>());

        return StitchUtils.parseHeights(context,definition);
    }

    /**
     * Try to change the app theme if a palette is notified
     * and notify the palette listeners
     */
    public static void changeTheme(Context context, @Nullable Palette palette) {
        // Contexts that do not implement the palette interface are ignored.
        if (context instanceof StoreKitPalette.StoreKitPaletteInterface) {
            StoreKitPalette.StoreKitPaletteInterface storeKitPaletteInterface = (StoreKitPalette.StoreKitPaletteInterface)context;
            Resources resources = context.getResources();

            int darkColor;
            int lightColor;
            if(palette != null){
                // The muted swatch is preferred, then the vibrant one, then the app primary color.
                darkColor = palette.getDarkMutedColor(palette.getDarkVibrantColor(resources.getColor(R.color.app_solid_primary_color)));
                lightColor = palette.getLightMutedColor(palette.getLightVibrantColor(resources.getColor(R.color.app_solid_primary_color)));
            }else{
                // With no palette, the colors already stored in the StoreKit palette are kept; the
                // primary color is used when none is set.
                darkColor = storeKitPaletteInterface.getStoreKitPalette().getDarkColor(resources.getColor(R.color.app_solid_primary_color));
                lightColor = storeKitPaletteInterface.getStoreKitPalette().getLightColor(resources.getColor(R.color.app_solid_primary_color));
            }

            // Listeners are notified only after both colors are stored, so they read the updated
            // values.
            storeKitPaletteInterface.getStoreKitPalette().setDarkColor(darkColor);
            storeKitPaletteInterface.getStoreKitPalette().setLightColor(lightColor);
            storeKitPaletteInterface.getStoreKitPalette().notifyPaletteListener(palette);
        }
    }

    /**
     * Create a new {@link CloseableReference<Bitmap>} and
     * {@link #postProcessorActionBlur(Context, Bitmap, PlatformBitmapFactory, int)} with a radius of 20
     *
     * @param bitmap            Source bitmap to blur
     * @param bitmapFactory     Factory capable to create the destination {@link CloseableReference<Bitmap>}
     *
     * @return The destination {@link CloseableReference<Bitmap>} blurred, otherwise NULL
     */
    public static CloseableReference<Bitmap> postProcessorActionBlur(Context context,
                                                            Bitmap bitmap, PlatformBitmapFactory bitmapFactory) {
        return postProcessorActionBlur(context, bitmap, bitmapFactory, 20);
    }

    /**
     * Create a new {@link CloseableReference<Bitmap>} and blur the given source with
     * {@link BitmapUtils#fastblur(Context, Bitmap, Bitmap, int)}
     *
     * The destination CloseableReference must be closed with
     * CloseableReference#closeSafely to be done.
     *
     * @param bitmap            Source bitmap to blur
     * @param bitmapFactory     Factory capable to create the destination {@link CloseableReference<Bitmap>}
     * @param radius            Blur radius
     *
     * @return The destination {@link CloseableReference<Bitmap>} blurred, otherwise NULL
     */
    public static CloseableReference<Bitmap> postProcessorActionBlur(Context context, Bitmap bitmap,
                                                              PlatformBitmapFactory bitmapFactory,
                                                              int radius) {
        CloseableReference<Bitmap> destination = null;

        try {
            destination = bitmapFactory.createBitmap(bitmap.getWidth(), bitmap.getHeight());
            BitmapUtils.fastblur(context, bitmap, destination.get(), radius);
            // Returns a clone because the finally block always closes destination; the caller owns
            // the clone and must close it. On any exception null is returned and destination is
            // still closed.
            return CloseableReference.cloneOrNull(destination);
        } catch (Exception e) {
            Log.d("IssueDetail", "Exception while blurring bitmap");
            e.printStackTrace();
        } finally {
            // Runs on both success and failure paths; closeSafely also tolerates a null
            // destination when createBitmap itself threw.
            CloseableReference.closeSafely(destination);
        }

        return null;
    }

    public static int getStatusBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the resource is not found, which leaves the height at 0.
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Get the size of a grid cell from the height
     *
     * @param height The height of the cell (image ratio + titleView) in dp
     * @param ratio The ratio of the image (width/height)
     *
     * @return The size of an item defined by the height
     */
    public static Point getGridItemSizeFromHeight(Context context, int height, int containerWidth, float ratio) {
        Point itemSize = new Point();
        int textViewTotalHeight = StoreKitCellView.getTextViewTotalHeight(context);

        // A height of zero or less yields a (0, 0) size.
        if (height > 0) {
            // Width comes from the image part only: text height is removed before applying ratio.
            // Example: height 300, text 60, ratio 0.8 gives width 192.
            float width = (height - textViewTotalHeight) * ratio;
            // If width is larger than containerWidth, at least one item is kept so the division
            // below stays finite.
            int nbItems = Math.max(1, (int) Math.floor(containerWidth / width));

            itemSize.x = (int) width;
            // Height uses the width after spreading the container over nbItems, so cells fill the
            // row. Example: container 1000, width 192 gives 5 items, 200 / 0.8 + 60 = 310.
            itemSize.y = Math.round(((float) containerWidth / nbItems)/ratio + textViewTotalHeight);

           itemSize.y += getBorderSize(context);
        }

        return itemSize;
    }

    /**
     * Get the size of a grid cell from the width
     *
     * @param nbCells The number of cells in the grid
     * @param containerWidth The width of the containing view
     * @param ratio The ratio of the image in the cell (height ratio + title size) width/height
     * @return A point containing the width and height of the cell
     */
    public static Point getGridItemSizeFromWidth(Context context, int nbCells, int containerWidth, float ratio) {
        Point itemSize = new Point();
        // Zero or negative nbCells returns (0, 0) and avoids division by zero.
        if (nbCells > 0) {
            int textViewTotalHeight = StoreKitCellView.getTextViewTotalHeight(context);

            // Integer division drops the remainder pixels. Example: 1000 over 3 cells gives x =
            // 333, while y uses the unrounded 333.33.
            itemSize.x = containerWidth / nbCells;
            itemSize.y = Math.round(((float) containerWidth / nbCells)/ratio + textViewTotalHeight);

            itemSize.y += getBorderSize(context);
        }

        return itemSize;
    }

    /**
     * Get the border size of a cell defined by dimens xml
     * @param context App context needed to resolve dimen value
     * @return Corner radius + elevation of the cardView + twice the grid interspace
     */
    public static int getBorderSize(Context context) {
        // Result is corner radius plus elevation plus two grid interspaces, all in pixels.
        return (context.getResources().getDimensionPixelOffset(R.dimen.cellview_cardCornerRadius) +
                context.getResources().getDimensionPixelOffset(R.dimen.cellview_cardElevation)) +
                context.getResources().getDimensionPixelOffset(R.dimen.storekit_detailview_category_grid_interspace) * 2;
    }

    /**
     * Remove running transitions from the given activity, using reflection on TransitionManager.
     *
     * Does nothing with SDK < 21 (Lollipop)
     */
    public static void removeActivityFromTransitionManager(Activity activity) {

        // The reflected field is only read on API 21 and above.
        if (Build.VERSION.SDK_INT < 21) {
            return;
        }

        try {
            Class transitionManagerClass = TransitionManager.class;
            // Reads a private field of the framework TransitionManager; if the field is renamed or
            // removed, the NoSuchFieldException is caught and nothing is removed.
            Field runningTransitionsField = transitionManagerClass.getDeclaredField("sRunningTransitions");
            runningTransitionsField.setAccessible(true);
            ThreadLocal runningTransitions = (ThreadLocal) runningTransitionsField.get(transitionManagerClass);
            // Both the ThreadLocal value and the referent of its weak reference may be empty when
            // no transition has run on this thread.
            if (runningTransitions.get() == null || ((WeakReference) runningTransitions.get()).get() == null) {
                return;
            }
            ArrayMap map = (ArrayMap) ((WeakReference) runningTransitions.get()).get();
            View decorView = activity.getWindow().getDecorView();
            // Running transitions are keyed by their scene root, taken here as the decor view of
            // the activity.
            if (map.containsKey(decorView)) {
                map.remove(decorView);
            }

        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    public static boolean checkNetworkAvailability(View rootView) {
        boolean hasNetwork = Internet.checkInternetConnection(rootView.getContext());

        // The snackbar is shown only when there is no connection; the result is returned either
        // way.
        if(!hasNetwork) {
            SKSnackbar.makeNoInternetSnackBar(rootView,
                    null,
                    StoreKit.getInstance().getKioskTheme().getPrimaryColor())
                    .show();
        }

        return hasNetwork;
    }


    public static void setProgressBarColorFilter(Context context, ProgressBar progressBar) {
        int colorPrimary, primaryDark;

        // Palette colors are used only when the palette is enabled and the context provides one;
        // otherwise theme colors are used.
        if(context.getResources().getBoolean(R.bool.app_is_palette_enable) &&
                context instanceof StoreKitPalette.StoreKitPaletteInterface){

            StoreKitPalette.StoreKitPaletteInterface paletteInterface = (StoreKitPalette.StoreKitPaletteInterface) context;

            int finalColor = paletteInterface.getStoreKitPalette().getDarkColor(
                    ContextCompat.getColor(context, R.color.app_solid_control_background_color)
            );
            primaryDark = paletteInterface.getStoreKitPalette().getLightColor(
                    ContextCompat.getColor(context, R.color.app_solid_text_light_color)
            );

            colorPrimary = finalColor;

        } else {
            colorPrimary = StoreKit.getInstance().getKioskTheme().getPrimaryDarkColor();
            primaryDark = ContextCompat.getColor(context, R.color.app_solid_text_light_color);
        }

        // Assumes the progress drawable is a LayerDrawable with background, secondary progress and
        // progress at indices 0, 1 and 2.
        LayerDrawable layerDrawable = (LayerDrawable)progressBar.getProgressDrawable();
        final Drawable background = layerDrawable.getDrawable(0);
        final Drawable secondaryProgress = layerDrawable.getDrawable(1);
        final Drawable progress = layerDrawable.getDrawable(2);

        // SRC_ATOP tints only the non-transparent pixels of each layer, so each layer keeps its
        // shape.
        background.setColorFilter(Color.rgb(250, 250, 250), PorterDuff.Mode.SRC_ATOP);
        progress.setColorFilter(colorPrimary, PorterDuff.Mode.SRC_ATOP);
        secondaryProgress.setColorFilter(primaryDark, PorterDuff.Mode.SRC_ATOP);
    }
}
