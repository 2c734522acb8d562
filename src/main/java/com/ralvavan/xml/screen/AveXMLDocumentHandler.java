/*
 * Builds an AveComic from SAX start and end events of the comic XML. Element names are compared
 * case-insensitively and most accept a short alias. Boolean flags record which sections are open,
 * so a page element means different things in different places. Page references are collected
 * outside any device, and each device then gets its own AveCinematic. Its pages, scenes and shots
 * are built at start tags and attached to their parent at end tags, and the cinematic is
 * registered under the device type when the device closes. The root element must come first
 * because it creates the comic that every later step writes into.
 */
package com.ralvavan.xml.screen;

import android.graphics.RectF;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class AveXMLDocumentHandler extends DefaultHandler
{

	/**
	 * Null until the aveComicsXML element starts; getComic returns it as built so far.
	 */
	private AveComic        _comic;
	private AveCinematic    _currentCinematic;
	private AvePage         _currentPage;
	private AveScene        _currentScene;
	private AveShot         _currentShot;
	private AveDevice       _currentDevice;
	private boolean         _sectionCinematics    = false;
	private boolean         _sectionDevice        = false;
	private boolean         _sectionDevices       = false;
	private boolean         _sectionPages         = false;
	private boolean         _sectionPage          = false;
	private boolean         _sectionScenes        = false;
	private boolean         _sectionScene         = false;
	private boolean         _sectionShots         = false;
	private boolean         _sectionShot          = false;
	private boolean         _sectionLocalizations = false;
	/**
	 * One-based counters, incremented before use so the first item gets 1; pages reset when a
	 * pages element or a device starts, scenes when a scenes element starts, shots when a shots
	 * element starts.
	 */
	private int _positionPage                     = 0;
	private int _positionScene                    = 0;
	private int _positionShot                     = 0;


	public AveComic getComic ()
	{
		return _comic;
	}

	@Override
	public void startElement (String uri, String localName, String qName, Attributes attributes)
	{       
		// Matching uses localName, which SAX fills in when the parser runs with namespace
		// processing enabled.
		if (localName.equalsIgnoreCase("aveComicsXML"))
		{
			_comic = new AveComic();
		}
		if (localName.equalsIgnoreCase("comic") || localName.equalsIgnoreCase("c"))
		{
			_comic.setComicID(attributes.getValue("id"));
			_comic.setComicTitle(attributes.getValue("title"));
			_comic.setComicAuthors(attributes.getValue("author"));
			_comic.setComicCover(attributes.getValue("cover"));
			_comic.setComicOrientation(attributes.getValue("advicedOrientation"));
			_comic.setComicPublishingYear(attributes.getValue("publishingYear"));
			_comic.setComicCollection(attributes.getValue("collection"));
		}
		if (localName.equalsIgnoreCase("cinematics") || localName.equalsIgnoreCase("cs"))
		{
			_sectionCinematics = true;
		}

		if(localName.equalsIgnoreCase("devices"))
		{
			_sectionDevices = true;
		}
		// A device is recognised only inside devices. It opens a fresh cinematic and resets page
		// numbering, so each device numbers its pages from 1; width, height and scaleText must be
		// present and numeric or parseFloat throws.
		if(_sectionDevices && (localName.equalsIgnoreCase("device") || localName.equalsIgnoreCase("d")))
		{
			_sectionDevice    = true;
			_currentCinematic = new AveCinematic();
			_currentDevice    = new AveDevice();
			_currentDevice.setName   (attributes.getValue("name"  ));
			_currentDevice.setType   (attributes.getValue("type"  ));
			_currentDevice.setWidth  (Float.parseFloat(attributes.getValue("width" )));
			_currentDevice.setHeight (Float.parseFloat(attributes.getValue("height")));
			_currentDevice.setScaleText (Float.parseFloat(attributes.getValue("scaleText")));
			_currentDevice.setVersion(attributes.getValue("version"));
			_positionPage = 0;
		}

		if (localName.equalsIgnoreCase("pages") || localName.equalsIgnoreCase("ps"))
		{
			_sectionPages = true;
			_positionPage = 0;
		}
		if (localName.equalsIgnoreCase("page") || localName.equalsIgnoreCase("p"))
		{
			_sectionPage = true;
			// Outside devices and localizations a page element is a reference entry; for example,
			// the third page read there gets position 3.
			if(!_sectionDevice && !_sectionLocalizations)
			{
				_positionPage++;
				AvePageReference pageReference;
				pageReference = new AvePageReference();
				pageReference.setPageID    (attributes.getValue("pageId"));
				pageReference.setName      (attributes.getValue("name"));
				pageReference.setFileName(attributes.getValue("fileName"));
				pageReference.setThumbnail (attributes.getValue("thumbnail"));	
				pageReference.setWidth     (Float.parseFloat(attributes.getValue("width" )));
				pageReference.setHeight(Float.parseFloat(attributes.getValue("height")));
				pageReference.setBackgroundColor(attributes.getValue("backgroundColor"));
				pageReference.setCensored(attributes.getValue("censored"));
				pageReference.setPosition(_positionPage);
				_comic.addPageReference(pageReference);
			}

			// Inside a device the page only names a pageId; size and background colour are copied
			// from the reference with that ID, so that reference must have been read earlier in
			// the document.
			if(_sectionDevice)
			{
				_positionPage++;
				String pageID =attributes.getValue("pageId");
				AvePageReference pageRef=_comic.getPageReference(pageID);
				_currentPage = new AvePage ();
				_currentPage.setPageID(pageID);	
				_currentPage.setHeight(pageRef.getHeight());
				_currentPage.setWidth(pageRef.getWidth());
				_currentPage.setBackgroundColor(pageRef.getBackgroundColor());
				_currentPage.setPosition(_positionPage);
			}
		}
		if (localName.equalsIgnoreCase("scenes") || localName.equalsIgnoreCase("ss"))
		{
			_sectionScenes = true;
			_positionScene = 0;
		}
		if (localName.equalsIgnoreCase("scene") || localName.equalsIgnoreCase("s"))
		{
			_sectionScene  = true;
			// Scenes are built only inside a device and take their parent ID from the current
			// page, so they must sit within a device page.
			if(_sectionDevice)
			{
				_positionScene ++;
				_currentScene  = new AveScene ();
				_currentScene.setSceneID             (attributes.getValue("id"));
				_currentScene.setType                (attributes.getValue("type"));
				_currentScene.setBackgroundColor     (attributes.getValue("backgroundColor"));
				_currentScene.setBackgroundColorActive (attributes.getValue("backgroundColorActive"));
				_currentScene.setParentPageID        (_currentPage.getPageID());
				_currentScene.setPosition            (_positionScene);
				float  x = Float.parseFloat(attributes.getValue("x"));
				float  y = Float.parseFloat(attributes.getValue("y"));
				// Converts size to the far edge: x 10, y 20, width 100, height 50 gives the
				// rectangle 10, 20, 110, 70.
				float  width  = Float.parseFloat(attributes.getValue("width"))+x;
				float  height = Float.parseFloat(attributes.getValue("height"))+y;
				RectF  sceneBounds=new RectF(x,y,width,height);
				_currentScene.setSceneBounds(sceneBounds);
			}
		}
		if (localName.equalsIgnoreCase("shots") || localName.equalsIgnoreCase("shs"))
		{
			_positionShot = 0;
		}
		// A shot is built whenever a scene is open, but endElement attaches it to the current
		// scene only while a device is open.
		if ((localName.equalsIgnoreCase("shot") || localName.equalsIgnoreCase("sh")) && _sectionScene)
		{
			_positionShot  ++;
			_currentShot   = new AveShot  ();
			_currentShot.setShotID(attributes.getValue("id"));
			_currentShot.setType(attributes.getValue("type"));
			_currentShot.setAlign(Integer.parseInt(attributes.getValue("type")));
			_currentShot.setPosition(_positionShot);
			float  x = Float.parseFloat(attributes.getValue("x"));
			float  y = Float.parseFloat(attributes.getValue("y"));
			float  width  = Float.parseFloat(attributes.getValue("width"))+x;
			float  height = Float.parseFloat(attributes.getValue("height"))+y;
			RectF  shotBounds=new RectF(x,y,width,height);
			_currentShot.setShotBounds(shotBounds);
		}
		// While this flag is set, page elements are not turned into page references.
		if (localName.equalsIgnoreCase("localizations") || localName.equalsIgnoreCase("l"))
		{
			_sectionLocalizations = true;
		}
	}   

	@Override
	public void endElement (String uri, String localName, String name)
	{       
		// The end checks form one else-if chain, so each end tag is handled by at most one branch.
		if (localName.equalsIgnoreCase("cinematics") || localName.equalsIgnoreCase("cs"))
		{
			_sectionCinematics = false;
		}
		else if(_sectionDevices && localName.equalsIgnoreCase("devices"))
		{
			_sectionDevices = false;
		}
		else if(_sectionDevices && (localName.equalsIgnoreCase("device") || localName.equalsIgnoreCase("d")))
		{
			// Registers the device and files its cinematic under the device type; the cinematic
			// holds every page closed since this device started.
			_sectionDevice = false;
			_comic.addDevice(_currentDevice);
			_comic.addCinematicForDevice(_currentDevice.getType(),_currentCinematic);
		}
		else if (localName.equalsIgnoreCase("pages") || localName.equalsIgnoreCase("ps"))
		{
			_sectionPages = false;
		}
		else if (localName.equalsIgnoreCase("page") || localName.equalsIgnoreCase("p"))
		{
			_sectionPage = false;
			// Device pages join the cinematic only at their end tag, after their scenes have been
			// added to them.
			if(_sectionDevice)
			{
				_currentCinematic.addPage(_currentPage);
			}
		}
		else if (localName.equalsIgnoreCase("scenes") || localName.equalsIgnoreCase("ss"))
		{
			_sectionScenes = false;
		}
		else if (localName.equalsIgnoreCase("scene") || localName.equalsIgnoreCase("s"))
		{
			_sectionScene = false;
			// Adds the scene to the page that is currently open. Only scenes inside a device
			// are built in startElement, so scenes elsewhere are skipped.
			if(_sectionDevice)
			{
				_currentPage.addScene( _currentScene);
			}
		}
		else if (localName.equalsIgnoreCase("shot") || localName.equalsIgnoreCase("sh"))
		{
			_sectionShot = false;
			// The shot goes to the most recently started scene, which is not yet attached to its
			// page until the scene's own end tag.
			if(_sectionDevice)
			{
				_currentScene.addShot( _currentShot);
			}
		}
		else if (localName.equalsIgnoreCase("localizations") || localName.equalsIgnoreCase("l"))
		{
			_sectionLocalizations = false;
		}
	}
}
