/*
 * Keeps an ordered list of sections in a LinkedList and turns page-position reader locations into
 * a new location whose string is built from a section's page index. The add, remove and lookup
 * methods pass straight through to the list, so positions are zero-based and follow the usual List
 * bounds rules. mapGoToLocation reads its section through getSectionAtPosition and falls back to
 * the input location on any failure.
 */
package com.ralvavan.dp.reader.model;

import com.ralvavan.dp.reader.model.locations.PagePositionLocation;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;

import java.util.LinkedList;
import java.util.List;

public class SectionList {

    List<Section> _sectionList;

    public SectionList() {
        super();

        _sectionList = new LinkedList<>();
    }

    public List<Section> getSectionList() {
        return _sectionList;
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside 0..size-1. mapGoToLocation relies on
     * its catch block to turn that into returning the input location.
     */
    public Section getSectionAtPosition(int position) {
        return _sectionList.get(position);
    }

    public void addSection(List<Section> section) {
        _sectionList.addAll(section);
    }

    public void addSection(Section section) {
        _sectionList.add(section);
    }

    public void addSection(int position, Section section) {
        _sectionList.add(position, section);
    }

    public void removeSection(List<Section> section) {
        // removeAll drops every occurrence of each given section, matched by equals.
        _sectionList.removeAll(section);
    }

    public void removeSectionAtPosition(int position) {
        _sectionList.remove(position);
    }

    public void removeSection(Section section) {
        // Removes only the first occurrence that equals the given section.
        _sectionList.remove(section);
    }

    /**
     * Only page-position locations are converted. Other types, and a null entry stored at the
     * section position, return the input object unchanged.
     */
    public ReaderLocation mapGoToLocation(ReaderLocation location) {
        // once the target location has been created, it is returned even if setting its value fails
        ReaderLocation result = location;
        try {
            if (location.getLocationType() != ReaderLocation.LOCATION_TYPE_PAGE_POSITION) {
                return location;
            }

            int section = ((PagePositionLocation) location).getNumSection();
            int currentSpread = ((PagePositionLocation) location).getNumSpread();
            int currentPage = ((PagePositionLocation) location).getNumPage();

            Section sectionAtPosition = getSectionAtPosition(section);
            if (sectionAtPosition == null) {
                return location;
            }

            // For section 2, spread 3 and page 1, if that section reports page index 7 for spread
            // 3, the string set below is "7/0/1".
            int indexOfPage = sectionAtPosition.getPageIndexAtPosition(currentSpread);

            ReaderLocation toLocation = ReaderLocation.createReaderLocationFromInteger(-1);
            result = toLocation;
            toLocation.setLocation(indexOfPage + "/0/" + currentPage);

            return toLocation;
        } catch (Exception e) {
            e.printStackTrace();
            return result;
        }
    }

}
