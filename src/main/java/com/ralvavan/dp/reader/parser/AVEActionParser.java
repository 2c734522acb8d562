package com.ralvavan.dp.reader.parser;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;

import com.ralvavan.dp.reader.engine.ReaderEngineConstants;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.actions.AveActionBroadcastNotification;
import com.ralvavan.dp.reader.model.actions.AveActionChangeContentIndex;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.actions.AveActionGoToAnchor;
import com.ralvavan.dp.reader.model.actions.AveActionGoToArticle;
import com.ralvavan.dp.reader.model.actions.AveActionGoToLocation;
import com.ralvavan.dp.reader.model.actions.AveActionGoToWeb;
import com.ralvavan.dp.reader.model.actions.AveActionHideElement;
import com.ralvavan.dp.reader.model.actions.AveActionQuit;
import com.ralvavan.dp.reader.model.actions.AveActionReadModalAVE;
import com.ralvavan.dp.reader.model.actions.AveActionSendMail;
import com.ralvavan.dp.reader.model.actions.AveActionShowPopup;
import com.ralvavan.dp.reader.model.actions.AveActionStartGallery;
import com.ralvavan.dp.reader.model.actions.AveActionStartGame;
import com.ralvavan.dp.reader.model.actions.AveGenAction;
import com.ralvavan.dp.reader.model.actions.draw.AveActionSimpleDraw;
import com.ralvavan.dp.reader.parser.layoutelements.LEParser;
import com.ralvavan.dp.reader.parser.layoutelements.LEParserFactory;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A SAX handler that sits in a parser chain. It must be fed the events for a single action
 * subtree, starting with the action's own start tag, because the first startElement decides the
 * root and the type.
 */
public class AVEActionParser extends DefaultHandler implements ParserChainElement {

    /**
     * Action en cours de parsing
     */
    private AveActionDescription _action;
    /**
     * The action being filled. It is the same object that _action is set to at the root start tag
     * and again on actionData.
     */
    private AveActionDescription _currentAction;
    /**
     * Gestion de l'imbrication d'appel (si le nombre de startElement avec correspondance commencent à 0, le passage
     * est terminé.)
     */
    private int _rootElementInc = 0;
    /**
     * Nom de la balise racine de l'action (permet de définir la fin du document sax)
     */
    private String _rootElement;

    /**
     * Booléen indiquant si l'on est en train de parsing la description du information layout element d'une popup
     */
    private boolean _parsingLEcontent = false;
    /**
     * parser pour les élements écrits en ave
     */
    private LEParser<?> _layoutElementParser = null;

    /**
     * Le document AVE.
     */
    private AVEDocument _aveDocument;
    /**
     * Indique si l'on est en train de parsing le nom de du paramètre courant ( une action comporte un ensemble de <paramter></paramter> qui contiennent
     * des informations différentes.
     */
    private ParameterNameType _parsingParameterName;
    /**
     * builder des valeurs contenu compris entre <paramter></paramter> car celle ci peuvent être inscrite en plusieurs appels à characters.
     */
    private StringBuilder _parameterStringBuilder;
    /**
     * Collects the echoed XML of a generic action. characters() appends to it in every mode, but
     * it is only read when the action type is generic.
     */
    private StringBuilder _xmlStringBuilder;
    /**
     * Indique que l'action est de type inconnu : son XML est alors seulement conservé.
     */
    private boolean _unknowType;
    /**
     * Text of each <recipient> element closed so far. A ToRecipients, CcRecipients or
     * BccRecipients parameter end moves the whole list into the mail action and empties it.
     */
    private List<String> _currentRecipient;
    /**
     * Permet de retrouver le fileSource.
     */
    private boolean _inAve;
    /**
     * Permet de s'assurer que nous n'avons pas perdu le fileSource (loadingView).
     */
    private boolean _ignoreFileSource;

    /**
     * Permet de s'assurer que nous avons un simple draw et de retrouver le path.
     */
    private boolean _inSimpleDraw;
    /**
     * Set between <overlayPath> and its end tag inside simpleDraw, so a nested fileSource becomes
     * the overlay rather than the model.
     */
    private boolean _inOverlayPath;
    /**
     * Set between <modelPath> and its end tag inside simpleDraw, so a nested fileSource becomes
     * the model.
     */
    private boolean _inModelPath;

    private enum ParameterNameType {Unknow, ContentID, ArticleID, PageIndex, SceneID, SinglePageID, Url, ExterneMode, IsLocal, WarningTitle, WarningMessage, CancelLabel, ValidLabel, Index, Hidden, PopupType, PopupSide, Timeleft, Score, GroupID, Subject, Body, ToRecipients, CcRecipients, BccRecipients, anchorName, name, payload, Direction, start, mode, Persistent, FadeDuration, StatsInfo, QuitAll, Channel, location, locationType}

    /**
     * The chain parent. It is also handed to any layout-element parser as that parser's parent, so
     * a nested layout parser reports the same parent as this one.
     */
    protected ParserChainElement _parentParser;

