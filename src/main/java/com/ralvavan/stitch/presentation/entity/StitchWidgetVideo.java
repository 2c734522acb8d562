package com.ralvavan.stitch.presentation.entity;

import com.ralvavan.stitch.presentation.entity.interfaces.StitchWidgetVideoBannerInterface;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * POJO containing datas returned by the API for video widgets.
 */
@DatabaseTable(tableName = StitchWidgetVideo.DB_TABLE_NAME)
public class StitchWidgetVideo extends StitchWidgetMediaBanner implements StitchWidgetVideoBannerInterface {

    /**
     * Serial version UID
     */
    private static final long serialVersionUID = -5805021682799853106L;
    /**
     * DB TABLE NAME
     */
    public static final String DB_TABLE_NAME = "WidgetVideo";
    
    /**
     * Field name for loop
     */
    public static final String LOOP_FIELD_NAME = "loop";

    /**
     * Field name for is provider public
     */
    public static final String PROVIDER_PUBLIC_FIELD_NAME = "isProviderPublic";

    /**
     * Field name for resizable
     */
    public static final String RESIZABLE_FIELD_NAME = "resizable";

    /**
     * Field name for auto play
     */
    public static final String AUTO_PLAY_FIELD_NAME = "autoPlay";

    /**
     * Flag for knowing whether or not the video provider is public.
     */
    @DatabaseField(columnName = PROVIDER_PUBLIC_FIELD_NAME)
    private boolean _isProviderPublic;

    /**
     * Flag for knowing whether or not video is resizable.
     */
    @DatabaseField(columnName = RESIZABLE_FIELD_NAME)
    private boolean _resizable;

    /**
     * Flag for knowing whether or not video loops.
     */
    @DatabaseField(columnName = LOOP_FIELD_NAME)
    private boolean _loop;

    /**
     * Flag for knowing whether or not video start automatically.
     */
    @DatabaseField(columnName = AUTO_PLAY_FIELD_NAME)
    private boolean _autoPlay;

    /**
     * Returns the stored isProviderPublic column value, false when unset.
     */
    @Override
    public boolean isProviderPublic() {
        return _isProviderPublic;
    }

    public void setProviderPublic(boolean providerPublic) {
        _isProviderPublic = providerPublic;
    }

    @Override
    public boolean isResizable() {
        return _resizable;
    }

    public void setResizable(boolean resizable) {
        _resizable = resizable;
    }

    @Override
    public boolean isLoop() {
        return _loop;
    }

    public void setLoop(boolean loop) {
        _loop = loop;
    }

    @Override
    public boolean isAutoPlay() {
        return _autoPlay;
    }

    public void setAutoPlay(boolean autoPlay) {
        _autoPlay = autoPlay;
    }

    /**
     * Compares the four playback flags after the media-banner and banner fields; the exact class
     * check keeps a plain media banner from ever equalling a video.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        StitchWidgetVideo that = (StitchWidgetVideo) o;

        if (_isProviderPublic != that._isProviderPublic) return false;
        if (_autoPlay != that._autoPlay) return false;
        if (_loop != that._loop) return false;
        return _resizable == that._resizable;

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (_isProviderPublic ? 1 : 0);
        result = 31 * result + (_autoPlay ? 1 : 0);
        result = 31 * result + (_loop ? 1 : 0);
        result = 31 * result + (_resizable ? 1 : 0);
        return result;
    }
}
