/*
 * Carries what is needed to preview one PDF page: an id, the PDF path, the preview path, the
 * page's index in the PDF and a maximum preview size. As a Parcelable it can cross process
 * boundaries. writeToParcel and the Parcel constructor must handle the five fields in the same
 * order. CREATOR is how the framework rebuilds an instance on the receiving side.
 */
package com.ralvavan.dp.reader.services.rendering;

import android.os.Parcel;
import android.os.Parcelable;

public class ParcelablePage implements Parcelable {
    private String _pageId;
    private String _pdfPath;
    private String _previewPath;
    private int _pageIndexInPdf;
    /**
     * RenderPreviewTask uses this as the length of the preview's longer side.
     */
    private int _maxPreviewSize;

    /**
     * Leaves the strings null and the ints zero until the setters are called.
     */
    public ParcelablePage() {

    }

    /**
     * Reads in exactly the order writeToParcel writes, so a new field must go in the same position
     * in both methods.
     */
    public ParcelablePage(Parcel in) {
        _pageId = in.readString();
        _pdfPath = in.readString();
        _previewPath = in.readString();
        _pageIndexInPdf = in.readInt();
        _maxPreviewSize = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(_pageId);
        parcel.writeString(_pdfPath);
        parcel.writeString(_previewPath);
        parcel.writeInt(_pageIndexInPdf);
        parcel.writeInt(_maxPreviewSize);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getPageId() {
        return _pageId;
    }

    public void setPageId(String pageId) {
        this._pageId = pageId;
    }

    public String getPdfPath() {
        return _pdfPath;
    }

    public void setPdfPath(String pdfPath) {
        this._pdfPath = pdfPath;
    }

    public String getPreviewPath() {
        return _previewPath;
    }

    public void setPreviewPath(String previewPath) {
        this._previewPath = previewPath;
    }

    public int getPageIndexInPdf() {
        return _pageIndexInPdf;
    }

    public void setPageIndexInPdf(int pageIndexInPdf) {
        this._pageIndexInPdf = pageIndexInPdf;
    }

    public int getMaxPreviewSize() {
        return _maxPreviewSize;
    }

    public void setMaxPreviewSize(int maxPreviewSize) {
        this._maxPreviewSize = maxPreviewSize;
    }

    /**
     * Parcelable requires this public static field named CREATOR, and newArray lets the framework
     * allocate typed arrays.
     */
    public static final Parcelable.Creator<ParcelablePage> CREATOR
            = new Parcelable.Creator<ParcelablePage>() {
        public ParcelablePage createFromParcel(Parcel in) {
            return new ParcelablePage(in);
        }

        public ParcelablePage[] newArray(int size) {
            return new ParcelablePage[size];
        }
    };
}
