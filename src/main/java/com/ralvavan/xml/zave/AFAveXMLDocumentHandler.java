/*
 * Builds an AFAveComic model from a comic-description XML stream as a SAX handler. startElement
 * creates the comic, page references, one cinematic per device with its pages, scenes, shots,
 * scene transitions and reader articles, while endElement closes sections and drops current-object
 * pointers. Two attribute vocabularies are read: long names such as width or fileName, and short
 * ones such as w or fn, chosen once a short comic element c appears. Section flags and
 * current-object fields are the shared state that links nested elements to their parents, so
 * elements must come in nesting order. characters feeds text bodies into the current text shot.
 */
package com.ralvavan.xml.zave;

import android.graphics.RectF;
import android.util.Log;

import java.util.Arrays;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * No field is reset when a document starts, and the comic is only created while it is null, so a
 * second parse with the same instance adds to the same comic.
 */
public class AFAveXMLDocumentHandler extends DefaultHandler {

	/**
	 * Device type strings read as portrait layouts; List.contains matches them exactly and
	 * case-sensitively.
	 */
	private static final List<String>	portraitDevices		= Arrays.asList("iPhone-V", "J2ME", "Android-V", "iPad-V");
	/**
	 * Device type strings read as landscape layouts, matched the same exact way.
	 */
	private static final List<String>	landscapeDevices	= Arrays.asList("iPhone-H", "Android-H", "iPad-H", "iPhone4", "iPhone4-H");

	/**
	 * Call counter for characters; set back to 0 after each merged chunk, at the end of a text
	 * element, and on any call outside a text element.
	 */
	int									iCharCallCounter	= 0;
	/**
	 * Compared with iCharCallCounter in characters to choose between appending to or replacing the
	 * gathered text; this handler only ever assigns it 0.
	 */
	int									iStartCallCounter	= 0;

	/**
	 * Text gathered so far for the open text element, passed to the current text shot; value and
	 * oldValue are cleared when a text element ends.
	 */
	String								value				= "";
	String								oldValue			= "";

	/**
	 * Section flags, set when a container element opens and cleared when it closes; they decide
	 * which branch a shared element name such as page or p takes.
	 */
	private boolean						_parsingPages				= false;
	private boolean						_parsingCinematics			= false;
	private boolean						_parsingScenes				= false;
	private boolean						_parsingSceneTransitions	= false;
	private boolean						_parsingShot				= false;
	private boolean						_parsingText				= false;
	private boolean						_parsingLocalizations		= false;
	private boolean						_parsingDevices				= false;

	private String						currentElementContent		= null;

	/**
	 * Result of the parse, created by the aveComicsXML or comic element, whichever comes first.
	 */
	private AFAveComic					comic						= null;
	/**
	 * Cinematic of the device element being read; cinematic pages, transitions and articles attach
	 * to it, and it is set to null when the device ends.
	 */
	private AFAveCinematic				currentCinematic			= null;
	/**
	 * Cinematic page being read; scenes are appended to it and shots go to its last scene.
	 */
	private AFAvePage					currentCinematicPage		= null;
	/**
	 * Shot being read; swapped for an AFAveTextShot when zoneText appears, and cleared at shot
	 * end.
	 */
	private AFAveSceneShot				currentSceneShot			= null;
	/**
	 * Articles made for text zones, keyed by scene id. Entries whose scene is later walked by a
	 * text reader are removed; the rest are added to the cinematic when types_reader closes.
	 */
	private Dictionary<String, AFAveArticle>	tmpNotJoinArticles	= new Hashtable<String, AFAveArticle>();
	private AFAveArticle				currentArticle				= null;

	/**
	 * The transition group being read, the transition being read, and the group's targets string,
	 * which dissolve splits into its two target scenes.
	 */
	private AFAveSceneTransition currentSceneTransition;
	private AFAveSceneTransitionGroup currentSceneTransitionGroup;
	private String _currentTransitionGroupTargets;

	/**
	 * Last article built by a text reader; a later non-text reader element links it forward by
	 * setting its next scene id to that reader's start_scene.
	 */
	private AFAveArticle lastArticle;

	/**
	 * True once a short-form c comic element is seen; from then on the short attribute names (w,
	 * h, fn, t, e and the like) are read. Nothing sets it back to false.
	 */
	private boolean newStyle				= false;

	/**
	 * Null until a root or comic element has been parsed.
	 */
	public AFAveComic getComic()
	{
		return comic;
	}

