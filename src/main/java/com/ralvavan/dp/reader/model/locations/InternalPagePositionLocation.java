/*
 * A page position of type LOCATION_TYPE_PAGE_POSITION_NO_SECTION (-1) that otherwise behaves like
 * PagePositionLocation. Its numbers default to -1, and the string constructor parses text such as
 * 2/5/1.
 */
package com.ralvavan.dp.reader.model.locations;

public class InternalPagePositionLocation extends PagePositionLocationAbstract {

    public InternalPagePositionLocation() {
        this(null, -1, -1, -1);
    }

    public InternalPagePositionLocation(String readerId, String location) {
        this(readerId, -1, -1, -1);
        setLocation(location);
    }

    public InternalPagePositionLocation(String readerId, int numSection, int numSpread, int numPage) {
        super(LOCATION_TYPE_PAGE_POSITION_NO_SECTION, readerId, numSection, numSpread, numPage);
    }

}
