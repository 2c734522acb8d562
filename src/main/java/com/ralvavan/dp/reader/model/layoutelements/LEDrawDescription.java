package com.ralvavan.dp.reader.model.layoutelements;

import android.graphics.Color;

import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.LayoutElementDescription;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Layout element description for a drawing area: holds the current tool, brush settings, default
 * color, scroll and shake-to-erase flags, a color channel and a list of overlays.
 */
public class LEDrawDescription extends LayoutElementDescription
{
    private static final long serialVersionUID = 1880198346957005728L;

    /**
     * Enumeration of the different drawing tools.
     * 
     */
    public enum Tool
    {
        /** Brush tool */
        BRUSH(0),

        /** Fill tool */
        FILL(1),

        /** Eraser tool */
        ERASER(2);

        private int _value;

        /**
         * Constructor.
         * 
         * @param value
         *            raw value
         */
        private Tool(int value)
        {
            _value = value;
        }

        /**
         * Decoding raw value into enumeration. Unknown values give the brush, -1 gives the eraser.
         * 
         * @param toolCode
         *            raw value
         * @return {@link Tool} object
         */
        public static Tool decodeTool(int toolCode)
        {
            Tool tool;
            // Codes 2 and -1 both decode to ERASER, so decoding is not the inverse of getRawValue
            // for -1. Any other unmapped code, such as 7, falls back to BRUSH rather than failing.
            switch (toolCode)
            {
                case 1:
                    tool = FILL;
                    break;

                case 2:
                    tool = ERASER;
                    break;

                case -1:
                    tool = ERASER;
                    break;

                case 0:
                default:
                    tool = BRUSH;
                    break;
            }

            return tool;
        }

        /**
         * Gets the raw value of the {@link Tool} object.
         * 
         * @return raw value
         */
        public int getRawValue()
        {
            return _value;
        }

    }

    /**
     * The brush object.
     * 
     */
    public class Brush
    {

        private int _size;
        private float _sizeScatter;
        private int _angle;
        private float _angleScatter;
        private float _opacity;
        private float _opacityScatter;
        private FileSource _image;
        private boolean _angleTracking;
        private int _step;
        private int _scatteringRadius;
        private boolean _assistance;

        public int getSize()
        {
            return _size;
        }

        public void setSize(int size)
        {
            this._size = size;
        }

        public float getSizeScatter()
        {
            return _sizeScatter;
        }

        public void setSizeScatter(float sizeScatter)
        {
            this._sizeScatter = sizeScatter;
        }

        /**
         * The angle is stored as an int and widened to float here, so fractional angles cannot be
         * kept through setAngle.
         */
        public float getAngle()
        {
            return _angle;
        }

        public void setAngle(int angle)
        {
            this._angle = angle;
        }

        public float getAngleScatter()
        {
            return _angleScatter;
        }

        public void setAngleScatter(float angleScatter)
        {
            this._angleScatter = angleScatter;
        }

        public int getStep()
        {
            return _step;
        }

        public void setStep(int step)
        {
            this._step = step;
        }

        public int getScatteringRadius()
        {
            return _scatteringRadius;
        }

        public void setScatteringRadius(int scatteringRadius)
        {
            this._scatteringRadius = scatteringRadius;
        }

        public float getOpacity()
        {
            return _opacity;
        }

        public void setOpacity(float opacity)
        {
            this._opacity = opacity;
        }

        public float getOpacityScatter()
        {
            return _opacityScatter;
        }

        public void setOpacityScatter(float opacityScatter)
        {
            this._opacityScatter = opacityScatter;
        }

        public boolean isAngleTracked()
        {
            return _angleTracking;
        }

        public void setAngleTracked(boolean angleTracking)
        {
            this._angleTracking = angleTracking;
        }

        public boolean isAssisted()
        {
            return _assistance;
        }

        public void setAssisted(boolean assistance)
        {
            this._assistance = assistance;
        }

        public FileSource getImage()
        {
            return _image;
        }

        public void setImage(FileSource image)
        {
            this._image = image;
        }

    }

    /**
     * The overlay object.
     * 
     */
    public class Overlay
    {

        private String _id;
        private FileSource _defaultImage;
        private FileSource _image;
        private int _alphaTolerance;

        public Overlay(String id, int alphaTolerance)
        {
            _id = id;
            _alphaTolerance = alphaTolerance;
        }

        /**
         * Gets the ID of the overlay.
         * 
         * @return overlay ID
         */
        public String getID()
        {
            return _id;
        }

        /**
         * Gets the alpha tolerance of the overlay.
         * 
         * @return alpha tolerance
         */
        public int getAlphaTolerance()
        {
            return _alphaTolerance;
        }

        /**
         * Gets the image of the overlay.
         * 
         * @return the image
         */
        public FileSource getImage()
        {
            return _image;
        }

        /**
         * Sets the image of the overlay.
         * 
         * @param fs
         *            image
         */
        public void setImage(FileSource fs)
        {
            _image = fs;
        }

        /**
         * Gets the default image of the overlay.
         * 
         * @return default image
         */
        public FileSource getDefaultImage()
        {
            return _defaultImage;
        }

        /**
         * Sets the default image of the overlay.
         * 
         * @param fs
         *            default image
         */
        public void setDefaultImage(FileSource fs)
        {
            _defaultImage = fs;
        }

    }

    private Brush _brush;

    private boolean _eraseWhenShaked;
    private LEDrawDescription.Tool _tool;
    private int _defaultColor;
    private boolean _canScroll;
    /**
     * Created once and never reassigned; setOverlays refills this same list, so a list obtained
     * earlier from getOverlays sees the change.
     */
    private List<Overlay> _overlays = new ArrayList<Overlay>();
    private int _colorChannel;

