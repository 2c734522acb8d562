/*
 * Turns the string key/value map of a received push notification into a mutable value object
 * through the static factory from, which callers then read back through the getters. A map holding
 * "aps" is parsed as a real notification, combining the alert and content-available values inside
 * "aps" with top-level keys. Without "aps", a test mode reads a "message" value starting with
 * "issue" or "alert". LaunchURL is copied for both shapes, and every setter is public, so fields
 * can still be overwritten after from returns.
 */
package com.ralvavan.dp.kioskwidgets.push;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.ralvavan.utils.JsonExplorer;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

public class PushData {

    private static final String TAG = "PushData";

    @Nullable
    private String _message;
    private boolean _isContentAvailable;
    private boolean _isNewContent;
    /**
     * Starts empty so the getter has a map before any setter runs; only the "aps" branch of from
     * replaces it.
     */
    private Map<String, String> _additionalFields = new HashMap<>();
    @Nullable
    private String _issueId;
    @Nullable
    private String _titleId;
    @Nullable
    private Date _sendingDate;

    private boolean _isSubscriber;
    @Nullable
    private String _issueName;
    private String _launchUrl;

    /**
     * Instantiate a new {@link PushData} from key/value structure received from Push notification
     *
     * @param pushData pushData from notification.
     * @return an instance of {@link PushData}.
     */
    public static PushData from(@NonNull Map<String, String> pushData) {
        Log.d(TAG, ">>>>>>>>> PUSH :   " + pushData.toString());

        PushData data = new PushData();

        // The presence of "aps" alone picks real parsing over the test mode; its value must be
        // text that JsonExplorer can read.
        if (pushData.containsKey("aps")) {

            JsonExplorer jsonExplorer = new JsonExplorer(pushData.get("aps"));

            data.setMessage(jsonExplorer.optString("alert", null));
            data.setContentAvailable(jsonExplorer.optBoolean("content-available", false));
            // Boolean.parseBoolean gives false for null or any text other than "true" (any case),
            // so missing flags read as false.
            data.setNewContent(Boolean.parseBoolean(pushData.get("new_content")));
            data.setIssueName(pushData.get("issue_name"));
            data.setSubscriber(Boolean.parseBoolean(pushData.get("subscriber")));
            data.setTitleId(pushData.get("titleId"));
            String issueId = pushData.get("issueId");
            // Non-empty ids are trimmed, so " 42 " becomes "42"; null or "" is stored unchanged.
            data.setIssueId(!TextUtils.isEmpty(issueId)?issueId.trim():issueId);
            String date_sent = pushData.get("date_sent");
            // date_sent is read as epoch milliseconds, and a missing or empty value falls back to
            // the current time; text that is not a whole number makes Long.parseLong throw out of
            // from.
            Long dateMS = Long.parseLong(TextUtils.isEmpty(date_sent)?String.valueOf(new Date().getTime()):date_sent);
            // Only positive values become a Date, so "1500" gives new Date(1500) while "0" or "-5"
            // leaves the sending date null.
            data.setSendingDate(dateMS > 0 ? new Date(dateMS) : null);

            final Map<String, String> additionalFields = new HashMap<>();
            // Every incoming entry is copied, including "aps" itself and the keys already mapped
            // to fields above.
            for (final String key : pushData.keySet()) {
                additionalFields.put(key, pushData.get(key).toString());
            }

            data.setAdditionalFields(additionalFields);
        } else {
            // FAKE PUSH Mode
            final String fakePrefix = "issue";
            final String fakeAlertPrefix = "alert";
            String message = pushData.get("message");
            // Message "issue:42:7" splits on ':' into "issue", "42", "7", giving issueId "42" and
            // titleId "7". StringTokenizer drops empty tokens, so "issue::7" yields issueId "7"
            // and a null titleId.
            if (!TextUtils.isEmpty(message) && message.startsWith(fakePrefix)) {
                data.setMessage("(issue test)");
                data.setContentAvailable(true);
                data.setNewContent(true);
                StringTokenizer st = new StringTokenizer(pushData.get("message"),":");

                String issueId = null;
                String titleId = null;

                // skip the "issue" prefix token
                if (st.hasMoreElements()) {
                    st.nextToken();
                }
                if (st.hasMoreElements()) {
                    issueId = st.nextToken();
                }
                if (st.hasMoreElements()) {
                    titleId = st.nextToken();
                }

                data.setIssueId(issueId);
                data.setTitleId(titleId);
                data.setSubscriber(false);
                Log.d(TAG, "Fake push (issue) : issue="+issueId+" title="+titleId);

            } else if (!TextUtils.isEmpty(message) && message.startsWith(fakeAlertPrefix)) {
                // substring(5) removes the five letters of "alert", so "alert hi" becomes "(alert
                // test)  hi". A message with neither prefix leaves every field at its default.
                data.setMessage("(alert test) "+message.substring(5,message.length()));
                Log.d(TAG, "Fake push (alert) : "+data.getMessage());
            }
        }
        // Checked after either branch, so LaunchURL is taken from real and test payloads alike.
        if (pushData.containsKey("LaunchURL")) {
            data.setLaunchUrl(pushData.get("LaunchURL"));
        }
        return data;
    }

    @Nullable
    public String getMessage() {
        return _message;
    }

    public void setMessage(@Nullable String message) {
        _message = message;
    }

    public boolean isContentAvailable() {
        return _isContentAvailable;
    }

    public void setContentAvailable(boolean isContentAvailable) {
        _isContentAvailable = isContentAvailable;
    }

    public boolean isNewContent() {
        return _isNewContent;
    }

    public void setNewContent(boolean isNewContent) {
        _isNewContent = isNewContent;
    }

    @NonNull
    public Map<String, String> getAdditionalFields() {
        return _additionalFields;
    }

    public void setAdditionalFields(@NonNull Map<String, String> additionalFields) {
        // Keeps the caller's map reference itself, so later changes to that map show through the
        // getter.
        this._additionalFields = additionalFields;
    }

    @Nullable
    public String getIssueId() {
        return _issueId;
    }

    public void setIssueId(@Nullable String issueId) {
        _issueId = issueId;
    }

    @Nullable
    public String getTitleId() {
        return _titleId;
    }

    public void setTitleId(@Nullable String titleId) {
        _titleId = titleId;
    }

    @Nullable
    public Date getSendingDate() {
        return _sendingDate;
    }

    public void setSendingDate(@Nullable Date sendingDate) {
        _sendingDate = sendingDate;
    }

    public boolean isSubscriber() {
        return _isSubscriber;
    }

    public void setSubscriber(boolean subscriber) {
        _isSubscriber = subscriber;
    }

    @Nullable
    public String getIssueName() {
        return _issueName;
    }

    public void setIssueName(@Nullable String issueName) {
        _issueName = issueName;
    }

    public String getLaunchUrl() {
        return _launchUrl;
    }

    public void setLaunchUrl(String launchUrl) {
        _launchUrl = launchUrl;
    }

}