    /**
     * Needs the document so layout-element parsers can be created from it and simpleDraw paths can
     * be made absolute.
     */
    public AVEActionParser(AVEDocument aveDocument) {

        _aveDocument = aveDocument;

        // Init du parameterName

        _parsingParameterName = ParameterNameType.Unknow;

        // Starts in typed mode. Only a generic action type at the root switches to XML echo mode.
        _unknowType = false;

        // One builder is reused for every parameter, recipient and colour item. It is reset at
        // each such start tag, so only text inside the current element is kept.
        _parameterStringBuilder = new StringBuilder();

        _xmlStringBuilder = new StringBuilder();
        _currentRecipient = new ArrayList<String>();
        // _ignoreFileSource, _inSimpleDraw and the path flags are left at their Java default of
        // false.
        _inAve = false;
    }

	/* GETTER & SETTER*/

    /**
     * Getter permettant de récupérer l'action parser
     */
    public AveActionDescription getAction() {
        // Null until the first startElement has run.
        return _action;
    }

    @Override
    public ParserChainElement getRootParser() {
        // Walks up getParentParser() until it reaches an element with no parent. Called on an
        // unchained parser, it returns this parser.
        ParserChainElement rootParser = this;

        while (null != rootParser.getParentParser()) {
            rootParser = rootParser.getParentParser();
        }

        return rootParser;
    }

    @Override
    public ParserChainElement getParentParser() {
        return _parentParser;
    }

    /**
     * Set before parsing starts, because startElement passes this value on to layout-element
     * parsers as soon as they are created.
     */
    public void setParentParser(ParserChainElement parentParser) {
        _parentParser = parentParser;
    }

    /*
      * (non-Javadoc)
      * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String, java.lang.String, java.lang.String,
      * org.xml.sax.Attributes)
      */
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // The DefaultHandler base method does nothing, so the real work is below.
        super.startElement(uri, localName, qName, attributes);

        // A content, imageH or imageV parameter has just opened. The first element inside it names
        // the layout element, and the factory picks a parser for that name or returns null.
        if (_parsingLEcontent && (null == _layoutElementParser)) {
            _layoutElementParser = LEParserFactory.getLayoutElementParser(_aveDocument, localName);
            if (null != _layoutElementParser) {
                // The new parser is linked to this parser's parent, not to this parser.
                _layoutElementParser.setParentParser(_parentParser);
            }
        }

        // While a layout parser is active, it receives every start tag and this parser does no
        // counting, parameter handling or XML echo, even for generic actions.
        if (null != _layoutElementParser) {
            _layoutElementParser.startElement(uri, localName, qName, attributes);
            return;
        }
        // Counts nested elements that share the root's name, so the inner closing tag does not end
        // parsing. For example, <action><action/></action> moves the counter 1, 2, 1, 0.
        if (null != _rootElement && _rootElement.contentEquals(localName)) {
            _rootElementInc++;
        }

