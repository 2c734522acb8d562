package com.ralvavan.dp.reader.model.layoutelements;

import android.support.annotation.NonNull;

import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * Describes a web view element: its source, inline HTML, scroll and scale flags, per-key action
 * lists and scrollable zones.
 */
public class LEWebViewDescription extends LayoutElementDescription 
{
    private static final long serialVersionUID = 1L;
    private Constants.Rect _srcRect;
    private Constants.Rect _srcRectRelative;
    private FileSource _fileSource=null;
    private LEImageDescription _alternateImageDescription=null;
    private Map<String, List<AveActionDescription>> _webActionLists=new HashMap<>();
    private String _htmlContent;
    private boolean _contentOnline;
    private boolean _canScroll=true;
    /**
     * Scrolling of contents is opt-in, unlike _canScroll and _canScale, which default to true.
     */
    private boolean _canScrollContents=false; // Default value is false
    private boolean _canScale=true;

    private boolean _backgroundTransparent=true;
    private boolean _preload = false;

    private List<ScrollableZone> _scrollableZones = new ArrayList<>();

    /**
     * Public constructor for serialization
     */
    public LEWebViewDescription()
    {
    }

    /**
     * Copy-construct a description
     *
     * @param other another LEWebViewDescription
     */
    public LEWebViewDescription(LEWebViewDescription other)
    {
        super(other);

        // Field references are shared with the source object, so both descriptions point at the
        // same rects, file source and image.
        this._srcRect = other.getSrcRect();
        this._srcRectRelative = other.setSrcRectRelative();
        this._fileSource = other.getFileSource();

        this._alternateImageDescription = other.getAlternateImageDescription();
        this._htmlContent = other.getHtmlContent();
        // _canScrollContents and _preload are not copied, so the copy keeps their defaults
        // (false).
        this._contentOnline = other.isContentOnline();
        this._canScroll = other.canScroll();
        this._canScale = other.canScale();
        this._backgroundTransparent = other.isBackgroundTransparent();

        // The list and map containers are new, but the ScrollableZone objects and action lists in
        // them are shared with the source.
        this._scrollableZones.addAll(other.getScrollableZones());
        this._webActionLists.putAll(other.getAveActionsLists());
    }

    /**
     * Returns the rect source represented by a Constants.Rect object
     *
     * @return Constants.Rect
     */
    public Constants.Rect getSrcRect()
    {
        return _srcRect;
    }

    /**
     * Sets the rect source
     *
     * @param rect
     */
    public void setSrcRect(Constants.Rect rect)
    {
        _srcRect = rect;
    }

    public void setSrcRectRelative(Constants.Rect rect)
    {
        this._srcRectRelative = rect;
    }

    /**
     * Despite its name, this is the getter for the relative source rect.
     */
    public Constants.Rect setSrcRectRelative()
    {
        return this._srcRectRelative;
    }

    /**
     * Returns the file source represent by a FileSource object
     *
     * @return FileSource
     */
    public FileSource getFileSource()
    {
        return _fileSource;
    }

    /**
     * Set the fileSource
     */
    public void setFileSource(FileSource fileSource)
    {
        _fileSource = fileSource;
    }

    /*
    * HTML in LiveMe content
    * Used for HTML LiveMe Widgets
    */
    public String getHtmlContent()
    {
        return _htmlContent;
    }

    public void setHtmlContent(String html)
    {
        _htmlContent = html;
    }

    public boolean isContentOnline()
    {
        return _contentOnline;
    }

    public void setContentOnline(boolean online)
    {
        _contentOnline = online;
    }

    /*
    * Prop scrollable
    * Default is YES
    */
    public boolean canScroll()
    {
        return _canScroll;
    }

    public void setCanScroll(boolean canScroll)
    {
        _canScroll = canScroll;
    }


    /*
    * Default is ON aka true
    */
    public boolean canScale()
    {
        return _canScale;
    }

    public void setCanScale(boolean canScale)
    {
        _canScale = canScale;
    }

    /*
    * Prop background
    * Default is YES (transparent)
    */
    public boolean isBackgroundTransparent()
    {
        return _backgroundTransparent;
    }

    public void setBackgroundTransparent(boolean transparent)
    {
        _backgroundTransparent = transparent;
    }

    /**
     * Returns the image in case the web view cannot be played
     * @return the LEImageDescription
     */
    public LEImageDescription getAlternateImageDescription()
    {
        return _alternateImageDescription;
    }

    /**
     * Set an image to be display in case the web view cannot be played
     * @param altTextDescription
     */
    public void setAlternateImageDescription(LEImageDescription altTextDescription)
    {
        _alternateImageDescription = altTextDescription;


    }

    /**
     * Check if the alternative still image is enabled.
     * @return true if the alternative still image is enabled.
     */
    public boolean isAlternativeImageEnabled()
    {
        return (_alternateImageDescription != null);
    }

    /*
    * Web_Actions
    * Get List of actions for key
    */
    public List<AveActionDescription> getAveActionsList(String key)
    {
        return _webActionLists.get(key);
    }

    /*
    * Web_Actions
    * Add List of actions for key
    */
    public void addAveActionsList(String key, List<AveActionDescription> actionList)
    {
        // Replaces any list already stored under the same key rather than appending to it.
        _webActionLists.put(key, actionList);
    }

    public void removeActionList(String key)
    {
        _webActionLists.remove(key);
    }


