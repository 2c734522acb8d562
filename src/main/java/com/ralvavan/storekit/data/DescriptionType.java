package com.ralvavan.storekit.data;

import android.content.Context;

import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.model.SourceKiosk;
import com.ralvavan.dp.kioskwidgets.model.utils.IssueKioskUtils;
import com.ralvavan.storekit.util.date.StoreKitDateFormat;

/**
 * An enum to select the information displayed in the cellview's title and subtitle
 *
 */
public enum DescriptionType {

    /**
     * Each constant carries a fixed id; getDescriptionText switches on these numbers, so changing
     * an id changes which text is shown.
     */
    none(-1),
    name(0),
    subtitle(1),
    date(2),
    price(3),
    state(4);

    int id;

    /**
     * @param id id of the DescriptionType
     */
    DescriptionType(int id) {
        this.id = id;
    }

    /**
     * Returns the DescriptionType associated to the given id.
     *
     * @param id id of a DescriptionType
     * @return the DescriptionType instance.
     */
    public static DescriptionType fromId(int id) {
        // Linear scan over all constants; an id with no match, such as 5, throws
        // IllegalArgumentException.
        for (DescriptionType textType : DescriptionType.values())
            if (textType.id == id)
                return textType;
        throw new IllegalArgumentException();
    }

    /**
     * Returns the text according to the type set.
     *
     * @return The text for this type, an empty string if not matched.
     */
    public String getDescriptionText(Context context, Issue issue) {
        // Starts empty so "none" (id -1) and a state with no content source both yield an empty
        // string.
        String result = "";

        switch (id) {
            case 0:
                result = issue.getName();
                break;
            case 1:
                // The cast assumes the "subtitle" metadata value is a String; a missing key yields
                // null, not an empty string.
                result = (String) issue.getMetaDatas().get("subtitle");
                break;
            case 2:
                result = StoreKitDateFormat.customFormat(context, issue.getPublicationDate());
                break;
            case 3:
                result = issue.getPrice();
                break;
            case 4:
                // State text needs a content source; without one the result stays empty.
                SourceKiosk sourceContent = IssueKioskUtils.getBestSource(context, new IssueKiosk(issue), SourceInfo.SourceType.CONTENT);
                if (sourceContent != null) {
                    result = IssueKioskUtils.getIssueState(context, issue, sourceContent);
                }
                break;
        }
        return result;

    }

}
