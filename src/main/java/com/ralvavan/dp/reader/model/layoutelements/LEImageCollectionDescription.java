package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.LayoutElementStatus;
import com.ralvavan.dp.reader.model.Status;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Image collection (slideshow) description. Its load state and memory size are aggregated from the
 * images added through addLayoutElementImageDescription.
 */
public class LEImageCollectionDescription extends LayoutElementDescription
{

    private static final long serialVersionUID = 1L;

    // PROPERTIES
    // FULL SCREEN MODE
    private boolean _isFullScreen;

    // Color of the whole image collection.
    private int _backgroundColor;
    private int _cellBackgroundColor;

    // Use "atRest" image as background image.
    private boolean _isUseBackgroundInLayout;

    // Show page control in magazine mode.
    private boolean _isShowPageControl;

    // Show page control in full screen mode.
    private boolean _isShowPageControlFullScreen;

    // Can scroll in magazine mode.
    private boolean _isCanScroll;

    // Can scroll in full screen mode.
    private boolean _isCanScrollFullScreen;

    // Show caption in magazine mode.
    private boolean _isShowCaption;

    // Show caption in full screen mode.
    private boolean _isShowCaptionFullScreen;

    // Default active image number.
    private int _startIndex;

    // Slideshow effect.
    private String _slideshowEffect;
    public static final int SLIDESHOW_EFFECT_NONE = 0;
    /**
     * These effect codes are non-final statics and can be reassigned at runtime;
     * getSlideshowEffect returns whatever they currently hold.
     */
    public static int SLIDESHOW_EFFET_SWYPE = 250;
    public static int SLIDESHOW_EFFECT_FADE = 251;

    // Slideshow transition duration.
    private float _slideshowTransitionDuration;

    // Slideshow image duration.
    private float _slideshowImageDuration;

    // Slideshow loop
    private boolean _slideshowLoop;

    // Ken Burns amplitude.
    private float _kenBurnsAmplitude;
    // Ken Burns delay.
    private float _kenBurnsDelay;
    // Ken Burns duration.
    private float _kenBurnsDuration;
    // Ken Burns mode.
    private String _kenBurnsMode;

    // Image description (caption, path, etc.).
    private ArrayList<LEImageDescription> _layoutElementsImageDesc;
    /**
     * Count of child images currently in the Loaded state, kept in sync by the listeners added per
     * image.
     */
    private int _leLoaded;


    // CONSTRUCTOR
    public LEImageCollectionDescription()
    {
        super();

        _layoutElementsImageDesc = new ArrayList<LEImageDescription>();
        _startIndex = 0;
        // Stored as a string; "0" parses to SLIDESHOW_EFFECT_NONE, so a new collection is not
        // automatic.
        _slideshowEffect = "0";
        _isShowCaption = true;
        _slideshowLoop = true;

        _leLoaded = 0;
    }


    // GETTER / SETTER
    /**
     * Is full screen view enable.
     * 
     * @return true if full screen is enable, else false.
     */
    public boolean isFullScreen()
    {
        return _isFullScreen;
    }

    /**
     * Enable or disable full screen view.
     * 
     * @param isEnable
     *            boolean to enable or disable full screen.
     */
    public void setFullScreen(boolean isEnable)
    {
        _isFullScreen = isEnable;
    }

    /**
     * Get the background color of the image collection. <br>
     * 
     * @return the background color.
     */
    @Override
    public int getBackgroundColor()
    {
        return _backgroundColor;
    }

    /**
     * Set the background color of the image collection.
     * 
     * @param color
     *            The background color.
     */
    @Override
    public void setBackgroundColor(int color)
    {
        _backgroundColor = color;
    }

    public int getCellBackgroundColor()
    {
        return _cellBackgroundColor;
    }

    public void setCellBackgroundColor(int cellBackgroundColor)
    {
        _cellBackgroundColor = cellBackgroundColor;
    }

    /**
     * Is use background image, inside the layout file, after the image is load in full screen mode.
     * 
     * @return true if use background image, else false.
     */
    @Deprecated
    public boolean isUseBackgroundInLayout()
    {
        return _isUseBackgroundInLayout;
    }

