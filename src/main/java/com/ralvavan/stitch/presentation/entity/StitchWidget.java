/*
 * Holds one widget's settings as a base entity whose annotated fields ORMLite maps to columns,
 * extended by the banner, card, grid and other widget types that the widget DAOs handle. Several
 * values exist twice: the Content size mirrors the contentWidth and contentHeight columns, kept in
 * step by setContent and getContent, while the image id list, references list and extra-fields map
 * sit beside string columns that are set separately. Each widget points at its Stitch through both
 * a foreign _stitch field and a plain stitchId column. A copy constructor fills a widget from any
 * StitchWidgetInterface, and equals and hashCode compare by value.
 */
package com.ralvavan.stitch.presentation.entity;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.stitch.presentation.entity.enums.StitchWidgetRender;
import com.ralvavan.stitch.presentation.entity.enums.StitchWidgetTarget;
import com.ralvavan.stitch.presentation.entity.enums.StitchWidgetType;
import com.ralvavan.stitch.presentation.entity.interfaces.StitchWidgetInterface;
import com.ralvavan.utils.CollectionsUtils;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Representation of a Widget end-entity.
 * <b>Mapped with Database</b>
 */
public abstract class StitchWidget implements Serializable, StitchWidgetInterface {

    //<editor-fold desc="Private static final Fields">

    private static final String LOG_TAG = "Widget";

    //DB Fields

    public static final String ID_FIELD_NAME = "id";
    /**
     * Only the id and stitchId column names are public for use outside the class; the rest serve
     * only this class's annotations.
     */
    public static final String STITCH_FIELD_NAME = "stitchId";
    private static final String TYPE_FIELD_NAME = "type";
    private static final String REFERENCE_FIELD_NAME = "reference";
    private static final String TARGET_FIELD_NAME = "target";
    private static final String HEIGHT_FIELD_NAME = "height";
    private static final String RENDER_FIELD_NAME = "render";
    private static final String HAS_BACKGROUND_COLOR_NAME = "hasBackgroundColor";
    private static final String BACKGROUND_COLOR_NAME = "backgroundColor";
    private static final String CONTENT_WIDTH_FIELD_NAME = "contentWidth";
    private static final String CONTENT_HEIGHT_FIELD_NAME = "contentHeight";
    private static final String ORDER_FIELD_NAME = "order";
    private static final String REFERENCES_FIELD_NAME = "references";
    private static final String IMAGE_ID_LIST_FIELD_NAME = "imageIdsString";
    private static final String EXTRA_FIELDS_FIELD_NAME = "extraFields";
    private static final String IS_STICKY = "isSticky";
    private static final String HIDDEN_NAME = "hidden";

    private static final long serialVersionUID = 1L;


    //</editor-fold>

    //<editor-fold desc="Private Fields">

    @DatabaseField(columnName = ID_FIELD_NAME, id = true)
    protected String _id;
    //WidgetInterface
    @NonNull
    @DatabaseField(columnName = TYPE_FIELD_NAME, dataType = DataType.ENUM_INTEGER)
    protected StitchWidgetType _type;
    @Nullable
    @DatabaseField(columnName = REFERENCE_FIELD_NAME)
    private String _reference;
    /**
     * Like _type and _render, this is stored as ENUM_INTEGER, which ORMLite writes as the enum
     * constant's ordinal. Reordering the constants of these enums therefore changes what stored
     * rows read back as.
     */
    @Nullable
    @DatabaseField(columnName = TARGET_FIELD_NAME, dataType = DataType.ENUM_INTEGER)
    private StitchWidgetTarget _target;
    @DatabaseField(columnName = HEIGHT_FIELD_NAME)
    private int _height;
    @Nullable
    @DatabaseField(columnName = RENDER_FIELD_NAME, dataType = DataType.ENUM_INTEGER)
    private StitchWidgetRender _render;
    @DatabaseField(columnName = HAS_BACKGROUND_COLOR_NAME)
    private boolean _hasBackgroundColor;
    @DatabaseField(columnName = BACKGROUND_COLOR_NAME)
    private String _backgroundColor;
    /**
     * _contentWidth and _contentHeight are the persisted copy of the Content size: setContent
     * writes them and getContent copies them back into _content.
     */
    @DatabaseField(columnName = CONTENT_WIDTH_FIELD_NAME)
    private int _contentWidth;
    @DatabaseField(columnName = CONTENT_HEIGHT_FIELD_NAME)
    private int _contentHeight;
    @DatabaseField(columnName = ORDER_FIELD_NAME)
    private int _order;
    /**
     * _referencesString and _imageIdsString are the stored forms. The lists _references and
     * _imageIdList are not columns and are set on their own, and nothing in this class converts
     * between the two forms.
     */
    @DatabaseField(columnName = REFERENCES_FIELD_NAME)
    private String _referencesString;
    @DatabaseField(columnName = IMAGE_ID_LIST_FIELD_NAME)
    private String _imageIdsString;
    /**
     * Not a column. The no-arg constructor gives it a 0x0 value and getContent refreshes its size
     * from the column fields.
     */
    @NonNull
    private Content _content;
    /**
     * Held only in memory. The stored value is _extraFieldsString, which is set separately through
     * setExtraFieldsString.
     */
    @Nullable
    private Map<String, Object> _extraFields;
    @DatabaseField(columnName = EXTRA_FIELDS_FIELD_NAME)
    private String _extraFieldsString;
    @DatabaseField(columnName = IS_STICKY)
    private boolean _sticky;
    @DatabaseField(columnName = HIDDEN_NAME)
    private boolean _hidden;
    @Nullable
    private List<String> _imageIdList;
    @Nullable
    private List<String> _references;
    /**
     * ORMLite stores the owning Stitch's id in this foreign column, and foreignAutoRefresh loads
     * the full Stitch row whenever the widget is read. setStitch leaves _stitchId unchanged.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true, index = true)
    private Stitch _stitch;
    /**
     * Plain column holding a Stitch id, written only by setStitchId. equals compares it as well as
     * _stitch.
     */
    @DatabaseField(columnName = STITCH_FIELD_NAME)
    private String _stitchId;

