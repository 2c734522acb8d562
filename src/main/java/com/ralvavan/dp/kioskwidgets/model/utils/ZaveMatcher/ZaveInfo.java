package com.ralvavan.dp.kioskwidgets.model.utils.ZaveMatcher;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ralvavan.dp.connection.model.SourceInfo.SourceFormatType;
import com.ralvavan.dp.connection.model.SourceInfo.SourceKind;
import com.ralvavan.dp.connection.model.SourceInfo.SourceScreenDensity;
import com.ralvavan.dp.connection.model.SourceInfo.SourceScreenSize;
import com.ralvavan.dp.connection.model.SourceInfo.SourceType;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.utils.DeviceUtils;

/**
 * Immutable description of one zave variant, created through Builder and scored against the
 * current display by evaluate().
 */
public class ZaveInfo {

    private SourceType _type;
    private SourceFormatType _formatType;
    private float _diagonal;
    private String _resolution;
    private SourceScreenDensity _density;
    private SourceKind _kind;
    private SourceScreenSize _size;

    protected ZaveInfo() {}

    /**
     * Copies every field from the builder's internal instance, so later setter calls on the same
     * builder do not change this object.
     */
    public ZaveInfo(Builder builder) {
        this._type = builder._info._type;
        this._formatType = builder._info._formatType;
        this._diagonal = builder._info._diagonal;
        this._resolution = builder._info._resolution;
        this._density = builder._info._density;
        this._kind = builder._info._kind;
        this._size = builder._info._size;
    }

    /**
     * @return the type of the zave
     */
    public SourceType getType() {
        return _type;
    }

    /**
     * @return the format type of the zave
     */
    public SourceFormatType getFormatType() {
        return _formatType;
    }

    /**
     * @return the diagonal in inch of the zave in legacy mode
     */
    public float getDiagonal() {
        return _diagonal;
    }

    /**
     * @return the resolution of the zave
     */
    public String getResolution() {
        return _resolution;
    }

    /**
     * @return the density of the zave
     */
    public SourceScreenDensity getDensity() {
        return _density;
    }

    /**
     * @return the kind of the zave
     */
    public SourceKind getKind() {
        return _kind;
    }

    /**
     * @return the size of the zave
     */
    public SourceScreenSize getSize() {
        return _size;
    }

    @Override
    public String toString() {
        return "ZaveInfo{" +
                "_type=" + _type +
                ", _formatType=" + _formatType +
                ", _diagonal=" + _diagonal +
                ", _resolution='" + _resolution + '\'' +
                ", _density=" + _density +
                ", _kind=" + _kind +
                ", _size=" + _size +
                '}';
    }

