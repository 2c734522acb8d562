/*
 * Carries the language mapping of one issue as Gson parses it. The map is keyed by language id,
 * alongside the ids of this issue and the next one, the team name, server time, paneling version
 * and default spread count. There are no setters, so every value comes only from deserialization.
 * getOriginalLanguageId scans the language map for the entry flagged as origin.
 */
package com.ralvavan.dp.reader.model.json.locales;

import java.util.Map;

/**
 * Object containing the local language mapping data
 * 
 * 
 */
public class LocalesModelIssue
{
    private String cloud_issue_id;
    private String next_cloud_issue_id;
    private Map<String, LocalesLanguageIssue> languages;
    private String team_name;
    private int time_server;
    private int version_paneling;
    private int nb_spread_default;

    public String getCloudIssueId()
    {
        return cloud_issue_id;
    }

    public String getNextCloudIssueId()
    {
        return next_cloud_issue_id;
    }

    public Map<String, LocalesLanguageIssue> getLanguages()
    {
        return languages;
    }

    public String getTeamName()
    {
        return team_name;
    }

    public int getTimeServer()
    {
        return time_server;
    }

    /**
     * Needs a non-null languages map whose values are non-null. Returns the first key whose value
     * is flagged as origin, in the map's iteration order, or null when none is flagged.
     */
    public String getOriginalLanguageId()
    {
        // Find the origin
        for (Map.Entry<String, LocalesLanguageIssue> entry : languages.entrySet())
        {
            if (entry.getValue().isOriginLanguage())
            {
                return entry.getKey();
            }
        }
        return null;
    }

    @Override
    public String toString()
    {
        String log = "LocalesModel" + hashCode();
        log += ":: cloud_issue_id(" + cloud_issue_id + ")";
        log += "\n----- Available languages -----";

        if (languages != null)
        {
            for (String key : languages.keySet())
            {
                log += "\n" + key + ":: " + languages.get(key);
            }
        }

        return log;
    }

    public int getVersionPaneling()
    {
        return version_paneling;
    }

    public int getSpreadNumberDefault()
    {
        return nb_spread_default;
    }

}
