/*
 * Base action model: an integer type code plus shared fields (content and group ids, trigger, stat
 * tag, action key, type id, channel and reset flag), and the static mapping between action names
 * and codes. createActionDescription turns a name into an instance. It first tries the name as a
 * decimal code, then as a known name through nameToType, and picks the subclass for the resolved
 * code. nameFromType maps codes back to names for getActionName. Subclasses add their own fields
 * and pass their code to the single-int constructor.
 */
package com.ralvavan.dp.reader.model.actions;

import com.ralvavan.dp.reader.model.actions.draw.AveActionSimpleDraw;

import java.io.Serializable;

/**
 * Representation of an action, described with its trigger type and action type.
 */
public class AveActionDescription implements Serializable, Comparable<AveActionDescription>
{
    /**
     * Sentinel for an unresolved type. createActionDescription gets it when a name is not numeric
     * and also when nameToType does not know the name, and such names become AveGenAction
     * instances.
     */
    public static final int ACTION_TYPE_GENERIC = -1;

    /**
     * Codes in the 800s are the public action types. createActionDescription also accepts the same
     * codes written as decimal strings, such as "800".
     */
    public static final int ACTION_TYPE_GOTOWEB = 800;
    public static final int ACTION_TYPE_GOTOARTICLE = 801;
    /**
     * String alias, not a code: nameToType maps "801Bis" to ACTION_TYPE_GOTOARTICLE.
     */
    public static final String ACTION_TYPE_GOTOARTICLEBIS = "801Bis";
    public static final int ACTION_TYPE_GOTOREFLOW = 807;
    public static final int ACTION_TYPE_GOTOANCHOR = 820;
    public static final int ACTION_TYPE_SENDMAIL = 817;

    public static final int ACTION_TYPE_CHANGECONTENTINDEX = 802;
    public static final int ACTION_TYPE_COLLECTIONSHOWFULLSCREEN = 803;
    public static final int ACTION_TYPE_SHOWPOPUP = 805;

    public static final int ACTION_TYPE_HIDEELEMENT = 804;
    public static final int ACTION_TYPE_SHOWOVERLAYFULLSCREEN = 806;
    public static final int ACTION_TYPE_READMODALAVE = 810;

    public static final int ACTION_TYPE_SIMPLEDRAW = 809;

    public static final int ACTION_TYPE_STARTRECORD = 822;
    public static final int ACTION_TYPE_STOPRECORD = 823;
    public static final int ACTION_TYPE_DELETERECORD = 824;

    public static final int ACTION_TYPE_RESET = 813;
    public static final int ACTION_TYPE_PAUSE = 814;
    public static final int ACTION_TYPE_START = 812;
    public static final int ACTION_TYPE_TOGGLE = 815;

    public static final int ACTION_TYPE_QUIT = 816;

    public static final int ACTION_TYPE_STARTANIMATION = 818;
    public static final int ACTION_TYPE_STOPANIMATION = 819;

    public static final int ACTION_TYPE_BROADCAST_NOTIFICATION = 821;
    public static final int ACTION_TYPE_SHOWGALLERY = 825;
    public static final int ACTION_TYPE_ZOOMINTEXT = 829;
    public static final int ACTION_TYPE_ZOOMOUTTEXT = 830;
    public static final int ACTION_TYPE_SCREENSHOT = 831;
    public static final int ACTION_TYPE_TOGGLE_READER_UI = 833;
    public static final int ACTION_TYPE_CAPTURE = 832;
    public static final int ACTION_TYPE_GOTO_LOCATION = 834;
    public static final int ACTION_TYPE_SHOW_BOOKMARK = 836;
    public static final int ACTION_TYPE_SHOW_SEARCH = 837;

    /**
     * Negative codes are internal types. Of these, only goToScene, setTapActions and
     * setImageFileSource have names in nameToType; the others resolve only from their numeric
     * string or from a subclass constructor that passes them.
     */
    public static final int SPECIAL_ACTION_TYPE_GOTOSCENE = -23;
    public static final int SPECIAL_ACTION_TYPE_MEDIA_GOTO = -20;
    public static final int SPECIAL_ACTION_TYPE_GOTO_MARKER = -21;
    public static final int SPECIAL_ACTION_TYPE_MAP_GOTO_LOCATION = -22;
    public static final int SPECIAL_ACTION_TYPE_GOTO_ROOT_SUMMARY = -24;
    public static final int SPECIAL_ACTION_TYPE_GOTO_KIOSK = -25;
    public static final int SPECIAL_ACTION_SET_TAP_ACTIONS = -26;
    public static final int SPECIAL_ACTION_SET_IMAGE_FILESOURCE = -27;
    public static final int SPECIAL_ACTION_BIND_SUBLAYOUT = -28;
    public static final int SPECIAL_ACTION_BIND_IMAGE_TO_CHECKBOX = -29;
    public static final int SPECIAL_ACTION_QUIZ_EVENT = -30;

