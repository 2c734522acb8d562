/*
 * Static helpers used by the reader to act on layout elements and document actions. Recursive
 * searches find elements by ID, group or channel, descending into the current container of
 * sublayouts. Action helpers open web links (in-app, or external after a confirmation dialog),
 * show popups as activities or in-place containers, and schedule go-to-marker navigation.
 * Orientation and scale helpers derive the requested screen orientation and a fit-to-screen scale
 * from the document's layouts and the display size.
 */
package com.ralvavan.dp.reader.engine;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.net.MailTo;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.view.View;
import android.webkit.WebView;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.layoutelements.AveActionListener;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.marker.LEMarker;
import com.ralvavan.dp.reader.layoutelements.popup.LEPopupActivity;
import com.ralvavan.dp.reader.layoutelements.popup.LEPopupContainer;
import com.ralvavan.dp.reader.layoutelements.popup.LEPopupFullScreenActivity;
import com.ralvavan.dp.reader.layoutelements.sublayout.LESubLayout;
import com.ralvavan.dp.reader.layoutelements.webview.LEWebViewFullScreenActivity;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Anchor;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutDescription;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.actions.AveActionGoToMarker;
import com.ralvavan.dp.reader.model.actions.AveActionGoToWeb;
import com.ralvavan.dp.reader.model.actions.AveActionShowPopup;
import com.ralvavan.dp.reader.model.layoutelements.LEVideoDescription;
import com.ralvavan.dp.reader.model.layoutelements.specific.LEDefinitionDescription;
import com.ralvavan.dp.reader.sdk.AVEReaderContext;
import com.ralvavan.dp.reader.sdk.EventBusUtils;
import com.ralvavan.utils.ActivityExtraReference;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.DialogUtils;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.support.IntentSupport;
import com.ralvavan.utils.wrapper.AFMultiOSWrapper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ReaderViewUtils {

    /**
     * Request code passed to startActivityWithResult when a popup activity is launched from an
     * Activity context.
     */
    public static final int RESULT_CODE_POPUP = 1;

    public static final String EXTRA_RESULT_AVEACTION = "EXTRA_RESULT_AVEACTION";

    /**
     * Find the layout element given his ID
     *
     * @param id       the id
     * @param children list of layout elements to search
     * @return
     */
    public static LayoutElement<?> findLayoutElementByID(final String id, List<LayoutElement<?>> children) {
        // Depth-first search that does not stop at a match. With duplicate IDs, the last match in
        // list order wins, and a match found inside a later sublayout replaces an earlier one.
        // Null entries are skipped, and null is returned when nothing matches.
        LayoutElement<?> layoutElementFound = null;
        for (Iterator<LayoutElement<?>> iterator = children.iterator(); iterator.hasNext(); ) {
            LayoutElement<?> layoutElement = iterator.next();
            if (layoutElement != null) {
                if ((layoutElement.getLayoutElementDescription().getID() != null) && (layoutElement.getLayoutElementDescription().getID().equals(id))) {
                    layoutElementFound = layoutElement;
                } else if (layoutElement instanceof LESubLayout && layoutElement.getVisibility() == View.VISIBLE) {
                    LayoutContainer layoutContainer = ((LESubLayout) layoutElement).getCurrentLayoutContainer();
                    if (layoutContainer == null) {
                        continue;
                    }
                    List<LayoutElement<?>> listLEChildren = layoutContainer.getLayoutElements();
                    LayoutElement<?> le = findLayoutElementByID(id, listLEChildren);
                    if (le == null) {
                        continue;
                    } else {
                        layoutElementFound = le;
                    }
                }
            }
        }
        return layoutElementFound;
    }

    /**
     * Find layout elements with groupID
     *
     * @param groupID
     * @param children list of layout elements to search
     * @return
     */
    public static List<LayoutElement<?>> findLayoutElementByGroupID(String groupID, List<LayoutElement<?>> children) {
        // Unlike the ID search, hidden sublayouts are included. The contains check removes
        // duplicates only at this level, because nested results are appended with addAll.
        List<LayoutElement<?>> layoutElements = new ArrayList<LayoutElement<?>>();
        for (LayoutElement<?> layoutElement : children) {
            // The group ID list is iterated directly, so it must not be null for any element.
            for (String id : layoutElement.getLayoutElementDescription().getGroupsIDs()) {
                if (id.equals(groupID)) {
                    if (!layoutElements.contains(layoutElement)) {
                        layoutElements.add(layoutElement);
                    }
                }
            }
            if (layoutElement instanceof LESubLayout) {
                LayoutContainer layoutContainer = ((LESubLayout) layoutElement).getCurrentLayoutContainer();
                if (layoutContainer != null) {
                    layoutElements.addAll(findLayoutElementByGroupID(groupID, layoutContainer.getLayoutElements()));
                }
            }
        }
        return layoutElements;
    }

    /**
     * Find layout elements with channel
     *
     * @param channel
     * @param children list of layout elements to search
     * @return
     */
    public static List<LayoutElement<?>> findLayoutElementByChannel(int channel, List<LayoutElement<?>> children) {
        // Exact integer match on channel. A matching sublayout is added and its current container
        // is searched as well, regardless of visibility.
        List<LayoutElement<?>> layoutElements = new ArrayList<LayoutElement<?>>();
        for (LayoutElement<?> layoutElement : children) {
            if (layoutElement.getLayoutElementDescription().getChannel() == channel) {
                layoutElements.add(layoutElement);
            }
            if (layoutElement instanceof LESubLayout) {
                LayoutContainer layoutContainer = ((LESubLayout) layoutElement).getCurrentLayoutContainer();
                if (layoutContainer != null) {
                    layoutElements.addAll(findLayoutElementByChannel(channel, layoutContainer.getLayoutElements()));
                }
            }
        }
        return layoutElements;
    }

    /**
     * Attach an AveActionListener to the LayoutElement
     *
     * @param layoutElement
     * @param onActionListener
     */
    public static void attachLayoutElement(LayoutElement<?> layoutElement, final AveActionListener onActionListener) {
        // A null element is ignored, so callers can pass search results without checking them.
        if (layoutElement != null) {
            layoutElement.setOnActionListener(onActionListener);
        }
    }

    /**
     * Both layouts give a user-controlled orientation, horizontal only gives landscape sensor,
     * vertical only gives portrait sensor, and neither leaves the orientation unspecified.
     */
    public static void applyOrientation(Activity activity, AVEDocument document) {
        if (document.isAvailableHLayout() && document.isAvailableVLayout()) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        } else {
            if (document.isAvailableHLayout()) {
                activity.setRequestedOrientation(AFMultiOSWrapper.getScreenOrientationLandscapeSensor());
            } else if (document.isAvailableVLayout()) {
                activity.setRequestedOrientation(AFMultiOSWrapper.getScreenOrientationPortraitSensor());
            } else {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
        }
    }

    public static void goToWeb(final Context context, AveActionGoToWeb aveActionGoToWeb) {
        String linkUrl = aveActionGoToWeb.getUrl();

        // Extern-mode links, mailto links and tel links first show a confirmation dialog and then
        // open outside the app. Any other URL opens in the in-app full-screen web view activity.
        if (aveActionGoToWeb.isExternMode() || MailTo.isMailTo(linkUrl) || (linkUrl != null && linkUrl.startsWith(WebView.SCHEME_TEL))) {

            DialogUtils.SimpleQuestionListener dialogListener = new DialogUtils.SimpleQuestionListener() {

                @Override
                public void dialogCancelled(Object obj) {
                    // The dialog tag is the AveActionGoToWeb passed in below. The
                    // "ActionDialogError" tag instead finishes the host when the context is an
                    // Activity.
                    if ((obj.equals("ActionDialogError")) && (context instanceof Activity)) {
                        ((Activity) context).finish();
                    }
                }

                @Override
                public void dialogResponse(boolean success, Object obj) {
                    if ((obj.equals("ActionDialogError")) && (context instanceof Activity)) {
                        ((Activity) context).finish();
                    } else {
                        if (obj instanceof AveActionGoToWeb) {
                            // The link opens only when the user confirms.
                            if (success) {
                                goToWebExternal(context, (AveActionGoToWeb) obj);
                            }
                        }
                    }
                }

            };

            DialogUtils.showSimpleQuestionDial(context, R.drawable.afdpreaderengine_ic_fullscreen, aveActionGoToWeb.getWarningTitle(),
                    aveActionGoToWeb.getWarningMessage(), aveActionGoToWeb.getValidLabel(), aveActionGoToWeb.getCancelLabel(), dialogListener,
                    aveActionGoToWeb);

        } else {
            Intent intent = new Intent(context, LEWebViewFullScreenActivity.class);

            // The URL travels as an intent extra. The fade-in transition applies only to Activity
            // contexts, because overridePendingTransition is an Activity method.
            intent.putExtra(LEWebViewFullScreenActivity.EXTRA_WEB_LINK, linkUrl);
            context.startActivity(intent);
            if (context instanceof Activity) {
                ((Activity) context).overridePendingTransition(android.R.anim.fade_in, 0);
            }
        }

    }

    public static void goToWebExternal(Context context, AveActionGoToWeb aveActionGoToWeb) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(aveActionGoToWeb.getUrl()));
        // The first attempt is any handler for ACTION_VIEW. If none resolves, the intent is
        // retried with an explicit browser component. If that also fails, nothing is started and
        // no error is reported.
        if (IntentSupport.isIntentAvailable(context, intent)) {
            context.startActivity(intent);
        } else {
            // try to open default browser
            intent.setComponent(new ComponentName("com.android.browser",
                    "com.android.browser.BrowserActivity"));
            if (IntentSupport.isIntentAvailable(context, intent)) {
                context.startActivity(intent);
            }
        }
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(android.R.anim.fade_in, 0);
        }
    }

    /**
     * Layout flags go into the intent. The document, the popup content and the controller are
     * stored in ActivityExtraReference under the popup activity class instead of in the intent.
     */
    protected static void showActivityPopup(Context context, AveActionShowPopup aveActionShowPopup, AVEDocument document, boolean isFullscreen, boolean isMedia, boolean isDefinition, Point popupSize, final AveActionController controller) {
        Intent intent = new Intent(context, LEPopupActivity.class);

        intent.putExtra("EXTRA_FORCE_FULL_SCREEN", isFullscreen);
        intent.putExtra("EXTRA_ADD_LE_AFTER_ANIM", isMedia);
        intent.putExtra("EXTRA_PREFER_WRAP_CONTENT", isDefinition);

        if (popupSize != null) {
            // The initial scale extra is added only when a popup size was derived from the
            // caller's size.
            intent.putExtra("EXTRA_INITIAL_SCALE", popupSize);
        }

        // Add extras
        ActivityExtraReference.getInstance().putExtras(LEPopupActivity.class, document, aveActionShowPopup.getContent(), controller);
        // Start
        startActivityWithResult(context, intent, RESULT_CODE_POPUP);
    }

    /**
     * The content is stored before the activity starts. A context that is an AVEReaderContext also
     * dispatches event code 1051 with the popup content. The slide-up transition applies only to
     * Activity contexts.
     */
    protected static void showActivityPopupFullScreen(Context context, AveActionShowPopup aveActionShowPopup, AVEDocument document, final AveActionController controller) {
        Intent intent = new Intent(context, LEPopupFullScreenActivity.class);

        // Add extras
        ActivityExtraReference.getInstance().putExtras(LEPopupFullScreenActivity.class, document, aveActionShowPopup.getContent(), controller);

        if (context instanceof AVEReaderContext) {
            EventBusUtils.dispatchLEEvent((AVEReaderContext) context, 1051, aveActionShowPopup.getContent());
        }

        // Start
        startActivityWithResult(context, intent, RESULT_CODE_POPUP);
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.afdpreader_slide_bottom_to_top, R.anim.afdpreader_none);
        }
    }

    /**
     * Popup type 2 opens the full-screen activity. Type 1, or video content, opens the popup
     * activity. Anything else builds an in-place popup container anchored to v. Only that last
     * branch returns a non-null container.
     */
    protected static LEPopupContainer showPopup(Context context, View v, AveActionShowPopup aveActionShowPopup, AVEDocument document, AveActionController controller, Constants.Size size) {
        LEPopupContainer popupContainer = null;
        LayoutElementDescription layoutElementDescription = aveActionShowPopup.getContent();
        int popupType = aveActionShowPopup.getPopupType();
        Point popupSize = null;

        boolean isMedia = (layoutElementDescription instanceof LEVideoDescription);
        boolean isDefinition = (layoutElementDescription instanceof LEDefinitionDescription);

        if (size != null) {
            // The float size is truncated, so 320.7 x 480.2 becomes a 320 x 480 popup size.
            popupSize = new Point((int) size.width, (int) size.height);
        }

        // popup type 2: full screen activity, 1: popup activity
        if (popupType == 2) {
            showActivityPopupFullScreen(context, aveActionShowPopup, document, controller);
        } else if ((popupType == 1) || isMedia) {
            showActivityPopup(context, aveActionShowPopup, document, popupType == 2, isMedia, isDefinition, popupSize, controller);
        } else {
            // The popup is built on the base context of a context wrapper
            Context contextPopup = context;

            if (contextPopup instanceof ContextWrapper) {
                // Only one level of ContextWrapper is unwrapped before the popup container is
                // built.
                contextPopup = ((ContextWrapper) contextPopup).getBaseContext();
            }
            popupContainer = new LEPopupContainer(contextPopup, aveActionShowPopup.getContent(), popupSize, controller);

            popupContainer.show(v);
        }
        return popupContainer;
    }

    /**
     * Execute the action go to marker
     *
     * @param actionController
     * @return
     */
    public static boolean executeGoToMarker(AveActionController actionController, View view, AVEDocument document, AveActionGoToMarker aveActionGoToMarker) {
        // Targets are tried in order until one can be handled. Sublayouts look up the anchor by
        // marker ID, and markers need a parent container, otherwise the next target is tried.
        // Other element types are skipped. Navigation is posted through SafeHandler, so true means
        // navigation was scheduled, not finished.
        boolean isExecuted = false;
        List<LayoutElement<?>> layoutElementsTarget = actionController.getLayoutElementsTarget(view, aveActionGoToMarker);

        for (int i = 0; i < layoutElementsTarget.size() && !isExecuted; i++) {
            final LayoutElement<?> finalLayoutElement = layoutElementsTarget.get(i);

            if (finalLayoutElement != null) {

                if (finalLayoutElement instanceof LESubLayout) {
                    String markerId = aveActionGoToMarker.getMarkerId();
                    final Anchor anchor = document.getAnchors().get(markerId);

                    SafeHandler.getInstance().post(new Runnable() {

                        @Override
                        public void run() {
                            ((LESubLayout) finalLayoutElement).goToMarker(anchor);

                        }
                    });
                } else if (finalLayoutElement instanceof LEMarker) {
                    final LEMarker leMarker = (LEMarker) finalLayoutElement;

                    final LayoutContainer layoutContainer = finalLayoutElement.getLayoutContainerParent();
                    // the layoutContainer may not be found

                    if (layoutContainer == null)
                        continue; // continue for

                    SafeHandler.getInstance().post(new Runnable() {

                        @Override
                        public void run() {
                            if (layoutContainer != null)
                                layoutContainer.goToMarker(leMarker);
                        }
                    });
                } else {
                    continue; // continue for
                }
                // Reached only from the sublayout branch and the marker branch with a parent
                // container, which ends the loop.
                isExecuted = true;
            }
        }

        return isExecuted;
    }

    public static void startActivityWithResult(Context context, Intent intent, int requestCode) {
        // Results come back only to an Activity. Other contexts start the activity plainly, and
        // the request code is not used.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * gets the maximum applicable scale so that a given {@param document}'s layouts fits into the view.
     *
     * @param context  should be application context to avoid memory leak, used to retrieve the device's characteristics.
     * @param document the document to fit. Not modified.
     * @return the new defaultScale to apply to the document.
     */
    public static float getDocumentScale(@NonNull Context context, @NonNull AVEDocument document) {
        // With a 1080 x 1920 display, the long/short ratio is 1.78. A 768 x 1024 layout (ratio
        // 1.33) fits the width, giving 1080/768 = 1.406. A 600 x 1200 layout (ratio 2.0) fits the
        // height, giving 1920/1200 = 1.6.
        Point displaySize = DeviceUtils.getDisplaySize(context);
        float maxSize = Math.max(displaySize.x, displaySize.y);
        float minSize = Math.min(displaySize.x, displaySize.y);

        float defaultScale = 1;
        LayoutDescription bestLayout = document.getBestLayout(context);
        // The ratio uses the int-truncated layout size, while the scale itself divides by the
        // float width or height. A zero width keeps the scale at 1.
        Point documentSize = new Point((int) bestLayout.getSize().width, (int) bestLayout.getSize().height);

        if (documentSize.x != 0) {
            if ((maxSize / minSize) >= ((float) documentSize.y / (float) documentSize.x)) {
                defaultScale = minSize / (float) bestLayout.getSize().width;
            } else {
                defaultScale = maxSize / (float) bestLayout.getSize().height;
            }
        }

        return defaultScale;
    }

    /**
     * gets the maximum applicable scale so that a given {@param pageSize} fits into the view.
     *
     * @param context  should be application context to avoid memory leak, used to retrieve the device's characteristics.
     * @param pageSize size of the page.
     * @return the new defaultScale to apply to the page.
     */
    public static float getPageScale(@NonNull Context context, @NonNull final Point pageSize) {
        Point displaySize = DeviceUtils.getDisplaySize(context);
        float maxSize = Math.max(displaySize.x, displaySize.y);
        float minSize = Math.min(displaySize.x, displaySize.y);

        float defaultScale = 1;

        // The rule matches getDocumentScale, applied to the given page size. A zero width returns
        // 1. A zero height with a nonzero width gives ratio 0, so the scale is minSize/x.
        if (pageSize.x != 0) {
            if ((maxSize / minSize) >= ((float) pageSize.y / (float) pageSize.x)) {
                defaultScale = minSize / (float) pageSize.x;
            } else {
                defaultScale = maxSize / (float) pageSize.y;
            }
        }

        return defaultScale;
    }
}
