/*
 * Extends Source with per-source state for downloading and reading: seven boolean flags and two
 * integer progress values, all cleared by both constructors. The state is read and changed through
 * plain accessors, except that isReadable reports true whenever KioskKitController.FORCE_STREAMING
 * is set. Custom serialization writes the state again after the default fields and reads it back
 * in the same fixed order.
 */
package com.ralvavan.dp.kioskwidgets.model;

import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.model.Source;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class SourceKiosk extends Source {
    private static final long serialVersionUID = -3401889561734501151L;

    /**
     * These fields start false or 0 in init and change only through the setters and readObject.
     */
    private boolean _isDownloadStarted;
    private boolean _isDownloading;
    private boolean _isDownloadCancelling;
    private boolean _isDeleting;
    private boolean _isExtracting;
    private boolean _isReadable;
    private boolean _isDownloaded;
    private int _firstPartDownloadProgress;
    private int _globalDownloadProgress;


    public SourceKiosk() {
        super();
        init();
    }

    /**
     * Constructor using parent source.
     * @param source
     */
    public SourceKiosk(Source source) {
        // Copies the parent source's data through the Source constructor, then init clears every
        // state field, so a wrapped source never brings progress with it; IssueKiosk reuses
        // existing instances when it must keep that state.
        super(source);
        init();
    }

    private void init() {
        _isDownloadStarted = false;
        _isDownloading = false;
        _isDownloadCancelling = false;
        _isDeleting = false;
        _isExtracting = false;
        _isReadable = false;
        _isDownloaded = false;
        _firstPartDownloadProgress = 0;
        _globalDownloadProgress = 0;
    }

    public int getGlobalDownloadProgress() {
        return _globalDownloadProgress;
    }

    public void setGlobalDownloadProgress(int p_globalDownloadProgress) {
        this._globalDownloadProgress = p_globalDownloadProgress;
    }

    public int getFirstPartDownloadProgress() {
        return _firstPartDownloadProgress;
    }

    public void setFirstPartDownloadProgress(int firstPartDownloadProgress) {
        _firstPartDownloadProgress = firstPartDownloadProgress;
    }

    public boolean isDownloadCancelling() {
        return _isDownloadCancelling;
    }

    public void setDownloadCancelling(boolean isDownloadCancelling) {
        this._isDownloadCancelling = isDownloadCancelling;
    }

    public boolean isReadable() {
        // FORCE_STREAMING overrides the stored flag without changing it, so setReadable(false)
        // still reads back as true while streaming is forced.
        if (KioskKitController.FORCE_STREAMING) {
            return true;
        }
        return _isReadable;
    }

    public void setReadable(boolean _isReadable) {
        this._isReadable = _isReadable;
    }

    public boolean isDeleting() {
        return _isDeleting;
    }

    public void setDeleting(boolean _isDeleting) {
        this._isDeleting = _isDeleting;
    }

    public boolean isDownloading() {
        return _isDownloading;
    }

    public void setDownloading(boolean _isDownloading) {
        this._isDownloading = _isDownloading;
    }

    public boolean isDownloadStarted() {
        return _isDownloadStarted;
    }

    public void setDownloadStarted(boolean isDownloadStarted) {
        this._isDownloadStarted = isDownloadStarted;
    }

    public boolean isDownloaded() {
        return _isDownloaded;
    }

    public void setDownloaded(boolean _isDownloaded) {
        this._isDownloaded = _isDownloaded;
    }

    public boolean isExtracting() {
        return _isExtracting;
    }

    public void setExtracting(boolean _isExtracting) {
        this._isExtracting = _isExtracting;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        // The state fields are not transient, so defaultWriteObject already includes them; the
        // explicit writes that follow form a second copy in a fixed order that readObject must
        // mirror.
        out.defaultWriteObject();

        out.writeBoolean(_isDownloadStarted);
        out.writeBoolean(_isDownloading);
        out.writeBoolean(_isExtracting);
        out.writeBoolean(_isDownloaded);
        out.writeBoolean(_isDownloadCancelling);
        out.writeBoolean(_isDeleting);
        out.writeInt(_firstPartDownloadProgress);
        out.writeInt(_globalDownloadProgress);
        out.writeBoolean(_isReadable);
    }

    private void readObject(ObjectInputStream in) throws ClassNotFoundException, IOException {
        // Reads the extra values in exactly the order writeObject wrote them (started,
        // downloading, extracting, downloaded, cancelling, deleting, the two progress values,
        // readable), overwriting what defaultReadObject restored; reordering either side alone
        // would assign values to the wrong fields.
        in.defaultReadObject();
        _isDownloadStarted = in.readBoolean();
        _isDownloading = in.readBoolean();
        _isExtracting = in.readBoolean();
        _isDownloaded = in.readBoolean();
        _isDownloadCancelling = in.readBoolean();
        _isDeleting = in.readBoolean();
        _firstPartDownloadProgress = in.readInt();
        _globalDownloadProgress = in.readInt();
        _isReadable = in.readBoolean();
    }

    @Override
    public String toString() {
        // Prints the fields inherited from Source, with the part count or the text null when there
        // is no part list.
        return "{SourceKiosk - id:" + _id + " version:" + _version + " url:" + _url + " type:" + _type + " kind:" + _kind + " parts:" + (_parts != null && _parts != null ? _parts.size() : "null") + "}";
    }

}