    //Special temporary actions
    public static final int TMP_ACTION_GOTO_PREVPAGE = -850;
    public static final int TMP_ACTION_GOTO_NEXTPAGE = -851;
    public static final int TMP_ACTION_GOTO_PREVARTICLE = -852;
    public static final int TMP_ACTION_GOTO_NEXTARTICLE = -853;

	private static final long serialVersionUID = 1L;
    private String _contentID;
    private String _groupID;
    /**
     * Fixed at construction and has no setter, so an action keeps its code for its whole lifetime.
     */
    private int _type;
    private TriggerType _triggerType;
    private String _statInfo;
    private String _actionKey;
    private String _typeId;
    private int _channel;

    private boolean _isResetAction;

    public enum TriggerType
    {
	Default, FinishedMedia, Click, Scroll, FinishedGoToArticlePage
    }

    /**
     * Every subclass goes through this constructor. The trigger starts as Default, the channel as
     * -1 and the reset flag as false; the content id, group id, stat tag, action key and type id
     * start as null.
     */
    public AveActionDescription(int type)
    {
	_type = type;
	_triggerType = TriggerType.Default;
	_contentID = null;
	_groupID = null;
	_channel = -1;
	_isResetAction = false;
    }

    /**
     * Copies the shared fields of another action into a new base instance. Subclass fields are not
     * carried over, and _typeId is not copied, so it is null in the copy.
     */
    public AveActionDescription(AveActionDescription desc)
    {
	_type = desc._type;
	_triggerType = desc._triggerType;
	_contentID = desc._contentID;
	_groupID = desc._groupID;
	_channel = desc._channel;
	_statInfo = desc._statInfo;
	_actionKey = desc._actionKey;
	_isResetAction = desc._isResetAction;
    }

    /**
     * Resolves a name in two steps. "801" parses to 801 and yields AveActionGoToArticle.
     * "goToPage" fails to parse, becomes -1, and nameToType maps it to 801, so it yields the same
     * class; "801Bis" takes the same path through the alias. A name nameToType does not know stays
     * -1 and yields an AveGenAction built from that name.
     */
    public static AveActionDescription createActionDescription(String oneActionName)
    {
	AveActionDescription action;
	int actionType;

	try
	{
	    // A literal "-1" parses to ACTION_TYPE_GENERIC as well, so it is then looked up as a name
	    // and ends as an AveGenAction. A null name makes parseInt throw NumberFormatException and
	    // reaches nameToType.
	    actionType = Integer.parseInt(oneActionName);
	}
	catch (NumberFormatException nfe)
	{
	    actionType = ACTION_TYPE_GENERIC;
	}

	if (actionType == ACTION_TYPE_GENERIC)
	{
	    // not a number: resolve the type from the action name
	    actionType = nameToType(oneActionName);
	}

	// Each case creates a new instance with only its type set; all other fields keep their
	// constructor defaults.
	switch (actionType)
	{
            case SPECIAL_ACTION_TYPE_GOTOSCENE:
                action = new AveActionGoToScene();
                break;
            case ACTION_TYPE_GENERIC:
                action = new AveGenAction(oneActionName);
                break;
            case ACTION_TYPE_GOTOARTICLE:
                action = new AveActionGoToArticle();
                break;
            case ACTION_TYPE_CHANGECONTENTINDEX:
                action = new AveActionChangeContentIndex();
                break;
            case ACTION_TYPE_SIMPLEDRAW:
                action = new AveActionSimpleDraw();
                break;
            case ACTION_TYPE_HIDEELEMENT:
                action = new AveActionHideElement();
                break;
            case ACTION_TYPE_SHOWPOPUP:
                action = new AveActionShowPopup();
                break;
            case ACTION_TYPE_SHOWOVERLAYFULLSCREEN:
                action = new AveActionShowOverlayFullScreen();
                break;
            case ACTION_TYPE_GOTOWEB:
                action = new AveActionGoToWeb();
                break;
            case ACTION_TYPE_STARTANIMATION:
                action = new AveActionStartAnimation();
                break;
            case ACTION_TYPE_STOPANIMATION:
                action = new AveActionStopAnimation();
                break;
            case ACTION_TYPE_GOTOANCHOR:
                action = new AveActionGoToAnchor();
                break;
            case ACTION_TYPE_READMODALAVE:
                action = new AveActionReadModalAVE();
                break;
            case ACTION_TYPE_GOTOREFLOW:
                action = new AveActionGoToReflow();
                break;
            case ACTION_TYPE_BROADCAST_NOTIFICATION:
                action = new AveActionBroadcastNotification();
                break;
            // Start, text zoom in and text zoom out have codes but no dedicated class. They are
            // built as AveGenAction from the original name string, the same way as unknown names.
            case ACTION_TYPE_START:
                action = new AveGenAction(oneActionName);
                break;
            case ACTION_TYPE_QUIT:
                action = new AveActionQuit();
                break;
            case ACTION_TYPE_SENDMAIL:
                action = new AveActionSendMail();
                break;
            case ACTION_TYPE_CAPTURE:
                action = new AveActionPhotoCapture();
                break;
            case ACTION_TYPE_GOTO_LOCATION:
                action = new AveActionGoToLocation();
                break;
            case ACTION_TYPE_SHOWGALLERY:
                action = new AveActionStartGallery();
                break;
            case SPECIAL_ACTION_SET_TAP_ACTIONS:
                action = new AveActionSetTapActions();
                break;
            case SPECIAL_ACTION_SET_IMAGE_FILESOURCE:
                action = new AveActionSetImageFileSource();
                break;
            case ACTION_TYPE_ZOOMINTEXT:
                action = new AveGenAction(oneActionName);
            break;
            case ACTION_TYPE_ZOOMOUTTEXT:
                action = new AveGenAction(oneActionName);
            break;
            // Known codes without a case, such as reset (813) or pause (814), and numbers outside
            // the constants, such as "-30", become a base instance carrying that code.
            default:
                action = new AveActionDescription(actionType);
                break;
        }
        return action;
    }

