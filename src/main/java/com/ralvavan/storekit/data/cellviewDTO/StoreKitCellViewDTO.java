package com.ralvavan.storekit.data.cellviewDTO;

import android.content.Context;
import android.graphics.Point;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.storekit.data.DescriptionType;
import com.ralvavan.utils.service.CoverParams;

import java.util.List;

/**
 * Base for cell data; equality covers id, item class, cover params, title and subtitle.
 */
public class StoreKitCellViewDTO extends CellViewDTO {

    protected String _title;

    protected String _subtitle;

    protected CoverParams _coverParams;

    protected Class _itemClass;

    /**
     * Type, title and subtitle types and parent title are left out of equals and hashCode.
     */
    protected int _type;

    /**
     * Defaults to none so descriptions resolve to empty text until a type is set.
     */
    protected DescriptionType _titleType = DescriptionType.none;

    protected DescriptionType _subtitleType = DescriptionType.none;

    protected String _parentTitle;

    /**
     * Constructor.
     *
     * @param id          the item id
     */
    public StoreKitCellViewDTO(@NonNull final String id) {
        super(id);
    }

    /**
     * Constructor.
     *
     * @param id          the item id
     * @param imageIds    the cover ids of the item
     * @param title       the title of the item
     * @param subtitle    the subtitle of the item
     */
    public StoreKitCellViewDTO(@NonNull final String id, @Nullable final List<String> imageIds, @Nullable final String title, @Nullable final String subtitle) {
        super(id);
        // Only this constructor creates cover params; the id-only constructor leaves them null.
        _coverParams = new CoverParams(imageIds);

        _title = title;
        _subtitle = subtitle;
    }

    @Nullable
    public String getTitle() {
        return _title;
    }

    public void setTitle(@Nullable String title) {
        _title = title;
    }

    @Nullable
    public String getSubtitle() {
        return _subtitle;
    }

    public void setSubtitle(@Nullable String subtitle) {
        _subtitle = subtitle;
    }

    @Nullable
    public CoverParams getCoverParams() {
        return _coverParams;
    }

    public void setCoverParams(@Nullable CoverParams coverParams) {
        _coverParams = coverParams;
    }

    /**
     * @return the itemClass
     */
    public Class getItemClass() {
        return _itemClass;
    }

    /**
     * @param itemClass the itemClass to set
     */
    public void setItemClass(Class itemClass) {
        _itemClass = itemClass;
    }

    /**
     * @return the type
     */
    public int getType() {
        return _type;
    }

    /**
     * @param type the type to set
     */
    public void setType(int type) {
        _type = type;
    }


    public DescriptionType getTitleType() {
        return _titleType;
    }

    /**
     * Set the title type.
     *
     * @param titleType title type
     * @see DescriptionType
     */
    public void setTitleType(DescriptionType titleType) {
        _titleType = titleType;
    }

    public DescriptionType getSubtitleType() {
        return _subtitleType;
    }

    /**
     * Set the subtitle type.
     *
     * @param subtitleType subtitle type
     * @see DescriptionType
     */
    public void setSubtitleType(DescriptionType subtitleType) {
        _subtitleType = subtitleType;
    }

    public String getParentTitle() {
        return _parentTitle;
    }

    /**
     * Set the parent title.
     *
     * @param parentTitle the title of the parent.
     */
    public void setParentTitle(String parentTitle) {
        _parentTitle = parentTitle;
    }

    /**
     * Gets the url of the cover; empty in this base class.
     *
     * @param context current context
     * @param size    size of the cover
     * @return url of the cover
     */
    public String getCoverUrl(Context context, Point size) {
        // Subclasses override this; the base never returns null.
        return "";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        // Class must match exactly, so the same data in a subclass is not equal.
        if (o == null || getClass() != o.getClass())
            return false;
        if (!super.equals(o))
            return false;

        StoreKitCellViewDTO that = (StoreKitCellViewDTO) o;

        if (_itemClass != null ? !_itemClass.equals(that._itemClass) : that._itemClass != null)
            return false;
        if (_coverParams != null ? !_coverParams.equals(that._coverParams) : that._coverParams != null)
            return false;
        if (_title != null ? !_title.equals(that._title) : that._title != null)
            return false;
        return !(_subtitle != null ? !_subtitle.equals(that._subtitle) : that._subtitle != null);

    }

    @Override
    public int hashCode() {
        // Hashes the same fields equals compares, keeping the two consistent.
        int result = super.hashCode();
        result = 31 * result + (_itemClass != null ? _itemClass.hashCode() : 0);
        result = 31 * result + (_coverParams != null ? _coverParams.hashCode() : 0);
        result = 31 * result + (_title != null ? _title.hashCode() : 0);
        result = 31 * result + (_subtitle != null ? _subtitle.hashCode() : 0);
        return result;
    }
}