    /**
     * Constructor.
     */
    public LEDrawDescription()
    {
        // Leaves the tool, brush and default color unset; getTool and getBrush return null until
        // they are set.
        super();
    }

    /**
     * Constructor, with initialization of : the color channel, the scrolling ability, the erasing when shaking and the
     * current tool.
     * 
     * @param colorChannel
     *            color channel
     * @param canScroll
     *            scrolling ability
     * @param eraseWhenShaked
     *            erase when shaking
     * @param tool
     *            current tool
     */
    public LEDrawDescription(int colorChannel, boolean canScroll, boolean eraseWhenShaked, int tool)
    {
        _colorChannel = colorChannel;
        _eraseWhenShaked = eraseWhenShaked;
        _canScroll = canScroll;
        _tool = Tool.decodeTool(tool);
    }

    /**
     * Gets the color channel of the object.
     * 
     * @return color channel
     */
    public int getColorChannel()
    {
        return _colorChannel;
    }

    /**
     * Sets the color channel of the object.
     * 
     * @param colorChannel
     *            color channel
     */
    public void setColorChannel(int colorChannel)
    {
        _colorChannel = colorChannel;
    }

    /**
     * Gets the default color to use when drawing.
     * 
     * @return the default color
     */
    public int getDefaultColor()
    {
        return _defaultColor;
    }

    /**
     * Sets the default color to use when drawing.
     * 
     * @param color
     *            default color
     */
    public void setDefaultColor(String color)
    {
        // The color string is converted from RGBA to ARGB order before Color.parseColor, which
        // expects ARGB for eight hex digits.
        try
        {
            _defaultColor = Color.parseColor(Constants.RGBAtoARGB(color));

        }
        catch (Exception e)
        {
            _defaultColor = Color.parseColor("black");
            e.printStackTrace();
        }
    }

    /**
     * Sets the default color to use when drawing.
     * 
     * @param color
     *            default color
     */
    public void setDefaultColor(int color)
    {
        _defaultColor = color;
    }

    /**
     * Indicates if the drawing is scrollable. If true, the drawing layout element can scroll.
     * 
     * @return <code>true</code> if the drawing is scrollable; <code>false</code> otherwise
     */
    public boolean isScrollable()
    {
        return _canScroll;
    }

    /**
     * Sets the scrollable property of the drawing.
     * 
     * @param isScrollable
     *            <code>true</code> if the drawing must be scrollable; <code>false</code> otherwise
     */
    public void setScrollable(boolean isScrollable)
    {
        _canScroll = isScrollable;
    }

    /**
     * Indicates if the drawing should be erase when the user shakes the screen.
     * 
     * @return <code>true</code> if the drawing should be erased; <code>false</code> otherwise
     */
    public boolean eraseWhenShaked()
    {
        return _eraseWhenShaked;
    }

    /**
     * Sets the erase when shaking property of the drawing.
     * 
     * @param eraseWhenShaked
     *            <code>true</code> if the drawing must be erased when the user shake the screen; <code>false</code>
     *            otherwise
     */
    public void setEraseWhenShaked(boolean eraseWhenShaked)
    {
        _eraseWhenShaked = eraseWhenShaked;
    }

    /**
     * Sets the current tool.
     * 
     * @param tool
     *            tool object
     */
    public void setTool(Tool tool)
    {
        _tool = tool;
    }

    /**
     * Gets the current tool.
     * 
     * @return the current tool
     */
    public Tool getTool()
    {
        return _tool;
    }

    /**
     * Sets the current tool.
     * 
     * @param tool
     *            raw value
     */
    public void setTool(int tool)
    {
        _tool = Tool.decodeTool(tool);
    }

    /**
     * Gets the information of the brush.
     * 
     * @return the brush
     */
    public Brush getBrush()
    {
        return _brush;
    }

    /**
     * Sets the brush information.
     * 
     * @param brush
     *            the brush
     */
    public void setBrush(Brush brush)
    {
        _brush = brush;
    }

    /**
     * Gets all the overlays contained in the layout element.
     * 
     * @return overlays
     */
    public List<Overlay> getOverlays()
    {
        return _overlays;
    }

    /**
     * Sets the overlays.
     * 
     * @param overlays
     *            new overlays
     */
    public void setOverlays(List<Overlay> overlays)
    {
        // Copies the argument before clearing, so passing the list returned by getOverlays keeps
        // its overlays; a null argument throws before the clear.
        List<Overlay> copy = new ArrayList<Overlay>(overlays);
        _overlays.clear();
        _overlays.addAll(copy);
    }

    /**
     * Adds the overlay to the existing ones.
     * 
     * @param overlay
     *            overlay to add
     */
    public void addOverlay(Overlay overlay)
    {
        _overlays.add(overlay);
    }

    /**
     * Gets the overlay referenced by the given ID.
     * 
     * @param overlayId
     *            overlay ID
     * @return referenced overlay (or <code>null</code> if not found)
     */
    public Overlay getOverlay(String overlayId)
    {
        Overlay overlay = null;

        for (Iterator<Overlay> iterator = _overlays.iterator(); iterator.hasNext();)
        {
            overlay = iterator.next();

            // Compares with the stored ID's equals, so an overlay built with a null ID throws
            // here. A null overlayId simply matches nothing. With duplicate IDs, the first added
            // wins.
            if (overlay._id.equals(overlayId))
            {
                return overlay;
            }
        }

        return null;
    }

    /**
     * Gets the overlay at the given index.
     * 
     * @param index
     *            index
     * @return overlay
     */
    public Overlay getOverlay(int index)
    {
        // Throws IndexOutOfBoundsException for an index outside 0..size-1.
        return _overlays.get(index);
    }

}
