/*
 * Holds a parsed paneling document: a version number, default bubble, spread and text styles, an
 * issue id and the ordered list of spreads. JSONPanelingParser fills it through Gson, whose keys
 * follow the field names. So the three default styles are read from camelCase keys, while
 * version_paneling and cloud_issue_id use snake_case. Code can also build it with the constructor
 * and adjust it through the setters.
 */
package com.ralvavan.dp.reader.model.json.paneling;

import com.ralvavan.dp.reader.model.json.global.JSONBubbleStyle;
import com.ralvavan.dp.reader.model.json.global.JSONSpreadStyle;
import com.ralvavan.dp.reader.model.json.global.JSONTextStyle;

import java.util.List;

/**
 * This class allows the creation of a paneling data model.
 */
public class PanelingModel
{

    private static final String LOG_TAG = "PanelingModel";
    /**
     * An unset or missing version reads as 0, which matches the int default whether or not this
     * initializer runs.
     */
    private int version_paneling = 0;
    private JSONBubbleStyle defaultBubbleStyle;
    private JSONSpreadStyle defaultSpreadStyle;
    private JSONTextStyle defaultTextStyle;
    /**
     * Not taken by the constructor. It comes only from JSON or setCloud_issue_id, so a model built
     * in code stays null here until that setter is called.
     */
    private String cloud_issue_id;
    private List<PanelingSpread> spreads;
    
    /**
     * Stores the given references as they are, so later changes to the passed spreads list show
     * through getSpreads.
     */
    public PanelingModel(int version_paneling, JSONBubbleStyle defaultBubbleStyle, JSONSpreadStyle defaultSpreadStyle,
            JSONTextStyle defaultTextStyle, List<PanelingSpread> spreads)
    {
        this.version_paneling = version_paneling;
        this.defaultBubbleStyle = defaultBubbleStyle;
        this.defaultSpreadStyle = defaultSpreadStyle;
        this.defaultTextStyle = defaultTextStyle;
        this.spreads = spreads;
    }

    public String getCloud_issue_id()
    {
        return cloud_issue_id;
    }

    public void setCloud_issue_id(String cloud_issue_id)
    {
        this.cloud_issue_id = cloud_issue_id;
    }

    public int getVersionPaneling()
    {
        return version_paneling;
    }

    public void setVersionPaneling(int version)
    {
        this.version_paneling = version;
    }

    public JSONBubbleStyle getDefaultBubbleStyle()
    {
        return defaultBubbleStyle;
    }

    public void setDefaultBubbleStyle(JSONBubbleStyle defaultBubbleStyle)
    {
        this.defaultBubbleStyle = defaultBubbleStyle;
    }

    public JSONSpreadStyle getDefaultSpreadStyle()
    {
        return defaultSpreadStyle;
    }

    public void setDefaultSpreadStyle(JSONSpreadStyle defaultSpreadStyle)
    {
        this.defaultSpreadStyle = defaultSpreadStyle;
    }

    public JSONTextStyle getDefaultTextStyle()
    {
        return defaultTextStyle;
    }

    public void setDefaultTextStyle(JSONTextStyle defaultTextStyle)
    {
        this.defaultTextStyle = defaultTextStyle;
    }

    public List<PanelingSpread> getSpreads()
    {
        return spreads;
    }

    public void setSpreads(List<PanelingSpread> spreads)
    {
        this.spreads = spreads;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString()
    {
        // Lists the id, the version and the three default styles, one per line, but leaves out the
        // spreads.
        String result = "PanelingModel" + hashCode();

        result += "\nCloud issue id " + cloud_issue_id;
        result += "\nPaneling version " + version_paneling;
        result += "\nDefault JSONBubbleStyle " + defaultBubbleStyle;
        result += "\nDefault JSONSpreadStyle " + defaultSpreadStyle;
        result += "\nDefault JSONTextStyle " + defaultTextStyle;

        return result;
    }
}
