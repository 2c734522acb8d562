/*
 * Turns action descriptions raised by layout elements into effects in the reader: changes to
 * elements, navigation, new activities, broadcasts and listener notifications. Each incoming
 * action either matches a type code in a registry of AveActionProcess handlers, or falls through
 * to a switch of reader-level operations. Registry handlers run over the elements the action
 * targets, found by content ID, group ID or channel among popup elements and the current layout
 * container. While a navigation started here is under way, pending mode queues further actions per
 * (article, page) pair. onPageSelected ends that mode, and onReadyForActions replays the queue for
 * a page. The controller works with or without a ReaderView; without one, several actions fall
 * back to static ReaderViewUtils helpers or report failure through OnAveActionControllerListener.
 */
package com.ralvavan.dp.reader.engine;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewParent;
import android.widget.Toast;

import com.ralvavan.dp.reader.OnUIChangeRequestListener;
import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.gallery.GalleryActivity;
import com.ralvavan.dp.reader.gallery.GalleryControler;
import com.ralvavan.dp.reader.gallery.detail.GalleryDetailActivity;
import com.ralvavan.dp.reader.gallery.fullscreen.LEImageListFullScreenActivity;
import com.ralvavan.dp.reader.layoutelements.AveActionListener;
import com.ralvavan.dp.reader.layoutelements.IGenActionExecutor;
import com.ralvavan.dp.reader.layoutelements.LEPersistance;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementFactory;
import com.ralvavan.dp.reader.layoutelements.LEMediaActionControl;
import com.ralvavan.dp.reader.layoutelements.LayoutElementMedia;
import com.ralvavan.dp.reader.layoutelements.cameracapture.OnPhotoCaptureExecutor;
import com.ralvavan.dp.reader.layoutelements.draw.SimpleDrawActivity;
import com.ralvavan.dp.reader.layoutelements.image.LEImage;
import com.ralvavan.dp.reader.layoutelements.map.LEMap;
import com.ralvavan.dp.reader.layoutelements.quizz.LEElementQuizz;
import com.ralvavan.dp.reader.layoutelements.quizz.LEQuizz;
import com.ralvavan.dp.reader.layoutelements.quizz.elementquiz.LECheckbox;
import com.ralvavan.dp.reader.layoutelements.sound.LESound;
import com.ralvavan.dp.reader.layoutelements.sublayout.LESubLayout;
import com.ralvavan.dp.reader.layoutelements.webview.LEWebView;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Anchor;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.LayoutDescription;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.actions.AveActionBindImageToCheckbox;
import com.ralvavan.dp.reader.model.actions.AveActionBindSubLayout;
import com.ralvavan.dp.reader.model.actions.AveActionBroadcastNotification;
import com.ralvavan.dp.reader.model.actions.AveActionChangeContentIndex;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.actions.AveActionGoToAnchor;
import com.ralvavan.dp.reader.model.actions.AveActionGoToArticle;
import com.ralvavan.dp.reader.model.actions.AveActionGoToLocation;
import com.ralvavan.dp.reader.model.actions.AveActionGoToMarker;
import com.ralvavan.dp.reader.model.actions.AveActionGoToWeb;
import com.ralvavan.dp.reader.model.actions.AveActionHideElement;
import com.ralvavan.dp.reader.model.actions.AveActionMapGoToLocation;
import com.ralvavan.dp.reader.model.actions.AveActionMediaGoTo;
import com.ralvavan.dp.reader.model.actions.AveActionPhotoCapture;
import com.ralvavan.dp.reader.model.actions.AveActionQuit;
import com.ralvavan.dp.reader.model.actions.AveActionQuizEvent;
import com.ralvavan.dp.reader.model.actions.AveActionReadModalAVE;
import com.ralvavan.dp.reader.model.actions.AveActionSendMail;
import com.ralvavan.dp.reader.model.actions.AveActionSetImageFileSource;
import com.ralvavan.dp.reader.model.actions.AveActionShowPopup;
import com.ralvavan.dp.reader.model.actions.AveActionStartGallery;
import com.ralvavan.dp.reader.model.actions.AveActionStartGame;
import com.ralvavan.dp.reader.model.actions.AveGenAction;
import com.ralvavan.dp.reader.model.actions.IAveActionXML;
import com.ralvavan.dp.reader.model.actions.draw.AveActionSimpleDraw;
import com.ralvavan.dp.reader.model.events.reader.AveActionEvent;
import com.ralvavan.dp.reader.model.layoutelements.states.LayoutElementState;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;
import com.ralvavan.dp.reader.sdk.AVEReaderContext;
import com.ralvavan.dp.reader.sdk.EventBusUtils;
import com.ralvavan.events.DispatchEvent;
import com.ralvavan.events.DispatchListenersManager;
import com.ralvavan.framework.utils.deeplink.DeepLinkHandlerInterface;
import com.ralvavan.framework.utils.deeplink.OnDeepLinkHandledListener;
import com.ralvavan.utils.DialogUtils;
import com.ralvavan.utils.ServiceLocator;
import com.ralvavan.utils.square.BusProviderInterface;
import com.ralvavan.utils.support.IntentSupport;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.single.BasePermissionListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Acts in three roles: it receives element actions, it listens for page changes so that pending
 * mode ends after a navigation, and it is the callback target of a reader factory started for a
 * modal document.
 */
public class AveActionController implements AveActionListener, OnPageChangeListener, IReaderFactory.EventsListener<Intent> {
    public static final String LOG_TAG = "AveActionController";

    /**
     * Extra keys put on the GalleryActivity intent when a gallery is opened without a
     * start-gallery description.
     */
    public static final String EXTRA_DISPLAYIMAGE = "name";
    public static final String EXTRA_MODE = "mode";

    /**
     * Registry from action type code to the handler that applies the action to each targeted
     * element. buildAveActionsProcess fills it, and isAveActionMapped and
     * performMappedActionForLayoutElements read it.
     */
    private SparseArray<AveActionProcess> _aveActionsProcess;

    private ReaderView _readerController;

    /**
     * True while a navigation started by performGoToArticle or performGoToAnchor is in progress;
     * incoming actions are then queued instead of run. onPageSelected sets it back to false.
     */
    private AtomicBoolean _isPendingModeEnable;
    /**
     * Queued actions keyed by a Point whose x is the article index and y the page index in that
     * article. Each list keeps registration order, which is also the replay order.
     */
    private HashMap<Point, List<AvePendingAction>> _pagePendingAveActions;
    /**
     * Reusable Point that is set to the (article, page) pair before each lookup or insertion in
     * the pending map.
     */
    private Point _pendingKeyTester;
    /**
     * Target article and page of the navigation in progress, where -1 means none. Actions arriving
     * in pending mode are queued under this pair.
     */
    private int _articleIndexPending, _pageIndexPending;

    private Context _context;

    private AVEDocument _aveDocument;

    /**
     * Layout elements of shown popups, maintained through addPopupLayoutElement and
     * removePopupLayoutElement. Every target lookup includes them, placed ahead of the page's own
     * elements.
     */
    private List<LayoutElement<?>> popupLayoutElements;

    /**
     * Anchor map of the document, cached when the document is given to the constructor or to
     * setAveDocument, and read by the go-to-marker handler. It is null while no document is set.
     */
    private Map<String, Anchor> _documentAnchors;

    private OnAveActionControllerListener _onAveActionControllerListener;
    private DeepLinkHandlerInterface _deepLinkHandler;
    private OnDeepLinkHandledListener _onDeepLinkHandledListener;

    /**
     * Creates a controller for the given context.
     */
    public AveActionController(Context context) {
        _context = context;
        // Starts outside pending mode, with the pending target (-1, -1), an empty pending map and
        // no popup elements. Document, anchors and reader view stay null until another constructor
        // or a setter provides them.
        _isPendingModeEnable = new AtomicBoolean(false);
        _pagePendingAveActions = new HashMap<Point, List<AvePendingAction>>();
        _pendingKeyTester = new Point(-1, -1);
        _articleIndexPending = -1;
        _pageIndexPending = -1;
        popupLayoutElements = new ArrayList<LayoutElement<?>>();

        buildAveActionsProcess();
    }

    /**
     * Chains through the (Context, AVEDocument) constructor with the view's own context and
     * document, so the anchors are cached before the reader view itself is stored.
     */
    public AveActionController(ReaderView readerController) {
        this(readerController.getContext(), readerController.getAveDocument());
        this._readerController = readerController;
    }

    public void pendingAveActions(boolean shouldPending) {
    }

    public AveActionController(Context context, AVEDocument aveDocument) {
        this(context);
        this._aveDocument = aveDocument;

        // Without a document the anchor cache stays null, and the go-to-marker handler then has no
        // map to read from.
        if (_aveDocument != null) {
            _documentAnchors = _aveDocument.getAnchors();
        }
    }

    /**
     * Each key is an action type code compared with getType(), and each value is the handler run
     * once per targeted element. Any type absent here is handled by the switch in
     * onAveActionHappened instead.
     */
    private void buildAveActionsProcess() {
        _aveActionsProcess = new SparseArray<AveActionProcess>();

        _aveActionsProcess.put(802, processActionChangeContentIndex);
        _aveActionsProcess.put(-21, processActionGoToMarker);
        _aveActionsProcess.put(804, processActionHideElement);
        _aveActionsProcess.put(803, processActionFullscreen);

        _aveActionsProcess.put(812, processActionMediaStart);
        _aveActionsProcess.put(813, processActionMediaReset);
        _aveActionsProcess.put(814, processActionMediaPause);
        _aveActionsProcess.put(815, processActionMediaToggle);

        _aveActionsProcess.put(818, processActionStartAnimation);
        _aveActionsProcess.put(819, processActionStopAnimation);

        _aveActionsProcess.put(-20, processActionMediaGoTo);

        _aveActionsProcess.put(822, processActionMediaStartRecord);
        _aveActionsProcess.put(823, processActionMediaStopRecord);
        _aveActionsProcess.put(824, processActionMediaDeleteRecord);

        _aveActionsProcess.put(832, processActionPhotoCapture);

        _aveActionsProcess.put(-22, processActionMapGotoLocation);

        _aveActionsProcess.put(-27, processSetImageFileSource);
        _aveActionsProcess.put(-26, processSetTapAction);

        _aveActionsProcess.put(-28, processBindSubLayouts);
        _aveActionsProcess.put(-29, processBindImageToCheckbox);
        _aveActionsProcess.put(-30, processQuizEvent);

        // Type -1 maps to the generic handler. That handler forwards only AveGenAction instances
        // to elements implementing IGenActionExecutor and ignores every other pair.
        _aveActionsProcess.put(-1, processUnknowAction);
    }

