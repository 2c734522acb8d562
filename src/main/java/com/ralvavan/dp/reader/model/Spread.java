/*
 * Models a multi-page spread as a Page whose descriptive values are taken from its child pages
 * when its own inherited fields are empty. Most string getters join the children's values with
 * ";", store the result in the inherited field and return that stored value on later calls. Later
 * edits to the children are therefore not seen unless a setter replaces the field. Geometry
 * helpers sum child widths to place the pages side by side. Parcelable support writes and reads
 * the child list after the superclass fields.
 */
package com.ralvavan.dp.reader.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.ralvavan.dp.reader.model.locations.ReaderLocation;

import java.util.ArrayList;
import java.util.List;

public class Spread extends Page {

    /**
     * The order of this list sets each page's horizontal offset and the order of every joined
     * value.
     */
    private List<Page> _pages;

    public Spread() {
        super();

        _pages = new ArrayList<>();
    }

    /**
     * Takes its inherited values from an existing page through the superclass constructor and
     * starts with no child pages.
     */
    public Spread(Page page) {
        super(page);

        _pages = new ArrayList<>();
    }

    /**
     * Must read in the same order that writeToParcel writes: superclass fields first, then the
     * page list, whose entries are rebuilt with the Spread class loader.
     */
    protected Spread(Parcel in) {
        super(in);
        _pages = new ArrayList<>();
        in.readList(_pages, Spread.class.getClassLoader());
    }

    public List<Page> getPages() {
        return _pages;
    }

    public void setPages(List<Page> pages) {
        _pages = pages;
    }

    public int getNumberOfPages() {

        // Returns 0 when the list has been set to null.
        return _pages != null ? _pages.size() : 0;
    }

    @Override
    public String getIndex() {

        // Only derived when there are at least two pages; with one page the spread's own index,
        // possibly null or empty, is returned as is. For example, child indices "3" and "4" give
        // "3;4".
        if ((_index == null || _index.equals("")) && _pages.size() > 1) {
            String res = "";
            for (int i = 0; i < _pages.size(); i++) {
                res += _pages.get(i).getIndex();
                if (i != _pages.size() - 1) {
                    res += ";";
                }
            }
            _index = res;
        }
        return _index;
    }

    @Override
    public String getFileName() {

        // Like getIndex, this needs at least two pages before joining child file names.
        if ((_fileName == null || _fileName.equals("")) && _pages.size() > 1) {
            String res = "";
            for (int i = 0; i < _pages.size(); i++) {
                res += _pages.get(i).getFileName();
                if (i != _pages.size() - 1) {
                    res += ";";
                }
            }
            _fileName = res;
        }
        return _fileName;
    }

    @Override
    public String getPreviewFilePath() {

        // Child previews that are null are skipped. An empty result is turned into null, so it is
        // recomputed on the next call.
        if ((_previewFilePath == null || _previewFilePath.equals("")) && _pages.size() > 0) {
            String res = "";
            for (int i = 0; i < _pages.size(); i++) {
                if (_pages.get(i).getPreviewFilePath() != null) {
                    res += _pages.get(i).getPreviewFilePath();
                    if (i != _pages.size() - 1) {
                        res += ";";
                    }
                }
            }
            _previewFilePath = res;
        }
        if (TextUtils.isEmpty(_previewFilePath)) {
            _previewFilePath = null;
        }

        return _previewFilePath;
    }

    @Override
    public void setPreviewFilePath(String previewFilePath) {
        _previewFilePath = previewFilePath;
    }

    @Override
    public String getName() {

        // Joins names for one or more pages. A null child name appears as the text "null" through
        // string concatenation.
        if ((_name == null || _name.equals("")) && _pages.size() > 0) {
            String res = "";
            for (int i = 0; i < _pages.size(); i++) {
                res += _pages.get(i).getName();
                if (i != _pages.size() - 1) {
                    res += ";";
                }
            }
            _name = res;
        }
        return _name;
    }

    @Override
    public void setName(String name) {
        _name = name;
    }

    @Override
    public String getThumbnailFilePath() {

        if ((_thumbnailFilePath == null || _thumbnailFilePath.equals("")) && _pages.size() > 0) {
            String res = "";
            for (int i = 0; i < _pages.size(); i++) {
                res += _pages.get(i).getThumbnailFilePath();
                if (i != _pages.size() - 1) {
                    res += ";";
                }
            }
            _thumbnailFilePath = res;
        }
        return _thumbnailFilePath;
    }

    @Override
    public void setThumbnailFilePath(String thumbnailFilePath) {
        _thumbnailFilePath = thumbnailFilePath;
    }

    @Override
    public String getBackgroundColor() {
        // The first child with a non-empty color wins. If none has one, white "#ffffff" is stored.
        if (TextUtils.isEmpty(_backgroundColor) && _pages.size() > 0) {
            int numPages = _pages.size();
            for (int i = 0; i < numPages; i++) {
                String color = _pages.get(i)._backgroundColor;
                if (!TextUtils.isEmpty(color)) {
                    _backgroundColor = color;
                    return _backgroundColor;
                }
            }
            _backgroundColor = "#ffffff";
        }
        return _backgroundColor;
    }

    @Override
    public void setBackgroundColor(String backgroundColor) {
        _backgroundColor = backgroundColor;
    }