    //</editor-fold>

    //<editor-fold desc="Constructors">

    protected StitchWidget() {
        // An empty id and a 0x0 Content mean getId and getContent start from non-null values;
        // every other field keeps its Java default.
        _id = "";
        _height = 0;
        _content = new Content(0, 0);
    }

    /**
     * Takes every value that StitchWidgetInterface exposes from another widget. The string column
     * forms and _stitchId are not part of that interface and stay null. The Content is stored as
     * given rather than copied, so when the source is a StitchWidget both share one Content
     * object. The source's getContent must not return null, because setContent reads its width and
     * height.
     */
    public StitchWidget(@NonNull StitchWidgetInterface widget) {
        setContent(widget.getContent());

        // The cast needs the source's map to be a HashMap or null; any other Map type throws
        // ClassCastException. The map itself is shared, not copied.
        setExtraFields((HashMap<String, Object>) widget.getExtraFields());
        setImageIdList(widget.getImageIdList());
        setReferences(widget.getReferences());
        setStitch(widget.getStitch());
        setType(widget.getType());
        setReference(widget.getReference());
        setId(widget.getId());
        setRender(widget.getRender());
        setTarget(widget.getTarget());
        setHeight(widget.getHeight());
        setSticky(widget.isSticky());
        setHidden(widget.isHidden());
        setHasBackgroundColor(widget.hasBackgroundColor());
        setBackgroundColor(widget.getBackgroundColor());
        setOrder(widget.getOrder());
    }

    //</editor-fold>

    //<editor-fold desc="Public methods">

    @Override
    @NonNull
    public String getId() {
        return _id;
    }

    /**
     * The parameter is not checked for null; equals and hashCode both handle a null _id.
     */
    public void setId(@NonNull String id) {
        _id = id;
    }

    @Override
    public int getHeight() {
        return _height;
    }

    public void setHeight(int height) {
        _height = height;
    }

    @Override
    @Nullable
    public String getBackgroundColor() {
        return _backgroundColor;
    }

    public void setBackgroundColor(@Nullable String backgroundColor) {
        _backgroundColor = backgroundColor;
    }

    @Override
    @Nullable
    public Map<String, Object> getExtraFields() {
        return _extraFields;
    }

    /**
     * Stores the map as given; equals compares it with Map.equals and toString prints its size.
     */
    public void setExtraFields(@Nullable Map<String, Object> extraFields) {
        _extraFields = extraFields;
    }

    @Override
    public boolean isSticky() {
        return _sticky;
    }

    public void setSticky(boolean isSticky) {
        _sticky = isSticky;
    }

    public void setIsSticky(boolean isSticky) {
        _sticky = isSticky;
    }

    @Override
    public boolean isHidden() {
        return _hidden;
    }

    public void setHidden(boolean hidden) {
        _hidden = hidden;
    }

    @Override
    public boolean hasBackgroundColor() {
        return _hasBackgroundColor;
    }

    public void setHasBackgroundColor(boolean hasBackgroundColor) {
        _hasBackgroundColor = hasBackgroundColor;
    }


