/*
 * Describes one image layout element: its file and thumbnail sources, a relative content
 * rectangle, display and caption flags, Pan&Zoom tiling values, descriptive metadata, and an
 * optional Ken Burns animation held in the inner KenBurnsDescription. Rectangles are stored as
 * Constants.Rect (origin plus size) and handed out as new Android RectF objects (left, top, right,
 * bottom), with the conversion done on every call in both directions. Most setters store what they
 * are given. setFileSource keeps only the first source, and the two Pan&Zoom format setters accept
 * only a few format strings. clone replaces the file sources, the content rectangle and the Ken
 * Burns description with copies of their own.
 */
package com.ralvavan.dp.reader.model.layoutelements;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.LayoutElementDescription;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class LEImageDescription extends LayoutElementDescription implements Serializable
{
  private static final long serialVersionUID = 1L;

  /* -------------------------------------------------------------------------- */
  /* ------------------------- KenBurns Description --------------------------- */
  /* -------------------------------------------------------------------------- */

  public class KenBurnsDescription implements Cloneable, Serializable
  {
    /**
     * KenBurnsDescription is an inner, non-static class, so creating one needs an enclosing
     * LEImageDescription, and serializing one also writes that enclosing object.
     */
    private static final long serialVersionUID = -5893909699767738728L;

    /**
     * Mandatory. Relative RectF (from 0.0 to 1.0) for the starting position of the Ken Burns effect.
     */
    private transient RectF _kenBurnsRelStartFrame = null;

    /**
     * Mandatory. Relative RectF (from 0.0 to 1.0) for the ending position of the Ken Burns effect.
     */
    private transient RectF _kenBurnsRelEndFrame = null;

    /**
     * Absolute Rect for the starting position of the Ken Burns effect.
     */
    private Constants.Rect _kenBurnsAbsStartFrame;

    /**
     * Absolute Rect for the ending position of the Ken Burns effect.
     */
    private Constants.Rect _kenBurnsAbsEndFrame;

    /**
     * Time in seconds before starting the Ken Burns effect.
     */
    private float _kenBurnsDelay;

    /**
     * Duration in seconds of the Ken Burns effect.
     */
    private float _kenBurnsDuration;

    /**
     * Type of tween used for the Ken Burns effect.
     */
    private String _kenBurnsCurve;

    /**
     * Amplitude of the Ken Burns effect (default is 0).
     */
    private float _kenBurnsAmplitude;

    /**
     * Optional. Value used for KenBurns effects mode.
     * -1100 : Pan.
     * -1101 : Pan + Fit
     * Default is Pan (1100) if:
     * Not specified
     * Specified but not recognize
     */
    private String _kenBurnsMode;

    /**
     * Every field starts null or 0 here, so isValid stays false until both relative frames are
     * set.
     */
    public KenBurnsDescription()
    {
    }

    /**
     * The two relative frames are transient, so defaultWriteObject skips them. Each is then
     * written separately as a float array of left, top, right and bottom, or as null when it is
     * unset.
     */
    private void writeObject(ObjectOutputStream aOut) throws IOException
    {
      aOut.defaultWriteObject();
      aOut.writeObject(toFloats(_kenBurnsRelStartFrame));
      aOut.writeObject(toFloats(_kenBurnsRelEndFrame));
    }

    /**
     * The reads must follow the exact order used by writeObject: default fields first, then the
     * start frame, then the end frame. Swapping the two frame reads would swap the frames.
     */
    private void readObject(ObjectInputStream aIn) throws IOException, ClassNotFoundException
    {
      aIn.defaultReadObject();
      _kenBurnsRelStartFrame = toRectF((float[]) aIn.readObject());
      _kenBurnsRelEndFrame = toRectF((float[]) aIn.readObject());
    }

    private float[] toFloats(RectF aRect)
    {
      return aRect == null ? null : new float[] { aRect.left, aRect.top, aRect.right, aRect.bottom };
    }

    private RectF toRectF(float[] aValues)
    {
      // Index order must match toFloats; the array needs at least four values.
      return aValues == null ? null : new RectF(aValues[0], aValues[1], aValues[2], aValues[3]);
    }

    /**
     * Check validity of this KB Description
     */
    public boolean isValid()
    {
      // Only the two relative frames decide validity; the absolute frames, delay and duration are
      // not checked.
      if (_kenBurnsRelStartFrame == null || _kenBurnsRelEndFrame == null)
      {
        return false;
      }
      return true;
    }

    public RectF getKenBurnsRelStartFrame()
    {
      return _kenBurnsRelStartFrame;
    }

    public void setKenBurnsRelStartFrame(RectF aRelStartFrame)
    {
      this._kenBurnsRelStartFrame = aRelStartFrame;
    }

    public RectF getKenBurnsRelEndFrame()
    {
      return _kenBurnsRelEndFrame;
    }

    public void setKenBurnsRelEndFrame(RectF aRelEndFrame)
    {
      this._kenBurnsRelEndFrame = aRelEndFrame;
    }

    /**
     * Builds a new RectF on each call, so changing the result does not change this description.
     * For example, origin (10, 20) with size (100, 50) gives left 10, top 20, right 110 and bottom
     * 70. Returns null when no absolute start frame is set.
     */
    public RectF getKenBurnsStartFrame()
    {
      if (_kenBurnsAbsStartFrame != null)
      {
        return new RectF((float) _kenBurnsAbsStartFrame.origin.x, (float) _kenBurnsAbsStartFrame.origin.y,
                (float) (_kenBurnsAbsStartFrame.origin.x + _kenBurnsAbsStartFrame.size.width),
                (float) (_kenBurnsAbsStartFrame.origin.y + _kenBurnsAbsStartFrame.size.height));
      }
      return null;
    }

    public void setKenBurnsStartFrame(RectF aStartFrame)
    {
      // A null argument is ignored and the previous absolute start frame stays in place.
      if (aStartFrame != null)
      {
        // Converts right and bottom into width and height, so RectF(10, 20, 110, 70) is stored as
        // origin (10, 20) and size (100, 50).
        this._kenBurnsAbsStartFrame = new Constants.Rect(aStartFrame.left, aStartFrame.top, aStartFrame.right - aStartFrame.left, aStartFrame.bottom - aStartFrame.top);
      }
    }

    /**
     * Same conversion as getKenBurnsStartFrame, applied to the absolute end frame.
     */
    public RectF getKenBurnsEndFrame()
    {
      if (_kenBurnsAbsEndFrame != null)
      {
        return new RectF((float) _kenBurnsAbsEndFrame.origin.x, (float) _kenBurnsAbsEndFrame.origin.y,
                (float) (_kenBurnsAbsEndFrame.origin.x + _kenBurnsAbsEndFrame.size.width),
                (float) (_kenBurnsAbsEndFrame.origin.y + _kenBurnsAbsEndFrame.size.height));
      }
      return null;
    }

    public void setKenBurnsEndFrame(RectF aEndFrame)
    {
      // As in setKenBurnsStartFrame, a null argument leaves the stored end frame unchanged.
      if (aEndFrame != null)
      {
        this._kenBurnsAbsEndFrame = new Constants.Rect(aEndFrame.left, aEndFrame.top, aEndFrame.right - aEndFrame.left, aEndFrame.bottom - aEndFrame.top);
      }
    }

    public float getKenBurnsDelay()
    {
      return _kenBurnsDelay;
    }

    public void setKenBurnsDelay(float aDelay)
    {
      this._kenBurnsDelay = aDelay;
    }

    public float getKenBurnsDuration()
    {
      return _kenBurnsDuration;
    }

    public void setKenBurnsDuration(float aDuration)
    {
      this._kenBurnsDuration = aDuration;
    }

    public String getKenBurnsCurve()
    {
      return _kenBurnsCurve;
    }

    public void setKenBurnsCurve(String aCurve)
    {
      this._kenBurnsCurve = aCurve;
    }

    public float getKenBurnsAmplitude()
    {
      return _kenBurnsAmplitude;
    }

    public void setKenBurnsAmplitude(float aAmplitude)
    {
      this._kenBurnsAmplitude = aAmplitude;
    }

    public int getKenBurnsMode()
    {
      int value = 1100; // Pan (1100)
      // The result is 1101 when the stored text contains lowercase "fit" anywhere or equals "1101"
      // exactly; otherwise it is 1100, including when no mode is set. For example, "pan+fit" gives
      // 1101, while "Fit" or "1101 " give 1100, because both checks are case- and
      // whitespace-sensitive.
      if (_kenBurnsMode != null && (_kenBurnsMode.contains("fit") || _kenBurnsMode.contentEquals("1101"))) // Pan + Fit (1101)
      {
        value = 1101;
      }
      return value;
    }

    public void setKenBurnsMode(String aKenBurnsMode)
    {
      this._kenBurnsMode = aKenBurnsMode;
    }

    @Override
    public Object clone()
    {
      KenBurnsDescription lKenBurns = null;
      try
      {
        // The class implements Cloneable, so Object.clone succeeds here and makes a field-by-field
        // shallow copy. The relative RectF frames are therefore shared between the copy and the
        // original, and only the absolute frames below get copies of their own.
        lKenBurns = (KenBurnsDescription) super.clone();
      }
      catch (CloneNotSupportedException e)
      {
        e.printStackTrace();
      }

      // Strings and numeric values are immutable and need no copy.

      // Copy of Rect.class
      if (_kenBurnsAbsStartFrame != null)
      {
        lKenBurns._kenBurnsAbsStartFrame = (Constants.Rect) _kenBurnsAbsStartFrame.clone();
      }
      // We do the same for _kenBurnsAbsEndFrame
      if (_kenBurnsAbsEndFrame != null)
      {
        lKenBurns._kenBurnsAbsEndFrame = (Constants.Rect) _kenBurnsAbsEndFrame.clone();
      }
      return lKenBurns;
    }

  }

  /* -------------------------------------------------------------------------- */
  /* ----------------------------- Attributes --------------------------------- */
  /* -------------------------------------------------------------------------- */

  /** General attributes */
  private FileSource _fileSource;
  private FileSource _thumbSource;
  /**
   * Relative content rectangle stored as origin plus size. Either setRelativeTransformRect
   * overload sets it, and getRelativeContentRect reads it back as a RectF.
   */
  private Constants.Rect _relContentRect;

  private boolean _isUserInteractionEnabled;
  private boolean _isFullScreen;
  private boolean _isTransparentInLayout;
  private int _cellBackgroundColor;
  private String _displayName;

  /** Caption attributes */
  private boolean _isShowPageControl;
  private String _caption;
  private boolean _isShowedCaption = false;
  private String _htmlCaption;
  private boolean _isShowedCaptionFullScreen = false;
  private String _fullScreenCaption;

  /** Pan&Zoom attributes */
  private boolean _isPanZoom = false;
  private int _pzMaxWidth;
  private int _pzRealWidth;
  private int _pzRealHeight;
  private int _pzTileWidth;
  /**
   * Both Pan&Zoom formats start as "jpg" and change only when their setters receive one of the
   * accepted strings.
   */
  private String _pzImageFormat = "jpg";
  private String _pzReelImageFormat = "jpg";
  private String _tilesExtension;
  private boolean _isButton = false;

  private Date _dataDate;
  private String _dataTitle;
  private String _dataAuthor;
  private String _dataDescription;

  /**
   * Base filename if the image source was Pan&Zoom
   */
  private String _fileName;

  /**
   * Path if image source was Pan&Zoom or KenBurns
   */
  private String _filePath;

  /**
   * Stored as an int but returned as a float by getGalleryScale, so it only ever holds whole
   * numbers.
   */
  private int _galleryScale;

  /**
   * Ken Burns effect Description
   */
  private KenBurnsDescription _kenBurnsDescription;
  private boolean _isBackgroundEnrichment;

  /**
   * @return The LeFile attached to this layOut element description.
   */
  public FileSource getFileSource()
  {
    return _fileSource;
  }

  /**
   * Set the source of the file, only if none is set yet.
   */
  public void setFileSource(FileSource aFileSource)
  {
    // Once a source is set, later calls are ignored. A null argument while none is set leaves it
    // null, so a later call can still set it.
    if (_fileSource == null)
    {
      _fileSource = aFileSource;
    }
  }

  /**
   * @return Thumb source, may be null.
   */
  public FileSource getThumbSource()
  {
    return _thumbSource;
  }

  /**
   * Sets the thumb source
   *
   * @param aThumbSource thumb source, may be null.
   */
  public void setThumbSource(FileSource aThumbSource)
  {
    _thumbSource = aThumbSource;
  }

  @Deprecated
  public String getFileName()
  {
    return _fileName;
  }

  @Deprecated
  public void setFileName(String aBasePath, String aFileName)
  {
    _fileName = aFileName;
    // Joins the parts with the platform separator, so base "/book/img" and name "a.jpg" give
    // "/book/img/a.jpg" on Android. A null base becomes the text "null" in the path.
    _filePath = aBasePath + File.separator + aFileName;
  }

  @Deprecated
  public String getFilePath()
  {
    return _filePath;
  }

  public boolean isUserInteractionEnabled()
  {
    return _isUserInteractionEnabled;
  }

  public void setUserInteractionEnabled(boolean aIsUserInteractionEnabled)
  {
    this._isUserInteractionEnabled = aIsUserInteractionEnabled;
  }

  public boolean isFullScreen()
  {
    return _isFullScreen;
  }

  public void setFullScreen(boolean aIsFullScreen)
  {
    this._isFullScreen = aIsFullScreen;
  }

  /**
   * @return If this LE image is transparent in the layout
   */
  public boolean isTransparentInLayout()
  {
    return _isTransparentInLayout;
  }

  /**
   * Set this LE image as transparent in the layout. Default false.
   *
   * @param aIsTransparentInLayout If the LE image is transparent in the layout.
   */
  public void setTransparentInLayout(boolean aIsTransparentInLayout)
  {
    this._isTransparentInLayout = aIsTransparentInLayout;
  }

  public RectF getRelativeContentRect()
  {
    // Same origin-plus-size to left, top, right, bottom conversion as the Ken Burns getters,
    // producing a new RectF each time; returns null when no rectangle is set.
    if (_relContentRect != null)
    {
      RectF lRect = new RectF((float) _relContentRect.origin.x, (float) _relContentRect.origin.y,
              (float) (_relContentRect.origin.x + _relContentRect.size.width),
              (float) (_relContentRect.origin.y + _relContentRect.size.height));
      return lRect;
    }
    return null;
  }

  public void setRelativeTransformRect(Constants.Rect aRelContentRect)
  {
    // Keeps the given object itself without copying, and a null argument clears the rectangle; the
    // RectF overload instead ignores null.
    this._relContentRect = aRelContentRect;
  }

  public void setRelativeTransformRect(RectF aRect)
  {
    if (aRect != null)
    {
      // For example, RectF(0.1, 0.2, 0.6, 0.9) is stored as origin (0.1, 0.2) and size (0.5, 0.7).
      this._relContentRect = new Constants.Rect(aRect.left, aRect.top, aRect.right - aRect.left, aRect.bottom - aRect.top);
    }

  }

  public int getCellBackgroundColor()
  {
    return _cellBackgroundColor;
  }

  public void setCellBackgroundColor(int aCellBackgroundColor)
  {
    this._cellBackgroundColor = aCellBackgroundColor;
  }

  public boolean _isShowPageControl()
  {
    // Returns the flag stored by setShowPageControl; it is false until that setter is called.
    return _isShowPageControl;
  }

  public void setShowPageControl(boolean aIsShowingDisabled)
  {
    this._isShowPageControl = aIsShowingDisabled;
  }

  public String getCaption()
  {
    return _caption;
  }

  public void setCaption(String aCaption)
  {
    this._caption = aCaption;
  }

  public boolean isShowedCaption()
  {
    return _isShowedCaption;
  }

  public void setShowedCaption(boolean anIsShowedCaption)
  {
    this._isShowedCaption = anIsShowedCaption;
  }

  public boolean isShowedCaptionFullScreen()
  {
    return _isShowedCaptionFullScreen;
  }

  public void setShowedCaptionFullScreen(boolean anIsShowedInFullScreenCaption)
  {
    this._isShowedCaptionFullScreen = anIsShowedInFullScreenCaption;
  }

  public String getFullScreenCaption()
  {
    return _fullScreenCaption;
  }

  public void setFullScreenCaption(String anDisplayFullScreenCaption)
  {
    this._fullScreenCaption = anDisplayFullScreenCaption;
  }

  public boolean isPanZoom()
  {
    return _isPanZoom;
  }

  public void setPanZoom(boolean aIsPanZoom)
  {
    this._isPanZoom = aIsPanZoom;
  }

  public int getPZMaxWidth()
  {
    return _pzMaxWidth;
  }

  public void setPZMaxWidth(int aPzMaxWidth)
  {
    this._pzMaxWidth = aPzMaxWidth;
  }

  public int getPZTileWidth()
  {
    return _pzTileWidth;
  }

  public void setPZTileWidth(int aPzTileWidth)
  {
    this._pzTileWidth = aPzTileWidth;
  }

  public String getPZImageFormat()
  {
    return _pzImageFormat;
  }

  public void setPZImageFormat(String aPzImageFormat)
  {
    // Only exact lowercase "jpg", "jpeg" or "png" are kept; any other value, such as "PNG", is
    // ignored and the previous format stays. A null argument throws a NullPointerException from
    // contentEquals.
    if (aPzImageFormat.contentEquals("jpg") || aPzImageFormat.contentEquals("jpeg") || aPzImageFormat.contentEquals("png"))
    {
      this._pzImageFormat = aPzImageFormat;
    }
  }

  public String getPZReelImageFormat()
  {
    return _pzReelImageFormat;
  }

  public void setPZReelImageFormat(String aPzReelImageFormat)
  {
    // Follows the same accept-list and null rules as setPZImageFormat.
    if (aPzReelImageFormat.contentEquals("jpg") || aPzReelImageFormat.contentEquals("jpeg") || aPzReelImageFormat.contentEquals("png"))
    {
      this._pzReelImageFormat = aPzReelImageFormat;
    }
  }

  public String getTilesExtension()
  {
    return _tilesExtension;
  }

  public void setTilesExtension(String aTilesExtension)
  {
    this._tilesExtension = aTilesExtension;
  }

  public KenBurnsDescription getKenBurnsDescription()
  {
    return _kenBurnsDescription;
  }

  public void setKenBurnsDescription(KenBurnsDescription aKenBurnsDescription)
  {
    this._kenBurnsDescription = aKenBurnsDescription;
  }

  @Override
  public Object clone()
  {
    LEImageDescription lImgDesc = (LEImageDescription) super.clone();
    // Copies _uniqueId onto the result after super.clone, so the copy carries the same id as this
    // object.
    lImgDesc._uniqueId = this._uniqueId;
    // Each non-null reference handled below is replaced with its own clone. Fields not handled
    // here, such as _dataDate, keep whatever super.clone gave the copy.
    if (_fileSource != null)
    {
      lImgDesc._fileSource = (FileSource) _fileSource.clone();
    }
    if (_thumbSource != null)
    {
      lImgDesc._thumbSource = (FileSource) _thumbSource.clone();
    }
    if (_relContentRect != null)
    {
      lImgDesc._relContentRect = (Constants.Rect) _relContentRect.clone();
    }
    if (_kenBurnsDescription != null)
    {
      lImgDesc._kenBurnsDescription = (KenBurnsDescription) _kenBurnsDescription.clone();
    }
    return lImgDesc;
  }

  public int getPZRealWidth()
  {
    return _pzRealWidth;
  }

  public void setPZRealWidth(int aPzRealWidth)
  {
    this._pzRealWidth = aPzRealWidth;
  }

  public int getPZRealHeight()
  {
    return _pzRealHeight;
  }

  public void setPZRealHeight(int aPzRealHeight)
  {
    this._pzRealHeight = aPzRealHeight;
  }

  public Rect getPZSizeToApply()
  {
    // Scales the longer side down to the max width, keeping aspect ratio; no scaling when max
    // width is not below the real longer side.
    float lFactor = 1.0f;

    // A ratio of at least 1 (landscape or square) compares the max width with the real width. For
    // example, real 4000x3000 with max 2000 gives factor 0.5 and a 2000x1500 rect. A zero height
    // with a positive width gives an infinite ratio, which also takes this branch. When both sides
    // are zero, the ratio is NaN, neither branch matches, and the factor stays 1.
    if (_pzRealWidth * 1.0f / _pzRealHeight >= 1.0f && _pzMaxWidth < _pzRealWidth)
    {
      lFactor = _pzMaxWidth * 1.0f / _pzRealWidth;
    }
    else if (_pzRealWidth * 1.0f / _pzRealHeight < 1.0f && _pzMaxWidth < _pzRealHeight)
    {
      // Portrait scales the height: real 1000x2000, max 500 gives factor 0.25 and a 250x500 rect.
      lFactor = _pzMaxWidth * 1.0f / _pzRealHeight;
    }

    // Adding 0.5 before the int cast rounds positive sizes to the nearest whole number, so 1001 x
    // 0.5 = 500.5 becomes 501.
    return new Rect(0, 0, (int) (_pzRealWidth * lFactor + 0.5f), (int) (_pzRealHeight * lFactor + 0.5f));
  }

  public void setIsButton(boolean isButton)
  {
    this._isButton = isButton;
  }

  public boolean isButton()
  {
    return _isButton;
  }

  public String getDataTitle()
  {
    return _dataTitle;
  }

  public void setDataTitle(String aDataTitle)
  {
    this._dataTitle = aDataTitle;
  }

  public String getDataAuthor()
  {
    return _dataAuthor;
  }

  public void setDataAuthor(String aDataAuthor)
  {
    this._dataAuthor = aDataAuthor;
  }

  public Date getDataDate()
  {
    return _dataDate;
  }

  public void setDataDate(Date aDataDate)
  {
    this._dataDate = aDataDate;
  }

  public String getDataDescription()
  {
    return _dataDescription;
  }

  public void setDataDescription(String aDataDescription)
  {
    this._dataDescription = aDataDescription;
  }

  public String getHtmlCaption()
  {
    return _htmlCaption;
  }

  public void setHtmlCaption(String aHtmlCaption)
  {
    this._htmlCaption = aHtmlCaption;
  }

  @Override
  public String getDisplayName()
  {
    return _displayName;
  }

  @Override
  public void setDisplayName(String aDisplayName)
  {
    _displayName = aDisplayName;
  }

  @Override
  public void addDebugExtras(Map<String, Object> aDebug)
  {
    super.addDebugExtras(aDebug);
    // Puts the text "null", not a null value, when no file source is set.
    aDebug.put("fileSource", _fileSource != null ? _fileSource.getAbsoluteFilePath() : "null");
  }

  public float getGalleryScale()
  {
    return _galleryScale;
  }

  public void setGalleryScale(int aGalleryScale)
  {
    this._galleryScale = aGalleryScale;
  }

  @SuppressLint("SimpleDateFormat")
  public int getDataYear()
  {
    SimpleDateFormat lShortFormat = new SimpleDateFormat("yyyy");
    // Formats _dataDate with a four-digit year pattern in the default time zone and parses that
    // text back into an int, so _dataDate must be set before calling this.
    return Integer.parseInt(lShortFormat.format(_dataDate));
  }

  /**
   * This setter shares the getter's name and differs from it only by its boolean parameter.
   */
  public void isBackgroundEnrichment(boolean aIsBackgroundEnrichment)
  {
   _isBackgroundEnrichment = aIsBackgroundEnrichment; 
  }
  
  public boolean isBackgroundEnrichment()
  {
    return _isBackgroundEnrichment;
  }

}
