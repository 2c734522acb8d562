/*
 * Carries a title's data as Gson parses it: its id, project and contributor counts, team name,
 * original language, default spread count, server time, a per-language map and a per-issue map.
 * Each issue entry pairs a paneling version with one LocalesLanguageIssue. Field names are the
 * JSON keys. Unlike LocalesModelIssue, every field has a setter, so code can also build or change
 * instances.
 */
package com.ralvavan.dp.reader.model.json.locales;

import java.io.Serializable;
import java.util.Map;

/**
 * Object containing the local language mapping data of a title
 * 
 * 
 */
public class LocalesModelTitle implements Serializable
{
    private String cloud_title_id;
    private int nb_project;
    private int nb_contributor;
    private String team_name;
    private Map<String, LocalesLanguageTitle> languages;
    /**
     * Keyed by a string per issue. Each value holds that issue's paneling version and a single
     * language entry, not a map of them.
     */
    private Map<String, LocalesTitleIssueLanguages> issues;
    /**
     * Kept exactly as given. No code here checks it against the keys of languages or against any
     * origin flag.
     */
    private String original_language;
    private int nb_spread_default;
    private int time_server;

    public String getCloudTitleId()
    {
        return cloud_title_id;
    }

    public void setCloudTitleId(String cloud_title_id)
    {
        this.cloud_title_id = cloud_title_id;
    }

    public int getNb_project()
    {
        return nb_project;
    }

    public void setNb_project(int nb_project)
    {
        this.nb_project = nb_project;
    }

    public int getNb_contributor()
    {
        return nb_contributor;
    }

    public void setNb_contributor(int nb_contributor)
    {
        this.nb_contributor = nb_contributor;
    }

    public Map<String, LocalesLanguageTitle> getLanguages()
    {
        return languages;
    }

    public void setLanguages(Map<String, LocalesLanguageTitle> languages)
    {
        this.languages = languages;
    }

    public String getTeamName()
    {
        return team_name;
    }

    public void setTeamName(String team_name)
    {
        this.team_name = team_name;
    }

    public Map<String, LocalesTitleIssueLanguages> getIssues()
    {
        return issues;
    }

    public void setIssues(Map<String, LocalesTitleIssueLanguages> issues)
    {
        this.issues = issues;
    }

    public String getOriginal_language()
    {
        return original_language;
    }

    public void setOriginal_language(String original_language)
    {
        this.original_language = original_language;
    }

    public int getNb_spread_default()
    {
        return nb_spread_default;
    }

    public void setNb_spread_default(int nb_spread_default)
    {
        this.nb_spread_default = nb_spread_default;
    }

    public int getTime_server()
    {
        return time_server;
    }

    public void setTime_server(int time_server)
    {
        this.time_server = time_server;
    }

    @Override
    public String toString()
    {
        String log = "LocalesModel Title" + hashCode();
        log += ":: cloud_title_id(" + cloud_title_id + ")";
        log += "\n----- Available languages -----";

        // A missing languages map leaves only the header. Otherwise each entry adds a line such as
        // "en:: " followed by that value's toString.
        if (languages != null)
        {
            for (String key : languages.keySet())
            {
                log += "\n" + key + ":: " + languages.get(key);
            }
        }

        return log;
    }

    /**
     * Static so that Gson and Java serialization can create it without an enclosing
     * LocalesModelTitle. It implements Serializable because LocalesModelTitle does and holds these
     * objects in its issues map.
     */
    public static final class LocalesTitleIssueLanguages implements Serializable
    {
        private int version_paneling;
        private LocalesLanguageIssue languages;

        public LocalesLanguageIssue getLanguages()
        {
            return languages;
        }

        public void setLanguages(LocalesLanguageIssue languages)
        {
            this.languages = languages;
        }

        public int getVersion_paneling()
        {
            return version_paneling;
        }

        public void setVersion_paneling(int version_paneling)
        {
            this.version_paneling = version_paneling;
        }
    }
}