    @Override
    public int getOrder() {
        return _order;
    }

    public void setOrder(int order) {
        _order = order;
    }

    @Override
    @NonNull
    public Content getContent() {
        // When no Content is held, builds one from the column sizes.
        if (_content == null) {
            _content = new Content(getContentWidth(), getContentHeight());
        }
        // Pushes the column sizes into Content unless both are 0, in which case Content keeps its
        // own size. After setContent with 100x50, setting both columns to 0 still returns 100x50,
        // while setContentWidth(320) alone returns 320x50. A width changed directly on the
        // returned Content is reset on the next call whenever either column is nonzero.
        if (getContentWidth() != 0 || getContentHeight() != 0) {
            _content.setHeight(getContentHeight());
            _content.setWidth(getContentWidth());
        }

        return _content;
    }

    public void setContent(@NonNull Content content) {
        // Copies the size into the persisted columns once; later setWidth or setHeight calls on
        // this Content do not reach the columns.
        _content = content;
        _contentWidth = content.getWidth();
        _contentHeight = content.getHeight();
    }

    public int getContentHeight() {
        return _contentHeight;
    }

    public void setContentHeight(int contentHeight) {
        _contentHeight = contentHeight;
    }

    public int getContentWidth() {
        return _contentWidth;
    }

    public void setContentWidth(int contentWidth) {
        _contentWidth = contentWidth;
    }

    @Override
    @Nullable
    public StitchWidgetType getType() {
        return _type;
    }

    public void setType(@Nullable StitchWidgetType type) {
        _type = type;
    }

    @Override
    @Nullable
    public String getReference() {
        return _reference;
    }

    public void setReference(@Nullable String reference) {
        _reference = reference;
    }

    @Nullable
    public String getReferencesString() {
        return _referencesString;
    }

    public void setReferencesString(@Nullable String refs) {
        _referencesString = refs;
    }

    @Override
    @Nullable
    public List<String> getReferences() {
        return _references;
    }

    @Override
    public void setReferences(@Nullable List<String> references) {
        _references = references;
    }

    @Override
    @Nullable
    public StitchWidgetTarget getTarget() {
        return _target;
    }

    public void setTarget(@Nullable StitchWidgetTarget target) {
        _target = target;
    }

    @Override
    @Nullable
    public List<String> getImageIdList() {
        return _imageIdList;
    }

    /**
     * Leaves _imageIdsString unchanged, so the stored column does not follow this list.
     */
    public void setImageIdList(@Nullable List<String> imageIdList) {
        _imageIdList = imageIdList;
    }

    @Override
    @Nullable
    public StitchWidgetRender getRender() {
        return _render;
    }

    public void setRender(@Nullable StitchWidgetRender render) {
        _render = render;
    }

    @Nullable
    public String getExtraFieldsString() {
        return _extraFieldsString;
    }

    public void setExtraFieldsString(@Nullable String extraFieldsString) {
        _extraFieldsString = extraFieldsString;
    }

    @Override
    @Nullable
    public Stitch getStitch() {
        return _stitch;
    }

    /**
     * Only sets the foreign reference; _stitchId changes only through setStitchId.
     */
    public void setStitch(@Nullable Stitch stitch) {
        _stitch = stitch;
    }

    @Nullable
    public String getImageIdsString() {
        return _imageIdsString;
    }

    public void setImageIdsString(@Nullable String imageIdsString) {
        _imageIdsString = imageIdsString;
    }

    @Nullable
    public String getStitchId() {
        return _stitchId;
    }

    public void setStitchId(@Nullable String stitchId) {
        _stitchId = stitchId;
    }