    /**
     * Listener action for events received from LE.
     *
     * @param aveAction
     */
    @Override
    public void onAveActionHappened(final View sender, final AveActionDescription aveAction) {
        // A null action is dropped without any notification. A non-null action is either queued in
        // pending mode, or run and then announced. After the mapped or switched path completes, it
        // is posted on the service-located event bus and dispatched to every registered
        // AveActionListener.
        if (aveAction != null) {
            // Outside pending mode the action runs at once. In pending mode it goes to the else
            // branch and is stored for the pending page, with no reader event, bus post or
            // listener dispatch until it is replayed.
            if (!_isPendingModeEnable.get()) {
                if (ReaderEngineConstants.DEBUG_ACTIONS) {
                    Log.d(LOG_TAG, "Dispatching action: " + aveAction.toString() + " from " + sender);
                }

                // Mapped types act on layout elements through the registry. The reader event just
                // below is fired only for unmapped types.
                if (isAveActionMapped(aveAction)) {
                    performMappedActionForLayoutElements(sender, aveAction);
                } else {
                    // Reader event 1055 carries the sender's description and the action. It is
                    // sent only when the context is an AVEReaderContext and the sender is a layout
                    // element.
                    if (_context instanceof AVEReaderContext && sender instanceof LayoutElement<?>) {
                        EventBusUtils.dispatchLEEvent(((AVEReaderContext) _context), 1055, ((LayoutElement) sender).getLayoutElementDescription(),
                                aveAction);
                    }

                    // The four previous/next page and article types share performGotoOffset, which
                    // switches on the type again. A type matched by no case produces a long toast
                    // naming the type code.
                    switch (aveAction.getType()) {
                        case AveActionDescription.ACTION_TYPE_GOTOWEB:
                            performGoToWeb(sender, aveAction);
                            break;
                        case AveActionDescription.ACTION_TYPE_GOTOARTICLE:
                            performGoToArticle(aveAction);
                            break;
                        case AveActionDescription.TMP_ACTION_GOTO_PREVPAGE:
                            performGotoOffset(aveAction);
                            break;
                        case AveActionDescription.TMP_ACTION_GOTO_NEXTPAGE:
                            performGotoOffset(aveAction);
                            break;
                        case AveActionDescription.TMP_ACTION_GOTO_PREVARTICLE:
                            performGotoOffset(aveAction);
                            break;
                        case AveActionDescription.TMP_ACTION_GOTO_NEXTARTICLE:
                            performGotoOffset(aveAction);
                            break;
                        case AveActionDescription.ACTION_TYPE_SHOWPOPUP:
                            performShowPopup(sender, aveAction);
                            break;
                        case AveActionDescription.ACTION_TYPE_SHOWOVERLAYFULLSCREEN:
                            Toast.makeText(_context, "Action " + aveAction.toString() + " not implemented yet", Toast.LENGTH_LONG).show();
                            break;
                        case AveActionDescription.ACTION_TYPE_GOTOREFLOW:
                            Toast.makeText(_context, "Action " + aveAction.toString() + " not implemented yet", Toast.LENGTH_LONG).show();
                            break;
                        case AveActionDescription.ACTION_TYPE_SIMPLEDRAW:
                            performSimpleDraw(aveAction);
                            break;
                        case AveActionDescription.ACTION_TYPE_READMODALAVE:
                            performReadModalAve(aveAction);
                            break;
                        case AveActionDescription.ACTION_TYPE_QUIT:
                            performQuit(aveAction);
                            break;
                        case AveActionDescription.ACTION_TYPE_SENDMAIL:
                            performSendMail(aveAction);
                            break;
                        case AveActionDescription.ACTION_TYPE_GOTOANCHOR:
                            performGoToAnchor(sender, aveAction);
                            break;
                        case AveActionDescription.ACTION_TYPE_BROADCAST_NOTIFICATION:
                            performBroadcastNotification(aveAction);
                            break;
                        case AveActionDescription.ACTION_TYPE_SHOWGALLERY:
                            performShowGallery(sender, aveAction);
                            break;
                        case AveActionDescription.SPECIAL_ACTION_TYPE_GOTO_KIOSK:
                            performGoToKiosk();
                            break;
                        case AveActionDescription.SPECIAL_ACTION_TYPE_GOTO_ROOT_SUMMARY:
                            performGoToRootSummary();
                            break;
                        case AveActionDescription.SPECIAL_ACTION_TYPE_GOTOSCENE:
                            performGoToScene(aveAction);
                            break;
                        case AveActionDescription.SPECIAL_ACTION_TYPE_MAP_GOTO_LOCATION:
                            performGoToLocation(aveAction);
                            break;
                        case AveActionDescription.ACTION_TYPE_SHOW_BOOKMARK:
                            performShowBookmark();
                            break;
                        case AveActionDescription.ACTION_TYPE_SHOW_SEARCH:
                            performShowSearch();
                            break;
                        case AveActionDescription.ACTION_TYPE_TOGGLE_READER_UI:
                            performToggleReaderUI();
                            break;
                        case AveActionDescription.ACTION_TYPE_SCREENSHOT:
                            performStartClipping(aveAction);
                            break;
                        case AveActionDescription.ACTION_TYPE_GOTO_LOCATION:
                            performGoToLocation(aveAction);
                            break;
                        default:
                            Toast.makeText(_context, "Unknown action : " + aveAction.getType(), Toast.LENGTH_LONG).show();
                            break;
                    }
                }

                // The bus post is skipped when the service locator yields no BusProviderInterface.
                BusProviderInterface busProvider = ServiceLocator.getInstance().getService(BusProviderInterface.class);
                if (busProvider != null) {
                    busProvider.post(new AveActionEvent(aveAction));
                }

                // Every listener registered with DispatchListenersManager for AveActionListener
                // receives the same sender and action. Both are final so that the anonymous
                // dispatcher can capture them.
                DispatchListenersManager.getInstance().perform(new DispatchEvent<AveActionListener>(AveActionListener.class) {
                    @Override
                    public void dispatch(AveActionListener listener) {
                        listener.onAveActionHappened(sender, aveAction);
                    }
                });
            } else {
                // The action is queued under the pending pair as it stands;
                // registerPageChangeAction turns a negative page index into 0.
                registerPageChangeAction(sender, _articleIndexPending, _pageIndexPending, aveAction);
            }
        }
    }