    /**
     * Enable or disable use of background image, inside the layout file, after the image is load in full screen mode.
     * 
     * @param isUseBackground
     *            boolean to enable or disable use background image.
     */
    @Deprecated
    public void setUseBackgroundInLayout(boolean isUseBackground)
    {
        _isUseBackgroundInLayout = isUseBackground;
    }

    /**
     * Is page controller enable in magazine mode.
     * 
     * @return true if page controller enable, else false.
     */
    public boolean isShowPageControl()
    {
        return _isShowPageControl;
    }

    /**
     * Enable or disable page controller in magazine mode.
     * 
     * @param isEnable
     *            boolean to enable or disable page controller
     */
    public void setShowPageControl(boolean isEnable)
    {
        _isShowPageControl = isEnable;
    }

    /**
     * Is page controller enable in full screen mode.
     * 
     * @return true if page controller enable, else false.
     */
    public boolean isShowPageControlFullScreen()
    {
        return _isShowPageControlFullScreen;
    }

    /**
     * Enable or disable page controller in full screen mode.
     * 
     * @param isEnable
     *            boolean to enable or disable page controller
     */
    public void setShowPageControlFullScreen(boolean isEnable)
    {
        _isShowPageControlFullScreen = isEnable;
    }

    /**
     * Is scroll enable in magazine mode.
     * 
     * @return true if scroll enable, else false.
     */
    public boolean isCanScroll()
    {
        return _isCanScroll;
    }

    /**
     * Enable or disable scroll in magazine mode.
     * 
     * @param isEnable
     *            true to enable scroll and false to disable scroll.
     */
    public void setCanScroll(boolean isEnable)
    {
        _isCanScroll = isEnable;
    }

    /**
     * Is scroll enable in full screen mode.
     * 
     * @return true if scroll enable, else false.
     */
    public boolean isCanScrollFullScreen()
    {
        return _isCanScrollFullScreen;
    }

    /**
     * Enable or disable scroll in full screen mode.
     * 
     * @param isEnable
     *            true to enable scroll and false to disable scroll.
     */
    public void setCanScrollFullScreen(boolean isEnable)
    {
        _isCanScrollFullScreen = isEnable;
    }

    /**
     * Is image caption enable in magazine mode.
     * 
     * @return true if image caption enable, else false.
     */
    public boolean isShowCaption()
    {
        return _isShowCaption;
    }

    /**
     * Enable or disable image caption in magazine mode.
     * 
     * @param isEnable
     *            true to enable image caption, else false.
     */
    public void setShowCaption(boolean isEnable)
    {
        _isShowCaption = isEnable;
    }

    /**
     * Does the image viewer has an image with caption to show?
     * 
     * @return true if the image viewer has an image with caption to show false if not.
     */
    public boolean hasCaptionShowed()
    {
        boolean hasCaption = false;
        for (LEImageDescription image : _layoutElementsImageDesc)
        {
            // Once true, hasCaption stays true, but the loop still visits every image. A null or
            // empty caption does not count.
            if (hasCaption || (image.getCaption() != null && !image.getCaption().contentEquals("")))
                hasCaption = true;
        }
        return hasCaption;
    }

    /**
     * Is image caption enable in full screen mode.
     * 
     * @return true if image caption enable, else false.
     */
    public boolean isShowCaptionFullScreen()
    {
        return _isShowCaptionFullScreen;
    }

    /**
     * Enable or disable image caption in full screen mode.
     * 
     * @param isEnable
     *            true to enable image caption, else false.
     */
    public void setShowCaptionFullScreen(boolean isEnable)
    {
        _isShowCaptionFullScreen = isEnable;
    }

    /**
     * Get the default active image number.
     * 
     * @return the default active image number.
     */
    public int getStartIndex()
    {
        return _startIndex;
    }

    /**
     * Set the default active image number.
     * 
     * @param index
     *            The default active image number.
     */
    public void setStartIndex(int index)
    {
        _startIndex = index;
    }