    /**
     * Maps XML action names to codes by exact, case-sensitive String matching, and returns
     * ACTION_TYPE_GENERIC for any other name. "goToPage" and "goToArticle" both give 801. A null
     * name throws NullPointerException at this switch.
     */
    private static int nameToType(String xmlActionName)
    {
	switch (xmlActionName)
	{
	    case "goToWeb":
		return ACTION_TYPE_GOTOWEB;
	    case "goToPage":
		return ACTION_TYPE_GOTOARTICLE;
	    case "goToArticle":
		return ACTION_TYPE_GOTOARTICLE;
        case "goToLocation":
            return ACTION_TYPE_GOTO_LOCATION;
	    case ACTION_TYPE_GOTOARTICLEBIS:
	    	return ACTION_TYPE_GOTOARTICLE;
        case "goToScene":
		return SPECIAL_ACTION_TYPE_GOTOSCENE;
	    case "collectionShowFullScreen":
		return ACTION_TYPE_COLLECTIONSHOWFULLSCREEN;
        case "hideElement":
		return ACTION_TYPE_HIDEELEMENT;
        case "changeContentIndex":
		return ACTION_TYPE_CHANGECONTENTINDEX;
        case "readModalAVE":
		return ACTION_TYPE_READMODALAVE;
        case "809":
            return ACTION_TYPE_READMODALAVE;
        case "goToReflow":
		return ACTION_TYPE_GOTOREFLOW;
	    case "quit":
		return ACTION_TYPE_QUIT;
	    case "showGallery":
		return ACTION_TYPE_SHOWGALLERY;
	    case "showPopup":
		return ACTION_TYPE_SHOWPOPUP;
	    case "showOverlayFullScreen":
		return ACTION_TYPE_SHOWOVERLAYFULLSCREEN;
	    case "setTapActions":
		return SPECIAL_ACTION_SET_TAP_ACTIONS;
	    case "setImageFileSource":
		return SPECIAL_ACTION_SET_IMAGE_FILESOURCE;
	    default:
		break;
	}
	return ACTION_TYPE_GENERIC;
    }

