/*
 * Holds a layout's id, size, orientation and optional browse bar, and carries the id, orientation
 * and size through an Android Parcel. Layout reads its id, size and browse bar from here.
 */
package com.ralvavan.dp.reader.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvavan.dp.reader.model.gui.BrowseBarDescription;
import com.ralvavan.dp.reader.model.gui.StackBarDescription;

public class LayoutDescription implements Parcelable {

    /**
     * Orientation codes. 3 marks an orientation never set and is the default for each new
     * description.
     */
    public static int LAYOUT_ORIENTATION_VERTICAL = 0;
    public static int LAYOUT_ORIENTATION_HORIZONTAL = 1;
    public static int LAYOUT_ORIENTATION_UNDEFINED = 3;

    private String _id;
    private Constants.Size _size;
    private BrowseBarDescription _browseBar;
    private int _orientation = LAYOUT_ORIENTATION_UNDEFINED;

    /**
     * Reads id, orientation and size in the order writeToParcel writes them. The browse bar is not
     * in the parcel, so it is null afterwards and isStackBarEnabled returns false.
     */
    private LayoutDescription(Parcel in) {
        this._id = in.readString();
        this._orientation = in.readInt();
        this._size = in.readParcelable(Constants.Size.class.getClassLoader());
    }

    /**
     * Starts with a 0 by 0 size and no browse bar.
     */
    public LayoutDescription(String id) {
        this._id = id;
        this._size = new Constants.Size(0.0, 0.0);
        this._browseBar = null;
    }

    public LayoutDescription(String id, Constants.Size size) {
        this._id = id;
        this._size = size;
    }

    public String getId() {
        return _id;
    }

    public void setId(String layoutId) {
        this._id = layoutId;
    }

    public Constants.Size getSize() {
        return _size;
    }

    public void setSize(Constants.Size layoutSize) {
        this._size = layoutSize;
    }

    public BrowseBarDescription getBrowseBar() {
        return _browseBar;
    }

    public void setBrowseBar(BrowseBarDescription browseBar) {
        this._browseBar = browseBar;
    }

    /**
     * True only when the browse bar is a StackBarDescription. The instanceof test on its own
     * already yields false for null.
     */
    public boolean isStackBarEnabled() {
        return _browseBar != null && _browseBar instanceof StackBarDescription;
    }

    public int getOrientation() {
        return _orientation;
    }

    public void setOrientation(int _orientation) {
        this._orientation = _orientation;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this._id);
        dest.writeInt(this._orientation);
        dest.writeParcelable(this._size, flags);
    }

    public static final Parcelable.Creator<LayoutDescription> CREATOR = new Parcelable.Creator<LayoutDescription>() {
        public LayoutDescription createFromParcel(Parcel in) {
            return new LayoutDescription(in);
        }

        public LayoutDescription[] newArray(int size) {
            return new LayoutDescription[size];
        }
    };
}