    @Override
    public Constants.Size getSize() {
        // Pages sit side by side, so widths add and the height is the tallest page. Pages of
        // 600x800 and 600x900 give 1200x900.
        if (_size == null && _pages.size() > 0) {
            double w = 0;
            double h = 0;
            for (int i = 0; i < _pages.size(); i++) {
                w += _pages.get(i).getSize().width;
                h = Math.max(h, _pages.get(i).getSize().height);
            }
            _size = new Constants.Size(w, h);
        }
        return _size;
    }

    @Override
    public void setSize(Constants.Size size) {
        _size = size;
    }

    @Override
    public float getOriginalScale() {
        // Uses the first page's scale, or 1 when the spread has no pages.
        if (_pages.size() > 0) {
            return _pages.get(0).getOriginalScale();
        }
        return 1;
    }

    /**
     * Sums the widths of the pages before index. With widths 600 and 500, index 2 gives 1100 and
     * index 0 gives 0.
     */
    public float getOffsetXForPageAtIndex(int index) {
        float res = 0;
        for (int i = 0; i < index; i++) {
            res += _pages.get(i).getSize().width;
        }
        return res;
    }

    @Override
    public int getIndexInPDF() {
        if (_pages.size() > 0) {
            // Any spread with pages reports -1, whatever value was set; the children's own indices
            // come from getIndexRangeInPDF.
            _indexInPDF = -1;
        }
        return _indexInPDF;
    }

    @Override
    public void setIndexInPDF(int indexInPDF) {
        _indexInPDF = indexInPDF;
    }

    /**
     * Children at PDF indices 4 and 5 give the array {"4", "5"}.
     */
    public String[] getIndexRangeInPDF() {
        String res = "";
        for (int i = 0; i < _pages.size(); i++) {
            res += _pages.get(i).getIndexInPDF();
            if (i != _pages.size() - 1) {
                res += ";";
            }
        }
        return res.split(";");
    }

    @Override
    public String getPageIndex() {
        // Joins child page indices when there is at least one page, e.g. "1;2".
        if ((_pageIndex == null || _pageIndex.equals("")) && _pages.size() > 0) {
            String res = "";
            for (int i = 0; i < _pages.size(); i++) {
                res += _pages.get(i).getPageIndex();
                if (i != _pages.size() - 1) {
                    res += ";";
                }
            }
            _pageIndex = res;
        }
        return _pageIndex;
    }

    @Override
    public List<LayoutElementDescription> getLayoutElements() {
        return _layoutElements;
    }

    public void setLayoutElements(List<LayoutElementDescription> layoutElements) {
        _layoutElements = layoutElements;
    }

    @Override
    public List<ReadingMotion> getReadingMotions() {
        return _readingMotions;
    }

    @Override
    public String toString() {
        return "\nSpread [" + "[id=" + _index + ", fileName=" + _fileName + ", preview=" + _previewFilePath + ", name=" + _name + ", thumbnail=" + _thumbnailFilePath + ", backgroundColor=" + _backgroundColor + ", layoutElements=" + _layoutElements + ", readingMotions=" + _readingMotions + ", size=" + _size + ", indexInPDF=" + _indexInPDF + ", pages=" + _pages + "]\n";
    }

    /**
     * Same computation as getOffsetXForPageAtIndex.
     */
    public float getXPositionForPage(int index) {
        float res = 0;
        for (int i = 0; i < index; i++) {
            res += _pages.get(i).getSize().width;
        }
        return res;
    }

    /**
     * Compares with == rather than equals, so only the same object matches. Returns -1 when the
     * page is not in this spread.
     */
    public int getIndexForPage(Page page) {
        for (int i = 0; i < _pages.size(); i++) {

            if (_pages.get(i) == page) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void setParentLayout(Layout parentLayout) {
        // The superclass runs first so that each child receives the parent layout field as the
        // superclass leaves it.
        super.setParentLayout(parentLayout);
        for (Page p : _pages) {
            p.setParentLayout(_parentLayout);
        }
    }

    public Page getPageDescription() {
        // Returns a new Page built from this spread through Page's constructor.
        return new Page(this);
    }

    public static final Parcelable.Creator<Spread> CREATOR = new Parcelable.Creator<Spread>() {
        @Override
        public Spread createFromParcel(Parcel in) {
            return new Spread(in);
        }

        @Override
        public Spread[] newArray(int size) {
            return new Spread[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flag) {
        // This write order is what the Parcel constructor reads back.
        super.writeToParcel(dest, flag);
        dest.writeList(_pages);
    }

    @Override
    public List<ReaderLocation> getLocationList() {
        // With no child pages this falls back to the superclass. Otherwise it joins the child
        // locations in page order and skips null entries.
        if (_pages.isEmpty()) {
            return super.getLocationList();
        }

        List<ReaderLocation> locations = new ArrayList<>();
        for (Page page : _pages) {
            if (page != null) {
                locations.addAll(page.getLocationList());
            }
        }

        return locations;
    }

    @Override
    public ReaderLocation[] getLocations() {
        // Built from getLocationList, so the empty-spread fallback applies here too.
        List<ReaderLocation> locationList = getLocationList();
        return locationList.toArray(new ReaderLocation[locationList.size()]);
    }
}