	/**
	 * Dispatches on the local name through one if/else chain, so the first matching branch wins;
	 * names compare ignoring case except devices. Local names are used, so the SAX parser must
	 * report them with namespace processing on, otherwise no branch matches.
	 */
	@Override
	public void startElement(String namespaceURI, String localname, String qName, Attributes atts){

		// Get document info ------------------------------------------------
		if(localname.equalsIgnoreCase("aveComicsXML")) {
			String version = atts.getValue("version");
			// Only the first of root or comic creates the comic, so a comic element that comes
			// before the root keeps the empty version.
			if(comic == null) {
				// A missing version still yields a comic, with an empty version and no AVE_version
				// entry.
				if(version == null) {
					comic = new AFAveComic("");
				} else {
					comic = new AFAveComic(version);
					comic.setInfoForKey(version, "AVE_version");
				}
			}
		}
		// Comic info -------------------------------------------------------
		else if(localname.equalsIgnoreCase("comic")||localname.equalsIgnoreCase("c")) {
			// The short element name c switches the rest of the document to short attribute names.
			if (localname.equalsIgnoreCase("c"))
			{
				newStyle = true;
			}
			if(comic == null) {
				comic = new AFAveComic("");
			}

			comic.setComicId(atts.getValue("id"));

			if(newStyle == false)
			{
				// Each attribute is stored under a fixed info key; a missing attribute passes null
				// to setInfoForKey.
				comic.setAFAveComicBookTitle(atts.getValue("title"));

				comic.setInfoForKey(atts.getValue("id"), "Comic_ID");
				comic.setInfoForKey(atts.getValue("editor"), "Publisher");
				comic.setInfoForKey(atts.getValue("title"), "Title");
				comic.setInfoForKey(atts.getValue("cover"), "Cover");

				comic.setInfoForKey(atts.getValue("advicedOrientation"), "Orientation");
			}
			else
			{
				comic.setAFAveComicBookTitle(atts.getValue("tt"));

				comic.setInfoForKey(atts.getValue("id"), "Comic_ID");
				comic.setInfoForKey(atts.getValue("ed"), "Publisher");
				comic.setInfoForKey(atts.getValue("tt"), "Title");
				comic.setInfoForKey(atts.getValue("co"), "Cover");

				comic.setInfoForKey(atts.getValue("ao"), "Orientation");
			}
		}
		// Localizations ----------------------------------------------------
		else if(localname.equalsIgnoreCase("localizations")||localname.equalsIgnoreCase("l")) {
			// While this flag is set, pages nested in localizations fail the pages test below and
			// are skipped.
			this._parsingLocalizations = true;
		}
		// Pages ------------------------------------------------------------
		else if((localname.equalsIgnoreCase("pages")||localname.equalsIgnoreCase("ps")) && _parsingLocalizations == false) {
			_parsingPages = true;
		}
		// Cinematics -------------------------------------------------------
		else if(localname.equalsIgnoreCase("cinematics")||localname.equalsIgnoreCase("cs")) {
			_parsingCinematics = true;
		}
		// Scenes -----------------------------------------------------------
		else if(localname.equalsIgnoreCase("scenes")||localname.equalsIgnoreCase("ss")) {
			_parsingScenes = true;
		}
		else if (localname.equalsIgnoreCase("sceneTransitions")||localname.equalsIgnoreCase("sTs"))
		{
			_parsingSceneTransitions = true;
		}

		else if ((_parsingPages) && (!this._parsingCinematics) && (!this._parsingLocalizations) && (localname.equalsIgnoreCase("page")||localname.equalsIgnoreCase("p"))) {

			// Page reference: a page under pages but outside cinematics and localizations. In the
			// long form a missing width makes Float.parseFloat throw NullPointerException, which
			// is caught and logged with every attribute, leaving the 480 default; height and the
			// short-form w have no such fallback and throw out of the handler.
			float width = 480;
			if (newStyle == false)
			{
				try
				{
					width = Float.parseFloat(atts.getValue("width"));
				}
				catch (NullPointerException npe) {
					Log.e("parsig page width", "with=\""+ atts.getValue("width")+"\"");
					Log.e("parsig page width", "pageId=\""+ atts.getValue("pageId")+"\"");
					Log.e("parsig page width", "numbre d'atts="+ atts.getLength());
					Log.e("parsig page width", "<"+ localname+" ");
					for (int itAtts = 0; itAtts < atts.getLength(); itAtts++)
					{
						Log.e("parsig page width", atts.getQName(itAtts)+" = "+atts.getValue(itAtts));
						Log.e("parsig page width", "uri = "+atts.getURI(itAtts));
					}
				}
			}
			else
			{
				width = Float.parseFloat(atts.getValue("w"));
			}
			float height = 0.0f;
			if (newStyle == false)
			{
				height = Float.parseFloat(atts.getValue("height"));
			}
			else
			{
				height = Float.parseFloat(atts.getValue("h"));
			}

			// The reference holds id, name, file name and size; cinematic pages look it up by id
			// later, so references must be read before cinematics.
			AFAvePageReference page = null;
			Size pageSize = new Size(width, height);

			if (newStyle == true)
			{
				page = new AFAvePageReference(atts.getValue("id"), atts.getValue("n"), atts.getValue("fn"), pageSize);
			}
			else
			{
				page = new AFAvePageReference(atts.getValue("pageId"), atts.getValue("name"), atts.getValue("fileName"), pageSize);
			}

			// backgroundColor uses the long name in both styles and is copied only when present.
			if(atts.getValue("backgroundColor")!=null){
				page.setBackgroundColor(atts.getValue("backgroundColor"));
			}


			comic.addPage(page);
		}
		else if ((_parsingPages) && (_parsingCinematics) && (localname.equalsIgnoreCase("page")||localname.equalsIgnoreCase("p"))) {
			// Cinematic page: the same element name inside cinematics. It copies size and
			// background color from the reference with the same id and is added to the current
			// device's cinematic, so it must be nested in a device.
			AFAvePage page;
			if (newStyle == true)
			{
				page = new AFAvePage(atts.getValue("id"));
			}
			else
			{
				page = new AFAvePage(atts.getValue("pageId"));
			}
			AFAvePageReference ref = this.comic.pageWithId(page.pageId);
			page.setBackgroundColor(ref.getBackgroundColor());
			page.setSize(ref.getPageSize());
			this.currentCinematic.addPage(page);
			// Stays current until this page ends; scenes and shots read meanwhile attach to it.
			this.currentCinematicPage = page;
		}
		else if ((_parsingSceneTransitions) && (_parsingCinematics) && (localname.equalsIgnoreCase("sceneTransition")||localname.equalsIgnoreCase("sT"))){
			// One group per sceneTransition. Its order is set only when the attribute is present
			// and zero or more, e.g. order="2" gives 2, while order="-1" leaves the group's own
			// default; a non-numeric value throws NumberFormatException.
			String targets = null;
			if (newStyle == false)
			{
				targets = atts.getValue("targets");
			}
			else
			{
				targets = atts.getValue("ts");
			}
			AFAveSceneTransitionGroup sceneTransitionGroup = new AFAveSceneTransitionGroup(targets);
			Boolean hasOrder = false;
			if (newStyle == false)
			{
				hasOrder = (atts.getValue("order") != null)&&(Integer.parseInt(atts.getValue("order")) >= 0);
			}
			else
			{
				hasOrder = (atts.getValue("o") != null)&&(Integer.parseInt(atts.getValue("o")) >= 0);
			}

			if (hasOrder) {
				if (newStyle == false)
				{
					sceneTransitionGroup.setOrder(Integer.parseInt(atts.getValue("order")));
				}
				else
				{
					sceneTransitionGroup.setOrder(Integer.parseInt(atts.getValue("o")));
				}
			}

			this.currentCinematic.addTransitionGroup(sceneTransitionGroup);
			this.currentSceneTransitionGroup = sceneTransitionGroup;

			// Kept apart from the group field, which endElement sets to null; dissolve reads these
			// targets.
			this._currentTransitionGroupTargets = this.currentSceneTransitionGroup._targets;
		}
		else if ((_parsingSceneTransitions) && (_parsingCinematics) && (localname.equalsIgnoreCase("transition")||localname.equalsIgnoreCase("t"))) {
			// A single transition: type appear or a marks an appearing scene (direction 0), any
			// other type a disappearing one (direction 1); a missing type makes type.equals throw.
			String type = null;
			if (newStyle == false)
			{
				type = atts.getValue("type");
			}
			else
			{
				type = atts.getValue("t");
			}
			String target = null;
			if (newStyle == false)
			{
				target = atts.getValue("target");
			}
			else
			{
				target = atts.getValue("ta");
			}
			AFAveSceneTransition sceneTransition = new AFAveSceneTransition(target);

			if (type.equals("appear") || type.equals("a"))
			{
				// direction 0: appearing scene
				sceneTransition.direction = 0;
				this.currentCinematic.addAppearTransition(sceneTransition);
			}
			else
			{
				// direction 1: disappearing scene
				sceneTransition.direction = 1;
				this.currentCinematic.addDisappearTransition(sceneTransition);
			}

			// Remains current until transition ends, so nested text markers and effect elements
			// below apply to it.
			this.currentSceneTransition = sceneTransition;
		}
		else if ((_parsingSceneTransitions) && (_parsingCinematics) && localname.equalsIgnoreCase("dissolve")) {
			this.currentCinematic.transitionGroupForTargets(this._currentTransitionGroupTargets);

			// A dissolve builds its own pair of transitions by splitting the group targets at the
			// first ';', e.g. "s3;s4" gives fade_out on s3 and fade_in on s4. Without a ';' both
			// targets stay empty strings.
			String fadeOutTarget = "";
			String fadeInTarget = "";
			if (this._currentTransitionGroupTargets.contains(";"))
			{
				fadeOutTarget = this._currentTransitionGroupTargets.substring(0, this._currentTransitionGroupTargets.indexOf(";"));
				fadeInTarget = this._currentTransitionGroupTargets.substring(this._currentTransitionGroupTargets.indexOf(";")+1);
			}

			AFAveSceneTransition sceneTransitionFadeOut = new AFAveSceneTransition(fadeOutTarget);
			AFAveSceneTransition sceneTransitionFadeIn = new AFAveSceneTransition(fadeInTarget);

			sceneTransitionFadeOut.setType("fade_out");
			sceneTransitionFadeOut.direction = 1;

			sceneTransitionFadeIn.setType("fade_in");
			sceneTransitionFadeIn.direction = 0;

			// Time and easing are shared by both halves and applied only when the value is
			// positive; a non-numeric value throws NumberFormatException out of the handler.
			Boolean hasTime = false;
			if (newStyle == false)
			{
				hasTime = (atts.getValue("time") != null)&&(Float.parseFloat(atts.getValue("time")) > 0.0f);
			}
			else
			{
				hasTime = (atts.getValue("t") != null)&&(Float.parseFloat(atts.getValue("t")) > 0.0f);
			}
			Boolean hasEasing = false;

			if (newStyle == false)
			{
				hasEasing = (atts.getValue("easing") != null)&&(Integer.parseInt(atts.getValue("easing")) > 0);
			}
			else
			{
				hasEasing = (atts.getValue("e") != null)&&(Integer.parseInt(atts.getValue("e")) > 0);
			}

			if (hasTime) {
				float time;
				if (newStyle == false)
				{
					time = Float.parseFloat(atts.getValue("time"));
				}
				else
				{
					time = Float.parseFloat(atts.getValue("t"));
				}

				sceneTransitionFadeOut.time = time;
				sceneTransitionFadeIn.time = time;
			}
			if (hasEasing) {
				int easing = 0;
				if (newStyle == false)
				{
					easing = Integer.parseInt(atts.getValue("easing"));
				}
				else
				{
					easing = Integer.parseInt(atts.getValue("e"));
				}

				sceneTransitionFadeOut.easing = easing;
				sceneTransitionFadeIn.easing = easing;
			}

			this.currentCinematic.addDisappearTransition(sceneTransitionFadeOut);
			this.currentCinematic.addAppearTransition(sceneTransitionFadeIn);

		}
		else if ((this.currentSceneTransition != null) && ((this.currentSceneTransition.direction == 1))
				&& (localname.equalsIgnoreCase("continue") || localname.equalsIgnoreCase("continue_same_line")
						|| localname.equalsIgnoreCase("break"))) {
			// Text-flow markers inside a disappearing transition tag its target scene with
			// continue, continue_same_line or break. break also sets the scene's nextSceneId to
			// the part of the group target after the first ';', e.g. group "s7;s8" gives s8;
			// zoneText and the text reader later copy that id into articles.
			if (localname.equalsIgnoreCase("continue")) {
				AFAveScene scene = this.currentCinematic.getSceneForID(this.currentSceneTransition.target);
				scene.textTransition = "continue";
			}
			else if (localname.equalsIgnoreCase("continue_same_line")) {
				AFAveScene scene = this.currentCinematic.getSceneForID(this.currentSceneTransition.target);
				scene.textTransition = "continue_same_line";
			}
			else if (localname.equalsIgnoreCase("break")) {
				AFAveScene scene = this.currentCinematic.getSceneForID(this.currentSceneTransition.target);
				scene.textTransition = "break";

				if (this.currentSceneTransitionGroup.getTarget().contains(";"))
				{
					scene.nextSceneId = this.currentSceneTransitionGroup.getTarget().substring(this.currentSceneTransitionGroup.getTarget().indexOf(";")+1);
				}
			}
		} else if ((_parsingSceneTransitions) && (_parsingCinematics)
				&& (localname.equalsIgnoreCase("appear")||localname.equalsIgnoreCase("ta"))
						|| localname.equalsIgnoreCase("disappear")||localname.equalsIgnoreCase("td")
						|| localname.equalsIgnoreCase("dissapear")
						|| localname.equalsIgnoreCase("fade_in")||localname.equalsIgnoreCase("tfi")
						|| localname.equalsIgnoreCase("fade_out")||localname.equalsIgnoreCase("tfo")
						|| localname.equalsIgnoreCase("move_from_right")||localname.equalsIgnoreCase("tmfr")
						|| localname.equalsIgnoreCase("move_from_left")||localname.equalsIgnoreCase("tmfl")
						|| localname.equalsIgnoreCase("move_from_top")||localname.equalsIgnoreCase("tmft")
						|| localname.equalsIgnoreCase("move_from_bottom")||localname.equalsIgnoreCase("tfmb")
						|| localname.equalsIgnoreCase("move_to_right")||localname.equalsIgnoreCase("tmtr")
						|| localname.equalsIgnoreCase("move_to_left")||localname.equalsIgnoreCase("tmtl")
						|| localname.equalsIgnoreCase("move_to_top")||localname.equalsIgnoreCase("tmtt")
						|| localname.equalsIgnoreCase("move_to_bottom")||localname.equalsIgnoreCase("tmtb")) {
			// Effect elements set the current transition's type from their long or short name;
			// time and easing follow the same present-and-positive rule as dissolve.
			if ((localname.equalsIgnoreCase("disappear")||localname.equalsIgnoreCase("dissapear")||localname.equalsIgnoreCase("td"))) {
				this.currentSceneTransition.setType("disappear");
			}
			else if (localname.equalsIgnoreCase("appear")||localname.equalsIgnoreCase("ta")) {
				this.currentSceneTransition.setType("appear");
			}
			else if (localname.equalsIgnoreCase("continue")) {
				this.currentSceneTransition.setType("continue");
			}
			else if (localname.equalsIgnoreCase("break")) {
				this.currentSceneTransition.setType("break");
			}
			else if (localname.equalsIgnoreCase("fade_in")||localname.equalsIgnoreCase("tfi")) {
				this.currentSceneTransition.setType("fade_in");
			}
			else if (localname.equalsIgnoreCase("fade_out")||localname.equalsIgnoreCase("tfo")) {
				this.currentSceneTransition.setType("fade_out");
			}
			else if (localname.equalsIgnoreCase("move_from_right")||localname.equalsIgnoreCase("tmfr")) {
				this.currentSceneTransition.setType("move_from_right");
			}
			else if (localname.equalsIgnoreCase("move_from_left")||localname.equalsIgnoreCase("tmfl")) {
				this.currentSceneTransition.setType("move_from_left");
			}
			else if (localname.equalsIgnoreCase("move_from_top")||localname.equalsIgnoreCase("tmft")) {
				this.currentSceneTransition.setType("move_from_top");
			}
			else if (localname.equalsIgnoreCase("move_from_bottom")||localname.equalsIgnoreCase("tfmb")) {
				this.currentSceneTransition.setType("move_from_bottom");
			}
			else if (localname.equalsIgnoreCase("move_to_right")||localname.equalsIgnoreCase("tmtr")) {
				this.currentSceneTransition.setType("move_to_right");
			}
			else if (localname.equalsIgnoreCase("move_to_left")||localname.equalsIgnoreCase("tmtl")) {
				this.currentSceneTransition.setType("move_to_left");
			}
			else if (localname.equalsIgnoreCase("move_to_top")||localname.equalsIgnoreCase("tmtt")) {
				this.currentSceneTransition.setType("move_to_top");
			}
			else if (localname.equalsIgnoreCase("move_to_bottom")||localname.equalsIgnoreCase("tmtb")) {
				this.currentSceneTransition.setType("move_to_bottom");
			}

			Boolean hasTime = false;
			if (newStyle == false)
			{
				hasTime = (atts.getValue("time") != null)&&(Float.parseFloat(atts.getValue("time")) > 0.0f);
			}
			else
			{
				hasTime = (atts.getValue("t") != null)&&(Float.parseFloat(atts.getValue("t")) > 0.0f);
			}
			Boolean hasEasing = false;

			if (newStyle == false)
			{
				hasEasing = (atts.getValue("easing") != null)&&(Integer.parseInt(atts.getValue("easing")) > 0);
			}
			else
			{
				hasEasing = (atts.getValue("e") != null)&&(Integer.parseInt(atts.getValue("e")) > 0);
			}
			if (hasTime) {
				float time;
				if (newStyle == false)
				{
					time = Float.parseFloat(atts.getValue("time"));
				}
				else
				{
					time = Float.parseFloat(atts.getValue("t"));
				}
				this.currentSceneTransition.time = time;
			}
			if (hasEasing) {
				int easing;
				if (newStyle == false)
				{
					easing = Integer.parseInt(atts.getValue("easing"));
				}
				else
				{
					easing = Integer.parseInt(atts.getValue("e"));
				}
				this.currentSceneTransition.easing = easing;
			}
		}
		// Devices ----------------------------------------------------------
		else if (localname.equals("devices"))
		{
			// devices is compared case-sensitively, here and in endElement, unlike the other
			// element names.
			this._parsingDevices = true;
		}
		else if ((_parsingDevices) && (localname.equalsIgnoreCase("device")||localname.equalsIgnoreCase("d")))
		{
			// Each device element creates one cinematic. Its type is looked up in the two lists
			// first, then by suffix: -H landscape, -V portrait, anything else landscape, each with
			// a log line; e.g. "Tablet-V" becomes portrait. A missing type reaches endsWith and
			// throws NullPointerException.
			String deviceType = null;
			if (newStyle == false)
			{
				deviceType = atts.getValue("type");
			}
			else
			{
				deviceType = atts.getValue("t");
			}

			AFAveDevice device;

			if (portraitDevices.contains(deviceType)) {
				device = AFAveDevice.iPhonePortrait();
			}
			else if (landscapeDevices.contains(deviceType)) {
				device = AFAveDevice.iPhoneLandscape();
			}
			else
			{
				if (deviceType.endsWith("-H")) {
					device = AFAveDevice.iPhoneLandscape();
					Log.e("Unsupported device", "Treating unknow device: "+deviceType+" as landscape...");
				}
				else if (deviceType.endsWith("-V")) {
					device = AFAveDevice.iPhonePortrait();
					Log.e("Unsupported device", "Treating unknow device: "+deviceType+" as portrait...");
				}
				else {
					device = AFAveDevice.iPhoneLandscape();
					Log.e("Unsupported device", "Treating unknow device: "+deviceType+" as landscape...");
				}
			}
			// The cinematic carries the comic id read earlier and is registered under the device's
			// id, so the comic must already exist.
			AFAveCinematic cinematic = new AFAveCinematic(this.comic.comicID, device);

			this.comic.addCinematic(cinematic, device.getDeviceID());

			this.currentCinematic = cinematic;
		}

		else if ((localname.equalsIgnoreCase("scene")||localname.equalsIgnoreCase("s")) &&
				!(atts.getValue("type")!=null && (atts.getValue("type").equals("video")))){
			// Every scene except one with type="video" (long name in both styles) goes to the
			// current cinematic page. width and height are fractions of the page size: w="0.5" on
			// a page 768 wide gives 384. The short form truncates the width to an int, so 0.3333
			// of 1000 gives 333.
			AFAveScene scene = new AFAveScene(atts.getValue("id"));

			// If width is in percentage mode set the absoluteWidth manually
			if (newStyle == false)
			{
				scene.setAbsoluteWidth(Float.parseFloat(atts.getValue("width"))*this.currentCinematicPage._width);
			}
			else
			{
				scene.setAbsoluteWidth((int) (Float.parseFloat(atts.getValue("w"))*this.currentCinematicPage._width));
			}
			Float absoluteHeight = 0f;
			if (newStyle == false)
			{
				absoluteHeight = Float.parseFloat(atts.getValue("height"))*this.currentCinematicPage._height;
			}
			else
			{
				absoluteHeight = Float.parseFloat(atts.getValue("h"))*this.currentCinematicPage._height;
			}
			scene.setAbsoluteHeight(absoluteHeight);
			// widthFile and heightFile use long names in both styles; anything from the first '.'
			// on is dropped before Integer.parseInt, e.g. "1024.75" gives 1024.
			String fileWidth = atts.getValue("widthFile");
			String fileHeight = atts.getValue("heightFile");

			if(fileWidth!=null){
				String width = fileWidth;
				if(fileWidth.contains(".")){
					int coma = fileWidth.indexOf(".");
					width = fileWidth.substring(0, coma);
				}
				scene.setFileWidth(Integer.parseInt(width));
			}
			if(fileHeight!=null ){
				String height = fileHeight;
				if(fileHeight.contains(".")){
					int coma = fileHeight.indexOf(".");
					height = fileHeight.substring(0, coma);
				}
				scene.setFileHeight(Integer.parseInt(height));
			}
			// The scene rect uses the raw x, y, width and height attributes, not the page-scaled
			// values; RectF takes left, top, right, bottom, so x=0.1 and width 0.5 give right 0.6.
			float originX = Float.parseFloat(atts.getValue("x"));
			float originy = Float.parseFloat(atts.getValue("y"));
			float width = 0.0f;
			if (newStyle == false)
			{
				width = Float.parseFloat(atts.getValue("width"));
			}
			else
			{
				width = Float.parseFloat(atts.getValue("w"));
			}
			float height = 0.0f;
			if (newStyle == false)
			{
				height = Float.parseFloat(atts.getValue("height"));
			}
			else
			{
				height = Float.parseFloat(atts.getValue("h"));
			}
			float endX = originX + width;
			float endY = originy + height;

			RectF rectF = new RectF(originX, originy, endX, endY);

			scene.setSceneRect(rectF);

			if (newStyle == false)
			{
				scene.setFileName(atts.getValue("fileName"));
			}
			else
			{
				scene.setFileName(atts.getValue("fn"));
			}

			// backgroundColorActive missing or "false" inherits the page color as stored; any
			// other value uses backgroundColor with a '#' prefix, and when that attribute is
			// missing no color is set here.
			if(atts.getValue("backgroundColorActive")==null || atts.getValue("backgroundColorActive").equals("false"))
			{
				//no backgroundcolor specifc for scene, inherits from page.
				scene.setBackgroundColor(this.currentCinematicPage.getBackgroundColor());
			}
			else
			{
				//scene has its own backgroundColor
				if(atts.getValue("backgroundColor")!=null){
					scene.setBackgroundColor("#"+atts.getValue("backgroundColor"));
				}
			}
			if(this.currentCinematicPage==null)
				Log.d("parser", "currentcinematicPAge =null!!");
			this.currentCinematicPage.addScene(scene);
		}
		else if(localname.equalsIgnoreCase("shot")||localname.equalsIgnoreCase("sh")){

			// A shot's rect is built like a scene rect. align or a is used only when it parses to
			// a positive number; missing, zero or negative gives the middle alignment.
			AFAveSceneShot shot = new AFAveSceneShot();

			float originX = Float.parseFloat(atts.getValue("x"));
			float originy = Float.parseFloat(atts.getValue("y"));
			float width = 0.0f;
			if (newStyle == false)
			{
				width = Float.parseFloat(atts.getValue("width"));
			}
			else
			{
				width = Float.parseFloat(atts.getValue("w"));
			}
			float height = 0.0f;
			if (newStyle == false)
			{
				height = Float.parseFloat(atts.getValue("height"));
			}
			else
			{
				height = Float.parseFloat(atts.getValue("h"));
			}
			float endX = originX + width;
			float endY = originy + height;

			RectF rectF = new RectF(originX, originy, endX, endY);

			shot.setShotRect(rectF);
			if (newStyle == false)
			{

				Boolean hasAlign = ((atts.getValue("align") != null)&&(Integer.parseInt(atts.getValue("align")) > 0));

				if (hasAlign) {
					shot.setAlignment(Integer.parseInt(atts.getValue("align")));
				} else {
					shot.setAlignment(AFAveSceneShot.AFAveSceneShotAlignmentMiddle);
				}
			}
			else
			{
				Boolean hasAlign = ((atts.getValue("a") != null)&&(Integer.parseInt(atts.getValue("a")) > 0));

				if (hasAlign) {
					shot.setAlignment(Integer.parseInt(atts.getValue("a")));
				} else {
					shot.setAlignment(AFAveSceneShot.AFAveSceneShotAlignmentMiddle);
				}
			}
			// The shot joins the scene read most recently on the current cinematic page.
			AFAveScene currentScene = this.currentCinematicPage.lastScene();
			currentScene.addShot(shot);
			this.currentSceneShot = shot;

			// Marks the shot open until its end; zoneText, wait, move and zoom change nothing
			// outside a shot, though wait, move and zoom still parse their attributes first.
			this._parsingShot = true;
		}

		else if(localname.equalsIgnoreCase("zoneText")){
			// Inside a shot, zoneText wraps the current shot in an AFAveTextShot with the zone's
			// backgroundColor, swaps it in as the scene's last shot and flags the scene as a text
			// scene. One article per scene is queued under the scene id with the scene's
			// nextSceneId at this moment; a second zoneText for the same scene replaces the queued
			// article.
			if(this._parsingShot){
				this.currentSceneShot = new AFAveTextShot(this.currentSceneShot, atts.getValue("backgroundColor"));
				AFAveScene currentScene = this.currentCinematicPage.lastScene();
				currentScene.replaceLastShot(this.currentSceneShot);
				currentScene.isTextScene = true;
				AFAveArticle article = new AFAveArticle(currentScene);
				article.setIdNextScene(currentScene.nextSceneId);
				this.tmpNotJoinArticles.put(currentScene.getSceneId(), article);
			}
		}
		else  if(localname.equalsIgnoreCase("text")){
			// Only opens text; the body arrives through characters.
			this._parsingText= true;
		}
		else  if(localname.equalsIgnoreCase("wait")||localname.equalsIgnoreCase("tw")){
			Boolean hasTime = false;

			if (newStyle == false)
			{
				hasTime = (atts.getValue("time") != null)&&(Float.parseFloat(atts.getValue("time")) > 0.0f);
			}
			else
			{
				hasTime = (atts.getValue("t") != null)&&(Float.parseFloat(atts.getValue("t")) > 0.0f);
			}

			// A wait counts only inside a shot and with a positive time, which becomes the shot's
			// wait time.
			if(this._parsingShot && hasTime){

				float time = 0.0f;
				if (newStyle == false)
				{
					time = Float.parseFloat(atts.getValue("time"));
				}
				else
				{
					time = Float.parseFloat(atts.getValue("t"));
				}

				this.currentSceneShot.waitTime = time;
			}
		}
		else if((localname.equalsIgnoreCase("move")||localname.equalsIgnoreCase("tm")))	{
			Boolean hasTime = false;
			if (newStyle == false)
			{
				hasTime = (atts.getValue("time") != null)&&(Float.parseFloat(atts.getValue("time")) > 0.0f);
			}
			else
			{
				hasTime = (atts.getValue("t") != null)&&(Float.parseFloat(atts.getValue("t")) > 0.0f);
			}

			Boolean hasEasing = false;
			if (newStyle == false)
			{
				hasEasing = (atts.getValue("easing") != null)&&(Integer.parseInt(atts.getValue("easing")) > 0);
			}
			else
			{
				hasEasing = (atts.getValue("e") != null)&&(Integer.parseInt(atts.getValue("e")) > 0);
			}


			if(this._parsingShot ){

				// A shot marked Parallel, which happens when a parallel element closes, becomes
				// MoveAndZoom at the next move, or ZoomAndMove if a zoom comes first; after that
				// neither branch changes it again.
				if(this.currentSceneShot.transitionType == AFAveSceneShot.AFAveSceneShotParallel){
					this.currentSceneShot.transitionType = AFAveSceneShot.AFAveSceneShotMoveAndZoom;
				}

				if(hasTime) {
					float time = 0;
					if (newStyle == false)
					{
						time = Float.parseFloat(atts.getValue("time"));
					}
					else
					{
						time = Float.parseFloat(atts.getValue("t"));
					}
					this.currentSceneShot.moveTime = time;
				}
				if(hasEasing){
					int easing = 0;
					if (newStyle == false)
					{
						easing = Integer.parseInt(atts.getValue("easing"));
					}
					else
					{
						easing = Integer.parseInt(atts.getValue("e"));
					}

					this.currentSceneShot.moveEasing = easing;
				}

			}
		}
		else if((localname.equalsIgnoreCase("zoom")||localname.equalsIgnoreCase("tz")))	{
			Boolean hasTime = false;
			if (newStyle == false)
			{
				hasTime = (atts.getValue("time") != null)&&(Float.parseFloat(atts.getValue("time")) > 0.0f);
			}
			else
			{
				hasTime = (atts.getValue("t") != null)&&(Float.parseFloat(atts.getValue("t")) > 0.0f);
			}
			Boolean hasEasing = false;
			if (newStyle == false)
			{
				hasEasing = (atts.getValue("easing") != null)&&(Integer.parseInt(atts.getValue("easing")) > 0);
			}
			else
			{
				hasEasing = (atts.getValue("e") != null)&&(Integer.parseInt(atts.getValue("e")) > 0);
			}
			if(this._parsingShot){

				if(this.currentSceneShot.transitionType == AFAveSceneShot.AFAveSceneShotParallel){
					this.currentSceneShot.transitionType = AFAveSceneShot.AFAveSceneShotZoomAndMove;
				}

				if(hasTime) {
					float time = 0;

					if (newStyle == false)
					{
						time = Float.parseFloat(atts.getValue("time"));
					}
					else
					{
						time = Float.parseFloat(atts.getValue("t"));
					}

					this.currentSceneShot.zoomTime = time;
				}
				if(hasEasing){
					int easing = 0;
					if (newStyle == false)
					{
						easing = Integer.parseInt(atts.getValue("easing"));
					}
					else
					{
						easing = Integer.parseInt(atts.getValue("e"));
					}

					this.currentSceneShot.zoomEasing = easing;
				}

			}
		}
		else   if(localname.equalsIgnoreCase("types_reader")){
		}
		else   if((localname.equalsIgnoreCase("reader")||localname.equalsIgnoreCase("content"))){
			// reader and content elements give the reading mode for a range of scenes from
			// start_scene to end_scene; type is required, a missing value makes parseInt throw.
			int type = Integer.parseInt(atts.getValue("type"));
			if(type == AFAveCinematic.AFAVE_TEXT_READER){
				Vector<AFAveScene> textScenes = new Vector<AFAveScene>();
				String firstSceneType = atts.getValue("start_scene");
				boolean endReached = false;

				// pageScenePosition returns {scene index, page index} for start_scene; the walk
				// below starts there and moves forward in page order.
				int sceneAndPageIndex[] = this.currentCinematic.pageScenePosition(firstSceneType);
				int sceneIndex = sceneAndPageIndex[0];
				int pageIndex = sceneAndPageIndex[1];

				AFAveScene sc = null;
				AFAvePage page = null;

				// Stops after the scene whose id is end_scene, or after the last scene of the last
				// page if end_scene is never reached; end_scene itself is processed because the id
				// is tested only before the next step.
				while((sc==null||(!sc.getSceneId().equals(atts.getValue("end_scene")))) && !endReached){

					page = this.currentCinematic.pageAtIndex(pageIndex);
					sc = page.scenes.get(sceneIndex);
					// Each walked scene takes the reader type and loses any queued zone article,
					// since it now belongs to a reader article.
					sc.setReaderType(Integer.parseInt(atts.getValue("type")));

					if(this.tmpNotJoinArticles.get(sc.getSceneId())!=null){
						this.tmpNotJoinArticles.remove(sc.getSceneId());
					}

					textScenes.add(sc);

					if(Integer.parseInt(atts.getValue("type")) == AFAveCinematic.AFAVE_TEXT_READER){

						// An article closes at a scene whose transition is break or at end_scene.
						// It gets a copy of the collected scenes, because textScenes is cleared
						// and reused for the next article, and takes that scene's nextSceneId.
						if(sc.textTransition.equals("break")||sc.getSceneId().equals(atts.getValue("end_scene"))){
							// end of article (not of zone articles)
							if(Integer.parseInt(atts.getValue("type")) == AFAveCinematic.AFAVE_TEXT_READER){
								AFAveArticle article = new AFAveArticle(new Vector<AFAveScene>(textScenes));
								article.setIdNextScene(sc.nextSceneId);
								this.lastArticle = article;
								currentCinematic.addArticle(article);
							}
							textScenes.clear();
						}
					}
					// Step to the next scene, or to scene 0 of the next page; e.g. with 3 scenes
					// on page 0, index 2 moves to page 1, scene 0.
					if( sceneIndex < (page.sceneCount()-1)){
						sceneIndex++;
					}
					else if(pageIndex < (this.currentCinematic.pageCount()-1)){
						// Go to next page.
						sceneIndex = 0;
						pageIndex ++;
					}
					else{
						endReached = true;
					}

				}

				// Returns so a text reader does not also run the lastArticle link below.
				return;
			}
			// Any other reader type links the last text article to this range by making its next
			// scene this start_scene.
			if(this.lastArticle!= null) {
				String firstSceneType = atts.getValue("start_scene");
				this.lastArticle.setIdNextScene(firstSceneType);

			}

		}
	}