        // The first element is the action itself. createActionDescription chooses the subclass
        // from the name attribute, and the casts below depend on it matching getType().
        if (null == _rootElement) {
            _currentAction = AveActionDescription.createActionDescription(attributes.getValue("name"));

            // Only one of these three attributes is used, in the order contentId, targetId,
            // typeId. typeId is read only when the other two are absent.
            if (null != attributes.getValue("contentId"))
                _currentAction.setContentId(attributes.getValue("contentId"));
            else if (null != attributes.getValue("targetId"))
                _currentAction.setContentId(attributes.getValue("targetId"));
            else if (null != attributes.getValue("typeId"))
                _currentAction.setTypeId(attributes.getValue("typeId"));
            if (null != attributes.getValue("key"))
                _currentAction.setActionKey(attributes.getValue("key"));

            switch (_currentAction.getType()) {
                case AveActionDescription.ACTION_TYPE_GOTOARTICLE: // go to article
                    if (null != attributes.getValue("articleId"))
                        ((AveActionGoToArticle) _currentAction).setArticleId(attributes.getValue("articleId"));
                    // Integer.parseInt throws on non-numeric text here, and unlike the parameter
                    // path, nothing in this method catches it.
                    if (null != attributes.getValue("pageIndex"))
                        ((AveActionGoToArticle) _currentAction).setPageIndex(Integer.parseInt(attributes.getValue("pageIndex")));
                    if (null != attributes.getValue("sceneId"))
                        ((AveActionGoToArticle) _currentAction).setSceneId(Integer.parseInt(attributes.getValue("sceneId")));
                    if (null != attributes.getValue("singlePageId"))
                        ((AveActionGoToArticle) _currentAction).setSinglePageId(attributes.getValue("singlePageId"));
                    break;

                case AveActionDescription.ACTION_TYPE_GOTOWEB: // go to web
                    if (null != attributes.getValue("url"))
                        ((AveActionGoToWeb) _currentAction).setUrl(attributes.getValue("url"));
                    // Only the exact text "1" gives true; any other value, such as "true", gives
                    // false.
                    if (null != attributes.getValue("externMode"))
                        ((AveActionGoToWeb) _currentAction).setExternMode(attributes.getValue("externMode").
                                equals("1"));
                    if (null != attributes.getValue("isLocal"))
                        ((AveActionGoToWeb) _currentAction).setLocal(attributes.getValue("isLocal").equals("1"));
                    if (null != attributes.getValue("warningTitle"))
                        ((AveActionGoToWeb) _currentAction).setWarningTitle(attributes.getValue("warningTitle"));
                    if (null != attributes.getValue("warningMessage"))
                        ((AveActionGoToWeb) _currentAction).setWarningMessage(attributes.getValue("warningMessage"));
                    if (null != attributes.getValue("cancelLabel"))
                        ((AveActionGoToWeb) _currentAction).setCancelLabel(attributes.getValue("cancelLabel"));
                    if (null != attributes.getValue("validLabel"))
                        ((AveActionGoToWeb) _currentAction).setValidLabel(attributes.getValue("validLabel"));
                    break;

                case AveActionDescription.ACTION_TYPE_CHANGECONTENTINDEX: // change content index
                    if (null != attributes.getValue("index"))
                        ((AveActionChangeContentIndex) _currentAction).setIndex(Integer.parseInt(attributes.getValue("index")));
                    break;

                case AveActionDescription.ACTION_TYPE_HIDEELEMENT: // hide element
                    if (null != attributes.getValue("hidden"))
                        ((AveActionHideElement) _currentAction).setHidden(Integer.parseInt(attributes.getValue("hidden")));
                    break;

                case AveActionDescription.ACTION_TYPE_SHOWPOPUP: // show popup
                    if (null != attributes.getValue("popupType"))
                        ((AveActionShowPopup) _currentAction).setPopupType(Integer.parseInt(attributes.getValue("popupType")));
                    break;

                case AveActionDescription.ACTION_TYPE_SHOWGALLERY: // start gallery
                    if (null != attributes.getValue("name"))
                        ((AveActionStartGallery) _currentAction).setGroupID(attributes.getValue("typeId"));
                    break;

                // A start-game action takes its time limit from duration, and its score is reset
                // to 0 at the same moment.
                case AveActionDescription.ACTION_TYPE_START: // start game
                    if (null != attributes.getValue("duration")) {
                        ((AveActionStartGame) _currentAction).setTimeLeft(Integer.valueOf(attributes.getValue("duration")));
                        ((AveActionStartGame) _currentAction).setScore(0);
                    }
                    break;

                case AveActionDescription.ACTION_TYPE_GOTO_LOCATION: // go to location
                    if (null != attributes.getValue("location"))
                        ((AveActionGoToLocation) _currentAction).setLocation(attributes.getValue("location"));

                    if (null != attributes.getValue("locationType"))
                        ((AveActionGoToLocation) _currentAction).setLocationType(attributes.getValue("locationType"));
                    break;
                // A generic action is not parsed field by field. From this point every element is
                // echoed into _xmlStringBuilder, starting with this root tag at the end of the
                // method.
                case AveActionDescription.ACTION_TYPE_GENERIC:
                    _unknowType = true;
                    break;
            }

            // The root name is fixed here, and the counter goes from 0 to 1. isDone() becomes true
            // when endElement brings it back to 0.
            _action = _currentAction;
            _rootElement = localName;
            _rootElementInc++;
        } else if (localName.contentEquals("parameter")) {
            // Clears whitespace and other text collected between tags. Without this, that text
            // would be prefixed to the parameter's value.
            _parameterStringBuilder.setLength(0);

            // Every parameter element must carry a name attribute, since contentEquals is called
            // on it directly. A missing name would throw NullPointerException.
            String parameterName = attributes.getValue("name");

            // The name is matched in this fixed order. Names that must hold text set
            // _parsingParameterName. pageId, content/imageH/imageV and ave are handled at the
            // start tag, or by other elements, instead.
            if (parameterName.contentEquals("contentId"))
                _parsingParameterName = ParameterNameType.ContentID;
            else if (parameterName.contentEquals("statsInfo"))
                _parsingParameterName = ParameterNameType.StatsInfo;
            else if (parameterName.contentEquals("channel"))
                _parsingParameterName = ParameterNameType.Channel;
            else if (parameterName.contentEquals("articleId"))
                _parsingParameterName = ParameterNameType.ArticleID;
            else if (parameterName.contentEquals("pageIndex"))
                _parsingParameterName = ParameterNameType.PageIndex;
            else if (parameterName.contentEquals("sceneId"))
                _parsingParameterName = ParameterNameType.SceneID;
            else if (parameterName.contentEquals("singlePageId"))
                _parsingParameterName = ParameterNameType.SinglePageID;
            else if (parameterName.contentEquals("pageId")) {
                ((AveActionGoToArticle) _currentAction).setArticleId(attributes.getValue("value"));
                ((AveActionGoToArticle) _currentAction).setPageIndex(0);
            } else if (parameterName.contentEquals("url"))
                _parsingParameterName = ParameterNameType.Url;
            else if (parameterName.contentEquals("externMode"))
                _parsingParameterName = ParameterNameType.ExterneMode;
            else if (parameterName.contentEquals("isLocal"))
                _parsingParameterName = ParameterNameType.IsLocal;
            else if (parameterName.contentEquals("warningTitle"))
                _parsingParameterName = ParameterNameType.WarningTitle;
            else if (parameterName.contentEquals("warningMessage"))
                _parsingParameterName = ParameterNameType.WarningMessage;
            else if (parameterName.contentEquals("cancelLabel"))
                _parsingParameterName = ParameterNameType.CancelLabel;
            else if (parameterName.contentEquals("validLabel"))
                _parsingParameterName = ParameterNameType.ValidLabel;
            else if (parameterName.contentEquals("index"))
                _parsingParameterName = ParameterNameType.Index;
            else if (parameterName.contentEquals("direction"))
                _parsingParameterName = ParameterNameType.Direction;
            else if (parameterName.contentEquals("hidden"))
                _parsingParameterName = ParameterNameType.Hidden;
            else if (parameterName.contentEquals("persistent"))
                _parsingParameterName = ParameterNameType.Persistent;
            else if (parameterName.contentEquals("fadeDuration"))
                _parsingParameterName = ParameterNameType.FadeDuration;
            else if (parameterName.contentEquals("content") || parameterName.contentEquals("imageH") || parameterName.contentEquals("imageV"))
                _parsingLEcontent = true;
            else if (parameterName.contentEquals("popupType"))
                _parsingParameterName = ParameterNameType.PopupType;
            else if (parameterName.contentEquals("popupSide"))
                _parsingParameterName = ParameterNameType.PopupSide;
            else if (parameterName.contentEquals("duration"))
                _parsingParameterName = ParameterNameType.Timeleft;
            else if (parameterName.contentEquals("text"))
                _parsingParameterName = ParameterNameType.Score;
            else if (parameterName.contentEquals("groupId"))
                _parsingParameterName = ParameterNameType.GroupID;
            else if (parameterName.contentEquals("subject"))
                _parsingParameterName = ParameterNameType.Subject;
            else if (parameterName.contentEquals("body"))
                _parsingParameterName = ParameterNameType.Body;
            else if (parameterName.contentEquals("quitAll"))
                _parsingParameterName = ParameterNameType.QuitAll;
            else if (parameterName.contentEquals("ToRecipients"))
                _parsingParameterName = ParameterNameType.ToRecipients;
            else if (parameterName.contentEquals("CcRecipients"))
                _parsingParameterName = ParameterNameType.CcRecipients;
            else if (parameterName.contentEquals("BccRecipients"))
                _parsingParameterName = ParameterNameType.BccRecipients;
            else if (parameterName.contentEquals("ave")) {
                // le contenu est traité via la balise <ave>
            }

            // GOTO_ANCHOR
            else if (null != attributes.getValue("name") && attributes.getValue("name").contentEquals("anchorName"))
                _parsingParameterName = ParameterNameType.anchorName;

            // BROADCAST_NOTIFICATION
            else if (null != attributes.getValue("name") && attributes.getValue("name").contentEquals("name"))
                _parsingParameterName = ParameterNameType.name;
            else if (null != attributes.getValue("name") && attributes.getValue("name").contentEquals("payload"))
                _parsingParameterName = ParameterNameType.payload;
            else if (parameterName.contentEquals("start"))
                _parsingParameterName = ParameterNameType.start;
            else if (parameterName.contentEquals("mode"))
                _parsingParameterName = ParameterNameType.mode;
            else if (parameterName.contentEquals("location"))
                _parsingParameterName = ParameterNameType.location;
            else if (parameterName.contentEquals("locationType"))
                _parsingParameterName = ParameterNameType.locationType;
            else {
                // Unrecognised names leave Unknow set, so endElement logs nothing and stores
                // nothing for them, except in the send-mail branch.
                _parsingParameterName = ParameterNameType.Unknow;
                if (ReaderEngineConstants.DEBUG_MODE)
                    Log.e("AVEActionParser", "Unknown parameter name: " + parameterName + ", ignoring.");
            }
        } else if (localName.contentEquals("actionData") && !_unknowType) {
            // Cas spécial pour les actions de type StartGame
            if (_currentAction.getType() == AveActionDescription.ACTION_TYPE_START) {
                // Same rule as on the root tag: an actionData element of a start-game action can
                // give the duration, and the score is reset to 0 with it.
                if (null != attributes.getValue("duration")) {
                    ((AveActionStartGame) _currentAction).setTimeLeft(Integer.valueOf(attributes.getValue("duration")));
                    ((AveActionStartGame) _currentAction).setScore(0);
                }
            }
            // _action already points at _currentAction from the root tag, so this reassignment
            // changes nothing in practice.
            _action = _currentAction;
        } else if (localName.contentEquals("recipient") && !_unknowType) {
            // Each recipient's text is collected on its own and added to _currentRecipient when
            // the element closes.
            _parameterStringBuilder.setLength(0);
        } else if (localName.equals("ave")) { // ReadModalAVE
            // Marks the embedded document of a ReadModalAVE action, so fileSource and start are
            // read only inside it.
            _inAve = true;
        } else if (localName.equals("fileSource") && _inAve && !_ignoreFileSource) { // ReadModalAVE
            // TextUtils.isEmpty is true for both null and "", so a fileSource without a usable
            // path keeps the previous source. The cast assumes the action is a ReadModalAVE.
            if (!TextUtils.isEmpty(attributes.getValue("path"))) {
                AveActionReadModalAVE readModalAveAction = (AveActionReadModalAVE) _currentAction;
                readModalAveAction.setFileSource(new FileSource());
                readModalAveAction.getFileSource().setType(Constants.FileSourceType.Folder);
                readModalAveAction.getFileSource().setRelativePath(attributes.getValue("path"));
            }
        } else if (localName.equals("loadingView") && _inAve) { // ReadModalAVE
            // While inside loadingView, fileSource elements are skipped, so the loading view's own
            // source cannot replace the document path. The flag is cleared when loadingView
            // closes.
            _ignoreFileSource = true; // on empeche potentiellement de perdre le vrai path du fichier
        } else if (localName.equals("start") && _inAve) { // ReadModalAVE
            // The reader start location is set only when both location and locationType are
            // non-empty; one alone is ignored.
            if (!TextUtils.isEmpty(attributes.getValue("location")) && !TextUtils.isEmpty(attributes.getValue("locationType"))) {
                AveActionReadModalAVE readModalAveAction = (AveActionReadModalAVE) _currentAction;
                readModalAveAction.setReaderLocation(attributes.getValue("location"));
                readModalAveAction.setReaderLocationType(attributes.getValue("locationType"));
            }
        }
        // SIMPLE DRAW
        else if (localName.equals("simpleDraw")) {
            // Entering simpleDraw enables the overlayPath, modelPath and colour item branches
            // below.
            _inSimpleDraw = true;

        } else if (localName.equals("overlayPath") && _inSimpleDraw) {
            _inOverlayPath = true;

        } else if (localName.equals("modelPath") && _inSimpleDraw) {
            _inModelPath = true;
            // FileSource
        } else if (localName.equals("fileSource") && _inOverlayPath) {
            // The overlay is stored with its relative path and also with an absolute one. For
            // example, document path "/d" and path "img/o.png" give "/d/img/o.png". The cast
            // assumes a simple-draw action.
            AveActionSimpleDraw simpleDrawAction = (AveActionSimpleDraw) _currentAction;
            simpleDrawAction.setOverlay(new FileSource());
            simpleDrawAction.getOverlay().setType(Constants.FileSourceType.File);
            simpleDrawAction.getOverlay().setRelativePath(attributes.getValue("path")); // valeur en relatif

            // Rajout de l'url vers le document connue en runtime
            simpleDrawAction.getOverlay().setAbsoluteFilePath(_aveDocument.getDocumentPath() + "/" + attributes.getValue("path"));


        } else if (localName.equals("fileSource") && _inModelPath) {
            // Same construction as the overlay, but it fills the model source.
            AveActionSimpleDraw simpleDrawAction = (AveActionSimpleDraw) _currentAction;
            simpleDrawAction.setModel(new FileSource());
            simpleDrawAction.getModel().setType(Constants.FileSourceType.File);
            simpleDrawAction.getModel().setRelativePath(attributes.getValue("path")); // valeur en relatif

            // Rajout de l'url vers le document connue en runtime
            simpleDrawAction.getModel().setAbsoluteFilePath(_aveDocument.getDocumentPath() + "/" + attributes.getValue("path"));

            // Color Palet
        } else if (localName.equals("item") && _inSimpleDraw) {
            // Each palette item's text is collected on its own and turned into a colour when the
            // item closes.
            _parameterStringBuilder.setLength(0);
        }
        // In generic mode, every element that gets this far is echoed. That includes the root tag
        // and parameter tags, with their attributes.
        if (_unknowType) {
            buildStartElementString(localName, qName, attributes);
        }
    }

    /*
     * (non-Javadoc)
     * @see org.xml.sax.helpers.DefaultHandler#endElement(java.lang.String, java.lang.String, java.lang.String)
     */
    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // if it's unknow, we only rebuild its XML
        if (!_unknowType) {
            // LAYOUT ELEMENT
            if (localName.contentEquals("parameter") && _parsingLEcontent && (null != _layoutElementParser)
                    && _layoutElementParser.isDone()) {
                // The layout content is finished only when its parameter closes and the layout
                // parser reports done. The result is kept only for show-popup actions; for other
                // types it is dropped.
                _parsingLEcontent = false;
                if (_currentAction.getType() == AveActionDescription.ACTION_TYPE_SHOWPOPUP)
                    ((AveActionShowPopup) _currentAction).setContent(_layoutElementParser.getLayoutElementDescription());
                // After the parser is released, this event continues into the parameter branch
                // below, which resets the pending parameter name and the text builder.
                _layoutElementParser = null;
            } else if (null != _layoutElementParser) {
                // Any other end tag while a layout parser is active belongs to the layout content,
                // so it is forwarded and nothing else happens.
                _layoutElementParser.endElement(uri, localName, qName);
                return;
            }

            // ACTION + PARAMETER
            if (_rootElement.contentEquals(localName)) {
                // Closing a root-named element moves the counter back down; at 0 the action is
                // complete.
                _rootElementInc--;
            } else if (localName.contentEquals("parameter")) {
                // Content id, group id and stats info are checked first because they apply to
                // every action type. The type-specific branches after them also test the action
                // class, so a parameter name that is valid for another action type falls through.
                if (_parsingParameterName == ParameterNameType.ContentID)
                    _currentAction.setContentId(_parameterStringBuilder.toString());
                else if (_parsingParameterName == ParameterNameType.GroupID)
                    _currentAction.setGroupID(_parameterStringBuilder.toString());
                else if (_parsingParameterName == ParameterNameType.StatsInfo) {
                    _currentAction.setStatTag(_parameterStringBuilder.toString());
                } else if (_parsingParameterName == ParameterNameType.QuitAll && _currentAction instanceof AveActionQuit) {
                    // Whatever Constants.parseBoolean throws as NumberFormatException is logged,
                    // and the exit-all setting is left unchanged.
                    try {
                        ((AveActionQuit) _currentAction).shouldExitAll(Constants.parseBoolean(_parameterStringBuilder.toString()));
                    } catch (NumberFormatException e) {
                        Log.w("AveActionParse", " NFE parsing AveActionQuit : " + _parameterStringBuilder.toString());
                    }
                }


                // ARTICLE
                else if (_parsingParameterName == ParameterNameType.ArticleID
                        && _currentAction instanceof AveActionGoToArticle)
                    ((AveActionGoToArticle) _currentAction).setArticleId(_parameterStringBuilder.toString());
                else if (_parsingParameterName == ParameterNameType.PageIndex
                        && _currentAction instanceof AveActionGoToArticle) {
                    // A non-numeric page index is logged and the previous value is kept. The same
                    // pattern applies to every parse wrapped in try below.
                    try {
                        ((AveActionGoToArticle) _currentAction).setPageIndex(Integer.parseInt(_parameterStringBuilder.toString()));
                    } catch (NumberFormatException e) {
                        Log.w("AveActionParse", "NFE parsing page index for goToArticle action : " + _parameterStringBuilder.toString());
                    }
                } else if (_parsingParameterName == ParameterNameType.SceneID
                        && _currentAction instanceof AveActionGoToArticle) {
                    try {
                        ((AveActionGoToArticle) _currentAction).setSceneId(Integer.parseInt(_parameterStringBuilder.toString()));
                    } catch (NumberFormatException e) {
                        Log.w("AveActionParse", "NFE parsing scene id for goToArticle action : " + _parameterStringBuilder.toString());
                    }
                } else if (_parsingParameterName == ParameterNameType.SinglePageID
                        && _currentAction instanceof AveActionGoToArticle) {
                    try {
                        ((AveActionGoToArticle) _currentAction).setSinglePageId(_parameterStringBuilder.toString());
                    } catch (NumberFormatException e) {
                        Log.w("AveActionParse", "NFE parsing scene id for goToArticle action : " + _parameterStringBuilder.toString());
                    }
                }
                // WEB
                else if (_parsingParameterName == ParameterNameType.Url
                        && _currentAction instanceof AveActionGoToWeb) {
                    ((AveActionGoToWeb) _currentAction).setUrl(_parameterStringBuilder.toString());
                } else if (_parsingParameterName == ParameterNameType.ExterneMode
                        && _currentAction instanceof AveActionGoToWeb) {
                    try {
                        ((AveActionGoToWeb) _currentAction).setExternMode(Integer.parseInt(_parameterStringBuilder.toString()) != 0);
                    } catch (NumberFormatException e) {
                        Log.w("AveActionParse", "NFE parsing externe mode for AveActionGoToWeb action : " + _parameterStringBuilder.toString());
                    }
                } else if (_parsingParameterName == ParameterNameType.IsLocal
                        && _currentAction instanceof AveActionGoToWeb) {
                    try {
                        ((AveActionGoToWeb) _currentAction).setLocal(Integer.parseInt(_parameterStringBuilder.toString()) != 0);
                    } catch (NumberFormatException e) {
                        Log.w("AveActionParse", "NFE parsing isLocal mode for AveActionGoToWeb action : "
                                + _parameterStringBuilder.toString());
                    }
                } else if (_parsingParameterName == ParameterNameType.WarningTitle
                        && _currentAction instanceof AveActionGoToWeb) {
                    ((AveActionGoToWeb) _currentAction).setWarningTitle(_parameterStringBuilder.toString());
                } else if (_parsingParameterName == ParameterNameType.WarningMessage
                        && _currentAction instanceof AveActionGoToWeb) {
                    ((AveActionGoToWeb) _currentAction).setWarningMessage(_parameterStringBuilder.toString());
                } else if (_parsingParameterName == ParameterNameType.CancelLabel
                        && _currentAction instanceof AveActionGoToWeb) {
                    ((AveActionGoToWeb) _currentAction).setCancelLabel(_parameterStringBuilder.toString());
                } else if (_parsingParameterName == ParameterNameType.ValidLabel
                        && _currentAction instanceof AveActionGoToWeb) {
                    ((AveActionGoToWeb) _currentAction).setValidLabel(_parameterStringBuilder.toString());
                }

                // HIDE ELEMENT
                else if (_parsingParameterName == ParameterNameType.Hidden
                        && _currentAction instanceof AveActionHideElement) {
                    try {
                        ((AveActionHideElement) _currentAction).setHidden(Integer.parseInt(_parameterStringBuilder.toString()));
                    } catch (NumberFormatException e) {
                        Log.w("AveActionParse", "NFE parsing hidden mode for AveActionGoToWeb action : "
                                + _parameterStringBuilder.toString());
                    }
                } else if (_parsingParameterName == ParameterNameType.Persistent
                        && _currentAction instanceof AveActionHideElement) {
                    try {
                        ((AveActionHideElement) _currentAction).setPersistent(Constants.parseBoolean(_parameterStringBuilder.toString(), true));
                    } catch (NumberFormatException e) {
                        Log.w("AveActionParse", "NFE parsing hidden mode for AveActionGoToWeb action : "
                                + _parameterStringBuilder.toString());
                    }
                } else if (_parsingParameterName == ParameterNameType.FadeDuration
                        && _currentAction instanceof AveActionHideElement) {
                    try {
                        ((AveActionHideElement) _currentAction).setFadeDuration(Constants.parseFloat(_parameterStringBuilder.toString(), -1.0F));
                    } catch (NumberFormatException e) {
                        Log.w("AveActionParse", "NFE parsing hidden mode for AveActionGoToWeb action : "
                                + _parameterStringBuilder.toString());
                    }
                }

                // CHANGE CONTENT INDEX
                else if (_parsingParameterName == ParameterNameType.Index
                        && _currentAction instanceof AveActionChangeContentIndex) {
                    try {
                        ((AveActionChangeContentIndex) _currentAction).setIndex(Integer.parseInt(_parameterStringBuilder.toString()));
                    } catch (NumberFormatException e) {
                        Log.w("AveActionParse", " NFE parsing index : " + _parameterStringBuilder.toString());
                    }
                } else if (_parsingParameterName == ParameterNameType.Direction
                        && _currentAction instanceof AveActionChangeContentIndex) {
                    // The integer is converted with Direction.fromInt. A non-numeric value leaves
                    // the direction as it was.
                    try {
                        ((AveActionChangeContentIndex) _currentAction).setDirection(AveActionChangeContentIndex.Direction.fromInt(Integer.parseInt(_parameterStringBuilder
                                .toString())));
                    } catch (NumberFormatException e) {
                        Log.w("AveActionParse", " NFE parsing direction : " + _parameterStringBuilder.toString());
                    }

                } else if (_parsingParameterName == ParameterNameType.PopupType
                        && _currentAction instanceof AveActionShowPopup)
                    try {
                        ((AveActionShowPopup) _currentAction).setPopupType(Integer.parseInt(_parameterStringBuilder.toString()));
                    } catch (NumberFormatException e) {
                        Log.w("AveActionParse", " NFE parsing popup Type : " + _parameterStringBuilder.toString());
                    }
                else if (_parsingParameterName == ParameterNameType.PopupSide
                        && _currentAction instanceof AveActionShowPopup)
                    try {
                        ((AveActionShowPopup) _currentAction).setSide(Integer.parseInt(_parameterStringBuilder.toString()));
                    } catch (NumberFormatException e) {
                        Log.w("AveActionParse", " NFE parsing popup side : " + _parameterStringBuilder.toString());
                    }

                // SEND_MAIL
                else if (_currentAction instanceof AveActionSendMail) {
                    // Any parameter closing on a send-mail action lands in this branch whatever
                    // its name, and names not listed in the switch store nothing.
                    AveActionSendMail actionSendMail = (AveActionSendMail) _currentAction;
                    String mailArgs = _parameterStringBuilder.toString();
                    switch (_parsingParameterName) {
                        case Subject:
                            actionSendMail.setSubject(mailArgs);
                            break;
                        case Body:
                            actionSendMail.setBody(mailArgs);
                            break;
                        // Moves every recipient collected since the last list into To, then clears
                        // the list so Cc and Bcc start empty. For example, two recipient elements
                        // inside ToRecipients add both addresses to To.
                        case ToRecipients:
                            actionSendMail.getTo().addAll(_currentRecipient);
                            _currentRecipient.clear();
                            break;
                        case CcRecipients:
                            actionSendMail.getCC().addAll(_currentRecipient);
                            _currentRecipient.clear();
                            break;
                        case BccRecipients:
                            actionSendMail.getBCC().addAll(_currentRecipient);
                            _currentRecipient.clear();
                            break;
                    }
                }

                // GOTO_ANCHOR
                else if (_parsingParameterName == ParameterNameType.anchorName && _currentAction instanceof AveActionGoToAnchor
                        ) {
                    ((AveActionGoToAnchor) _currentAction).setAnchorName(_parameterStringBuilder.toString());
                }

                // BROADCAST_NOTIFICATION
                else if (_parsingParameterName == ParameterNameType.name
                        && _currentAction instanceof AveActionBroadcastNotification) {
                    ((AveActionBroadcastNotification) _currentAction).setNotificationName(_parameterStringBuilder.toString());
                } else if (_parsingParameterName == ParameterNameType.payload
                        && _currentAction instanceof AveActionBroadcastNotification) {
                    ((AveActionBroadcastNotification) _currentAction).setParameter(_parameterStringBuilder.toString());
                }

                //START GALLERY
                else if (_parsingParameterName == ParameterNameType.start
                        && _currentAction instanceof AveActionStartGallery) {
                    ((AveActionStartGallery) _currentAction).setImageStarter(_parameterStringBuilder.toString());
                } else if (_parsingParameterName == ParameterNameType.mode
                        && _currentAction instanceof AveActionStartGallery) {
                    ((AveActionStartGallery) _currentAction).setMode(Integer.parseInt(_parameterStringBuilder.toString()));
                }

                //GO_TO LOCATION
                else if (_parsingParameterName == ParameterNameType.location
                        && _currentAction instanceof AveActionGoToLocation) {
                    ((AveActionGoToLocation) _currentAction).setLocation(_parameterStringBuilder.toString());
                } else if (_parsingParameterName == ParameterNameType.locationType
                        && _currentAction instanceof AveActionGoToLocation) {
                    ((AveActionGoToLocation) _currentAction).setLocationType(_parameterStringBuilder.toString());
                } else if (_parsingParameterName != ParameterNameType.Unknow) {

                    // Known names that matched no branch for this action class are reported only
                    // in debug builds.
                    if (ReaderEngineConstants.DEBUG_MODE) {
                        Log.e("AVEActionParser", "Unused parameter name: " + _parsingParameterName + " with value "
                                + _parameterStringBuilder + ".");
                    }
                }

                // Resetting here means text after this parameter, up to the next start tag, cannot
                // be applied under the old name.
                _parsingParameterName = ParameterNameType.Unknow;
                _parameterStringBuilder.setLength(0);
            } else if (localName.contentEquals("recipient")) {
                // Stores the recipient's text, then clears it, so the enclosing parameter's own
                // text does not contain the address.
                _currentRecipient.add(_parameterStringBuilder.toString());
                _parameterStringBuilder.setLength(0);
            } else if (localName.contentEquals("ave")) { // ReadModalAVE
                // Leaving the embedded document stops fileSource and start from being read as
                // ReadModalAVE data.
                _inAve = false;
            }
            // SIMPLE DRAW
            else if (localName.contentEquals("simpleDraw")) {
                // The flags are cleared on their end tags, so a fileSource outside overlayPath or
                // modelPath is not taken as a drawing source. The item branch that follows turns
                // the collected RGBA text into ARGB with Constants.RGBAtoARGB, then into a colour
                // with Color.parseColor, and adds it to the palette.
                _inSimpleDraw = false;

            } else if (localName.contentEquals("overlayPath") && _inSimpleDraw) {
                _inOverlayPath = false;

            } else if (localName.contentEquals("modelPath") && _inSimpleDraw) {
                _inModelPath = false;

                // Color Palet
            } else if (localName.equals("item") && _inSimpleDraw) {
                ((AveActionSimpleDraw) _currentAction).addColor(Color.parseColor(Constants.RGBAtoARGB(_parameterStringBuilder.toString())));

            } else if (localName.equals("loadingView") && _inAve) { // ReadModalAVE
                // Re-enables fileSource reading for the rest of the embedded document.
                _ignoreFileSource = false;
            }
        } else {
            // The closing tag is echoed before the root check, so the XML stored for the action
            // includes its own closing tag.
            buildEndElementString(uri, localName, qName);
            // Si unknow, pas de parsing de l'action etc, juste enregistrer le XML
            if (_rootElement.contentEquals(localName)) {
                // On the outermost root close the counter reaches 0, and the XML collected so far
                // is stored. A nested root-named close stores a partial XML that the outer close
                // then replaces.
                _rootElementInc--;
                ((AveGenAction) _currentAction).setActionXml(_xmlStringBuilder.toString());
            }
            // Ici, on ne fait que le contentId, le groupId et le channel
            else if (localName.contentEquals("parameter")) {
                // In generic mode only content id, group id and channel are read from parameters.
                // Channel uses Integer.parseInt without a catch, so a non-numeric channel throws
                // from endElement.
                if (_parsingParameterName == ParameterNameType.ContentID)
                    _currentAction.setContentId(_parameterStringBuilder.toString());
                else if (_parsingParameterName == ParameterNameType.GroupID)
                    _currentAction.setGroupID(_parameterStringBuilder.toString());
                else if (_parsingParameterName == ParameterNameType.Channel)
                    _currentAction.setChannel(Integer.parseInt(_parameterStringBuilder.toString()));
                else if (_parsingParameterName != ParameterNameType.Unknow) {

                    if (ReaderEngineConstants.DEBUG_MODE) {
                        Log.e("AVEActionParser", "Unused parameter name: " + _parsingParameterName + " with value "
                                + _parameterStringBuilder + ".");
                    }
                }
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see org.xml.sax.helpers.DefaultHandler#characters(char[], int, int)
     */
    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);

        // Text inside layout content goes only to the layout parser, keeping it out of parameter
        // values and the echoed XML.
        if (null != _layoutElementParser) {
            _layoutElementParser.characters(ch, start, length);
        } else {
            // Text is appended to both builders whatever the current element is. Each element that
            // uses the parameter builder clears it at its start tag.
            _xmlStringBuilder.append(ch, start, length);
            _parameterStringBuilder.append(ch, start, length);
        }
    }

    // ////////////////////////////////////////////////////////////////////////
    // Action parsée par le parser

    /**
     * Ajout au StringBuilder des données pour construire une action de type "unknow"
     */
    public void buildStartElementString(String localName, String qName, Attributes attributes) {
        // Writes the local name, so a namespace prefix present in qName is not echoed. Attribute
        // values are written as they are.
        _xmlStringBuilder.append("<" + localName);
        // Attributes are written from last to first. For example, <a x="1" y="2"> is echoed as <a
        // y="2" x="1">.
        for (int i = attributes.getLength() - 1; i >= 0; --i) {
            _xmlStringBuilder.append(" " + attributes.getQName(i) + "=");
            _xmlStringBuilder.append("\"" + attributes.getValue(i) + "\"");
        }
        _xmlStringBuilder.append(">");
    }

    public void buildEndElementString(String uri, String localName, String qName) {
        // Closing tags use the local name as well, matching buildStartElementString.
        _xmlStringBuilder.append("</" + localName + ">");
    }

    // ////////////////////////////////////////////////////////////////////////
    /**
     * Fonction permettant de savoir si l'on est arrivé au bout de l'éxecution du parser
     *
     * @return true si l'on est arrivé au bout.
     */
    public boolean isDone() {
        // False before any element is seen. True once the root has been recorded and every
        // root-named element opened has been closed again.
        return ((0 == _rootElementInc) && (null != _rootElement));
    }
}
