package com.ralvavan.dp.connection.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the "socialSharing" metadata section. Each section is only kept when its "enabled" flag
 * is true.
 */
public class SocialSharingData
{

    /**
     * Each constant's key is the JSON field that holds that application's sharing URL.
     */
    public enum ApplicationType
    {
        GOOGLE("googleURL"),
        WEB("webURL"),
        AMAZON("amazonURL"),
        ITUNES("itunesURL");

        private final String _key;

        ApplicationType(String key)
        {
            _key = key;
        }

        public String getKey()
        {
            return _key;
        }
    }

    private static final String TAG = "SocialSharingData";

    private Map<ApplicationType, String> _applicationUrls = new HashMap<ApplicationType, String>();

    private String _issueBaseUrl;

    public SocialSharingData(String metaData)
    {
        parseMetadata(metaData);
    }

    /**
     * Try to extract social sharing informations from supplied metadata
     *
     * @param metaData
     */
    private void parseMetadata(String metaData)
    {
        if (!TextUtils.isEmpty(metaData))
        {
            try
            {
                JSONObject json = new JSONObject(metaData);
                JSONObject socialSharingJson = json.optJSONObject("socialSharing");
                if (socialSharingJson != null)
                {
                    // Both parsers throw JSONException when "application" or "issue" exists but is
                    // not an object. In that case the issue URL is skipped if the application
                    // section fails first.
                    parseApplicationUrls(socialSharingJson);
                    parseIssueUrl(socialSharingJson);
                }
            }
            catch (JSONException e)
            {
                Log.e(TAG, "Error while parsing metadata:", e);
            }
        }
    }

    /**
     * Try to extract application sharing urls from json
     *
     * @param json
     * @throws JSONException
     */
    private void parseApplicationUrls(@NonNull JSONObject json) throws JSONException
    {
        if (json.has("application"))
        {
            JSONObject appJson = json.getJSONObject("application");
            if (appJson.optBoolean("enabled", false))
            {
                // Only known application types are read; other keys in the JSON are ignored.
                for (ApplicationType type : ApplicationType.values())
                {
                    if (appJson.has(type.getKey()))
                    {
                        _applicationUrls.put(type, appJson.getString(type.getKey()));
                    }
                }
            }
        }
    }

    /**
     * Try to extract issue sharing url from json
     *
     * @param json
     * @throws JSONException
     */
    private void parseIssueUrl(@NonNull JSONObject json) throws JSONException
    {
        if (json.has("issue"))
        {
            JSONObject issueJson = json.getJSONObject("issue");
            if (issueJson.optBoolean("enabled", false))
            {
                if (issueJson.has("baseURL"))
                {
                    _issueBaseUrl = issueJson.getString("baseURL");
                }
            }
        }
    }

    /**
     * Return true if there is at least one sharing application available
     *
     * @return
     */
    public boolean isApplicationSharingEnabled()
    {
        return _applicationUrls.size() != 0;
    }

    /**
     * Return true if issue sharing is available
     *
     * @return
     */
    public boolean isIssueSharingEnabled()
    {
        // An enabled issue section without a "baseURL" counts as disabled.
        return _issueBaseUrl != null;
    }

    /**
     * Return application sharing url with supplied application type key
     *
     * @param type
     * @return
     */
    public
    @Nullable
    String getApplicationUrl(ApplicationType type)
    {
        return _applicationUrls.get(type);
    }

    /**
     * Return base url for issue sharing
     *
     * @return
     */
    public
    @Nullable
    String getIssueBaseUrl()
    {
        return _issueBaseUrl;
    }
}