    /**
     * Returns the live map, so callers' changes affect this description.
     */
    public Map<String, List<AveActionDescription>> getAveActionsLists()
    {
        return _webActionLists;
    }

    public void addAveActionsLists(Map<String, List<AveActionDescription>> actionLists)
    {
        // Keys already present are overwritten by the incoming lists.
        _webActionLists.putAll(actionLists);
    }

    /**
     * Contains the zones that are scrollable.
     * @return List of scrollable zones.
     */
    @NonNull
    public List<ScrollableZone> getScrollableZones() {
        // Returns the live list, not a copy.
        return _scrollableZones;
    }

    public void addScrollableZone(ScrollableZone zone) {
        _scrollableZones.add(zone);
    }

    public boolean hasRequestedPreload() {
        return _preload;
    }
    public void setRequestedPreload(boolean preload) {
        this._preload = preload;
    }

    /**
     * @return If Webview should handle quick swipes and scrollable touch events
     */
    public boolean canScrollContent() {
        return _canScrollContents;
    }

    public void enableScrollContent(boolean canScrollContents) {
        this._canScrollContents = canScrollContents;
    }

    /**
     * Class used to represent a scrollable zone in a web view.
     * The zones are used to inform the view controllers that there is scrollable content at
     * this point.
     */
    public static class ScrollableZone {
        /**
         * Class created to represent the directions in which a zone is
         * scrollable
         */
        public static class Dir {
            public boolean _left;
            public boolean _top;
            public boolean _right;
            public boolean _bottom;

            /**
             * Constructor to initialize directions
             *
             * @param left scroll left
             * @param top scroll top
             * @param right scroll right
             * @param bottom scroll bottom
             */
            public Dir(boolean left, boolean top, boolean right, boolean bottom) {
                _left = left;
                _top = top;
                _right = right;
                _bottom = bottom;
            }

            /**
             * Check if all directions exactly match this one
             *
             * @param obj Object to compare to
             * @return true if it is another Dir with the same directions
             */
            @Override
            public boolean equals(Object obj) {
                // The instanceof check already rejects null. hashCode is not overridden, so equal
                // Dirs may hash differently.
                if (obj == null || !(obj instanceof Dir)) {
                    return false;
                }
                final Dir other = (Dir) obj;
                return (_left == other._left) && (_top == other._top)
                        && (_right == other._right) && (_bottom == other._bottom);
            }

            /**
             * Debug to string
             *
             * @return a string representation
             */
            @Override
            public String toString() {
                return "DIR{"
                       + "l: " + _left + ", "
                       + "t: " + _top + ", "
                       + "r: " + _right + ", "
                       + "b: " + _bottom
                       + '}';
            }

            /**
             * Shared constant instances. Because the fields are public and mutable, changing one
             * affects every zone that uses it.
             */
            public final static Dir BOTH = new Dir(true, true, true, true);
            public final static Dir VERTICAL = new Dir(false, true, false, true);
            public final static Dir HORIZONTAL = new Dir(true, false, true, false);
            public final static Dir NONE = new Dir(false, false, false, false);
        }

        /**
         * Stored as two corners, (x1, y1) and (x2, y2), rather than as position plus size.
         */
        public float x1, y1, x2, y2; // In webview coordinates
        public Dir dir;

        public String elementId;
        public String parentId;

        /**
         * Fills the Scrollable zone based on attributes from extracted blocks
         *
         * @param attributes Xml attributes of content block
         * @return A scrollable zone
         */
        public static ScrollableZone createFromAttributes(Attributes attributes) {
            final ScrollableZone zone = new ScrollableZone();
            zone.elementId = attributes.getValue("id");
            zone.parentId = attributes.getValue("idParent");
            // Both spellings of the attribute are accepted. "idParent" wins if both are present.
            if (zone.parentId == null) { // Try alternate id parent string
                zone.parentId = attributes.getValue("idparent");
            }

            zone.x1 = Constants.parseFloat(attributes.getValue("x"));
            zone.y1 = Constants.parseFloat(attributes.getValue("y"));
            // The right edge is computed as x plus width. For example, x=10 and width=50 give
            // x2=60.
            zone.x2 = zone.x1 + Constants.parseFloat(attributes.getValue("width"));
            zone.y2 = zone.y1 + Constants.parseFloat(attributes.getValue("height"));

            // String expected for the given scrollable direction
            final String scroll = attributes.getValue("scrollable");
            // A missing "scrollable" attribute makes scroll null, and this line then throws a
            // NullPointerException.
            if (scroll.equalsIgnoreCase("VERTICAL")) {
                zone.dir = Dir.VERTICAL;
            }
            else if (scroll.equalsIgnoreCase("HORIZONTAL")) {
                zone.dir = Dir.HORIZONTAL;
            }
            else if (scroll.equalsIgnoreCase("BOTH")) {
                zone.dir = Dir.BOTH;
            }
            else {
                // Any value other than the three names, compared case-insensitively, yields a zone
                // that does not scroll.
                zone.dir = Dir.NONE;
            }

            return zone;
        }
    }

    @Override
    public void addDebugExtras(Map<String, Object> info) {
        super.addDebugExtras(info);
        // The url is only reported when a file source is set. Inline HTML content adds nothing
        // here.
        if (_fileSource != null) {
            info.put("url", _fileSource.getRelativePath());
        }
    }
}
