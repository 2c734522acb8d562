/*
 * Reads a GUI XML description with SAX and fills the shared AVEDocument with layout browse bars,
 * menu bars and their items, reader display settings, link and search highlight styles, a side
 * toolbar and a bookmark quick-action button. The constructor attaches a fresh ReflowSettings to
 * the document, and parseDocument opens the file from assets or through InputStreamFactory. The
 * SAX callbacks then build descriptions element by element. Open elements are tracked through
 * "current" fields and boolean flags that startElement sets and endElement clears. While a nested
 * action, actions or layout-element parser is active, each callback goes to it first, and
 * endElement collects its result once its element closes.
 */
package com.ralvavan.dp.reader.parser;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;

import com.ralvavan.dp.reader.engine.ReaderEngineConstants;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.HighlightStyle;
import com.ralvavan.dp.reader.model.LayoutDescription;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.LinkHighlighter;
import com.ralvavan.dp.reader.model.ReflowSettings;
import com.ralvavan.dp.reader.model.SearchSettings;
import com.ralvavan.dp.reader.model.gui.BookmarkDescription;
import com.ralvavan.dp.reader.model.gui.MenuBarDescription;
import com.ralvavan.dp.reader.model.gui.MenuBarItemDescription;
import com.ralvavan.dp.reader.model.gui.QuickActionButtonDescription;
import com.ralvavan.dp.reader.model.gui.SideToolbarDescription;
import com.ralvavan.dp.reader.model.gui.SpreadBarDescription;
import com.ralvavan.dp.reader.model.gui.SpreadScreenViewDescription;
import com.ralvavan.dp.reader.model.gui.StackBarDescription;
import com.ralvavan.dp.reader.parser.layoutelements.LEParser;
import com.ralvavan.dp.reader.parser.layoutelements.LEParserFactory;
import com.ralvavan.utils.crypto.InputStreamFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class AVEGuiParser extends DefaultHandler implements ParserChainElement
{
	private final static String LOG_TAG = "AVEGuiParser";

	/**
	 * Placement taken from the enclosing topToolbar or bottomToolbar element; DEFAULT applies
	 * before any toolbar element is seen. Each bar type maps these three values to its own
	 * setPosition number.
	 */
	private final int BAR_POSITION_TOP = 0;
	private final int BAR_POSITION_BOTTOM = 1;
	private final int BAR_POSITION_DEFAULT = 2;

	private Context _context;

	/**
	 * Layout that later spreadView and stackView bars attach to. It is set by a layout element
	 * with an id; otherwise it is filled lazily with the first stored layout or a newly created
	 * default one. endElement never clears it, so it carries over to later elements.
	 */
	private LayoutDescription _currentLayout;
	/**
	 * Visibility, enable flag and position from the enclosing toolbar element, copied into each
	 * bar created while it is open. Closing a toolbar resets visibility to false and enable to
	 * true but leaves the position as it was.
	 */
	private boolean _currentMenuIsAlwaysVisible = false;
	private boolean _currentMenuIsEnable = false;
	private int _currentMenuPosition = BAR_POSITION_DEFAULT;
	/**
	 * Target for item elements: an item is read only while this is non-null, that is inside a
	 * menuBar or a spreadScreenMenuBar.
	 */
	private MenuBarDescription _currentMenuBarDesc = null;
	/**
	 * Non-null only between the start and end of a spreadView; a spreadScreenView is attached to
	 * it only during that span.
	 */
	private SpreadBarDescription _currentSpreadView = null;
	private SpreadScreenViewDescription _currentSpreadScreenView = null;
	/**
	 * Receives the action, actions and spreadScreenView children of a menu item; cleared when the
	 * item closes.
	 */
	private MenuBarItemDescription _currentItem = null;
	/**
	 * Builders for the linkHighlighter and searcher blocks. They are handed to the reader settings
	 * and nulled when their element closes, and the style, highlight and underline elements apply
	 * only while one of them is open.
	 */
	private LinkHighlighter _linkHighlighter = null;
	private SearchSettings _searchSettings = null;
	private HighlightStyle _highlightStyle = null;
	private SideToolbarDescription _sideToolbar = null;

	/**
	 * Delegate for one layout element inside a side toolbar's content. While it is non-null it
	 * receives every SAX event, and it is dropped once it reports isDone.
	 */
	private LEParser<? extends LayoutElementDescription> _layoutElementParser = null;

	/**
	 * Delegates for an action or actions child of a menu item. While either is set, startElement
	 * and characters go only to it, and endElement collects its result when the matching closing
	 * tag arrives.
	 */
	private AVEActionParser _actionParser;
	private AVEActionsParser _actionsParser;

	private AVEDocument _aveDocument;
	private String _guiFilePath;
	private boolean _isAssetsFile;

	/**
	 * One instance, given to the document in the constructor and again to the reader settings when
	 * a pdfReader or reflowReader element closes, so both hold the same object.
	 */
	private ReflowSettings _reflowSettings;

	/**
	 * Nesting flags for toolbars, then sideToolbar, then content. While _parsingToolbarContents is
	 * true, any tag not matched earlier is handed to LEParserFactory.
	 */
	private boolean _parsingToolbars = false;
	private boolean _parsingSideToolbar = false;
	private boolean _parsingToolbarContents = false;

	/**
	 * A new bookmark element replaces _bookmarkDescription, so when bookmarkNote closes only the
	 * last bookmark is stored.
	 */
	private BookmarkDescription _bookmarkDescription = null;
	private QuickActionButtonDescription _quickActionButtonDescription = null;
	private boolean _parsingBookmarkNote = false;
	private boolean _parsingBookmark = false;

	/**
	 * isAssetsFile selects whether GUIFilePath is opened from the app assets or through
	 * InputStreamFactory. The document receives the new ReflowSettings at once, so setters called
	 * on it during parsing are seen through the document.
	 */
	public AVEGuiParser(Context context, AVEDocument doc, String GUIFilePath, boolean isAssetsFile)
	{
		super();

		_context = context;
		_isAssetsFile = isAssetsFile;

		_aveDocument = doc;
		_guiFilePath = GUIFilePath;

		_reflowSettings = new ReflowSettings();
		_aveDocument.setReflowSettings(_reflowSettings);
	}

	private String computeAbsPath(String filename)
	{
		if (filename != null && !filename.startsWith("file:///android_asset"))
			filename = _aveDocument.getDocumentPath() + File.separator + filename;
		return filename;
	}

	@Override
	public void startElement(String uri, String localName, String name, Attributes attributes)
			throws SAXException
	{
		super.startElement(uri, localName, name, attributes);

		// Active delegates take precedence in this order. An element seen while one of them is
		// open is never interpreted here, even if its name matches a case below.
		if (_layoutElementParser != null)
			_layoutElementParser.startElement(uri, localName, name, attributes);
		else if (_actionParser != null)
			_actionParser.startElement(uri, localName, name, attributes);
		else if (_actionsParser != null)
			_actionsParser.startElement(uri, localName, name, attributes);
		else
		{
			// A toolbar element only records settings; the bars nested in it read them when they
			// are created.
			if (localName.equals("topToolbar") || localName.equals("bottomToolbar"))
			{
				if (localName.equals("topToolbar"))
					_currentMenuPosition = BAR_POSITION_TOP;
				else
					_currentMenuPosition = BAR_POSITION_BOTTOM;
					
				// Always visible only when visible is exactly "1"; a missing or other value gives
				// false.
				_currentMenuIsAlwaysVisible = (attributes.getValue("visible") != null && attributes
					.getValue("visible").equals("1")) ? true : false ;

				// Enabled unless enable is exactly "0", and the debug constant forces true. For
				// example, enable="0" gives false and enable="false" gives true.
				_currentMenuIsEnable = (attributes.getValue("enable") == null
								|| !attributes.getValue("enable").equals("0") || ReaderEngineConstants.DEBUG_FORCE_MENUBAR) ? true : false;
			}
			else if (localName.equals("layout"))
			{
				String id = attributes.getValue("id");

				// Without an id, the previously chosen layout stays current.
				if (id != null)
					_currentLayout = _aveDocument.getLayoutDesc(id);
			}
			else if (localName.equals("spreadView"))
			{
				// With no layout chosen yet, the first key of the document's layout table is used,
				// so the table's enumeration order decides which layout it is. An empty table
				// leads to a newly created default layout.
				if (_currentLayout == null)
				{
					Enumeration<String> keys = _aveDocument.getLayoutDesc().keys();

					_currentLayout = keys.hasMoreElements() ? _aveDocument.getLayoutDesc().get(keys.nextElement()) : null;

					if(_currentLayout == null)
						_currentLayout = _aveDocument.createDefaultLayout().getLayoutDescription();

				}
				_currentSpreadView = new SpreadBarDescription();

				// Colors arrive as RGBA and are reordered to ARGB for Color.parseColor. Numbers go
				// through Integer.parseInt, so a non-numeric value throws and ends the parse in
				// the catch of parseDocument(InputStream).
				if (attributes.getValue("color") != null)
					_currentSpreadView.setColor(Color.parseColor(Constants.RGBAtoARGB(attributes
						.getValue("color"))));

				if (attributes.getValue("height") != null)
					_currentSpreadView.setHeight(Integer.parseInt(attributes.getValue("height")));

				// Boolean attributes count as true only for "1"; absent ones leave the
				// description's default.
				if (attributes.getValue("translucent") != null) {
					boolean translucent = attributes.getValue("translucent").equals("1");
					_currentSpreadView.setTranslucent(translucent);
				}

				if (attributes.getValue("usePopup") != null)
				{
					boolean usePopup = attributes.getValue("usePopup").equals("1");
					_currentSpreadView.setUsePopup(usePopup);
				}

				if (attributes.getValue("paintMode") != null)
					_currentSpreadView.setPaintMode(Integer.parseInt(attributes
						.getValue("paintMode")));

				if (attributes.getValue("popUpSize") != null)
					_currentSpreadView.setPopUpSize(Integer.parseInt(attributes
						.getValue("popUpSize")));

				if (attributes.getValue("showArrows") != null)
					_currentSpreadView.setUseArrows(attributes.getValue("showArrows").equals(
						"1"));

				_currentSpreadView.setAlwaysVisible(_currentMenuIsAlwaysVisible);
				_currentSpreadView.setEnable(_currentMenuIsEnable);

				// Spread bars map top to 1, and both bottom and default to 0.
				switch (_currentMenuPosition)
				{
					case BAR_POSITION_TOP:
					{
						_currentSpreadView.setPosition(1);
						break;
					}
					case BAR_POSITION_BOTTOM:
					{
						_currentSpreadView.setPosition(0);
						break;
					}
					default:
					{
						_currentSpreadView.setPosition(0);
						break;
					}
				}

				// Replaces any browse bar the layout already had, so a later spreadView or
				// stackView in the same layout overrides this one.
				_currentLayout.setBrowseBar(_currentSpreadView);
			}
			else if (localName.equals("stackView"))
			{
				if (_currentLayout == null)
				{
					Enumeration<String> keys = _aveDocument.getLayoutDesc().keys();

					_currentLayout = keys.hasMoreElements() ? _aveDocument.getLayoutDesc().get(keys.nextElement()) : null;

					if (_currentLayout == null)
						_currentLayout = _aveDocument.createDefaultLayout()
							.getLayoutDescription();
				}

				StackBarDescription stackBar = new StackBarDescription();
				if (attributes.getValue("articleWidth") != null)
					stackBar.setArticleWidth(Integer.parseInt(attributes
						.getValue("articleWidth")));

				if (attributes.getValue("articleHeight") != null)
					stackBar.setArticleHeight(Integer.parseInt(attributes
						.getValue("articleHeight")));

				if (attributes.getValue("pageGap") != null)
					stackBar.setPageGap(Integer.parseInt(attributes.getValue("pageGap")));

				if (attributes.getValue("articleGap") != null)
					stackBar.setArticleGap(Integer.parseInt(attributes.getValue("articleGap")));

				if (attributes.getValue("scrollDeceleration") != null)
					stackBar.setScrollDeceleration(Integer.parseInt(attributes
						.getValue("scrollDeceleration")));

				stackBar.setAlwaysVisible(_currentMenuIsAlwaysVisible);
				stackBar.setEnable(_currentMenuIsEnable);

				// An explicit barPosition wins over the toolbar position. Without it, top and
				// default map to 1 and bottom to 0, whereas for a spread bar default gives 0.
				if (attributes.getValue("barPosition") != null)
				{
					stackBar.setPosition(Integer.parseInt(attributes
						.getValue("barPosition")));
				}
				else
				{
					switch (_currentMenuPosition)
					{
						case BAR_POSITION_TOP:
						{
							stackBar.setPosition(1);
							break;
						}
						case BAR_POSITION_BOTTOM:
						{
							stackBar.setPosition(0);
							break;
						}
						default:
						{
							stackBar.setPosition(1);
							break;
						}
					}
				}

				_currentLayout.setBrowseBar(stackBar);

			}
			else if (localName.equals("menuBar"))
			{
				// Becomes the target for the following item elements until menuBar closes.
				_currentMenuBarDesc = new MenuBarDescription();

				if (attributes.getValue("barType") != null)
					_currentMenuBarDesc.setBarType(Integer.parseInt(attributes
						.getValue("barType")));

				if (attributes.getValue("height") != null)
					_currentMenuBarDesc.setHeight(Integer.parseInt(attributes.getValue("height")));

				if (attributes.getValue("color") != null)
					_currentMenuBarDesc.setColor(Color.parseColor(Constants.RGBAtoARGB(attributes
						.getValue("color"))));

				// computeAbsPath returns null for a missing attribute, so the image path stays
				// unset.
				String bkgImageName = computeAbsPath(attributes.getValue("backgroundImage"));
				if (bkgImageName != null)
				{
					_currentMenuBarDesc.setBackgroundImageFilePath(bkgImageName);
				}

				if (attributes.getValue("translucent") != null)
				{
					boolean translucent = attributes.getValue("translucent").equals("1");
					_currentMenuBarDesc.setTranslucent(translucent);
				}
				else
				{
					// When absent, translucency is explicitly set to false here, while the spread
					// bar and the spread-screen menu bar keep their defaults.
					_currentMenuBarDesc.setTranslucent(false);
				}

				// A visible attribute here overrides the toolbar value and is written back to the
				// shared field. Bars created later inside the same toolbar therefore inherit it.
				if (attributes.getValue("visible") != null)
				{
					_currentMenuIsAlwaysVisible = Constants.parseBoolean(
						attributes.getValue("visible"), false);
					_currentMenuBarDesc
						.setAlwaysVisible(_currentMenuIsAlwaysVisible);
				}
				else
				{
					_currentMenuBarDesc.setAlwaysVisible(_currentMenuIsAlwaysVisible);
				}

				_currentMenuBarDesc.setEnable(_currentMenuIsEnable);

				// Menu bars map top and default to 1 and bottom to 0.
				switch (_currentMenuPosition)
				{
					case BAR_POSITION_TOP:
					{
						_currentMenuBarDesc.setPosition(1);
						break;
					}
					case BAR_POSITION_BOTTOM:
					{
						_currentMenuBarDesc.setPosition(0);
						break;
					}
					default:
					{
						_currentMenuBarDesc.setPosition(1);
						break;
					}
				}
				_aveDocument.setMenuBar(_currentMenuBarDesc);
			}
			else if (localName.equals("spreadScreenView") && _currentSpreadView != null)
			{
				_currentSpreadView.setCanUseFullScreen(true);

				_currentSpreadScreenView = new SpreadScreenViewDescription();

				String bkgImageName = computeAbsPath(attributes.getValue("backgroundImage"));
				if (bkgImageName != null)
				{
					// The background is set together with the app Resources, whereas bars only
					// store the path.
					_currentSpreadScreenView.setBackgroundImage(_context.getResources(),
						bkgImageName);
				}

				if (attributes.getValue("itemShadow") != null)
				{
					_currentSpreadScreenView.setItemShadow(attributes.getValue("itemShadow")
						.equals("1"));
				}

				if (attributes.getValue("itemStrokeColor") != null)
				{
					_currentSpreadScreenView.setItemStrokeColor(Color.parseColor(Constants
						.RGBAtoARGB(attributes.getValue("itemStrokeColor"))));
				}

				_currentSpreadView.setSpreadScreenViewDescription(_currentSpreadScreenView);
			}
			else if (localName.equals("spreadScreenMenuBar") && _currentSpreadScreenView != null)
			{
				// Reuses _currentMenuBarDesc, so following item elements go into this inner bar.
				// The bar is not registered on the document, and its position is fixed at 1
				// whatever the toolbar says. It is cleared when the enclosing spreadScreenView
				// closes.
				_currentMenuBarDesc = new MenuBarDescription();

				if (attributes.getValue("barType") != null)
					_currentMenuBarDesc.setBarType(Integer.parseInt(attributes
						.getValue("barType")));

				if (attributes.getValue("height") != null)
					_currentMenuBarDesc.setHeight(Integer.parseInt(attributes.getValue("height")));

				if (attributes.getValue("color") != null)
					_currentMenuBarDesc.setColor(Color.parseColor(Constants
						.RGBAtoARGB(attributes.getValue("color"))));

				String bkgImageName = computeAbsPath(attributes.getValue("backgroundImage"));
				if (bkgImageName != null)
				{
					_currentMenuBarDesc.setBackgroundImageFilePath(bkgImageName);
				}

				if (attributes.getValue("translucent") != null)
				{
					boolean translucent = attributes.getValue("translucent").equals("1");
					_currentMenuBarDesc.setTranslucent(translucent);
				}

				_currentMenuBarDesc.setAlwaysVisible(_currentMenuIsAlwaysVisible);
				_currentMenuBarDesc.setEnable(_currentMenuIsEnable);

				_currentMenuBarDesc
						.setPosition(1);

				_currentSpreadScreenView.setMenuBar(_currentMenuBarDesc);
			}
			else if (localName.equals("item") && _currentMenuBarDesc != null)
			{
				_currentItem = new MenuBarItemDescription();

				if (attributes.getValue("type") != null)
				{
					int iType = Integer.parseInt(attributes.getValue("type"));
					// Type 25 is translated to the TYPE_SHOW_BOOKMARKS_NOTES constant; any other
					// number is stored as given.
					switch (iType)
					{
						case 25:
							_currentItem.setType(MenuBarItemDescription.TYPE_SHOW_BOOKMARKS_NOTES);
							break;
						default:
							_currentItem.setType(iType);
							break;
					}
				}

				String imageName = computeAbsPath(attributes.getValue("imageName"));
				if (imageName != null)
				{
					_currentItem.setImageFilePath(imageName);
				}

				String selectImageName = computeAbsPath(attributes.getValue("selectedImage"));
				if (selectImageName != null)
				{
					_currentItem.setSelectImageFilePath(selectImageName);
				}

				if (attributes.getValue("title") != null)
				{
					_currentItem.setTitle(attributes.getValue("title"));
				}

				if (attributes.getValue("textColor") != null)
				{
					_currentItem.setTextColor(Color.parseColor(Constants.RGBAtoARGB(attributes
						.getValue("textColor"))));
				}

				String backgroundImageName = computeAbsPath(attributes.getValue("backgroundName"));
				if (backgroundImageName != null)
				{
					_currentItem.setBackgroundFilePath(backgroundImageName);
				}

				// An item whose type the bar already holds is not added. With two items of the
				// same type, only the first is kept in the bar, and the second still becomes
				// _currentItem and receives its children.
				if (!_currentMenuBarDesc.hasItemType(_currentItem.getType()))
					_currentMenuBarDesc.addItem(_currentItem);
			}
			else if (localName.equals("action") && _currentItem != null)
			{
				// Creates the delegate and replays this start tag to it; from then on, all events
				// go to it until endElement sees the closing action tag.
				if (_actionParser == null)
				{
					_actionParser = new AVEActionParser(_aveDocument);
					_actionParser.setParentParser(this);
					_actionParser.startElement(uri, localName, name, attributes);
				}
			}
			else if (localName.equals("actions") && _currentItem != null)
			{
				if (_actionsParser == null)
				{
					// This delegate gets this parser as its parent through the constructor, and it
					// starts from the replayed actions tag.
					_actionsParser = new AVEActionsParser<>(_aveDocument, this);
					_actionsParser.startElement(uri, localName, name, attributes);
				}
			}
			else if (localName.equals("spreadScreenView") && _currentItem != null)
			{
				// A spreadScreenView nested in a menu item is attached to that item instead of a
				// spread bar.
				_currentSpreadScreenView = new SpreadScreenViewDescription();

				String bkgImageName = computeAbsPath(attributes.getValue("backgroundImage"));
				if (bkgImageName != null)
				{
					_currentSpreadScreenView.setBackgroundImage(_context.getResources(),
						bkgImageName);
				}

				if (attributes.getValue("itemShadow") != null)
				{
					_currentSpreadScreenView.setItemShadow(attributes.getValue("itemShadow")
						.equals("1"));
				}

				if (attributes.getValue("itemStrokeColor") != null)
				{
					_currentSpreadScreenView.setItemStrokeColor(Color.parseColor(Constants
						.RGBAtoARGB(attributes.getValue("itemStrokeColor"))));
				}

				_currentItem.setSpreadScreenViewDescription(_currentSpreadScreenView);

			}
			else if (localName.equals("menuButton"))
			{
				// enable is compared with "1"; any other value turns the feature off.
				_reflowSettings.setMenuBarButtonEnabled(attributes.getValue("enable").equals("1"));
			}
			else if (localName.equals("sceneOverlay"))
			{
				_reflowSettings.setSceneHighlightEnabled(attributes.getValue("enable").equals("1"));
				// The overlay color is given as RGBA and reordered to ARGB.
				_reflowSettings.setSceneHighlightColor(Color.parseColor(Constants
					.RGBAtoARGB(attributes.getValue("color"))));
				_reflowSettings.setChainedSceneUsed(attributes.getValue("useChainedScene").equals(
					"1"));
			}
			else if (localName.equals("pageOverlay"))
			{
				_reflowSettings.setPageOverlayEnabled(attributes.getValue("enable").equals("1"));
				_reflowSettings.setPageOverlayColor(Color.parseColor(Constants
					.RGBAtoARGB(attributes.getValue("color"))));
			}
			else if (localName.equals("articleLabel"))
			{
				_reflowSettings.setArticleLabelEnabled(attributes.getValue("enable").equals("1"));
			}
			else if (localName.equals("guidedReading"))
			{
				_reflowSettings.setReadingMode(Constants.parseInt(attributes.getValue("mode")));
			}
			else if (localName.equals("reflowToPDFZoomed"))
			{
				_reflowSettings
					.setReflowToPDFZoomedEnabled(attributes.getValue("enable").equals("1"));
			}
			else if (localName.equals("linkHighlighter"))
			{
				// Starts a new highlighter, which the style, highlight and underline children fill
				// until endElement hands it over.
				_linkHighlighter = new LinkHighlighter();
			}
			else if (localName.equals("searcher"))
			{
				_searchSettings = new SearchSettings();
			}
			else if (localName.equals("style"))
			{
				if (_linkHighlighter != null)
				{
					// get the type name
					String typeStr = attributes.getValue("name");
					// An empty or missing name keeps the current type; "highlight" selects
					// HIGHLIGHT and any other name selects UNDERLINE.
					if (!TextUtils.isEmpty(typeStr))
					{
						_linkHighlighter.setType(typeStr.equals("highlight") ? LinkHighlighter.HighlightType.HIGHLIGHT
							: LinkHighlighter.HighlightType.UNDERLINE);
					}
					// persistence defaults to true and displayDuration to 0 when missing.
					_linkHighlighter.setPersistence(Constants.parseBoolean(
						attributes.getValue("persistence"), true));
					_linkHighlighter.setDisplayDuration(Constants.parseInt(
						attributes.getValue("displayDuration"), 0));
				}
			}
			else if (localName.equals("highlight"))
			{
				// One style object may be shared. Inside a searcher it becomes the search
				// highlight, and inside a linkHighlighter it becomes the HIGHLIGHT style. If both
				// are open, both receive it.
				if (_linkHighlighter != null
					|| _searchSettings != null)
				{
					// create a new style
					_highlightStyle = new HighlightStyle();

					// color
					String color = attributes.getValue("color");
					if (!TextUtils.isEmpty(color))
					{
						// Unlike the other colors here, highlight colors are passed to
						// Color.parseColor directly, without the RGBA to ARGB reordering.
						_highlightStyle.setColor(Color.parseColor(color));
					}

					// border color
					String borderColor = attributes.getValue("borderColor");
					if (!TextUtils.isEmpty(borderColor))
					{
						_highlightStyle.setBorderColor(Color.parseColor(borderColor));
					}

					// border width, default is 1
					float borderWidth = Constants.parseFloat(attributes.getValue("borderWidth"), 1);
					// The width is rounded half up to an int: 1.5 gives 2 and 1.4 gives 1.
					_highlightStyle.setThickness((int)(borderWidth + 0.5f));

					// alpha, default is 1
					float alpha = Constants.parseFloat(attributes.getValue("alpha"), 1);
					_highlightStyle.setAlpha(alpha);

					// padding, default is 0
					float padding = Constants.parseFloat(attributes.getValue("padding"), 0);
					_highlightStyle.setPadding(padding);

					// put our style in the hightlighter with its corresponding type
					if (_linkHighlighter != null) {
						_linkHighlighter.putStyle(LinkHighlighter.HighlightType.HIGHLIGHT, _highlightStyle);
					}
					if (_searchSettings != null) {
						_searchSettings.setHighlightStyle(_highlightStyle);
					}
				}
			}
			else if (localName.equals("underline"))
			{
				if (_linkHighlighter != null)
				{
					// create a new style
					_highlightStyle = new HighlightStyle();

					// color
					String color = attributes.getValue("color");
					if (!TextUtils.isEmpty(color))
					{
						// The underline color is RGBA, and it is stored as the border color.
						_highlightStyle.setBorderColor(Color.parseColor(Constants.RGBAtoARGB(color)));
					}

					// border width, default is 1
					float borderWidth = Constants.parseFloat(attributes.getValue("lineThickness"), 1);
					// lineThickness defaults to 1 and rounds the same way; for example, 2.6 gives
					// 3.
					_highlightStyle.setThickness((int)(borderWidth + 0.5f));

					// put our style in the hightlighter
					_linkHighlighter.putStyle(LinkHighlighter.HighlightType.UNDERLINE, _highlightStyle);
				}
			}
			else if (localName.equals("toolbars"))
			{
				// Only marks that a toolbars block is open; sideToolbar is recognized only inside
				// it.
				_parsingToolbars = true;
			}
			else if (_parsingToolbars && localName.equals("sideToolbar"))
			{
				_parsingSideToolbar = true;

				_sideToolbar = new SideToolbarDescription();
				// size defaults to 200 and side to code 1, which decodeSide turns into a Side
				// value.
				_sideToolbar._dpSize = Constants.parseInt(attributes.getValue("size"), 200);
				_sideToolbar._side = SideToolbarDescription.Side.decodeSide(Constants.parseInt(attributes.getValue("side"), 1));
			}
			else if (_parsingSideToolbar && localName.equals("content"))
			{
				_parsingToolbarContents = true;
			}
			else if (_parsingToolbarContents)
			{
				_layoutElementParser = LEParserFactory.getLayoutElementParser(_aveDocument, localName);
				if (_layoutElementParser != null)
				{
					_layoutElementParser.setParentParser(this);
					_layoutElementParser.startElement(uri, localName, name, attributes);
				}
				else
				{
					Log.d(LOG_TAG, "Unknown tag " + localName);
				}
			}
			else if (localName.equals("bookmarkNote"))
			{
				_parsingBookmarkNote = true;
			}
			else if (_parsingBookmarkNote && localName.equals("bookmark"))
			{
				_bookmarkDescription = new BookmarkDescription();
				_parsingBookmark = true;
			}
			else if (_parsingBookmark && localName.equals("quickActionButton"))
			{
				// The image paths are resolved against the document folder, and the numeric fields
				// default to 0. align indexes AlignmentEnum by ordinal, so 0 selects the first
				// constant.
				_quickActionButtonDescription = new QuickActionButtonDescription();
				_quickActionButtonDescription.setCheckedImagePath(computeAbsPath(attributes.getValue("enableImage")));
				_quickActionButtonDescription.setUncheckedImagePath(computeAbsPath(attributes.getValue("disableImage")));
				_quickActionButtonDescription.setX(Constants.parseInt(attributes.getValue("x"), 0));
				_quickActionButtonDescription.setY(Constants.parseInt(attributes.getValue("y"), 0));
				_quickActionButtonDescription.setWidth(Constants.parseInt(attributes.getValue("width"), 0));
				_quickActionButtonDescription.setHeight(Constants.parseInt(attributes.getValue("height"), 0));
				_quickActionButtonDescription.setAlignment(QuickActionButtonDescription.AlignmentEnum.values()[Constants.parseInt(attributes.getValue("align"), 0)]);
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String name) throws SAXException
	{
		super.endElement(uri, localName, name);
		
		// Delegates are checked in the same order as in startElement. Only the layout-element
		// delegate decides its own completion, through isDone.
		if (_layoutElementParser != null)
		{
			_layoutElementParser.endElement(uri, localName, name);
			if (_layoutElementParser.isDone())
			{
				// The finished element is appended to the side toolbar opened by sideToolbar.
				_sideToolbar._layoutElements.add(_layoutElementParser.getLayoutElementDescription());
				_layoutElementParser = null;
			}

		}
		else if (localName.equals("actions") && _actionsParser != null)
		{
			// The closing actions tag is still forwarded, so the delegate finishes before its
			// actions are read and added to the current item.
			_actionsParser.endElement(uri, localName, name);

			_currentItem.addAveActions(_actionsParser.getAveActions());
			_actionsParser = null;
		}
		else if (_actionsParser != null)
			_actionsParser.endElement(uri, localName, name);

		else if (localName.equals("action") && _actionParser != null)
		{
			// The closing action tag is forwarded first, then the built action is added to the
			// current item and the delegate is dropped.
			_actionParser.endElement(uri, localName, name);

			_currentItem.addAveAction(_actionParser.getAction());
			_actionParser = null;
		}
		else if (_actionParser != null)
		{
			_actionParser.endElement(uri, localName, name);
		}
		else if (localName.equals("topToolbar") || localName.equals("bottomToolbar"))
		{
			// Resets the toolbar-inherited flags to hidden and enabled; the position is kept.
			_currentMenuIsAlwaysVisible = false;
			_currentMenuIsEnable = true;
		}
		else if (localName.equals("spreadView"))
		{
			_currentSpreadView = null;
		}
		else if (localName.equals("spreadScreenView"))
		{
			// Also drops the inner bar from spreadScreenMenuBar, so later items no longer go into
			// it.
			_currentSpreadScreenView = null;
			_currentMenuBarDesc = null;
		}
		else if (localName.equals("menuBar"))
			_currentMenuBarDesc = null;

		else if (localName.equals("item"))
			_currentItem = null;

		else if (localName.equals("pdfReader") || localName.equals("reflowReader"))
			_aveDocument.getReaderSettings().setReflowSettings(_reflowSettings);
		
		else if (localName.equals("linkHighlighter"))
		{
			_aveDocument.getReaderSettings().setLinkHighlighter(_linkHighlighter);
			_linkHighlighter = null;
		}
		else if (localName.equals("searcher"))
		{
			_aveDocument.getReaderSettings().setSearchSettings(_searchSettings);
			_searchSettings = null;
		}
		else if (_parsingToolbars && localName.equals("toolbars"))
		{
			_parsingToolbars = false;
		}
		else if (_parsingSideToolbar && localName.equals("sideToolbar"))
		{
			// The side toolbar, with every layout element collected inside its content, is stored
			// on the document.
			_parsingSideToolbar = false;

			_aveDocument.setSideToolbarDescription(_sideToolbar);
		}
		else if (_parsingBookmark && localName.equals("bookmark"))
		{
			// Attaches this bookmark's quick-action button, which is null when none was declared,
			// then clears it so the next bookmark starts without one.
			_bookmarkDescription.setActionButtonDescription(_quickActionButtonDescription);

			_quickActionButtonDescription = null;
			_parsingBookmark = false;
		}
		else if (_parsingBookmarkNote && localName.equals("bookmarkNote"))
		{
			_aveDocument.setBookmarkDescription(_bookmarkDescription);
		}
		else if (_parsingToolbarContents && localName.equals("content"))
		{
			// Ends the content span, so later unmatched tags are no longer sent to
			// LEParserFactory.
			_parsingToolbarContents = false;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException
	{
		super.characters(ch, start, length);
		// Text matters only to the delegates; outside them it is ignored.
		if (_layoutElementParser != null)
		{
			_layoutElementParser.characters(ch, start, length);

		}
		else if (_actionParser != null)
			_actionParser.characters(ch, start, length);

		else if (_actionsParser != null)
			_actionsParser.characters(ch, start, length);
	}

	@Override
	public void startDocument() throws SAXException
	{
		// For magazine documents, the menu defaults are set to hidden but enabled before any
		// element. Other types keep the initial field values of hidden and disabled.
		if (_aveDocument.getDocumentType() == Constants.AVEDocumentType.AVEDocumentTypeMag)
		{
			_currentMenuIsAlwaysVisible = false;
			_currentMenuIsEnable = true;
		}
		super.startDocument();
	}

	public void parseDocument()
	{
		InputStream is = null;
		// If opening an asset fails, the error is only printed and the stream stays null. The
		// private overload then skips parsing, so the document keeps only what the constructor
		// set.
		if (_isAssetsFile) {
			try {
				is = _context.getAssets().open(_guiFilePath);
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			is = InputStreamFactory.getInstance().createInputStream(_guiFilePath);
		}

		parseDocument(is);
	}

	private void parseDocument(InputStream is)
	{
		SAXParserFactory spf = SAXParserFactory.newInstance();
		// Namespace awareness makes SAX fill localName, which every branch in the callbacks
		// compares against.
		spf.setNamespaceAware(true);
		SAXParser sp;

		try
		{
			// Any exception, including a bad number or color in an attribute, is logged and ends
			// the parse. Descriptions already stored on the document stay in place.
			sp = spf.newSAXParser();
			if (is != null)
				sp.parse(is, this);
		}
		catch (Exception e)
		{
			Log.e(LOG_TAG, "Parse error :" + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Top of the parser chain: it has no parent and is its own root, and delegates receive it as
	 * their parent.
	 */
	@Override
	public ParserChainElement getParentParser()
	{
		return null;
	}

	@Override
	public ParserChainElement getRootParser()
	{
		return this;
	}
}
