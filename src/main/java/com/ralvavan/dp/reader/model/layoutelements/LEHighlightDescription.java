/*
 * Holds highlight zones for a layout element as a list of entries, each a list of rectangles
 * tagged with a track number, plus an optional HighlightDetails object of the karaoke description
 * type.
 */
package com.ralvavan.dp.reader.model.layoutelements;

import android.annotation.SuppressLint;

import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LEHighlightDescription extends LayoutElementDescription
{

    private static final long serialVersionUID = 1L;

    private List<HighlightEntry> _highlights;

    private LEKaraokeDescription.HighlightDetails _highlightDetails;

    /**
     * Non-static inner class, so entries are created through addHighlights on an enclosing
     * description; the zones list is kept as passed, not copied.
     */
    public class HighlightEntry implements Serializable
    {
        private static final long serialVersionUID = 1L;
        List<Constants.Rect> _zones;

        int _track;

        /**
         * Entries built without a track use track 0.
         */
        HighlightEntry(List<Constants.Rect> zones)
        {
            this(zones, 0);
        }

        HighlightEntry(List<Constants.Rect> zones, int track)
        {
            _zones = zones;
            _track = track;
        }

        public List<Constants.Rect> getZones()
        {
            return _zones;
        }

        public int getTrack()
        {
            return _track;
        }
    }

    @SuppressLint("UseSparseArrays")
    public LEHighlightDescription()
    {
        _highlights = new ArrayList<HighlightEntry>();
    }

    /**
     * Returns the live list in the order entries were added.
     */
    public List<HighlightEntry> getHighlights()
    {
        return _highlights;
    }

    public void addHighlights(List<Constants.Rect> zones)
    {
        _highlights.add(new HighlightEntry(zones));
    }

    public void addHighlights(List<Constants.Rect> zones, int track)
    {
        _highlights.add(new HighlightEntry(zones, track));
    }

    public LEKaraokeDescription.HighlightDetails getHighlightDetails()
    {
        return _highlightDetails;
    }

    public void setHighlightDetails(LEKaraokeDescription.HighlightDetails highlightDetails)
    {
        _highlightDetails = highlightDetails;
    }

}
