package com.ralvavan.storekit.util.palette;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v7.graphics.Palette;

import com.ralvavan.kiosk.R;

import java.util.ArrayList;

public class StoreKitPalette implements Parcelable {
    /**
     * Marks a color that is not set; an int color whose value equals -1 cannot be stored as a real
     * color.
     */
    public static final int NO_COLOR = -1;
    /**
     * Interface for all elements having a {@link StoreKitPalette} managed by a {@link android.support.v7.graphics.Palette}.
     * <ul>
     * <li>{@link #getStoreKitPalette()}</li>
     * </ul>
     */
    public interface StoreKitPaletteInterface {
        /**
         * Get the {@link StoreKitPalette} for the current object
         * @return The {@link StoreKitPalette} object
         */
        public StoreKitPalette getStoreKitPalette();
    }

    private Context _context;
    protected int _darkColor = NO_COLOR;
    protected int _lightColor = NO_COLOR;
    protected int _mediumColor = NO_COLOR;
    protected boolean _paletteEnabled = true;
    protected ArrayList<OnPaletteGeneratedListener> _onPaletteGeneratedListenerList;

    public StoreKitPalette(Context context) {
        _context = context;
        _onPaletteGeneratedListenerList = new ArrayList<>();
    }

    /**
     * Restores only the three colors, in the order writeToParcel writes them. The context is not
     * restored and stays null, so getDarkColor or getLightColor called with NO_COLOR on such an
     * instance would need a context it does not have.
     */
    public StoreKitPalette(Parcel in) {
        _darkColor = in.readInt();
        _lightColor = in.readInt();
        _mediumColor = in.readInt();
        _onPaletteGeneratedListenerList = new ArrayList<>();
    }

    /**
     * Get the dark color of the {@link Palette}.
     * If the color is not set or the palette is disabled, use the defaultColor
     * (the app primary color when it is {@link #NO_COLOR}).
     *
     * @param defaultColor The default color
     */
    public int getDarkColor(int defaultColor) {
        // Falls back to the app primary color; this needs the context passed to the Context
        // constructor.
        if (defaultColor == NO_COLOR) {
            defaultColor = _context.getResources().getColor(R.color.app_solid_primary_color);
        }
        return (_paletteEnabled && _darkColor != NO_COLOR) ? _darkColor : defaultColor;
    }

    /**
     * Get the light color of the {@link Palette}.
     * If the color is not set or the palette is disabled, use the defaultColor
     * (the app primary color when it is {@link #NO_COLOR}).
     *
     * @param defaultColor The default color
     */
    public int getLightColor(int defaultColor) {
        if (defaultColor == NO_COLOR) {
            defaultColor = _context.getResources().getColor(R.color.app_solid_primary_color);
        }
        return (_paletteEnabled && _lightColor != NO_COLOR) ? _lightColor : defaultColor;
    }

    public void setLightColor(int lightColor) {
        _lightColor = lightColor;
    }

    public void setDarkColor(int darkColor) {
        _darkColor = darkColor;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The field order must match the Parcel constructor. The enabled state and the listeners are
     * not written, so a restored palette is enabled and has no listeners.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(_darkColor);
        parcel.writeInt(_lightColor);
        parcel.writeInt(_mediumColor);
    }

    public void addPaletteListener(OnPaletteGeneratedListener listener) {
        // Stops the same listener from being added twice, so each one is notified once per
        // palette.
        if (!_onPaletteGeneratedListenerList.contains(listener)) {
            _onPaletteGeneratedListenerList.add(listener);
        }
    }

    public void removePaletteListener(OnPaletteGeneratedListener listener) {
        _onPaletteGeneratedListenerList.remove(listener);
    }

    public void clearPaletteListenerList() {
        _onPaletteGeneratedListenerList.clear();
    }

    public void notifyPaletteListener(Palette palette) {
        // Listeners must not add or remove listeners while being notified, or the iteration over
        // the ArrayList fails.
        for (OnPaletteGeneratedListener listener : _onPaletteGeneratedListenerList) {
            listener.onPaletteGenerated(palette);
        }
    }

    public boolean isPaletteEnabled() {
        return _paletteEnabled;
    }

    /**
     * Takes a Boolean, which is unboxed; passing null throws a NullPointerException.
     */
    public void setPaletteEnabled(Boolean paletteEnabled) {
        this._paletteEnabled = paletteEnabled;
    }

    public static final Creator CREATOR = new Creator() {

        @Override
        public StoreKitPalette createFromParcel(Parcel parcel) {
            return new StoreKitPalette(parcel);
        }

        @Override
        public StoreKitPalette[] newArray(int size) {
            return new StoreKitPalette[size];
        }
    };
}
