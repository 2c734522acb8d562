/*
 * Holds one page of a layout: identity and index strings, file, preview and thumbnail paths, size,
 * display mode and alignment, layout and background elements, markers, reading motions and
 * per-orientation layout descriptions. Each element added through add gets this page as parent and
 * two listeners that feed its load-state changes and memory deltas into the page's PageStatus.
 * PageStatus counts loaded elements and switches the page to Loaded once the count reaches the
 * element list size. The Parcel constructor and writeToParcel carry a fixed-order subset of
 * fields. The copy constructor shares references, while clone builds new list containers.
 * getBestLayout picks a layout description by device orientation.
 */
package com.ralvavan.dp.reader.model;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Parcel;
import android.os.Parcelable;

import com.ralvavan.dp.reader.model.layoutelements.LEMarkerDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEPDFDescription;
import com.ralvavan.dp.reader.model.locations.PagePositionLocation;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class Page implements Parcelable {

    /**
     * Values jump from 2 to MODE_FULLSCREEN at 5, so compare against these constants rather than
     * treat them as a contiguous range.
     */
    public static final int MODE_UNSPECIFIED = -1;
    public static final int MODE_FILL_WITH_SCROLL = 0;
    public static final int MODE_FILL_WITHOUT_SCROLL = 1;
    public static final int MODE_FIT = 2;
    public static final int MODE_FULLSCREEN = 5;

    /**
     * Positions number a 3x3 grid row by row, so row is p / 3 and column is p % 3; for example
     * POSITION_MIDDLE_RIGHT (5) is row 1, column 2.
     */
    public static final int POSITION_UNSPECIFIED = -1;
    public static final int POSITION_TOP_LEFT = 0;
    public static final int POSITION_TOP_CENTER = 1;
    public static final int POSITION_TOP_RIGHT = 2;
    public static final int POSITION_MIDDLE_LEFT = 3;
    public static final int POSITION_MIDDLE_CENTER = 4;
    public static final int POSITION_MIDDLE_RIGHT = 5;
    public static final int POSITION_BOTTOM_LEFT = 6;
    public static final int POSITION_BOTTOM_CENTER = 7;
    public static final int POSITION_BOTTOM_RIGHT = 8;

    /**
     * Changed only through autorizeScale; neither the copy constructor, clone nor the parcel
     * carries it, so copies start at true.
     */
    private boolean _isAutorizeScale = true;
    protected String _id;
    protected String _index;
    protected String _parentArticleID;
    protected String _fileName;
    protected String _previewFilePath; // Preview could be file path or URL.
    protected String _name;
    protected String _thumbnailFilePath; // Thumbnail could be file path or URL.
    protected String _backgroundColor;
    /**
     * Elements added through add are parented to this page and watched by its status;
     * PageStatus.incrLELoaded uses this list's size as the target count.
     */
    protected List<LayoutElementDescription> _layoutElements;
    protected List<LayoutElementDescription> _backgroundElements;
    protected List<ReadingMotion> _readingMotions;
    protected Constants.Size _size;
    protected int _indexInPDF = 0;
    protected String _pageIndex;
    private int _articleIndex;
    private int _indexInArticle;
    /**
     * Built in the no-arg constructor with this page as event source; the copy constructor and
     * clone share the same instance rather than making a new one.
     */
    private PageStatus _pageStatus;
    private boolean _hasPreview;
    private String _resource;
    private String _resourcesPath;
    /**
     * Read without a null check by getBestLayout and findRefLayoutByOrientation, so it must be set
     * before either is called.
     */
    private Hashtable<String, LayoutDescription> _layoutDescriptions;
    private float _originalScale;
    private int _alignmentPosition;
    private int _pageContentMode = MODE_FILL_WITH_SCROLL;
    private PageTransition _transition;
    private List<LEMarkerDescription> _markers;
    private ReaderSettings _readerSettings;
    private boolean _hasConcatPreview;

    protected String _statTag;
    protected Object _tag;

    protected Layout _parentLayout;

    private int _indexInSpread;

    /**
     * Wrapped as a one-element list or array by getLocationList and getLocations.
     */
    private PagePositionLocation _pagePositionLocation;

    /**
     * Extra information when Layout Pager {@link com.ralvavan.dp.reader.layoutspager.LayoutsPager}
     * is initialize. Values are according to the current implementation. If this characteristics
     * are not present, data shouldn't be handled.
     */
    private PageTransition.ParallaxItem _nextPageParallax = null;

    /**
     * Keys of the map passed to onPagerLayoutParallaxInitialize.
     */
    public enum ExtraInfo {
        PARALLAX
    }

    /**
     * A map without a PARALLAX entry yields null, which clears any earlier parallax; a value of
     * another type fails the cast with ClassCastException.
     */
    public void onPagerLayoutParallaxInitialize(Map<ExtraInfo, Object> extraInfos) {
        setNextPageParallax((PageTransition.ParallaxItem) extraInfos.get(ExtraInfo.PARALLAX));
    }

    public PageTransition getTransition() {
        return _transition;
    }

    public void setTransition(PageTransition transition) {
        _transition = transition;
    }

    /**
     * Returns the parallax class corresponding to the next page to the current one. The parallax are only used in the
     * Layout Pager {@link com.ralvavan.dp.reader.layoutspager.LayoutsPager}. Main case in animation from page to
     * another. For first page, the previous parallax isn't defined (because it doesn't exist).
     *
     * @return The parallax class or null if no defined.
     */
    public PageTransition.ParallaxItem getNextPageParallax() {
        return _nextPageParallax;
    }

    /**
     * @see #getNextPageParallax()
     * @param parallax The parallax item to use for animation.
     */
    public void setNextPageParallax(PageTransition.ParallaxItem parallax) {
        this._nextPageParallax = parallax;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding a field on one side
     * without the matching position on the other shifts every later read. Any exception is printed
     * and the rest keep Java defaults. Fields not in the parcel, such as status, transition,
     * markers and motions, stay unset because the no-arg constructor does not run.
     */
    protected Page(Parcel in) {
        try {
            this._id = in.readString();
            this._index = in.readString();
            this._parentArticleID = in.readString();
            this._fileName = in.readString();
            this._previewFilePath = in.readString();
            this._name = in.readString();
            this._thumbnailFilePath = in.readString();
            this._backgroundColor = in.readString();
            @SuppressWarnings("unchecked")
            List<LayoutElementDescription> serializable = (List<LayoutElementDescription>) in.readSerializable();
            this._layoutElements = serializable;

            // Passing Size's class loader lets the parcel instantiate the Size class when reading
            // it back.
            ClassLoader classLoader = Constants.Size.class.getClassLoader();
            Parcelable readParcelable = in.readParcelable(classLoader);
            this._size = (Constants.Size) readParcelable;
            this._indexInPDF = in.readInt();
            this._pageIndex = in.readString();
            this._articleIndex = in.readInt();
            this._indexInArticle = in.readInt();
            this._resource = in.readString();
            this._resourcesPath = in.readString();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this._id);
        dest.writeString(this._index);
        dest.writeString(this._parentArticleID);
        dest.writeString(this._fileName);
        dest.writeString(this._previewFilePath);
        dest.writeString(this._name);
        dest.writeString(this._thumbnailFilePath);
        dest.writeString(this._backgroundColor);
        // The cast needs an ArrayList, which the no-arg constructor and setLayoutElements supply;
        // every element must be serializable or writing throws a RuntimeException.
        dest.writeSerializable((ArrayList<LayoutElementDescription>) _layoutElements);
        dest.writeParcelable(this._size, flags);
        dest.writeInt(this._indexInPDF);
        dest.writeString(this._pageIndex);
        dest.writeInt(this._articleIndex);
        dest.writeInt(this._indexInArticle);
        dest.writeString(this._resource);
        dest.writeString(this._resourcesPath);
    }

    /**
     * Restoring is done by the Parcel constructor through CREATOR; this method leaves the page
     * unchanged.
     */
    public void readFromParcel(Parcel in) {

    }

    public static final Parcelable.Creator<Page> CREATOR = new Parcelable.Creator<Page>() {

        @Override
        public Page createFromParcel(Parcel source) {
            return new Page(source);
        }

        @Override
        public Page[] newArray(int size) {
            return new Page[size];
        }
    };

    /**
     * Creating PageStatus here with this page lets it read the element list in incrLELoaded and
     * use the page as event source; the parent article ID starts as a placeholder string.
     */
    public Page() {
        this._parentArticleID = "No Parent Article";
        this._alignmentPosition = POSITION_UNSPECIFIED;
        this._pageStatus = new PageStatus(this);
        this._transition = new PageTransition();
        this._layoutElements = new ArrayList<>();
        this._backgroundElements = new ArrayList<>();
        this._readingMotions = new ArrayList<>();
        this._markers = new ArrayList<>();
    }

    /**
     * Shallow copy: lists, status, transition and settings are shared, so elements added through
     * either page appear in both and report to the same PageStatus. _isAutorizeScale,
     * _indexInSpread and _pagePositionLocation are not copied and keep their defaults.
     */
    public Page(Page page) {
        this._id = page._id;
        this._index = page._index;
        this._parentArticleID = page._parentArticleID;
        this._fileName = page._fileName;
        this._previewFilePath = page._previewFilePath;
        this._name = page._name;
        this._thumbnailFilePath = page._thumbnailFilePath;
        this._backgroundColor = page._backgroundColor;

        this._layoutElements = page._layoutElements; // this is used for binding, no clone (clone only in duplication)
        this._layoutDescriptions = page._layoutDescriptions;
        this._backgroundElements = page._backgroundElements;
        this._readingMotions = page._readingMotions;
        this._size = page._size;
        this._indexInPDF = page._indexInPDF;
        this._pageIndex = page._pageIndex;
        this._statTag = page._statTag;
        this._tag = page._tag;
        this._parentLayout = page._parentLayout;

        this._articleIndex = page._articleIndex;
        this._indexInArticle = page._indexInArticle;
        this._pageStatus = page._pageStatus;
        this._hasPreview = page._hasPreview;
        this._resource = page._resource;
        this._resourcesPath = page._resourcesPath;
        this._originalScale = page._originalScale;
        this._alignmentPosition = page._alignmentPosition;
        this._pageContentMode = page._pageContentMode;
        this._transition = page._transition;
        this._markers = page._markers;
        this._readerSettings = page._readerSettings;

        this._hasConcatPreview = page._hasConcatPreview;

        // A new value comes only through setNextPageParallax or onPagerLayoutParallaxInitialize.
        this._nextPageParallax = null;
    }

    public String getIndex() {
        return _index;
    }

    public void setIndex(String _index) {
        this._index = _index;
    }

    /**
     * The ID (from the RSS file) of the parent article of the page.
     */
    public String getParentArticleID() {
        return _parentArticleID;
    }

    public void setParentArticleID(String _parentArticleID) {
        this._parentArticleID = _parentArticleID;
    }

    /**
     * If the file name is not empty, it is not necessary to add the file extension.
     */
    public String getFileName() {
        return _fileName;
    }

    public void setFileName(String _fileName) {
        this._fileName = _fileName;
    }

    /**
     * The path to the preview image of the page.
     */
    public String getPreviewFilePath() {
        return _previewFilePath;
    }

    public void setPreviewFilePath(String _previewFilePath) {
        this._previewFilePath = _previewFilePath;
    }

    /**
     * To retreive the name of the page as contained in the manifest of the Layout.
     * WARNING: This name will be the default name for this file... We should offer the possibility to
     * override this value, for example, for translation purpose.
     */
    public String getName() {
        return _name;
    }

    public void setName(String _name) {
        this._name = _name;
    }

    /**
     * The path to the thumbnail image of the page.
     */
    public String getThumbnailFilePath() {
        return _thumbnailFilePath;
    }

    public void setThumbnailFilePath(String _thumbnailFilePath) {
        this._thumbnailFilePath = _thumbnailFilePath;
    }

    /**
     * The hexadecimal background color of the page (from the Layout manifest) (example: “#FF0000”).
     */
    public String getBackgroundColor() {
        return _backgroundColor;
    }

    public void setBackgroundColor(String _backgroundColor) {
        this._backgroundColor = _backgroundColor;
    }

    /**
     * The size of the page (from the Layout manifest).
     */
    public Constants.Size getSize() {
        return _size;
    }

    public void setSize(Constants.Size _size) {
        this._size = _size;
    }

    /**
     * Defines the index of the page in the pdf within the page is.
     */
    public int getIndexInPDF() {
        return _indexInPDF;
    }

    public void setIndexInPDF(int _indexInPDF) {
        this._indexInPDF = _indexInPDF;
    }

    /**
     * To retreive the index of the page as contained in root node of the Manifest.
     */
    public String getPageIndex() {
        return _pageIndex;
    }

    public void setPageIndex(String _pageIndex) {
        this._pageIndex = _pageIndex;
    }

    /**
     * To retreive the index of the article as contained in Manifest file.
     */
    public int getArticleIndex() {
        return _articleIndex;
    }

    public void setArticleIndex(int _articleIndex) {
        this._articleIndex = _articleIndex;
    }

    /**
     * To retreive the index of the page in article as contained in Manifest file.
     */
    public int getIndexInArticle() {
        return _indexInArticle;
    }

    public void setIndexInArticle(int _indexInArticle) {
        this._indexInArticle = _indexInArticle;
    }

    public String getStatTag() {
        return _statTag;
    }

    public void setStatTag(String tag) {
        this._statTag = tag;
    }

    public Object getTag() {
        return _tag;
    }

    public void setTag(Object tag) {
        this._tag = tag;
    }

    /**
     * An array of the LayoutElements contained in the page.
     */
    public List<LayoutElementDescription> getLayoutElements() {
        return _layoutElements;
    }

    /**
     * Replaces the list without parenting or registering listeners, so these elements are not
     * counted toward the page's Loaded state unless also passed to add.
     */
    public void setLayoutElements(ArrayList<LayoutElementDescription> _layoutElements) {
        this._layoutElements = _layoutElements;
    }

    /**
     * A reading motion is a movement that the user can use to read a page when it doesn't fit on the device screen.
     */
    public List<ReadingMotion> getReadingMotions() {
        return _readingMotions;
    }

    public void setReadingMotions(ArrayList<ReadingMotion> _readingMotions) {
        this._readingMotions = _readingMotions;
    }

    @Override
    public String toString() {
        // The id label prints _index, not _id.
        return "[Page: id=" + _index + ", fileName=" + _fileName + ", preview=" + _previewFilePath + ", name=" + _name
                + ", thumbnail=" + _thumbnailFilePath + ", backgroundColor=" + _backgroundColor + ", readingMotions=" + _readingMotions
                + ", size=" + _size + ", indexInPDF=" + _indexInPDF + "]";
    }

    /**
     * Starts from the no-arg constructor, then overwrites selected fields, so _id, parent article,
     * page index, layout descriptions and transition keep the defaults. The copied lists are new
     * ArrayLists holding the same element objects: adding to one page's list leaves the other
     * alone, but a change inside an element shows in both. The new status from the constructor is
     * replaced by the shared one, and elements are neither reparented nor re-registered.
     */
    @Override
    public Page clone() {
        Page duplicate = new Page();
        duplicate._index = this._index;

        duplicate._backgroundColor = this._backgroundColor;
        duplicate._fileName = this._fileName;
        duplicate._indexInPDF = this._indexInPDF;
        duplicate._name = this._name;
        duplicate._previewFilePath = this._previewFilePath;
        duplicate._thumbnailFilePath = this._thumbnailFilePath;

        duplicate._readerSettings = this._readerSettings;
        duplicate._pageStatus = this._pageStatus;

        // Size is cloned, so resizing the duplicate leaves the source untouched.
        if (this._size != null)
            duplicate._size = this._size.clone();

        // The casts need ArrayList instances; the no-arg constructor and the list setters provide
        // them.
        if (this._layoutElements != null)
            duplicate._layoutElements = (List<LayoutElementDescription>) ((ArrayList<LayoutElementDescription>) this._layoutElements).clone();

        if (this._readingMotions != null) {
            duplicate._readingMotions = (List<ReadingMotion>) ((ArrayList<ReadingMotion>) this._readingMotions).clone();
        }

        if (this._markers != null) {
            duplicate._markers = (List<LEMarkerDescription>) ((ArrayList<LEMarkerDescription>) this._markers).clone();
        }

        return duplicate;
    }

    /**
     * @return the first LEpdf from layoutElements of Page.
     */
    public LEPDFDescription getFirstLEPDF() {
        // Linear scan that stops at the first match; with elements [image, pdfA, pdfB] it returns
        // pdfA, and an empty list or one with no PDF element gives null.
        LEPDFDescription result = null;

        int i = 0;
        boolean found = false;

        while (!found && i < _layoutElements.size()) {
            LayoutElementDescription elementDescription = _layoutElements.get(i);
            if (elementDescription instanceof LEPDFDescription && !found) {
                result = (LEPDFDescription) elementDescription;
                found = true;
            }
            i++;
        }

        return result;
    }

    public String getId() {
        return _id;
    }

    public void setId(String _id) {
        this._id = _id;
    }

    public Layout getParentLayout() {
        return _parentLayout;
    }

    public void setParentLayout(Layout _parentLayout) {
        this._parentLayout = _parentLayout;
    }

    public List<LEMarkerDescription> getMarkers() {
        return _markers;
    }

    public void setMarkers(List<LEMarkerDescription> markers) {
        this._markers = markers;
    }

    public void addMarker(LEMarkerDescription marker) {
        this._markers.add(marker);
    }

    public ReaderSettings getReaderSettings() {
        return _readerSettings;
    }

    public void setReaderSettings(ReaderSettings settings) {
        _readerSettings = settings;
    }

    public PageStatus getStatus() {
        return _pageStatus;
    }

    /**
     * Each call adds another pair of listeners, so passing the same element to add twice counts
     * its transitions twice.
     */
    private void registerLayoutPropertyChanged(LayoutElementDescription layoutElementDescription) {

        layoutElementDescription.getStatus().addPropertyChangeListener(LayoutElementStatus.Properties.STATE.toString(),
                new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent event) {
                // The casts expect STATE events to carry LoadState values.
                Status.LoadState newState = (Status.LoadState) event.getNewValue();
                Status.LoadState oldState = (Status.LoadState) event.getOldValue();

                // Any move into Loaded counts one more element; leaving a counted state counts one
                // less. Moves out of any state other than Loaded never decrement, as nothing was
                // counted for them.
                if (newState == Status.LoadState.Loaded) {
                    getStatus().incrLELoaded();
                } else if (oldState == Status.LoadState.Loaded) {
                    getStatus().decrLELoaded();
                }
            }
        });

        layoutElementDescription.getStatus().addPropertyChangeListener(LayoutElementStatus.Properties.MEMORY.toString(),
                new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent event) {
                // Applies the element's delta to the page total: page at 1000 with an element
                // going 200 to 500 becomes 1300. Both values are unboxed, so a null in the event
                // throws NullPointerException.
                long newValue = (Long) event.getNewValue();
                long oldValue = (Long) event.getOldValue();
                long currentMemory = getStatus().getMemorySize();

                long newSize = currentMemory + (newValue - oldValue);

                // PageStatus fires its own MEMORY event only when the total actually changes.
                getStatus().setMemorySize(newSize);
            }
        });

    }

    /**
     * Throws IndexOutOfBoundsException unless position is within 0 to size; unlike the
     * single-argument form it has no null check, so null fails at setParentPage. Listeners are
     * attached after insertion, so state changes made earlier are not counted.
     */
    public void add(int position, LayoutElementDescription layoutElementDescription) {
        layoutElementDescription.setParentPage(this);
        _layoutElements.add(position, layoutElementDescription);

        registerLayoutPropertyChanged(layoutElementDescription);
    }

    /**
     * A null element is ignored without error.
     */
    public void add(LayoutElementDescription layoutElementDescription) {
        if (layoutElementDescription != null) {
            layoutElementDescription.setParentPage(this);
            _layoutElements.add(layoutElementDescription);

            registerLayoutPropertyChanged(layoutElementDescription);
        }
    }

    public boolean hasPreview() {
        return _hasPreview;
    }

    public void setHasPreview(boolean hasPreview) {
        this._hasPreview = hasPreview;
    }

    public String getResourceName() {
        return _resource;
    }

    public void setResourceName(String resource) {
        this._resource = resource;
    }

    public String getResourcesPath() {
        return _resourcesPath;
    }

    public void setResourcesPath(String resourcesPath) {
        this._resourcesPath = resourcesPath;
    }

    public float getOriginalScale() {
        return _originalScale;
    }

    public void setOriginalScale(float ratio) {
        this._originalScale = ratio;
    }

    public void autorizeScale(boolean isAutorizeScale) {
        _isAutorizeScale = isAutorizeScale;
    }

    public boolean isAutorizeScale() {
        return _isAutorizeScale;
    }

    public int getAlignmentPosition() {
        return _alignmentPosition;
    }

    public void setAlignmentPosition(int _alignmentPosition) {
        this._alignmentPosition = _alignmentPosition;
    }

    public int getPageContentMode() {
        return _pageContentMode;
    }

    public void setPageContentMode(int pageContentMode) {
        _pageContentMode = pageContentMode;
    }

    public Hashtable<String, LayoutDescription> getLayoutDescriptions() {
        return _layoutDescriptions;
    }

    public void setLayoutDescriptions(Hashtable<String, LayoutDescription> layoutDescriptions) {
        this._layoutDescriptions = layoutDescriptions;
    }

    /**
     * Portrait maps to vertical; any other configuration orientation maps to horizontal. When
     * neither that orientation nor the undefined one matches, the first key from the Hashtable
     * enumeration is used, whose order is unspecified. An empty table then throws
     * NoSuchElementException.
     */
    public LayoutDescription getBestLayout(Context context) {
        LayoutDescription bestDesc = null;

        int i = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? LayoutDescription.LAYOUT_ORIENTATION_VERTICAL
                : LayoutDescription.LAYOUT_ORIENTATION_HORIZONTAL;
        bestDesc = findRefLayoutByOrientation(i);

        if (bestDesc == null) {
            bestDesc = findRefLayoutByOrientation(LayoutDescription.LAYOUT_ORIENTATION_UNDEFINED);
        }

        if (bestDesc == null) {
            Enumeration<String> keysIter = _layoutDescriptions.keys();
            Object name = keysIter.nextElement();

            bestDesc = _layoutDescriptions.get(name);
        }

        return bestDesc;
    }

    /**
     * Keeps the last match seen, so with several entries of one orientation the winner depends on
     * Hashtable enumeration order, not insertion order; returns null when none match.
     */
    public LayoutDescription findRefLayoutByOrientation(int orientation) {
        Enumeration<String> keys = this._layoutDescriptions.keys();
        LayoutDescription res = null;

        while (keys.hasMoreElements()) {
            String currentKey = keys.nextElement();
            if (this._layoutDescriptions.get(currentKey).getOrientation() == orientation) {
                res = this._layoutDescriptions.get(currentKey);
            }
        }

        return res;
    }

    /**
     * Unlike add, no parent is set and no listeners are attached, so background elements never
     * affect the load count or memory total.
     */
    public void addBackgroundElement(LayoutElementDescription element) {
        this._backgroundElements.add(element);
    }

    public List<LayoutElementDescription> getBackgroundElements() {
        return _backgroundElements;
    }

    public boolean hasConcatPreview() {
        return _hasConcatPreview;
    }

    public void setHasConcatPreview(boolean hasConcatPreview) {
        this._hasConcatPreview = hasConcatPreview;
    }

    public int getIndexInSpread() {
        return _indexInSpread;
    }

    public void setIndexInSpread(int indexInSpread) {
        this._indexInSpread = indexInSpread;
    }

    /**
     * True as soon as any element that asks to keep the preview has not reached Loaded; for
     * example, one such element still Loading gives true, while an empty list or all such elements
     * Loaded gives false.
     */
    public boolean shouldKeepPreview() {
        for (LayoutElementDescription elt : getLayoutElements()) {
            if (elt.shouldKeepPagePreview()) {
                if ((elt.getStatus().getState() != Status.LoadState.Loaded)) {
                    return true;
                }

            }
        }
        return false;
    }

    public PagePositionLocation getLocation() {
        return _pagePositionLocation;
    }

    public void setLocation(PagePositionLocation location) {
        this._pagePositionLocation = location;
    }

    /**
     * Always a one-element list, which holds null when no location has been set.
     */
    public List<ReaderLocation> getLocationList() {
        List<ReaderLocation> locations = new ArrayList<ReaderLocation>();
        locations.add(_pagePositionLocation);
        return locations;
    }

    /**
     * Array counterpart of getLocationList with the same single, possibly null, entry.
     */
    public ReaderLocation[] getLocations() {
        return new ReaderLocation[] { _pagePositionLocation };
    }
}