	/**
	 * Closes sections and releases current objects; as in startElement, the first matching branch
	 * wins.
	 */
	@Override
	public void endElement(String namespaceURI, String localname, String qName){

		if(localname.equalsIgnoreCase("pages")||localname.equalsIgnoreCase("ps")){
			this._parsingPages = false;
		} else if(localname.equalsIgnoreCase("cinematics")||localname.equalsIgnoreCase("cs")){
			this._parsingCinematics = false;
		} else if(localname.equalsIgnoreCase("scenes")||localname.equalsIgnoreCase("ss")) {
			this._parsingScenes = false;
		} else if((localname.equalsIgnoreCase("scene")||localname.equalsIgnoreCase("s"))) {
			// On scene end, when the last scene on the current page has the comic reader type and
			// the cinematic's last article still has an empty next scene id, that article is
			// linked to this scene.
			AFAveScene currentScene = this.currentCinematicPage.lastScene();
			if(currentScene.getReaderType() == AFAveCinematic.AFAVE_COMIC_READER&&!this.currentCinematic.getArticles().isEmpty()&&this.currentCinematic.lastArticle().getIdNextScene().equals("")){
				this.currentCinematic.lastArticle().setIdNextScene(currentScene.getSceneId());
				return;
			}

		}
		else  if(localname.equals("types_reader")){
			// When types_reader closes, every zone article not taken over by a text reader is
			// added to the current cinematic in the Hashtable's own enumeration order, not
			// document order, and a fresh empty table follows.
			Enumeration<String> ids = tmpNotJoinArticles.keys();
			while (ids.hasMoreElements()) {
				String idA = ids.nextElement();
				this.currentCinematic.addArticle(tmpNotJoinArticles.get(idA));
			}
			tmpNotJoinArticles = new Hashtable<String, AFAveArticle>();


		}else if(localname.equalsIgnoreCase("localizations")||localname.equalsIgnoreCase("l")) {
			this._parsingLocalizations = false;
		}
		else if(localname.equalsIgnoreCase("shot")||localname.equalsIgnoreCase("sh")) {
			// Closing a shot clears it, so text, wait, move and zoom elements after it no longer
			// change it.
			this.currentSceneShot = null;
			this._parsingShot = false;
		}
		else if(localname.equalsIgnoreCase("text")) {
			this._parsingText = false;
			// Resets the gathered text so the next text element starts empty.
			iStartCallCounter = 0;
			iCharCallCounter = 0;
			value = "";
			oldValue="";

		}
		else if ((localname.equalsIgnoreCase("sceneTransitions")||localname.equalsIgnoreCase("sts"))) {
			this._parsingSceneTransitions = false;
		}
		else if ((localname.equalsIgnoreCase("sceneTransition")||localname.equalsIgnoreCase("st"))){
			// The group is dropped, but its targets remain in _currentTransitionGroupTargets.
			this.currentSceneTransitionGroup = null;
		}
		else if ((localname.equalsIgnoreCase("transition")||localname.equalsIgnoreCase("t"))){
			this.currentSceneTransition = null;
		}
		else  if(localname.equalsIgnoreCase("parallel")||localname.equalsIgnoreCase("tp")){
			if(this._parsingShot){
				// Marks the shot Parallel; a later move or zoom in the same shot converts it as
				// done in startElement.
				this.currentSceneShot.transitionType= AFAveSceneShot.AFAveSceneShotParallel;
			}
		}
		else if (localname.equals("devices"))
		{
			this._parsingDevices = false;
		}
		else if ((_parsingDevices) && (localname.equalsIgnoreCase("device")||localname.equalsIgnoreCase("d")))
		{
			// Ending a device clears the current cinematic, so pages, transitions and readers
			// after it need a new device element.
			this.currentCinematic = null;
		}
		else if (((_parsingPages)) && ((_parsingCinematics))
				&& (localname.equalsIgnoreCase("page")||localname.equalsIgnoreCase("p"))) {


			// Only a cinematic page ends the current page; a page-reference page passes this test
			// only if cinematics is open.
			this.currentCinematicPage = null;
		}
		else if (localname.equalsIgnoreCase("aveComicsXML"))
		{
			// At document end the comic's info entries are gathered into a dictionary and stored
			// as its comic info.
			comic.setComicInfo(comic.asDictionary());
		}
	}

	@Override
	public void characters(char ch[], int start, int length){
		// Counts every call; outside a text element both counters are reset and the chunk is
		// dropped.
		iCharCallCounter++;
		String content = new String(ch, start, length);
		if (this._parsingText==false) {
			iStartCallCounter = 0;
			iCharCallCounter = 0;
			return;
		}

		// Inside text each chunk is appended to oldValue, so a body that SAX splits over calls,
		// e.g. "Hel" then "lo", becomes "Hello"; the counters are reset after each merge.
		if(iStartCallCounter != iCharCallCounter)
		{
			value = new String(ch, start, length);
			value = oldValue.concat(value);
			oldValue = value;
			iStartCallCounter = 0;
			iCharCallCounter = 0;
		}
		else
		{
			value = content;
			oldValue = content;
		}

		// The full text so far goes to the current shot after every chunk, but only once zoneText
		// has made it a text shot.
		if(this.currentSceneShot instanceof AFAveTextShot)
			((AFAveTextShot)this.currentSceneShot).setText(value);
	}
}