    /**
     * Does nothing without a reader view. Any other type that reaches this method falls into the
     * empty default.
     */
    private void performGotoOffset(@NonNull AveActionDescription actionDescription) {
        if (_readerController != null) {
            switch (actionDescription.getType()) {
                case AveActionDescription.TMP_ACTION_GOTO_NEXTARTICLE:
                    _readerController.goToNextArticle();
                    break;
                case AveActionDescription.TMP_ACTION_GOTO_PREVARTICLE:
                    _readerController.goToPreviousArticle();
                    break;
                case AveActionDescription.TMP_ACTION_GOTO_NEXTPAGE:
                    _readerController.goToNextPage();
                    break;
                case AveActionDescription.TMP_ACTION_GOTO_PREVPAGE:
                    _readerController.goToPreviousPage();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The action's own fields are not read; only the reader view's clipping activity is started,
     * and nothing happens without a reader view.
     */
    private void performStartClipping(AveActionDescription aveAction) {
        if (_readerController != null) {
            _readerController.startClippingActivity();
        }
    }

    /**
     * Listener action for events received from many LE.
     *
     * @param aveActions
     */
    @Override
    public void onAveActionsHappened(View sender, List<AveActionDescription> aveActions) {
        // Runs the list in order, each action through onAveActionHappened with the same sender.
        // Pending mode is checked per action, so an earlier navigation can defer the rest. Example
        // with a reader view on article 0: for [go to article 3 page 1, hide element X], the
        // go-to-article enables pending mode. The hide is then queued under (3, 1) and runs only
        // when onReadyForActions(3, 1) replays it.
        if (aveActions != null) {
            for (AveActionDescription aveAction : aveActions) {
                onAveActionHappened(sender, aveAction);
            }
        }
    }

    /**
     * Opens the gallery held by GalleryControler; nothing is started when that controller has no
     * gallery.
     */
    private void performShowGallery(View sender, AveActionDescription description) {
        Intent intent = null;
        // Before launching, notQuitGallery, galleryActivityFinish and sortByDefault are called on
        // the gallery controller, in that order.
        if (description != null && GalleryControler.getInstance().getGallery() != null) {
            GalleryControler.getInstance().notQuitGallery();
            GalleryControler.getInstance().galleryActivityFinish();
            GalleryControler.getInstance().sortByDefault();
            AveActionStartGallery descriptionStartGallery = (AveActionStartGallery) description;
            // Mode 1 opens the full-screen image list and mode 2 the detail screen, both given the
            // start image as ExtraDiaporamaIndex. Any other mode opens GalleryActivity, with the
            // start image and the gallery under different extra keys.
            if (descriptionStartGallery.getMode() == 1) {
                intent = new Intent(_context, LEImageListFullScreenActivity.class);
                intent.putExtra("ExtraDiaporamaIndex", descriptionStartGallery.getImageStarter());
                intent.putExtra("ExtraGalleryDescription", GalleryControler.getInstance().getGallery());
            } else if (descriptionStartGallery.getMode() == 2) {
                intent = new Intent(_context, GalleryDetailActivity.class);
                intent.putExtra("ExtraDiaporamaIndex", descriptionStartGallery.getImageStarter());
                intent.putExtra("ExtraGalleryDescription", GalleryControler.getInstance().getGallery());
            } else {
                intent = new Intent(_context, GalleryActivity.class);
                intent.putExtra("ExtraCurrentImage", descriptionStartGallery.getImageStarter());
                intent.putExtra("ExtraGallery", GalleryControler.getInstance().getGallery());
            }
        } else {
            if (GalleryControler.getInstance().getGallery() != null) {
                intent = new Intent(_context, GalleryActivity.class);
                intent.putExtra(EXTRA_DISPLAYIMAGE, "first Image");
                intent.putExtra(EXTRA_MODE, 0);
            }
        }
        if (intent != null) {
            _context.startActivity(intent);
        }
    }

    /**
     * True for every type code present in the registry, including -1. Actions of type -1 therefore
     * go through the element handlers rather than the switch.
     */
    private boolean isAveActionMapped(AveActionDescription aveAction) {
        return _aveActionsProcess.get(aveAction.getType()) != null;
    }

    /**
     * Find all LayoutElements for an AveAction, and perform the associated AveActionProcess for all of them at once.
     *
     * @param aveAction AveAction wished to perform
     */
    public void performMappedActionForLayoutElements(View sender, AveActionDescription aveAction) {
        // Targets come from the content ID, the group ID or the channel, in that priority. They
        // are searched in the sender's layout container plus the popup elements.
        List<LayoutElement<?>> layoutElementsTarget = getLayoutElementsTarget(sender, aveAction);

        // An empty target list does not stop the handler. The listener is asked to propagate the
        // action, and beginProcess and endProcess still run with no process calls between them.
        if (layoutElementsTarget.isEmpty() && _onAveActionControllerListener != null) {
            _onAveActionControllerListener.onActionNeedsPropagating(sender, aveAction);
        }

        // When called through onAveActionHappened, the type is already known to be mapped; this
        // guard covers direct calls to this public method with an unmapped type.
        AveActionProcess aveActionProcess = _aveActionsProcess.get(aveAction.getType());
        if (aveActionProcess == null) {
            Log.w(LOG_TAG, "Cannot define AveActionProcess for AveAction type : " + aveAction.getType());
            return;
        }

        // Begin AveAction with the complete layoutElements list
        aveActionProcess.beginProcess(_context, aveAction);

        // Each element is processed in its own try block. An exception for one element, such as a
        // failed cast or a null lookup, is logged with that element's ID, and the loop moves on to
        // the next; endProcess still runs afterwards.
        for (LayoutElement<?> layoutElement : layoutElementsTarget) {
            try {
                aveActionProcess.process(_context, sender, layoutElement, aveAction);
            } catch (Exception e) {
                Log.w(LOG_TAG, "AveAction throw exception with LayoutElement with id : " + layoutElement.getLayoutElementDescription().getID());
                e.printStackTrace();
            }
        }

        // End AveAction with the complete layoutElements list
        aveActionProcess.endProcess(_context, aveAction);
    }

    /**
     * Builds an ACTION_SEND mail intent from the action; actions of any other class are ignored.
     */
    private void performSendMail(AveActionDescription action) {
        if (action != null && action instanceof AveActionSendMail) {
            AveActionSendMail mailAction = (AveActionSendMail) action;

            // Subject and body are HTML-unescaped, so entity text such as &amp; reaches the mail
            // app as &. Recipients are copied from lists into arrays because the EXTRA_EMAIL,
            // EXTRA_CC and EXTRA_BCC extras take String arrays.
            String subject = StringEscapeUtils.unescapeHtml(mailAction.getSubject());
            String message = StringEscapeUtils.unescapeHtml(mailAction.getBody());
            String[] to = mailAction.getTo().toArray(new String[0]);
            String[] cc = mailAction.getCC().toArray(new String[0]);
            String[] bcc = mailAction.getBCC().toArray(new String[0]);

            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, message);
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            sendIntent.putExtra(Intent.EXTRA_EMAIL, to);
            sendIntent.putExtra(Intent.EXTRA_CC, cc);
            sendIntent.putExtra(Intent.EXTRA_BCC, bcc);
            sendIntent.setType("message/rfc822");

            // A chooser is shown only when some activity resolves the intent. Otherwise an error
            // dialog with a single close button reports that no mail app was found.
            if (IntentSupport.isIntentAvailable(_context, sendIntent)) {
                _context.startActivity(Intent.createChooser(sendIntent, _context.getString(R.string.afdpreaderengine_send_email)));
            } else {
                // No mail app to send mail with
                String title = _context.getString(R.string.afdpreaderengine_dialog_title_error);
                String body = _context.getString(R.string.afdpreaderengine_error_mailapp_notfound);
                String btn = _context.getString(R.string.afdpreaderengine_dialog_btn_close);

                DialogUtils.showSimpleQuestionDial(_context, android.R.drawable.ic_dialog_alert, title, body, btn, null, null);
            }
        }
    }

    /**
     * Sends an app-scoped broadcast, for AveActionBroadcastNotification actions only.
     */
    private void performBroadcastNotification(AveActionDescription action) {
        if (action != null && action instanceof AveActionBroadcastNotification) {
            AveActionBroadcastNotification broadcastNotificationAction = (AveActionBroadcastNotification) action;

            // The action string is the application's package name followed by
            // .intent.action.notification. The fixed notificationType extra marks the broadcast as
            // coming from a reader action, and the name and parameter follow as separate extras.
            Intent intent = new Intent(_context.getPackageName() + ".intent.action.notification");
            intent.putExtra("notificationType", "readerActionNotification");

            intent.putExtra("notificationName", broadcastNotificationAction.getNotificationName());
            intent.putExtra("notificationParameter", broadcastNotificationAction.getParameter());

            _context.sendBroadcast(intent);
        }
    }

    /**
     * Resolves an article and page from the action, enters pending mode when that target differs
     * from the current position, and then navigates. Without a reader view, the action is reported
     * as failed to the listener.
     */
    private void performGoToArticle(AveActionDescription action) {
        int articleIndex;
        int pageIndexInArticle = 0;
        int spreadIndex = -1;

        if (_readerController != null) {
            AVEDocument document = _readerController.getAveDocument();

            AveActionGoToArticle gotoArticleAction = (AveActionGoToArticle) action;

            // A single-page ID is tried first as an anchor name and then as a page ID. If both
            // miss, the article index becomes -1 and no navigation happens.
            String anchorName = gotoArticleAction.getSinglePageId();

            if (anchorName != null) {
                Anchor anchor = document.getAnchor(anchorName);
                if (anchor != null) {
                    articleIndex = anchor.getArticleIndex();
                    pageIndexInArticle = anchor.getPageIndexInArticle();
                } else {
                    Page page = document.getPageWithPageId(_context, anchorName);
                    if (page != null) {
                        articleIndex = page.getArticleIndex();
                        pageIndexInArticle = page.getIndexInArticle();
                    } else {
                        articleIndex = -1;
                        pageIndexInArticle = -1;
                    }
                }
            } else {
                // Without a single-page ID, there are two cases. With no article ID, the action's
                // page index is converted by convertPageIndexAVEPDFToMag into a Point whose x is
                // the article and y the spread, and the page in the article stays 0. With an
                // article ID, the ID is resolved to its index and the action's page index is used
                // as is.
                String articleId = gotoArticleAction.getArticleID();
                if (articleId == null) {
                    Point pageIndex = document.convertPageIndexAVEPDFToMag(gotoArticleAction.getPageIndex());
                    articleIndex = pageIndex.x;
                    spreadIndex = pageIndex.y;
                } else {
                    articleIndex = document.getIndexForArticle(articleId);
                    pageIndexInArticle = gotoArticleAction.getPageIndex();
                }
            }

            // An article index of -1 only logs. The log names the article ID, which is null when
            // the target was given as a single-page ID.
            if (articleIndex != -1) {
                // Pending mode starts only when the target differs from the current article or
                // page, and it registers this controller for page changes so onPageSelected can
                // end it. Example: current (2, 0) and target (2, 0) leave pending mode off; target
                // (2, 1) turns it on with the pending pair (2, 1).
                if ((articleIndex != _readerController.getCurrentArticleIndex()) || (pageIndexInArticle != _readerController.getCurrentPageIndex())) {
                    _isPendingModeEnable.set(true);
                    _articleIndexPending = articleIndex;
                    _pageIndexPending = pageIndexInArticle;
                    _readerController.addPageChangeListener(this);
                }

                // A spread index other than -1 comes only from the converted page index, and in
                // that case the spread navigation call is used.
                if (spreadIndex == -1) {
                    _readerController.goToPageInArticle(articleIndex, pageIndexInArticle, true);
                } else {
                    _readerController.goToPageInSpreadInArticle(articleIndex, pageIndexInArticle, spreadIndex, null, true);
                }
            } else {
                Log.d(LOG_TAG, "performGoToArticle failed because article \"" + gotoArticleAction.getArticleID() + "\" wasn't found.");
            }
        } else if (_onAveActionControllerListener != null) {
            performAveActionFailed(action);
        }
    }

    /**
     * Navigates to a named anchor. With a reader view, the anchor type decides what extra work is
     * done. Without a view but with a document, only sublayout-marker anchors are acted on.
     * Failure is reported to the listener only when neither a view nor a document is set.
     */
    private void performGoToAnchor(View sender, AveActionDescription action) {
        if (_readerController != null) {
            AVEDocument aveDoc = _readerController.getAveDocument();
            AveActionGoToAnchor goToAnchor = (AveActionGoToAnchor) action;
            Anchor anchor = aveDoc.getAnchor(goToAnchor.getAnchorName());

            if (anchor != null) {
                int articleIndex = anchor.getArticleIndex();
                int pageIndexInArticle = anchor.getPageIndexInArticle();

                AveActionDescription customAction = null;

                // Sublayout markers are handed to the reader view's own goToAnchor, and the page
                // check and navigation below still run for them.
                if (anchor.getAnchorType() == Anchor.AnchorType.SublayoutMarker) {
                    _readerController.goToAnchor(goToAnchor.getAnchorName(), true);
                } else if (anchor.getAnchorType() == Anchor.AnchorType.ImgCollectionContentIndex) {
                    customAction = new AveActionChangeContentIndex();
                    customAction.setTriggerType(AveActionDescription.TriggerType.FinishedGoToArticlePage);
                    customAction.setContentId(anchor.getLayoutElementID());
                    ((AveActionChangeContentIndex) customAction).setIndex(anchor.getIndexInLayoutElement());
                }

                // The built action is queued under the anchor's page, so it runs when that page's
                // pending actions are replayed.
                if (customAction != null) {
                    registerPageChangeAction(sender, articleIndex, pageIndexInArticle, customAction);
                }

                // If the view is already on the anchor's page, the queue is replayed at once.
                // Otherwise pending mode is entered for that page and the reader navigates there,
                // and the queue stays until onReadyForActions runs for it.
                if ((articleIndex == _readerController.getCurrentArticleIndex()) && (pageIndexInArticle == _readerController.getCurrentPageIndex())) {
                    onReadyForActions(articleIndex, pageIndexInArticle);
                } else {
                    _articleIndexPending = articleIndex;
                    _pageIndexPending = pageIndexInArticle;

                    _isPendingModeEnable.set(true);
                    _readerController.addPageChangeListener(this);

                    _readerController.goToPageInArticle(articleIndex, pageIndexInArticle, true);
                }
            }
        } else if (_aveDocument != null) {
            // Without a reader view, a sublayout-marker anchor is turned into a go-to-marker
            // action aimed at the anchor's element, then run by ReaderViewUtils.executeGoToMarker.
            // A false result is reported through onExecuteActionsFailed.
            AVEDocument aveDoc = _aveDocument;
            AveActionGoToAnchor goToAnchor = (AveActionGoToAnchor) action;
            Anchor anchor = aveDoc.getAnchor(goToAnchor.getAnchorName());

            if (anchor != null && anchor.getAnchorType() == Anchor.AnchorType.SublayoutMarker) {
                int articleIndex = anchor.getArticleIndex();
                int pageIndexInArticle = anchor.getPageIndexInArticle();

                AveActionGoToMarker customAction = new AveActionGoToMarker();
                customAction.setTriggerType(AveActionDescription.TriggerType.FinishedGoToArticlePage);
                customAction.setContentId(anchor.getLayoutElementID());
                customAction.setMarkerId(anchor.getName());

                if (!ReaderViewUtils.executeGoToMarker(this, sender, _aveDocument, customAction) && _onAveActionControllerListener != null) {
                    _onAveActionControllerListener.onExecuteActionsFailed(action);
                }
            }
        } else if (_onAveActionControllerListener != null) {
            performAveActionFailed(action);
        }
    }

    /**
     * When a deep-link handler is set and recognises the parsed URL, the link is handed over only
     * if a handled-listener is also set; without that listener nothing happens for it. Any other
     * URL takes the default web path.
     */
    private void performGoToWeb(View sender, AveActionDescription action) {
        AveActionGoToWeb aveActionGoToWeb = (AveActionGoToWeb) action;
        if (_deepLinkHandler != null) {
            aveActionGoToWeb.getUrl();
            Uri uri = Uri.parse(aveActionGoToWeb.getUrl());
            if (_deepLinkHandler.isUrlDeepLink(_context, uri)) {
                if (_onDeepLinkHandledListener != null) {
                    _deepLinkHandler.handleDeepLink((Activity) _context, uri, _onDeepLinkHandledListener,
                            DeepLinkHandlerInterface.DeepLinkOrigin.deepLinkFromReader);
                }
            } else {
                performDefaultGoToWebAction(sender, aveActionGoToWeb);
            }
        } else {
            performDefaultGoToWebAction(sender, aveActionGoToWeb);
        }
    }

    /**
     * With a reader view, the view opens the link and the sender is passed along. Otherwise
     * ReaderViewUtils opens it from the context alone.
     */
    private void performDefaultGoToWebAction(View sender, AveActionGoToWeb aveActionGoToWeb) {
        if (_readerController != null) {
            _readerController.goToWeb(sender, aveActionGoToWeb);
        } else {
            ReaderViewUtils.goToWeb(_context, aveActionGoToWeb);
        }
    }

    /**
     * With a reader view, nested readers are asked to quit before the view jumps to page 0 of the
     * summary article. Without one, a go-to-article action for the summary article's ID is built
     * and reported through onExecuteActionsFailed. That path reads _aveDocument, which must then
     * be set.
     */
    private void performGoToRootSummary() {
        if (_readerController != null) {
            DispatchListenersManager.getInstance().perform(new DispatchEvent<OnReaderQuitRequest>(OnReaderQuitRequest.class) {
                @Override
                public void dispatch(OnReaderQuitRequest listener) {
                    listener.onQuitNestedReadersRequest();
                }
            });

            _readerController.goToPageInArticle(_readerController.getAveDocument().getIndexForSummaryArticle(), 0);
        } else if (_onAveActionControllerListener != null) {
            AveActionGoToArticle aveActionGoToArticle = new AveActionGoToArticle();
            aveActionGoToArticle.setArticleId(_aveDocument.getArticle(_aveDocument.getIndexForSummaryArticle()).getID());
            performAveActionFailed(aveActionGoToArticle);
        }
    }

    /**
     * Asks every registered OnReaderQuitRequest listener to quit all readers; nothing else is
     * changed here.
     */
    private void performGoToKiosk() {
        DispatchListenersManager.getInstance().perform(new DispatchEvent<OnReaderQuitRequest>(OnReaderQuitRequest.class) {
            @Override
            public void dispatch(OnReaderQuitRequest listener) {
                listener.onQuitAllReadersRequest();
            }
        });
    }

    /**
     * With a reader view, the view shows the popup. Otherwise ReaderViewUtils shows it, given this
     * controller and a page model size. That size comes from the sender's container when the
     * sender is a layout element inside one, and is null otherwise.
     */
    private void performShowPopup(View sender, AveActionDescription aveAction) {
        if (_readerController != null) {
            _readerController.showPopup(sender, (AveActionShowPopup) aveAction);
        } else {
            Constants.Size localViewModelSize = null;
            if (sender instanceof LayoutElement<?>) {
                LayoutElement<?> layoutElement = (LayoutElement<?>) sender;
                LayoutContainer layoutContainerParent = layoutElement.getLayoutContainerParent();
                if (layoutContainerParent != null) {
                    localViewModelSize = layoutContainerParent.getPageModelSize();
                }
            }

            ReaderViewUtils.showPopup(_context, sender, (AveActionShowPopup) aveAction, _aveDocument, this, localViewModelSize);
        }
    }

    /**
     * Only an AveActionQuit with shouldExitAll true asks listeners to quit all readers. Any other
     * description, including a non-quit class, asks them to quit the current reader.
     */
    private void performQuit(final AveActionDescription desc) {
        DispatchListenersManager.getInstance().perform(new DispatchEvent<OnReaderQuitRequest>(OnReaderQuitRequest.class) {
            @Override
            public void dispatch(OnReaderQuitRequest listener) {
                if (desc instanceof AveActionQuit) {
                    if (((AveActionQuit) desc).shouldExitAll()) {
                        listener.onQuitAllReadersRequest();
                    } else {
                        listener.onQuitCurrentReaderRequest();
                    }
                } else {
                    listener.onQuitCurrentReaderRequest();
                }
            }
        });
    }

    /**
     * The location type integer picks the ReaderLocation created, and the location value is then
     * set on it. Navigation goes through the reader view, so it must be set.
     */
    private void performGoToLocation(AveActionDescription action) {
        AveActionGoToLocation goToLocationAction = (AveActionGoToLocation) action;
        ReaderLocation location = ReaderLocation.createReaderLocationFromInteger(goToLocationAction.getLocationType());
        location.setLocation(goToLocationAction.getLocation());

        _readerController.goToLocation(location);
    }

    private void performGoToScene(final AveActionDescription action) {
    }

    /**
     * Opens the drawing screen with the action as the leDescription extra and applies a fade-in
     * transition, which requires the context to be an Activity.
     */
    private void performSimpleDraw(AveActionDescription action) {
        Intent intent = new Intent(_context, SimpleDrawActivity.class);
        intent.putExtra("leDescription", (AveActionSimpleDraw) action);
        _context.startActivity(intent);
        ((Activity) _context).overridePendingTransition(android.R.anim.fade_in, 0);
    }

    /**
     * Opens another document modally, and does nothing without a document. Any exception along the
     * way is printed and swallowed, and the current reader is left as it is. This covers class
     * loading, the casts to ReaderActivity and a missing reader view.
     */
    private void performReadModalAve(AveActionDescription action) {
        if (_aveDocument != null) {
            try {
                FileSource fileSource = ((AveActionReadModalAVE) action).getFileSource();

                // The factory class is loaded by name and built with the context and the path
                // resolved from the action's file source; only the IReaderFactory interface is
                // used afterwards.
                IReaderFactory readerFactory = (IReaderFactory) Class.forName("com.ralvavan.dp.reader.ReaderFactory")
                        .getConstructor(Context.class, String.class).newInstance(_context, _aveDocument.getPathForFileSource(fileSource));

                // The history entry records the current document path and the saved state of each
                // element in the current layout container, keyed by element ID. Elements that
                // return a null state are left out.
                DocumentHistoryEntry historyForCurrentReader = new DocumentHistoryEntry();
                historyForCurrentReader.setDocumentPath(_aveDocument.getDocumentPath());
                for (LayoutElement le : _readerController.getCurrentLayoutContainer().getLayoutElements()) {
                    LayoutElementState instanceState = le.saveInstanceState();
                    if (instanceState != null) {
                        historyForCurrentReader.addLEState(le.getLayoutElementDescription().getID(), instanceState);
                    }
                }

                // The glass-pane bars and the session start timestamp go both into the history
                // entry and into the factory extras.
                ReaderActivity readerActivity = (ReaderActivity) _context;
                String[] glasspaneBars = readerActivity.getGlasspaneBars();
                long sessionStartTimestamp = readerActivity.getSessionStartTimestamp();

                historyForCurrentReader.addGlasspaneBars(glasspaneBars);
                historyForCurrentReader.setSessionStartTimestamp(sessionStartTimestamp);

                // Select the start location when one is given
                AveActionReadModalAVE modalAveAction = (AveActionReadModalAVE) action;
                // A start location is passed to the factory only when both the location type and
                // the location string are non-empty.
                if (!TextUtils.isEmpty(modalAveAction.getReaderLocationType()) && !TextUtils.isEmpty(modalAveAction.getReaderLocation())) {
                    ReaderLocation location = ReaderLocation.createReaderLocationFromInteger(modalAveAction.getReaderLocationType());
                    location.setLocation(modalAveAction.getReaderLocation());

                    readerFactory.putExtraLocation(location);
                }
                readerFactory.putExtra("ExtraGlasspaneBars", glasspaneBars);
                readerFactory.putExtra("ExtraOptionSessionStartTimestamp", sessionStartTimestamp);
                readerFactory.putExtraHistoryEntry(historyForCurrentReader);

                // Add ourself as listener to 1) know when we can launch the reader and 2) if any error occurred because we cannot find the correct reader
                readerFactory.start(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDocTypeDetermined(Intent intent) {
        // A ReaderActivity is finished and replaced by the private reader activity
        boolean finish = intent.getComponent().getShortClassName().equals("com.ralvavan.dp.reader.ReaderActivity");
        // When the component's short class name equals the ReaderActivity name, the intent is
        // redirected to ReaderPrivateActivity and the current reader is finished before the new
        // one starts. Any other target is started as resolved.
        if (finish) {
            intent.setClassName(_context, "com.ralvavan.dp.reader.ReaderPrivateActivity");
        }

        final boolean finishReader = finish;
        final Intent finalIntent = intent;

        ((Activity) _context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Both steps run inside runOnUiThread, and the current reader is finished before
                // the new activity is started.
                if (finishReader) {
                    ((ReaderActivity) _context).finishForModalAVE();
                }

                // Then relaunch the appropriate reader
                _context.startActivity(finalIntent);
            }
        });
    }

    @Override
    public void onDocTypeDeterminationException(final Exception e) {
        ((Activity) _context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null != e) {
                    e.printStackTrace();
                }

                // A non-empty exception message is inserted into the cant-find-reader format.
                // Otherwise the generic no-document string fills that format.
                String errorMessage = (e != null && !TextUtils.isEmpty(e.getMessage()) ? e.getMessage() : _context.getString(R.string.afdpreaderengine_fatal_error_no_document));
                String messageFormat = _context.getString(R.string.afdpreaderengine_fatal_error_cant_find_reader);
                errorMessage = String.format(messageFormat, errorMessage);
                DialogUtils.showSimpleDialog(_context, android.R.drawable.ic_dialog_alert, "", errorMessage, null);
            }
        });
    }

    /**
     * Returns the nearest LayoutContainer among the element and its view ancestors, falling back
     * to the reader view's current container. The result is null for a null element, or when
     * neither is found.
     */
    private LayoutContainer findRootLayoutContainer(LayoutElement<?> pLayoutElement) {
        LayoutContainer result = null;
        if (pLayoutElement != null) {
            ViewParent viewParent = findParentRecursively(pLayoutElement, LayoutContainer.class);
            if (viewParent != null && viewParent instanceof LayoutContainer) {
                result = (LayoutContainer) viewParent;
            }

            if (result == null && _readerController != null) {
                result = _readerController.getCurrentLayoutContainer();
            }
        }

        return result;
    }

    /**
     * Walks up from the view itself through its View parents. Matching uses getClass().equals, so
     * only an instance of exactly searchedClass is found, not a subclass. The walk stops with null
     * at the first parent that is not a View.
     */
    public ViewParent findParentRecursively(View view, Class<?> searchedClass) {
        if (view.getClass().equals(searchedClass)) {
            return (ViewParent) view;
        }

        ViewParent parent = view.getParent();
        if (parent != null && parent instanceof View) {
            return findParentRecursively((View) parent, searchedClass);
        }

        return null;
    }

    /**
     * A layout-element sender scopes the lookup to its own container. Any other sender uses the
     * reader view's current container. With neither, the container is null and only popup elements
     * are searched.
     */
    public List<LayoutElement<?>> getLayoutElementsTarget(View sender, AveActionDescription aveAction) {
        List<LayoutElement<?>> layoutElementsTarget;
        LayoutContainer rootLayoutContainer = null;
        if (sender != null && sender instanceof LayoutElement<?>) {
            rootLayoutContainer = findRootLayoutContainer((LayoutElement<?>) sender);
        } else if (_readerController != null) {
            rootLayoutContainer = _readerController.getCurrentLayoutContainer();
        }

        // A non-empty content ID wins over a group ID, which wins over a channel other than -1.
        // With none of these, the action has no targets.
        if (!TextUtils.isEmpty(aveAction.getContentID())) {
            layoutElementsTarget = new ArrayList<LayoutElement<?>>();
            // The content ID self targets the sender when the sender is a layout element. A self
            // ID from any other sender is looked up as a plain ID.
            if (aveAction.getContentID().equals("self") && sender != null && sender instanceof LayoutElement<?>) {
                layoutElementsTarget.add((LayoutElement<?>) sender);
            } else {
                LayoutElement<?> layoutElement = getLayoutElementByID(rootLayoutContainer, aveAction.getContentID());
                if (layoutElement != null) {
                    layoutElementsTarget.add(layoutElement);
                }
            }
        } else if (!TextUtils.isEmpty(aveAction.getGroupID())) {
            layoutElementsTarget = getLayoutElementByGroupIDInCurrentPage(rootLayoutContainer, aveAction.getGroupID());
        } else if (aveAction.getChannel() != -1) {
            layoutElementsTarget = getLayoutElementByChannelInCurrentPage(rootLayoutContainer, aveAction.getChannel());
        } else {
            layoutElementsTarget = new ArrayList<LayoutElement<?>>();
        }

        return layoutElementsTarget;
    }

    /**
     * Popup elements stay searchable for actions until they are removed; removeAll drops every
     * entry equal to one in the given list.
     */
    public void addPopupLayoutElement(List<LayoutElement<?>> mPopupLayoutElement) {
        popupLayoutElements.addAll(mPopupLayoutElement);
    }

    public void removePopupLayoutElement(List<LayoutElement<?>> mPopupLayoutElement) {
        popupLayoutElements.removeAll(mPopupLayoutElement);
    }

    /**
     * Uses the reader view's current container, or returns the popup elements only when no reader
     * view is set.
     */
    public List<LayoutElement<?>> getAllLayoutElement() {
        LayoutContainer layoutContainer = _readerController != null ? _readerController.getCurrentLayoutContainer() : null;
        List<LayoutElement<?>> allLayoutElement = new ArrayList<LayoutElement<?>>();
        allLayoutElement.addAll(getAllLayoutElement(layoutContainer));
        return allLayoutElement;
    }

    /**
     * Builds a new list on each call, with the popup elements first and then the container's
     * elements.
     */
    public List<LayoutElement<?>> getAllLayoutElement(LayoutContainer layoutContainer) {
        List<LayoutElement<?>> allLayoutElement = new ArrayList<LayoutElement<?>>();
        allLayoutElement.addAll(popupLayoutElements);
        if (layoutContainer != null) {
            allLayoutElement.addAll(layoutContainer.getLayoutElements());
        }
        return allLayoutElement;
    }

    /**
     * Both the group and channel filters run over the combined popup and container list from
     * getAllLayoutElement, and copy the result into a new list.
     */
    public List<LayoutElement<?>> getLayoutElementByGroupIDInCurrentPage(LayoutContainer layoutContainer, String pGroupID) {
        List<LayoutElement<?>> layoutElementFound = new ArrayList<LayoutElement<?>>();

        layoutElementFound.addAll(ReaderViewUtils.findLayoutElementByGroupID(pGroupID, getAllLayoutElement(layoutContainer)));
        return layoutElementFound;
    }

    public List<LayoutElement<?>> getLayoutElementByChannelInCurrentPage(LayoutContainer layoutContainer, int channel) {
        List<LayoutElement<?>> layoutElementFound = new ArrayList<LayoutElement<?>>();

        layoutElementFound.addAll(ReaderViewUtils.findLayoutElementByChannel(channel, getAllLayoutElement(layoutContainer)));

        return layoutElementFound;
    }

    /**
     * Find a layoutElement by ID.
     *
     * @param pID ID to find
     * @return LayoutElement
     */
    private LayoutElement<?> getLayoutElementByID(LayoutContainer layoutContainer, String pID) {
        // When the ID is not among the searched elements, a new element is built through
        // LayoutElementFactory from the document's description for that ID. The result is null
        // when no document is set or no description matches.
        LayoutElement<?> layoutElementFound = ReaderViewUtils.findLayoutElementByID(pID, getAllLayoutElement(layoutContainer));

        if (layoutElementFound == null && _aveDocument != null) {
            LayoutElementDescription layoutElementDescription = _aveDocument.findLayoutElementDescriptionByID(pID);
            if (layoutElementDescription != null) {
                layoutElementFound = LayoutElementFactory.getLayoutElement(layoutElementDescription, _context);
            }
        }

        return layoutElementFound;
    }

    /**
     * AveAction process to change the content index.
     */
    private AveActionProcess processActionChangeContentIndex = new AveActionProcess() {

        // NONE jumps to the action's index, while PREVIOUS and NEXT step from the current index.
        // The persisted index is worked out before the element moves. With a current index of 3,
        // NEXT persists 4 and PREVIOUS persists 2.
        @Override
        public void process(Context context, LayoutElement<?> element, AveActionDescription aveAction) {
            AveActionChangeContentIndex aveActionChangeContentIndex = (AveActionChangeContentIndex) aveAction;

            int index = aveActionChangeContentIndex.getIndex();

            if (aveActionChangeContentIndex.getDirection() == AveActionChangeContentIndex.Direction.NONE) {
                element.changeContentIndex(index);
            } else if (aveActionChangeContentIndex.getDirection() == AveActionChangeContentIndex.Direction.PREVIOUS) {
                index = element.getContentIndex() - 1;
                element.previousContentIndex();
            } else if (aveActionChangeContentIndex.getDirection() == AveActionChangeContentIndex.Direction.NEXT) {
                index = element.getContentIndex() + 1;
                element.nextContentIndex();
            }

            // Persistent
            if (aveAction.getGroupID() != null) {
                // Only group actions are persisted, under the group ID with the key
                // change_content_index.
                LEPersistance.getInstance().addGroupIDEntry(aveAction.getGroupID(), "change_content_index", index);
            }
        }

    };

    /**
     * AveAction process to hide an element.
     */
    private AveActionProcess processActionHideElement = new AveActionProcess() {

        /**
         * Tells if the group is now visible for this page.
         */
        boolean groupSwitchToVisible = true;

        // Computes one target visibility for the whole group before any element is touched, so
        // every element of a persistent toggling group ends in the same state. The value lives on
        // this shared handler instance and is reset only when the action has a group ID.
        @Override
        public void beginProcess(Context context, AveActionDescription aveAction) {
            // Group
            if (aveAction.getGroupID() != null) {
                groupSwitchToVisible = true;

                AveActionHideElement hideElement = (AveActionHideElement) aveAction;
                switch (hideElement.getHidden()) {
                    case 0:
                        groupSwitchToVisible = true;
                        break;
                    case 1:
                        groupSwitchToVisible = false;
                        break;
                    // A group toggle reads the persisted hidden flag as the new visible flag,
                    // which inverts the last state. Example: a group stored as hidden=false gives
                    // groupSwitchToVisible false, so it is hidden and endProcess stores
                    // hidden=true. With no stored entry, the default true makes the group visible.
                    default:
                        // Trying to pickup last visibility in persistence if it exists
                        groupSwitchToVisible = LEPersistance.getInstance().getGroupIDEntry(Arrays.asList(aveAction.getGroupID()), "hidden", true);
                        break;
                }
            }

        }

        @Override
        public void process(Context context, LayoutElement<?> element, AveActionDescription aveAction) {
            AveActionHideElement hideElement = (AveActionHideElement) aveAction;

            boolean makeElementVisible;

            // A hidden value of 0 shows the element and 1 hides it; any other value toggles.
            switch (hideElement.getHidden()) {
                case 0:
                    makeElementVisible = true;
                    break;
                case 1:
                    makeElementVisible = false;
                    break;
                default:
                    // A plain toggle works per element from isShown, so elements in mixed states
                    // each flip their own way. A persistent group uses the group-wide value from
                    // beginProcess instead.
                    makeElementVisible = !element.isShown();

                    // If is a group apply toggle to this group
                    if (aveAction.getGroupID() != null && hideElement.isPersistent()) {
                        makeElementVisible = groupSwitchToVisible;
                    }
                    break;
            }

            if (ReaderEngineConstants.DEBUG_ACTIONS) {
                Log.d(LOG_TAG, "processActionHideElement " + ((makeElementVisible) ? "reveal" : "hide") + " " + element);
            }

            if (ReaderEngineConstants.DEBUG_ACTIONS) {
                Log.d(LOG_TAG, "processActionHideElement " + ((makeElementVisible) ? "reveal" : "hide") + " " + element);
            }

            // Fire reader event
            if (context instanceof AVEReaderContext) {
                // Reader event 1054 fires only when the visibility changes: the element is VISIBLE
                // and the target is hide, or it is not VISIBLE and the target is show.
                boolean isVisible = ((element.getVisibility() == View.VISIBLE) != makeElementVisible);
                if (isVisible) {
                    EventBusUtils.dispatchLEEvent((AVEReaderContext) context, 1054, element.getLayoutElementDescription(),
                            makeElementVisible);
                }
            }

            // Apply visibility
            if (hideElement.getFadeDuration() > 0F) {
                // A positive fade duration is truncated to a long for the animated call; otherwise
                // the overload without a duration is used. Hiding sets INVISIBLE, which keeps the
                // element's layout space.
                element.setVisibilityWithAnimation((makeElementVisible) ? View.VISIBLE : View.INVISIBLE, (long) hideElement.getFadeDuration());
            } else {
                element.setVisibilityWithAnimation((makeElementVisible) ? View.VISIBLE : View.INVISIBLE);
            }
        }

        @Override
        public void endProcess(Context context, AveActionDescription aveAction) {
            super.endProcess(context, aveAction);

            // Group
            if (aveAction.getGroupID() != null) {
                AveActionHideElement hideElement = (AveActionHideElement) aveAction;

                // Persistent
                if (hideElement.isPersistent()) {
                    // Stores the inverse of the group visibility as the hidden flag, which
                    // beginProcess reads back on the next toggle.
                    LEPersistance.getInstance().addGroupIDEntry(aveAction.getGroupID(), "hidden", !groupSwitchToVisible);
                }
            }
        }
    };

    /**
     * AveAction process to start animation included inside a LE.
     */
    private AveActionProcess processActionStartAnimation = new AveActionProcess() {
        @Override
        public void process(Context context, LayoutElement<?> element, AveActionDescription aveAction) {
            element.startAnimationFromDescription();
        }

    };

    /**
     * AveAction process that moves the map to a specified location
     */
    private AveActionProcess processActionMapGotoLocation = new AveActionProcess() {
        @Override
        public void process(Context context, LayoutElement<?> element, AveActionDescription aveAction) {
            // Targets must be LEMap elements. Any other type throws ClassCastException, which the
            // per-element loop in performMappedActionForLayoutElements logs.
            AveActionMapGoToLocation gotoLocationAction = (AveActionMapGoToLocation) aveAction;
            ((LEMap) element).goToLocation(gotoLocationAction.getLatitude(), gotoLocationAction.getLongitude(), gotoLocationAction.getZoom(),
                    gotoLocationAction.getMapType());
        };
    };
    /**
     * AveAction process to stop animation included inside a LE.
     */
    private AveActionProcess processActionStopAnimation = new AveActionProcess() {
        @Override
        public void process(Context context, LayoutElement<?> element, AveActionDescription aveAction) {
            element.stopAnimationFromDescription();
        }
    };

    /**
     * AveAction process that go to a position in media (interface LayoutElementMedia).
     */
    private AveActionProcess processActionMediaGoTo = new AveActionProcess() {
        @Override
        public void process(Context context, LayoutElement<?> element, AveActionDescription aveAction) {
            // Elements that do not implement the media interface are skipped without notice, here
            // and in the other media handlers below.
            if (element instanceof LayoutElementMedia) {
                ((LayoutElementMedia) element).goToMedia((AveActionMediaGoTo) aveAction);
            }
        }
    };

    /**
     * AveAction process to toggle a media (interface LEMediaActionControl).
     */
    private AveActionProcess processActionMediaToggle = new AveActionProcess() {
        @Override
        public void process(Context context, LayoutElement<?> element, AveActionDescription aveAction) {
            if (element instanceof LEMediaActionControl) {
                ((LEMediaActionControl) element).toggleMedia();
            }
        }
    };

    /**
     * AveAction process to reset a media (interface LEMediaActionControl).
     */
    private AveActionProcess processActionMediaReset = new AveActionProcess() {
        @Override
        public void process(Context context, LayoutElement<?> element, AveActionDescription aveAction) {
            if (element instanceof LEMediaActionControl) {
                ((LEMediaActionControl) element).resetMedia();
            }
        }
    };

    /**
     * AveAction process to start playing a media (interface LEMediaActionControl).
     */
    private AveActionProcess processActionMediaStart = new AveActionProcess() {
        @Override
        public void process(Context context, LayoutElement<?> element, AveActionDescription aveAction) {
            // A media control starts playing. A web view instead receives the action's XML to run
            // in its JavaScript, when the action implements IAveActionXML; the action is cast to
            // AveActionStartGame to read that XML.
            if (element instanceof LEMediaActionControl) {
                ((LEMediaActionControl) element).startMedia();
            } else if (aveAction instanceof IAveActionXML && element instanceof LEWebView) {
                ((LEWebView) element).launchAveGenActionInJavascript(((AveActionStartGame) aveAction).getXML());
            }
        }
    };

    /**
     * AveAction process to pause a playing media (interface LEMediaActionControl).
     */
    private AveActionProcess processActionMediaPause = new AveActionProcess() {
        @Override
        public void process(Context context, LayoutElement<?> element, AveActionDescription aveAction) {
            if (element instanceof LEMediaActionControl) {
                ((LEMediaActionControl) element).pauseMedia();
            }
        }
    };

    /**
     * AveAction process asking LE to start fullscreen.
     */
    private AveActionProcess processActionFullscreen = new AveActionProcess() {
        @Override
        public void process(Context context, LayoutElement<?> element, AveActionDescription aveAction) {
            element.startFullscreen();
        }
    };

    /**
     * AveAction process for starting to record an audio.
     */
    private AveActionProcess processActionMediaStartRecord = new AveActionProcess() {
        @Override
        public void process(Context context, final LayoutElement<?> element, AveActionDescription aveAction) {
            // Recording needs the RECORD_AUDIO runtime permission, checked through Dexter with the
            // controller's context as the Activity. Recording starts in the granted callback,
            // which may come after process has returned; a denial only shows a toast.
            if (element instanceof LESound) {
                Dexter.withActivity((Activity) _context).withPermission(Manifest.permission.RECORD_AUDIO).withListener(new BasePermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response) {
                        ((LESound) element).startRecording();
                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse response) {
                        Toast.makeText(_context, R.string.record_audio_permission_denied, Toast.LENGTH_LONG).show();
                    }
                }).check();
            }
        }
    };

    /**
     * AveAction process for stopping to record an audio.
     */
    private AveActionProcess processActionMediaStopRecord = new AveActionProcess() {
        @Override
        public void process(Context context, LayoutElement<?> element, AveActionDescription aveAction) {
            if (element instanceof LESound) {
                ((LESound) element).stopRecording();
            }
        }
    };

    /**
     * AveAction process for deleting a previously recorded audio.
     */
    private AveActionProcess processActionMediaDeleteRecord = new AveActionProcess() {
        @Override
        public void process(Context context, LayoutElement<?> element, AveActionDescription aveAction) {
            if (element instanceof LESound) {
                ((LESound) element).deleteRecord();
            }
        }
    };

    /**
     * Unknown AveAction Process.
     */
    private AveActionProcess processUnknowAction = new AveActionProcess() {

        // The three-argument form forwards with a null sender, so both overloads end in the same
        // check.
        @Override
        public void process(Context context, LayoutElement<?> element, AveActionDescription aveAction) {
            process(context, null, element, aveAction);
        }

        @Override
        public void process(Context context, View sender, LayoutElement<?> element, AveActionDescription aveAction) {
            // Only a generic action on an element implementing IGenActionExecutor is executed;
            // every other combination is ignored.
            if (element instanceof IGenActionExecutor && aveAction instanceof AveGenAction) {
                ((IGenActionExecutor) element).executeGenAction(sender, (AveGenAction) aveAction);
            }
        }
    };

    /**
     * AveAction process to set TapActions on an element.
     */
    private AveActionProcess processSetTapAction = new AveActionProcess() {
        // Passes the action itself to setTapActions on each target.
        @Override
        public void process(Context context, LayoutElement<?> element, AveActionDescription aveAction) {
            element.setTapActions(aveAction);
        }
    };

    /**
     * Replaces an LEImage's bitmap from the action's file source; any other element or action type
     * is ignored.
     */
    private AveActionProcess processSetImageFileSource = new AveActionProcess() {

        @Override
        public void process(Context context, LayoutElement<?> element, AveActionDescription aveAction) {
            if ((element instanceof LEImage) && (aveAction instanceof AveActionSetImageFileSource)) {
                LEImage leImage = (LEImage) element;
                AveActionSetImageFileSource setImageFileSource = (AveActionSetImageFileSource) aveAction;
                leImage.setBitmapFromFileSource(setImageFileSource.getFileSource());
            }
        }

    };

    /**
     * AveAction process for capture a photo.
     */
    private AveActionProcess processActionPhotoCapture = new AveActionProcess() {

        @Override
        public void process(Context context, LayoutElement<?> element, AveActionDescription aveAction) {
            process(context, null, element, aveAction);
        }

        @Override
        public void process(Context context, View sender, LayoutElement<?> element, AveActionDescription aveAction) {
            // Capture runs only for an element implementing OnPhotoCaptureExecutor, a
            // photo-capture action and API 14 or later. If any of these conditions fails, a
            // compatibility toast is shown.
            if (element instanceof OnPhotoCaptureExecutor && aveAction instanceof AveActionPhotoCapture && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

                // The element's aspect ratio in each orientation is attached to the action before
                // capture. A ratio of 0 means no match in that orientation, and it takes the other
                // ratio instead. Example: vertical 0 and horizontal 1.5 give 1.5 for both, while
                // two zeros stay 0. Key 1 receives the vertical ratio and key 2 the horizontal
                // one.
                float verticalRatio = getLayoutElementRatio(element, LayoutDescription.LAYOUT_ORIENTATION_VERTICAL);
                float horizontalRation = getLayoutElementRatio(element, LayoutDescription.LAYOUT_ORIENTATION_HORIZONTAL);

                if (verticalRatio == 0.0f) {
                    verticalRatio = horizontalRation;
                }

                if (horizontalRation == 0.0f) {
                    horizontalRation = verticalRatio;
                }

                ((AveActionPhotoCapture) aveAction).addOrientationRatio(1, verticalRatio);
                ((AveActionPhotoCapture) aveAction).addOrientationRatio(2, horizontalRation);

                ((OnPhotoCaptureExecutor) element).executeCameraCapture((AveActionPhotoCapture) aveAction);
            } else {
                Toast.makeText(_context, R.string.afau_device_compatibility_error, Toast.LENGTH_SHORT).show();
            }
        }
    };

    private AveActionProcess processActionGoToMarker = new AveActionProcess() {

        @Override
        public void process(Context context, LayoutElement<?> element, AveActionDescription aveAction) {

            // Only LESubLayout targets are moved; other elements are ignored.
            if (element instanceof LESubLayout) {
                String markerId = ((AveActionGoToMarker) aveAction).getMarkerId();

                // Markers are looked up in the anchors cached at construction or by
                // setAveDocument. An unknown marker id gives a null anchor.
                Anchor anchor = _documentAnchors.get(markerId);

                ((LESubLayout) element).goToMarker(anchor);
            }
        }
    };

    /**
     * AveAction process to bind the sublayout inside one or more LESubLayout to one specific LESubLayout.
     */
    private AveActionProcess processBindSubLayouts = new AveActionProcess() {

        @Override
        public void process(Context context, LayoutElement<?> element, AveActionDescription aveAction) {
            // Binds the target element, as the source, into the sublayout named by
            // getTargetToBindTo. That sublayout is looked up in the source's container or built
            // from the document. It must be an LESubLayout; otherwise the cast or the call throws,
            // and the per-element loop logs it.
            if (element instanceof LESubLayout && aveAction instanceof AveActionBindSubLayout) {

                LESubLayout leSubLayoutFrom = (LESubLayout) element;

                LayoutContainer rootLayoutContainer = findRootLayoutContainer(element);
                String targetToBindTo = ((AveActionBindSubLayout) aveAction).getTargetToBindTo();

                LESubLayout leSubLayoutTo = (LESubLayout) getLayoutElementByID(rootLayoutContainer, targetToBindTo);

                leSubLayoutTo.bindSubLayoutInASinglePage(leSubLayoutFrom);
            }
        }

    };

    /**
     * AveAction process to bind an image inside a LEImage to a LECheckbox inside a LEElementQuizz.
     */
    private AveActionProcess processBindImageToCheckbox = new AveActionProcess() {

        @Override
        public void process(Context context, LayoutElement<?> element, AveActionDescription aveAction) {
            // The bind action object itself carries the check state and its flags, so that state
            // lasts between taps on the same image.
            if (aveAction instanceof AveActionBindImageToCheckbox && element instanceof LEImage) {
                AveActionBindImageToCheckbox bindAction = (AveActionBindImageToCheckbox) aveAction;
                // stopEdition turns the action into a no-op for this element.
                if (bindAction.stopEdition()) {
                    return;
                }
                LEImage leImage = (LEImage) element;
                LayoutContainer rootLayoutContainer = findRootLayoutContainer(element);
                LayoutElement<?> ledqContent = getLayoutElementByID(rootLayoutContainer, bindAction.getCheckboxId());
                if (ledqContent instanceof LEElementQuizz) {
                    LEElementQuizz leElementQuizz = (LEElementQuizz) ledqContent;

                    // We need to check if the action is directly executed (no update of the next step)
                    LECheckbox checkbox = (LECheckbox) leElementQuizz.getLEElementQuiz();
                    // A checked image that is not forced to checked is unchecked, but only if the
                    // checkbox allows it for this content ID or the action is a reset. In every
                    // other case (unchecked, or hasToBeChecked set) the check image is shown and
                    // the state becomes checked.
                    if (!bindAction.hasToBeChecked() && bindAction.isCheck()) {

                        if (checkbox.canBeUncheck(bindAction.getContentID()) || aveAction.isResetAction()) {
                            leImage.displayImageBitmap(bindAction.getUncheckImage());
                            bindAction.setIsCheck(false);
                        }
                    } else {
                        leImage.displayImageBitmap(bindAction.getCheckImage());
                        bindAction.setIsCheck(true);
                    }
                    // The checkbox is told of the new state unless isUpdated or hasToBeChecked is
                    // set, in which case both flags are cleared instead. Example: a first tap on
                    // an unchecked image with both flags false shows the check image and calls
                    // updateCheck(contentID, true). A second tap, if canBeUncheck allows, shows
                    // the uncheck image and calls updateCheck(contentID, false).
                    if (!bindAction.isUpdated() && !bindAction.hasToBeChecked()) {
                        checkbox.updateCheck(bindAction.getContentID(), bindAction.isCheck());
                    } else {
                        bindAction.setIsUpdated(false);
                        bindAction.setHasToBeChecked(false);
                    }

                    // On first use, the action is added to the image's own description;
                    // isInitialized keeps it from being added a second time.
                    if (!bindAction.isInitialized()) {
                        leImage.getLayoutElementDescription().addAveAction(bindAction);
                        bindAction.setIsInitialized(true);
                    }
                }
            }
        }
    };

    /**
     * AveAction process giving a LEQuizz its reset button and the actions of that button.
     */
    private AveActionProcess processQuizEvent = new AveActionProcess() {

        @Override
        public void process(Context context, LayoutElement<?> element, AveActionDescription aveAction) {
            // Gives a quiz its reset button. The button element is found by ID and paired with
            // every action in its description. The ID must resolve to an element, because its
            // description is read next.
            if (aveAction instanceof AveActionQuizEvent && element instanceof LEQuizz) {
                AveActionQuizEvent aveActionQuizEvent = (AveActionQuizEvent) aveAction;

                LEQuizz leQuizzElement = (LEQuizz) element;

                LayoutContainer rootLayoutContainer = findRootLayoutContainer(element);

                LayoutElement<?> layoutElementButton = getLayoutElementByID(rootLayoutContainer, aveActionQuizEvent.getButtonQuizId());

                Pair<LayoutElement, List<AveActionDescription>> layoutElementForQuizz = new Pair<LayoutElement, List<AveActionDescription>>(
                        layoutElementButton, layoutElementButton.getLayoutElementDescription().getAllAveActions());
                leQuizzElement.setResetButtonID(layoutElementForQuizz);
            }
        }

    };

    /**
     * Queue entry that pairs an action with the view that raised it, so a replay through
     * onAveActionHappened keeps the original sender.
     */
    class AvePendingAction {
        View _sender;
        AveActionDescription _action;

        public AvePendingAction(View sender, AveActionDescription action) {
            _sender = sender;
            _action = action;
        }
    }

    /**
     * Appends the action to the queue for the given article and page. Entries for the same page
     * replay in the order they were registered.
     */
    public void registerPageChangeAction(View sender, int articleIndex, int pageIndexInArticle, AveActionDescription aveActionDescription) {
        // A negative page index is stored as 0, so a pending target of (4, -1) queues under (4,
        // 0).
        if (pageIndexInArticle < 0) {
            pageIndexInArticle = 0;
        }
        _pendingKeyTester.set(articleIndex, pageIndexInArticle);

        AvePendingAction pendingAction = new AvePendingAction(sender, aveActionDescription);

        List<AvePendingAction> pendingActionList = _pagePendingAveActions.get(_pendingKeyTester);
        if (pendingActionList == null) {
            pendingActionList = new ArrayList<AvePendingAction>();
            pendingActionList.add(pendingAction);
            _pagePendingAveActions.put(_pendingKeyTester, pendingActionList);
        } else {
            pendingActionList.add(pendingAction);
        }
    }

    /**
     * Any page selection ends pending mode and unregisters this controller, whichever page was
     * selected. The queued actions are not run here; they stay until onReadyForActions is called
     * for their page.
     */
    @Override
    public void onPageSelected(ReaderViewAbs readerView, int innerArticleIndex, int pageIndex, boolean notify, ReaderViewAbs.NavigationDirection direction) {
        _isPendingModeEnable.set(false);
        _articleIndexPending = -1;
        _pageIndexPending = -1;

        if (_readerController != null) {
            _readerController.removePageChangeListener(this);
        }
    }

    /**
     * Replays the actions queued for a page through onAveActionHappened, in registration order.
     * Nothing happens without a reader view, or when the page has no queue. If pending mode is on
     * at that moment, the replayed actions are queued again under the pending page instead of
     * running.
     */
    public void onReadyForActions(int articleIndex, int pageIndexInArticle) {
        if (_readerController != null) {
            _pendingKeyTester.set(articleIndex, pageIndexInArticle);
            List<AvePendingAction> pendingActions = _pagePendingAveActions.get(_pendingKeyTester);

            if (pendingActions != null) {
                List<AvePendingAction> copyPendingList = new ArrayList<AvePendingAction>(pendingActions);
                _pagePendingAveActions.remove(_pendingKeyTester); // cleared before executing, as executed actions may register new ones
                if (ReaderEngineConstants.DEBUG_ACTIONS) {
                    Log.d(LOG_TAG, "Executing " + copyPendingList.size() + " pending actions for " + articleIndex + ", " + pageIndexInArticle);
                }
                for (AvePendingAction pendingAction : copyPendingList) {
                    onAveActionHappened(pendingAction._sender, pendingAction._action);
                }
            }
        }
    }

    /**
     * Find the ratio for a specific layout element corresponding to the originalPageSize.
     *
     * @param layoutElement LayoutElement to find ratio
     * @param orientation Considered Orientation
     * @return
     */
    private float getLayoutElementRatio(LayoutElement<?> layoutElement, int orientation) {
        // Returns the width over height of the element's frame, scaled to the original page:
        // relativeWidth × pageWidth / (relativeHeight × pageHeight). Example: a 0.5 × 0.25 frame
        // on a 1024 × 768 page gives 512 / 192 ≈ 2.67. It returns 0 when the orientation has no
        // matching page, or when the element ID is absent from that page.
        Float result = 0.0f;
        Page page = findPageInOrientation(layoutElement.getLayoutElementDescription().getParentPage(), orientation);

        if (page != null) {
            List<LayoutElementDescription> availableForLE = page.getLayoutElements();
            for (LayoutElementDescription le : availableForLE) {
                if (le.getID().equals(layoutElement.getLayoutElementDescription().getID())) {
                    Constants.Rect relativeFrame = le.getRelativeFrame();
                    Constants.Size originalSize = le.getOriginalPageSize();
                    return (float) (relativeFrame.size.width * originalSize.width / (relativeFrame.size.height * originalSize.height));
                }
            }
        }

        return result;
    }

    /**
     * Find the pageModel for a specific orientation from a givenPage.
     *
     * @param page Given page
     * @param orientation Considered orientation
     * @return the original pageModel
     */
    private Page findPageInOrientation(Page page, int orientation) {
        // Finds, in the article's layout for the requested orientation, the page whose page index
        // equals the given page's. The result is null without a document, without a reference
        // layout for that orientation, or without a match. The given page must not be null.
        Page result = null;
        LayoutDescription layoutDescription = page.findRefLayoutByOrientation(orientation);
        if (layoutDescription != null && _aveDocument != null) {
            List<Page> pages = _aveDocument.getArticle(page.getArticleIndex()).getLayout(layoutDescription).getPages();
            if (pages != null) {
                // The loop condition stops the search at the first match.
                for (int i = 0; i < pages.size() && result == null; i++) {
                    if (pages.get(i).getPageIndex().equals(page.getPageIndex())) {
                        result = pages.get(i);
                    }
                }
            }
        }

        return result;
    }

    /**
     * Set a listener on this object.
     *
     * @param onAveActionControllerListener OnAveActionControllerListener to implement
     */
    public void setOnAveActionControllerListener(OnAveActionControllerListener onAveActionControllerListener) {
        this._onAveActionControllerListener = onAveActionControllerListener;
    }

    /**
     * Listener interface which should implement all method registerd to a change on an AveActionController.
     *
     */
    public interface OnAveActionControllerListener {
        /**
         * Notify the listener when an correspondante action hasn't been performed for anyone layout elements.
         *
         * @param action Aveaction currently executed.
         */
        public void onExecuteActionsFailed(AveActionDescription action);

        /**
         * Notify the listener that this AveAction need to be propagate because any layout element has performed with this.
         *
         * @param aveAction Aveaction currently executed.
         */
        public void onActionNeedsPropagating(View sender, AveActionDescription aveAction);
    }

    /**
     * Notify the listener when an correspondante action hasn't been performed for anyone layout elements.
     *
     * @param mAveActionDescription Aveaction currently executed.
     */
    public void performAveActionFailed(AveActionDescription mAveActionDescription) {
        // Reports a failed action to the controller listener; with no listener, the failure goes
        // nowhere.
        if (_onAveActionControllerListener != null) {
            _onAveActionControllerListener.onExecuteActionsFailed(mAveActionDescription);
        }
    }

    public AVEDocument getAveDocument() {
        return _aveDocument;
    }

    /**
     * Keeps the anchor cache in step with the document, and clears it when the document is null.
     */
    public void setAveDocument(AVEDocument aveDocument) {
        this._aveDocument = aveDocument;
        _documentAnchors = (aveDocument != null) ? aveDocument.getAnchors() : null;
    }

    public ReaderView getReaderController() {
        return _readerController;
    }

    /**
     * Only the reader view changes; the document and anchor cache set earlier are kept.
     */
    public void setReaderController(ReaderView readerController) {
        this._readerController = readerController;
    }

    public void setDeepLinkHandler(DeepLinkHandlerInterface deepLinkHandler) {
        this._deepLinkHandler = deepLinkHandler;
    }

    public void setOnDeepLinkHandledListener(OnDeepLinkHandledListener onDeepLinkHandledListener) {
        this._onDeepLinkHandledListener = onDeepLinkHandledListener;
    }

    /**
     * With a side toolbar, the glass pane is asked to toggle feature 20 with animation; otherwise
     * UI-change listeners toggle the reader UI. The document must be set, because its side toolbar
     * is read first.
     */
    private void performToggleReaderUI() {
        if (_aveDocument.getSideToolbarDescription() != null) {
            DispatchListenersManager.getInstance().perform(new DispatchEvent<OnGlasspaneChangeRequest>(OnGlasspaneChangeRequest.class) {
                @Override
                public void dispatch(OnGlasspaneChangeRequest listener) {
                    listener.requestToggleFeatureWithAnimation(20, null);
                }
            });
        } else {
            DispatchListenersManager.getInstance().perform(new DispatchEvent<OnUIChangeRequestListener>(OnUIChangeRequestListener.class) {
                @Override
                public void dispatch(OnUIChangeRequestListener listener) {
                    listener.toggleReaderUI();
                }
            });
        }

    }

    /**
     * Asks glass-pane listeners to make feature 6 visible, with both boolean flags true and no
     * extra argument.
     */
    private void performShowBookmark() {
        DispatchListenersManager.getInstance().perform(new DispatchEvent<OnGlasspaneChangeRequest>(OnGlasspaneChangeRequest.class) {
            @Override
            public void dispatch(OnGlasspaneChangeRequest listener) {
                listener.requestFeatureVisibility(6, true, true, null);
            }
        });
    }

    /**
     * Asks glass-pane listeners to make feature 4 visible, with the same flags as
     * performShowBookmark.
     */
    private void performShowSearch() {
        DispatchListenersManager.getInstance().perform(new DispatchEvent<OnGlasspaneChangeRequest>(OnGlasspaneChangeRequest.class) {
            @Override
            public void dispatch(OnGlasspaneChangeRequest listener) {
                listener.requestFeatureVisibility(4, true, true, null);
            }
        });
    }
}