    /**
     * Get the collection of image bind to this image collection.
     * 
     * @return the collection of image description.
     */
    public List<LEImageDescription> getLayoutElementsImageDescription()
    {
        return _layoutElementsImageDesc;
    }

    /**
     * Add an image description to the collection of image description.
     * 
     * @param leImageDescription
     *            image description object.
     */
    public void addLayoutElementImageDescription(LEImageDescription leImageDescription)
    {
        // Listeners are registered on the image's status only here; images put directly into the
        // list returned by getLayoutElementsImageDescription do not feed the load count or the
        // memory total.
        _layoutElementsImageDesc.add(leImageDescription);

        leImageDescription.getStatus().addPropertyChangeListener(LayoutElementStatus.Properties.STATE.toString(),
                new PropertyChangeListener()
                {

                    @Override
                    public void propertyChange(PropertyChangeEvent evt)
                    {
                        Status.LoadState newValue = (Status.LoadState) evt.getNewValue();
                        Status.LoadState oldValue = (Status.LoadState) evt.getOldValue();
                        if (newValue == Status.LoadState.Loaded)
                        {
                            _leLoaded++;

                            // the collection counts as loaded as soon as one image is loaded
                            if (_leLoaded >= 1)
                            {
                                getStatus().setState(Status.LoadState.Loaded);
                            }
                        }
                        else if (oldValue == Status.LoadState.Loaded)
                        {
                            _leLoaded--;

                            if (_leLoaded < 1)
                            {
                                getStatus().setState(Status.LoadState.Loading);
                            }
                        }

                    }
                });

        leImageDescription.getStatus().addPropertyChangeListener(LayoutElementStatus.Properties.MEMORY.toString(),
                new PropertyChangeListener()
                {

                    @Override
                    public void propertyChange(PropertyChangeEvent evt)
                    {
                        Long newMemory = (Long) evt.getNewValue();
                        Long oldMemory = (Long) evt.getOldValue();

                        long memorySize = getStatus().getMemorySize();
                        // Both sides are applied per event: a new positive value is added and
                        // the old positive value is subtracted, so going from 100 to 200 adds 100
                        // to the total.
                        if (newMemory > 0)
                        {
                            memorySize += newMemory;
                        }
                        if (oldMemory > 0)
                        {
                            memorySize -= oldMemory;
                        }

                        getStatus().setMemorySize(memorySize);

                    }
                });
    }

    /*
     * (non-Javadoc)
     * @see com.ralvavan.dp.reader.model.LayoutElementDescription#clone()
     */
    @SuppressWarnings("unchecked")
    @Override
    public Object clone()
    {
        LEImageCollectionDescription clonedImageCollection = (LEImageCollectionDescription) super.clone();

        if (_layoutElementsImageDesc != null)
        {
            // The list copy is shallow; both clones share the same LEImageDescription objects.
            // Because clone bypasses addLayoutElementImageDescription, no new listeners are added,
            // and the images' existing listeners still update the original collection.
            clonedImageCollection._layoutElementsImageDesc = (ArrayList<LEImageDescription>) _layoutElementsImageDesc.clone();
        }

        return clonedImageCollection;
    }

    /**
     * Get the image transition duration in seconds.
     * 
     * @return The transition duration in seconds.
     */
    public float getSlideshowTransitionDuration()
    {
        return _slideshowTransitionDuration;
    }

    /**
     * Set the image transition duration in seconds.
     * 
     * @param duration
     *            The image show duration in seconds.
     */
    public void setSlideshowTransitionDuration(float duration)
    {
        _slideshowTransitionDuration = duration;
    }

    /**
     * Get the image transition duration in milliseconds.
     * 
     * @return The transition duration in milliseconds.
     */
    public long getSlideshowTransitionMsDuration()
    {
        // Truncates toward zero; for example 1.2599 s gives 1259 ms.
        return ((long) (_slideshowTransitionDuration * 1000));
    }

    /**
     * Get the image show duration in seconds
     * 
     * @return The image show duration in seconds.
     */
    public float getSlideshowImageDuration()
    {
        return _slideshowImageDuration;
    }

