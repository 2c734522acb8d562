package com.ralvavan.utils.zave;

import android.text.TextUtils;

import com.ralvavan.utils.CollectionsUtils;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ZavePart implements Comparable<ZavePart>, Serializable {

    private static final long serialVersionUID = -8677165288744110425L;

    long _firstPartSize;
    String _id;
    String _zavePartSrc;
    long _zavePartSize;
    long _zaveSize;
    String _partName;


    /**
     * The first part always gets the fixed id "zave.zaveParts". Its source is taken from "source",
     * or from "resourcesBaseUrl" when "source" is empty.
     */
    public static ZavePart createFirstZavePart(Map<String, Object> zaveMetadata) {
        ZavePart part = new ZavePart();

        part.setId("zave.zaveParts");
        part.setPartName("zave.zaveParts");

        // The size is set only when "filesize" is present; otherwise it stays 0.
        if (zaveMetadata.get("filesize") != null) {
            part.setZavePartSize(CollectionsUtils.optLongFromMap(zaveMetadata, "filesize", 0L));
        }

        part.setZavePartSrc(CollectionsUtils.optStringFromMap(zaveMetadata, "source", ""));
        if (TextUtils.isEmpty(part.getZavePartSrc())) {
            part.setZavePartSrc(CollectionsUtils.optStringFromMap(zaveMetadata, "resourcesBaseUrl", ""));
        }

        return part;
    }

    /**
     * Returns null, not an empty list, when the input is null or empty.
     */
    public static List<ZavePart> createZaveParts(List<HashMap<String, Object>> parts) {

        List<ZavePart> partsList = null;

        if (parts != null && parts.size() > 0) {
            partsList = new ArrayList<>();
            ZavePart zavePart;

            for (Map<String, Object> current : parts) {
                zavePart = new ZavePart();

                zavePart.setId(CollectionsUtils.optStringFromMap(current, "id", null));
                // The part name is taken from "id" as well, so ordering depends on the digits in
                // the id.
                zavePart.setPartName(CollectionsUtils.optStringFromMap(current, "id", null));
                zavePart.setZavePartSize(CollectionsUtils.optLongFromMap(current, "filesize", 0L));
                zavePart.setZavePartSrc(CollectionsUtils.optStringFromMap(current, "src", null));

                partsList.add(zavePart);
            }

            // Sorted by the first number in the name, so for example "part10" comes after "part2".
            Collections.sort(partsList);
        }

        return partsList;
    }

    /**
     * @return part identifier
     */
    public String getId() {
        return _id;
    }

    /**
     * Set the part id
     *
     * @param id to set
     */
    public void setId(String id) {
        _id = id;
    }

    /**
     * Get the part name
     *
     * @return the part name
     */
    public String getPartName() {
        return _partName;
    }

    /**
     * Set the part name
     *
     * @param partName the part name to set
     */
    public void setPartName(String partName) {
        _partName = partName;
    }

    /**
     * Get the part src
     *
     * @return the part src, null if not set
     */
    public String getZavePartSrc() {
        return _zavePartSrc;
    }

    /**
     * Set the part src
     *
     * @param zavePartSrc The part source
     */
    public void setZavePartSrc(String zavePartSrc) {
        _zavePartSrc = zavePartSrc;
    }

    /**
     * Get the part size
     *
     * @return the part size
     */
    public long getZavePartSize() {
        return _zavePartSize;
    }

    /**
     * Set the part size
     *
     * @param zavePartSize the part size to set
     */
    public void setZavePartSize(long zavePartSize) {
        _zavePartSize = zavePartSize;
    }

    /**
     * Get the zave size
     *
     * @return the zave size
     */
    public long getZaveSize() {
        return _zaveSize;
    }

    /**
     * Set the zave size
     *
     * @param zaveSize the zave size to set
     */
    public void setZaveSize(long zaveSize) {
        _zaveSize = zaveSize;
    }

    /**
     * @return the first number found in the part name, -1 if none
     */
    public Integer getZavePartPosition() {
        // Runs of non-digits become ";". For example, "p12_3" becomes ";12;3", which splits into
        // "", "12", "3", and the result is 12. A null name throws here.
        String str = _partName.replaceAll("[^0-9]+", ";").trim();
        String[] result = str.split(";");

        int index = 0;
        while (index < result.length && TextUtils.isEmpty(result[index])) {
            index++;
        }

        if (index < result.length) {
            // A digit run too long for an int throws NumberFormatException.
            return Integer.parseInt(result[index]);
        }

        return -1;
    }

    @SuppressFBWarnings("EQ_COMPARETO_USE_OBJECT_EQUALS")
    @Override
    public int compareTo(ZavePart another) {
        // Names with no digits get -1 and sort before every numbered part.
        return this.getZavePartPosition().compareTo(another.getZavePartPosition());
    }
}