    /**
     * Reverse lookup used by getActionName. Not every name returned here is accepted by
     * nameToType: "reset" or "mail", for example, resolve to ACTION_TYPE_GENERIC there. Code 801
     * comes back as "goToArticle" whether it was read as "goToPage" or "801Bis".
     */
    public static String nameFromType(int actionType)
    {
	switch (actionType)
	{
	case SPECIAL_ACTION_TYPE_GOTOSCENE:
	    return "goToScene";
	case SPECIAL_ACTION_SET_IMAGE_FILESOURCE:
	    return "setImageFileSource";
	case SPECIAL_ACTION_SET_TAP_ACTIONS:
	    return "setTapActions";
	case ACTION_TYPE_GOTOWEB:
	    return "goToWeb";
	case ACTION_TYPE_GOTOARTICLE:
	    return "goToArticle";
        case ACTION_TYPE_HIDEELEMENT:
	    return "hideElement";
	case ACTION_TYPE_CHANGECONTENTINDEX:
	    return "changeContentIndex";
	case ACTION_TYPE_READMODALAVE:
        return "readModalAVE";
        case ACTION_TYPE_COLLECTIONSHOWFULLSCREEN:
	    return "collectionShowFullScreen";
	case ACTION_TYPE_SHOWPOPUP:
	    return "showPopup";
	case ACTION_TYPE_SHOWOVERLAYFULLSCREEN:
	    return "showOverlayFullScreen";
	case ACTION_TYPE_GOTOREFLOW:
	    return "goToReflow";
	case ACTION_TYPE_START:
	    return "start";
	case ACTION_TYPE_RESET:
	    return "reset";
	case ACTION_TYPE_PAUSE:
	    return "pause";
	case ACTION_TYPE_TOGGLE:
	    return "toogle";
	case ACTION_TYPE_QUIT:
	    return "quit";
	case ACTION_TYPE_STARTANIMATION:
	    return "playAnimation";
	case ACTION_TYPE_STOPANIMATION:
	    return "stopAnimation";
	case ACTION_TYPE_GOTOANCHOR:
	    return "goToAnchor";
	case ACTION_TYPE_SHOWGALLERY:
	    return "showGallery";
	case ACTION_TYPE_SENDMAIL:
	    return "mail";
	case ACTION_TYPE_STARTRECORD:
	    return "startRecord";
	case ACTION_TYPE_STOPRECORD:
	    return "stopRecord";
	case ACTION_TYPE_ZOOMINTEXT:
	    return "textZoomIn";
	case ACTION_TYPE_ZOOMOUTTEXT:
	    return "textZoomOut";
	case ACTION_TYPE_SCREENSHOT:
	    return "Screenshot";
	case ACTION_TYPE_CAPTURE:
	    return "CameraCapture";
	case ACTION_TYPE_BROADCAST_NOTIFICATION:
	    return "sendNotification";
	case ACTION_TYPE_DELETERECORD:
	    return "removeRecord";
	case ACTION_TYPE_TOGGLE_READER_UI:
	    return "ToggleTopBar";
	case ACTION_TYPE_GOTO_LOCATION:
	    return "goToLocation";
	case ACTION_TYPE_SHOW_BOOKMARK:
		return "showBookmarkNotesList";
	default:
        // Codes without a name come back as decimal text. For example, -851 gives "-851", which
        // createActionDescription parses back to -851.
        return actionType + "";	
	}	
    }
    
    /**
     * Returns 0 only when equals holds, and this class does not override equals. Any other pair
     * compares by whether it involves a go-to-article action.
     */
    public int compareTo(AveActionDescription actionToCompare)
    {
	if (this.equals(actionToCompare))
	{
	    return 0;
	}
	else
	{
	    // For example, a hideElement (804) against a goToArticle (801) gives -1, and the reverse
	    // gives 1. Two distinct actions that are both, or neither, go-to-article give 1 in either
	    // order.
	    return (getType() != ACTION_TYPE_GOTOARTICLE) && (actionToCompare.getType() == ACTION_TYPE_GOTOARTICLE) ? -1 : 1;
	}
    }

    public int getType()
    {
	return _type;
    }

    public void setContentId(String value)
    {
	_contentID = value;
    }

    public String getContentID()
    {
	return _contentID;
    }
    
    /**
     * AveActionHideElement.toString prints this group id when the content id is empty.
     */
    public String getGroupID()
	{
		return _groupID;
	}
    
    public void setGroupID(String groupID)
	{
	this._groupID = groupID;
	}

    public void setTriggerType(TriggerType trigger)
    {
	_triggerType = trigger;
    }

    public TriggerType getTriggerType()
    {
	return _triggerType;
    }

    public String toString()
    {
	return "(AveActionDescription contentID:" + getContentID() + " type:" + _type + ")";
    }

    public String getStatTag()
    {
	return _statInfo;
    }

    public void setStatTag(String statTag)
    {
	_statInfo = statTag;
    }

    public void setTypeId(String value)
    {
	_typeId = value;
    }

    public String getTypeId()
    {
	return _typeId;
    }

    public void setChannel(int channel)
    {
	_channel = channel;
    }

    public int getChannel()
    {
	return _channel;
    }

    public void setActionKey(String actionKey)
    {
	_actionKey = actionKey;
    }

    public String getActionKey()
    {
	return _actionKey;
    }

    /**
     * Derived from the type on every call, so nothing is stored. For example, type 821 gives
     * "sendNotification" and type 813 gives "reset".
     */
    public String getActionName()
    {
	return nameFromType(getType());
    }

    public boolean isResetAction()
    {
	return _isResetAction;
    }

    public void setResetAction(boolean isReset)
    {
	_isResetAction = isReset;
    }
}