    /**
     * Set the image show duration in seconds.
     * 
     * @param duration
     *            The image show duration in seconds.
     */
    public void setSlideshowImageDuration(float duration)
    {
        _slideshowImageDuration = duration;
    }

    /**
     * Get the image show duration in milliseconds.
     * 
     * @return The image show duration in milliseconds.
     */
    public long getSlideshowImageMsDuration()
    {
        return ((long) (_slideshowImageDuration * 1000));
    }

    /**
     * Get the slideshow effect.
     * 
     * @return the slideshow effect.
     */
    public int getSlideshowEffect()
    {
        int ret = SLIDESHOW_EFFECT_NONE;

        // A numeric string is taken as the effect code itself. Otherwise the text is searched for
        // "swipe" and then "fade"; when both appear, fade wins, and when neither appears, the
        // result is NONE. A null effect throws NumberFormatException from parseInt, and then
        // NullPointerException from contains.
        try
        {
            ret = Integer.parseInt(_slideshowEffect);
        }
        catch (NumberFormatException e)
        {

            if (_slideshowEffect.contains("swipe"))
            {
                ret = SLIDESHOW_EFFET_SWYPE;
            }

            if (_slideshowEffect.contains("fade"))
            {
                ret = SLIDESHOW_EFFECT_FADE;
            }
        }

        return (ret);
    }

    /**
     * Set the slideshow effect.
     * 
     * @param effect
     *            the slideshow effect.
     */
    public void setSlideshowEffect(String effect)
    {
        _slideshowEffect = effect;
    }

    /**
     * Is slideshow automatic.
     * 
     * @return true if slideshow automatic, else false.
     */
    public boolean isSlideshowAutomatic()
    {
        // Any code other than NONE, including unknown numbers such as 7, makes the slideshow
        // automatic.
        return ((getSlideshowEffect() == SLIDESHOW_EFFECT_NONE) ? false : true);
    }

    /**
     * Is slideshow loop.
     * 
     * @return true if loop, else false.
     */
    public boolean isSlideshowLoop()
    {
        return _slideshowLoop;
    }

    /**
     * Set slideshow loop.
     * 
     * @param isLoop
     *            true to set the slideshow in loop mode, else false.
     */
    public void setSlideshowLoop(boolean isLoop)
    {
        _slideshowLoop = isLoop;
    }

    /**
     * Get the Ken Burns amplitude.
     * 
     * @return The Ken Burns amplitude.
     */
    public float getKenBurnsAmplitude()
    {
        return _kenBurnsAmplitude;
    }

    /**
     * Set the Ken Burns amplitude.
     * 
     * @param amplitude
     *            The Ken Burns amplitude.
     */
    public void setKenBurnsAmplitude(float amplitude)
    {
        _kenBurnsAmplitude = amplitude;
    }

    /**
     * Get the Ken Burns delay.
     * 
     * @return The Ken Burns delay.
     */
    public float getKenBurnsDelay()
    {
        return _kenBurnsDelay;
    }

    /**
     * Set the Ken Burns delay.
     * 
     * @param delay
     *            The Ken Burns delay.
     */
    public void setKenBurnsDelay(float delay)
    {
        _kenBurnsDelay = delay;
    }

    /**
     * Get the Ken Burns duration.
     * 
     * @return The Ken Burns duration.
     */
    public float getKenBurnsDuration()
    {
        return _kenBurnsDuration;
    }

    /**
     * Set the Ken Burns duration.
     * 
     * @param duration
     *            The Ken Burns duration.
     */
    public void setKenBurnsDuration(float duration)
    {
        _kenBurnsDuration = duration;
    }

    /**
     * Get the Ken Burns mode.
     * 
     * @return The Ken Burns mode.
     */
    public String getKenBurnsMode()
    {
        return _kenBurnsMode;
    }

    /**
     * Set the Ken Burns mode.
     * 
     * @param mode
     *            The Ken Burns mode.
     */
    public void setKenBurnsMode(String mode)
    {
        _kenBurnsMode = mode;
    }
}
