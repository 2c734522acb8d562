/*
 * Describes a karaoke sub-layout: audio tracks, a word-timing path and duration, a list of
 * highlight time codes, a cache directory, auto-play settings, a channel, a format version and a
 * PDF audio compatibility flag. It extends LESubLayoutDescription, whose pages back getFirstPage
 * and whose version-managed flag is refreshed by setVersion. Highlight timing is kept as TimeCodes
 * entries appended by addHighlightTimes, and highlight styling goes in HighlightDetails. Both are
 * inner classes, so instances are made through an instance of this class, for example with
 * createTimeCodes and createHighlightDetails.
 */
package com.ralvavan.dp.reader.model.layoutelements;

import android.graphics.Rect;

import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.Page;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LEKaraokeDescription extends LESubLayoutDescription
{
    private static final long serialVersionUID = 1L;

    /**
     * The only supported version is "2.0"; isVersionManage matches entries here by exact string
     * equality.
     */
    private static final String[] VERSIONS_MANAGE = {"2.0"};

    /**
     * This list and _highlightTimes are created once and never reassigned. setAudioTracks copies
     * into this same list, so a reference obtained from getAudioTracks reflects later changes.
     */
    private List<FileSource> _audioTracks = new ArrayList<FileSource>();
    private int _wordTimingDuration;
    private String _wordTimingPath;
    private List<TimeCodes> _highlightTimes = new ArrayList<LEKaraokeDescription.TimeCodes>();

    private String _cacheDirPath;

    private boolean _isAutoPlay;
    private long _autoPlayDelay = 0;

    private String _currentVersion;

    private int _channel;
    
    /**
     * If the PDF Audio compatibility mode is enabled.
     */
    private boolean _pdfAudioCompatEnabled;

    /* ---------------------------------------------- */
    /* ---------------- TimeCodes ------------------- */
    /* ---------------------------------------------- */

    public class TimeCodes implements Serializable
    {
        private int _sweepTime;
        private int _time;

        /**
         * The argument order is time first, then sweep time; addHighlightTimes and createTimeCodes
         * pass their values in that same order.
         */
        public TimeCodes(int aTime, int aSweepTime)
        {
            _time = aTime;
            _sweepTime = aSweepTime;
        }

        public int getSweepTime()
        {
            return _sweepTime;
        }

        public void setSweepTime(int aSweepTime)
        {
            _sweepTime = aSweepTime;
        }

        public int getTime()
        {
            return _time;
        }

        public void setTime(int aTime)
        {
            _time = aTime;
        }
    }

    public class HighlightDetails
    {
        private int _apparitionDuration = 0;
        private int _fadeDuration = 0;

        private int _margin = 0;
        private int _cornerRadius = 0;
        /**
         * 0xFFFFFFFF is opaque white as an Android ARGB colour int, and both colours start with
         * that value.
         */
        private int _mainColor = 0xFFFFFFFF;
        private int _secondColor = 0xFFFFFFFF;
        private boolean _useGradientColors;
        /**
         * Starts as an empty Rect with all four values 0, so getGradientDirection never returns
         * null unless a caller changes it.
         */
        private Rect _gradientDirection = new Rect();

        public int getApparitionDuration()
        {
            return _apparitionDuration;
        }

        public void setApparitionDuration(int aApparitionDuration)
        {
            _apparitionDuration = aApparitionDuration;
        }

        public int getFadeDuration()
        {
            return _fadeDuration;
        }

        public void setFadeDuration(int aFadeDuration)
        {
            _fadeDuration = aFadeDuration;
        }

        public int getMargin()
        {
            return _margin;
        }

        public void setMargin(int aMargin)
        {
            _margin = aMargin;
        }

        public int getCornerRadius()
        {
            return _cornerRadius;
        }

        public void setCornerRadius(int aCornerRadius)
        {
            _cornerRadius = aCornerRadius;
        }

        public int getMainColor()
        {
            return _mainColor;
        }

        public void setMainColor(int aMainColor)
        {
            _mainColor = aMainColor;
        }

        public int getSecondColor()
        {
            return _secondColor;
        }

        public void setSecondColor(int aSecondColor)
        {
            _secondColor = aSecondColor;
        }

        public boolean isUseGradientColors()
        {
            return _useGradientColors;
        }

        public void setUseGradientColors(boolean aUseGradientColors)
        {
            _useGradientColors = aUseGradientColors;
        }

        public Rect getGradientDirection()
        {
            // Returns the held Rect itself, so changes the caller makes to it change this object.
            return _gradientDirection;
        }

        public void setGradientDirection(Rect aGradientDirection)
        {
            // Copies the argument into a new Rect, so later changes to the caller's Rect do not
            // reach this object.
            _gradientDirection = new Rect(aGradientDirection);
        }

        public void setGradientDirection(int aXDir, int aYDir, int aWidth, int aHeight)
        {
            // Rect.set takes left, top, right and bottom, so the four values are written in that
            // order into the existing Rect, and any reference from getGradientDirection sees the
            // change.
            _gradientDirection.set(aXDir, aYDir, aWidth, aHeight);
        }
    }

    /* ---------------------------------------------- */
    /* ---------------------------------------------- */
    /* ---------------- Getters Setters -------------- */
    /* ---------------------------------------------- */
    /* ---------------------------------------------- */

    public List<FileSource> getAudioTracks()
    {
        return _audioTracks;
    }

    public void setAudioTracks(List<FileSource> aAudioTrack)
    {
        // Replaces the contents of the held list with the caller's elements instead of keeping the
        // caller's list.
        _audioTracks.clear();
        _audioTracks.addAll(aAudioTrack);
    }

    public void addAudioTracks(FileSource aAudioTrack)
    {
        _audioTracks.add(aAudioTrack);
    }

    public int getWordTimingDuration()
    {
        return _wordTimingDuration;
    }

    public void setWordTimingDuration(int aWordTimingDuration)
    {
        this._wordTimingDuration = aWordTimingDuration;
    }

    public String getWordTimingPath()
    {
        return _wordTimingPath;
    }

    public void setWordTimingPath(String aWordTimingFileName)
    {
        this._wordTimingPath = aWordTimingFileName;
    }

    public List<TimeCodes> getHighlightTimes()
    {
        return _highlightTimes;
    }

    public void addHighlightTimes(int aTime, int aSweepTime)
    {
        // Entries are appended in call order, with no sorting or duplicate check.
        _highlightTimes.add(new TimeCodes(aTime, aSweepTime));
    }

    public boolean isAutoPlay()
    {
        return _isAutoPlay;
    }

    public void setAutoPlay(boolean aIsAutoPlay)
    {
        _isAutoPlay = aIsAutoPlay;
    }

    public String getCacheDirPath()
    {
        return _cacheDirPath;
    }

    public void setCacheDirPath(String aCacheDirPath)
    {
        this._cacheDirPath = aCacheDirPath;
    }

    @Override
    public int getChannel()
    {
        return _channel;
    }

    @Override
    public void setChannel(int aChannel)
    {
        this._channel = aChannel;
    }

    /**
     * Returns null when there are no pages.
     */
    public Page getFirstPage()
    {
        if (getPages().size() > 0)
        {
            // Returns the first entry of the inherited page list; the list itself is not copied.
            return getPages().get(0);
        }
        return null;
    }

    public long getAutoPlayDelay()
    {
        return _autoPlayDelay;
    }

    public void setAutoPlayDelay(long aAutoPlayDelay)
    {
        this._autoPlayDelay = aAutoPlayDelay;
    }

    /* ---------------------------------------------- */
    /* ---------------------------------------------- */
    /* ---------------------- Misc ------------------ */
    /* ---------------------------------------------- */
    /* ---------------------------------------------- */

    public HighlightDetails createHighlightDetails()
    {
        return new HighlightDetails();
    }

    public TimeCodes createTimeCodes(int time, int sweepTime)
    {
        return new TimeCodes(time, sweepTime);
    }

    /**
     * Check if the Karaoke version is manage by this reader.
     *
     * @param aKaraokeVersion The Karaoke version to check.
     */
    public boolean isVersionManage(String aKaraokeVersion)
    {
        boolean isManage = false;
        // Every entry is checked without stopping early. For example, "2.0" gives true, while "2",
        // "2.0.0" or null give false.
        for (String version : VERSIONS_MANAGE)
        {
            if (version.equals(aKaraokeVersion))
            {
                isManage = true;
            }
        }
        return isManage;
    }

    /**
     * Get Karaoke version.
     *
     * @return The Karaoke version.
     */
    public String getVersion()
    {
        return _currentVersion;
    }

    /**
     * Set Karaoke version, the Karaoke version will be always store even if not manage. Use {@link LEKaraokeDescription#getVersion()} to get the
     * Karaoke version.
     *
     * @param aKaraokeVersion The Karaoke version.
     */
    public void setVersion(String aKaraokeVersion)
    {
        _currentVersion = aKaraokeVersion;
        // The managed flag is recomputed on every call. Setting an unsupported version after "2.0"
        // passes false to setIsVersionManaged, while the version text is still stored.
        setIsVersionManaged(this.isVersionManage(_currentVersion));
    }

    /**
     * Check if the PDF Audio compatibility mode is enabled.
     * @return true if enabled and false if not.
     */
    public boolean isPDFAudioCompatEnabled()
    {
        return _pdfAudioCompatEnabled;
    }
    
    /**
     * Enable or disable the PDF Audio compatibility mode.
     * @param aEnable true to enable and false to disable.
     */
    public void enablePDFAudioCompat(boolean aEnable)
    {
        // Only stores the flag; isPDFAudioCompatEnabled reads it back, and it is false until
        // enabled.
        _pdfAudioCompatEnabled = aEnable;
    }
    
}