    /**
     * Evaluate this zave info to get a score
     *
     * @param type              the type of the target display
     * @param formatType        the zave format type of the target display
     * @param categorySWDP      the category of the smallest screen with dp
     * @param deviceDiagonal    the diagonal of the target display
     * @param deviceRatio       the ratio (long side / short side) of the target display
     * @param size              the size of the target display
     * @param density           the density of the target display
     * @param kind              the kind of the target display
     * @return the score of this zave according to the target display
     */
    protected int evaluate(@NonNull final SourceType type,
                           @NonNull final SourceFormatType formatType,
                           final int categorySWDP,
                           final float deviceDiagonal,
                           final float deviceRatio,
                           @NonNull final SourceScreenSize size,
                           @NonNull final SourceScreenDensity density,
                           @Nullable final SourceKind kind) {

        // Weights are tiered so a higher criterion always outweighs the lower ones: type
        // 9,000,000, format 900,000, ratio or diagonal and size up to 180,000, density 900,
        // resolution 60, kind 2.
        int score = 0;

        // Compare type
        if (getType() == type) {
            score += 9000000;
        }

        // Compare format type
        if (formatType == SourceFormatType.UNKNOW) {
            // With an unknown target format, earlier enum constants win: ordinal 0 adds 800,000,
            // ordinal 1 adds 700,000, and so on.
            score += 800000 - (getFormatType().ordinal() * 100000);
        } else {
            if (getFormatType() == formatType) {
                score += 900000;
            }
        }

        // Compare ratio else compare diagonal even if size don't match
        int rdSmallestDp = -1;
        // The -1 values mean no resolution was parsed; the ratio branch below is used only when a
        // smallest-width category was derived.
        float rdRatio = -1f;
        float rdDiagonal = getDiagonal();

        if (!TextUtils.isEmpty(getResolution())) {
            // A limit of 2 gives at most two parts; a value with no "x" leaves one element, and
            // reading index 1 throws, which the catch below absorbs.
            String[] resolutionSplit = getResolution().split("x",2);

            try
            {
                int width = Integer.parseInt(resolutionSplit[0]);
                int height = Integer.parseInt(resolutionSplit[1]);

                // Zero or negative sizes are skipped, which avoids a division by zero in the
                // ratio.
                if (width > 0 && height > 0) {
                    if (width > height) {
                        // The ratio is always long side over short side, so 1920x1080 and
                        // 1080x1920 both give about 1.78.
                        rdRatio = width/(float)height;
                    }
                    else {
                        rdRatio = height/(float)width;
                    }

                    // getDensity() is dereferenced here before the null check below, so a null
                    // density ends up in the catch with the diagonal left at the legacy value.
                    rdSmallestDp = DeviceUtils.getSmallestWidthCategory(Pixels.convertPixelsToDips(Math.min(width, height), getDensity().getCoeff()));

                    if (getDensity() != null) {
                        // Pixels divided by dpi gives inches per side; for example 1536x2048 at
                        // 264 dpi gives about 5.8 by 7.8, a diagonal of about 9.7.
                        double diagonalWidth = width/(double)getDensity().getDpiValue();
                        double diagonalHeight = height/(double)getDensity().getDpiValue();

                        if (diagonalWidth != 0 && diagonalHeight != 0) {
                            //noinspection SuspiciousNameCombination
                            rdDiagonal = (float)Math.sqrt(Math.pow(diagonalWidth, 2) + Math.pow(diagonalHeight, 2));
                        }
                    }
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }

        // A matching smallest-width category ranks by aspect ratio, for example a ratio gap of 0.5
        // gives 90000 + 75000.
        if (rdSmallestDp != -1 && rdSmallestDp == categorySWDP) {
            score += 90000;
            if (rdRatio == deviceRatio) {
                score += 90000;
            } else {
                score += (80000f - Math.abs(rdRatio - deviceRatio) * 10000f);
            }
        }
        else {
            // Without a category match, a variant larger than the device loses 500 points per
            // inch, while a smaller one loses 1000, so larger variants are preferred.
            if (rdDiagonal == deviceDiagonal) {
                score += 9000;
            }
            else if (deviceDiagonal < rdDiagonal) {
                score += (8000f - (rdDiagonal - deviceDiagonal) * 500f);
            }
            else {
                score +=(8000f - (deviceDiagonal - rdDiagonal) * 1000f);
            }
            // Compare size (9000 pts)
            if (getSize() == size) {
                score += 9000;
            } else if (size == SourceScreenSize.NORMAL && getSize() == SourceScreenSize.SMALL) {
                score += 8000;
            } else if (size == SourceScreenSize.SMALL && getSize() == SourceScreenSize.NORMAL) {
                score += 8000;
            } else if (size.ordinal() < getSize().ordinal()) {
                score += 8000 - (getSize().ordinal() - size.ordinal()) * 1000;
            } else {
                // A variant smaller than the device is penalised by an extra 5 - target ordinal
                // steps, so it always ranks below a larger variant.
                score += 8000 - ((5 - size.ordinal() + (size.ordinal() - getSize().ordinal())) * 1000);
            }
        }

        // Compare density
        if (density.ordinal() <= getDensity().ordinal()) {
            score += 900 - (getDensity().ordinal() - density.ordinal()) * 100;
        } else {
            // A lower-density variant is penalised like the size rule, with 4 as the offset, so it
            // ranks below higher-density variants.
            score += 900 - ((4 - density.ordinal() + (density.ordinal() - getDensity().ordinal())) * 100);
        }

        // A known resolution scores higher than none, except 1136x640 which scores lower
        if (TextUtils.isEmpty(getResolution()) || getResolution().contentEquals("0x0")) {
            score += 50;
        }
        else {
            if (getResolution().contentEquals("1136x640")) {
                score += 40;
            }
            else {
                score +=60;
            }
        }

        // Compare kind
        if (kind != null && kind.equals(getKind())) {
            score += 2;
        }
        else if (getKind() == SourceKind.MULTI_PART) {
            score += 1;
        }

        return score;
    }

    /**
     * T is the concrete subclass builder, so chained setters keep returning the subclass type.
     */
    @SuppressWarnings("unchecked")
    public static class Builder<T extends Builder> {

        private ZaveInfo _info = new ZaveInfo();

        /**
         * Sets the type of the zave
         * @param type the type of the zave
         * @return current builder, for chaining
         */
        public T setSourceType(SourceType type) {
            this._info._type = type;
            return (T) this;
        }

        /**
         * Sets the format type of the zave, {@link com.ralvavan.dp.connection.model.SourceInfo.SourceFormatType#UNKNOW} by default
         * @param formatType the format type of the zave
         * @return current builder, for chaining
         */
        public T setSourceFormatType(SourceFormatType formatType) {
            this._info._formatType = formatType;
            return (T) this;
        }

        /**
         * Sets the diagonal in inch (legacy screen) of the zave, 0 by default
         * @param diagonal the diagonal of the zave
         * @return current builder, for chaining
         */
        public T setDiagonal(float diagonal) {
            this._info._diagonal = diagonal;
            return (T) this;
        }

        /**
         * Sets the resolution of the zave, null by default
         * @param resolution the resolution of the zave
         * @return current builder, for chaining
         */
        public T setResolution(String resolution) {
            this._info._resolution = resolution;
            return (T) this;
        }

        /**
         * Sets the density of the zave
         * @param density the density of the zave
         * @return current builder, for chaining
         */
        public T setDensity(SourceScreenDensity density) {
            this._info._density = density;
            return (T) this;
        }

        /**
         * Sets the kind of the zave
         * @param kind the kind of the zave
         * @return current builder, for chaining
         */
        public T setKind(SourceKind kind) {
            this._info._kind = kind;
            return (T) this;
        }

        /**
         * Sets the size of the zave
         * @param size the size of the zave
         * @return current builder, for chaining
         */
        public T setSize(SourceScreenSize size) {
            this._info._size = size;
            return (T) this;
        }

        /**
         * Create the {@link ZaveInfo} with SourceInfo values
         * @return the newly created {@link ZaveInfo}
         */
        public ZaveInfo build() {
            prepare();
            return new ZaveInfo(this);
        }

        /**
         * Called by build() and by subclass builds; it gives a null format type the UNKNOW value,
         * which evaluate() relies on.
         */
        protected void prepare() {
            if (_info._formatType == null) {
                _info._formatType = SourceFormatType.UNKNOW;
            }
        }
    }
}