    @Override
    public boolean equals(Object o) {
        // Widgets of different concrete classes are never equal, because of the getClass check.
        // _references and _content take no part, the content size counting only through
        // _contentWidth and _contentHeight.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        StitchWidget widget = (StitchWidget) o;

        if (_height != widget._height) return false;
        if (_sticky != widget._sticky) return false;
        if (_hidden != widget._hidden) return false;

        if (_hasBackgroundColor != widget._hasBackgroundColor) return false;
        if (_contentWidth != widget._contentWidth) return false;
        if (_contentHeight != widget._contentHeight) return false;
        if (_order != widget._order) return false;
        if (!CollectionsUtils.equalsNullOrEmpty(_imageIdList, widget._imageIdList)) return false;
        if (_extraFields != null ? !_extraFields.equals(widget._extraFields) : widget._extraFields != null)
            return false;
        // isEqualsStitch returns true when the two _stitch values differ, so this exits when the
        // owning Stitch or the _stitchId differs. Both _stitch null with both _stitchId "s1"
        // passes, while equal _stitch with _stitchId "s1" against null returns false.
        if (isEqualsStitch(widget) || !isEqualsStitchId(widget)) return false;
        if (_id != null ? !_id.equals(widget._id) : widget._id != null) return false;
        if (_type != widget._type) return false;
        if (_render != widget._render) return false;
        if (_target != widget._target) return false;
        if (_reference != null ? !_reference.equals(widget._reference) : widget._reference != null)
            return false;
        if (_imageIdsString != null ? !_imageIdsString.equals(widget._imageIdsString) : widget._imageIdsString != null)
            return false;
        if (_backgroundColor != null ? !_backgroundColor.equals(widget._backgroundColor) : widget._backgroundColor != null)
            return false;
        if (_extraFieldsString != null ? !_extraFieldsString.equals(widget._extraFieldsString) : widget._extraFieldsString != null)
            return false;
        return _referencesString != null ? _referencesString.equals(widget._referencesString) : widget._referencesString == null;

    }

    private boolean isEqualsStitch(StitchWidget widget) {
        // True when only one side is null or Stitch.equals finds a different id, key or locale.
        return _stitch != null ? !_stitch.equals(widget._stitch) : widget._stitch != null;
    }

    private boolean isEqualsStitchId(StitchWidget widget) {
        // True when both ids are null or are equal strings.
        return _stitchId != null ? _stitchId.equals(widget._stitchId) : widget._stitchId == null;
    }

    /**
     * Hashes _stitch but not _stitchId; a null and an empty _imageIdList both hash to 0, as equals
     * treats them alike.
     */
    @Override
    public int hashCode() {
        // Every field hashed here is also compared by equals, which keeps equal widgets hashing
        // alike. A field removed from equals must be removed here as well.
        int result = _imageIdList != null && !_imageIdList.isEmpty() ? _imageIdList.hashCode() : 0;
        result = 31 * result + (_extraFields != null ? _extraFields.hashCode() : 0);
        result = 31 * result + (_stitch != null ? _stitch.hashCode() : 0);
        result = 31 * result + (_id != null ? _id.hashCode() : 0);
        result = 31 * result + (_type != null ? _type.hashCode() : 0);
        result = 31 * result + (_render != null ? _render.hashCode() : 0);
        result = 31 * result + (_target != null ? _target.hashCode() : 0);
        result = 31 * result + (_reference != null ? _reference.hashCode() : 0);
        result = 31 * result + _height;
        result = 31 * result + (_imageIdsString != null ? _imageIdsString.hashCode() : 0);
        result = 31 * result + (_sticky ? 1 : 0);
        result = 31 * result + (_hidden ? 1 : 0);
        result = 31 * result + (_hasBackgroundColor ? 1 : 0);
        result = 31 * result + (_backgroundColor != null ? _backgroundColor.hashCode() : 0);
        result = 31 * result + _contentWidth;
        result = 31 * result + _contentHeight;
        result = 31 * result + _order;
        result = 31 * result + (_extraFieldsString != null ? _extraFieldsString.hashCode() : 0);
        result = 31 * result + (_referencesString != null ? _referencesString.hashCode() : 0);
        return result;
    }

    @NonNull
    @Override
    public String toString() {
        // Prints the map's size, or the word null when _extraFields is absent; lists, content and
        // the Stitch are left out.
        return "{Widget - id:" + _id + " height:" + _height + " type:" + _type + " metadata size:" + (_extraFields == null ? "null" : _extraFields.size()) + "}";
    }

    //</editor-fold>

    //<editor-fold desc="Sub Classes">
    public static class Content implements Serializable {

        //<editor-fold desc="Private fields">

        private int _width;
        /**
         * Width and height are plain ints with no range check; setContent copies whatever is here,
         * negatives included, into the widget's columns.
         */
        private int _height;

        //</editor-fold>

        //<editor-fold desc="Constructor">

        public Content() {
            // A 0x0 size matches the case getContent leaves alone: when both widget columns are 0,
            // it does not overwrite this Content.
            _width = 0;
            _height = 0;
        }

        public Content(int width, int height) {
            _width = width;
            _height = height;
        }

        //</editor-fold>

        //<editor-fold desc="Public methods">

        public int getWidth() {
            return _width;
        }

        public void setWidth(int width) {
            _width = width;
        }

        public int getHeight() {
            return _height;
        }

        public void setHeight(int height) {
            _height = height;
        }

        //</editor-fold>

    }
    //</editor-fold>
}
