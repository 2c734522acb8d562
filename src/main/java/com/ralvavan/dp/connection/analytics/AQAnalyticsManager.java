package com.ralvavan.dp.connection.analytics;

import android.net.Uri;
import android.support.annotation.NonNull;

import com.ralvavan.dp.connection.ConnectionManager;
import com.google.gson.Gson;

/**
 * Builds request URLs and serializes events; sending itself currently does nothing.
 */
public class AQAnalyticsManager {

    /**
     * Main analytics url.
     */
    public static final String ANALYTICS_URL = "http://203.0.113.10:8010/messages/";
    /**
     * Key for the token query parameter in the final url.
     */
    public static final String ANALYTICS_TOKEN_KEY = "access_token";
    /**
     * Source parameter to set in the final post message.
     */
    public static final String ANALYTICS_SOURCE_KEY = "json_source";
    /**
     * Events count parameter to set in the final post message.
     */
    public static final String ANALYTICS_COUNT_KEY = "nb_messages";
    /**
     * Events list to set in the final post message.
     */
    public static final String ANALYTICS_EVENTS_LIST_KEY = "messages";
    /**
     * {@link Gson} instance allowing the transformation of the {@link AQAnalyticsManager.IAQEvents}
     * into a json string.
     */
    public Gson _gson;
    /**
     * Reference to the {@link ConnectionManager} instance.
     */
    public ConnectionManager _connectionManager;

    public AQAnalyticsManager(ConnectionManager connectionManager) {
        this._gson = new Gson();
        this._connectionManager = connectionManager;
    }

    /**
     * Passes the event on with the session token of the user taken from the {@link ConnectionManager}.
     *
     * @param event The {@link IAQEvents} to post.
     */
    public void sendEvent(IAQEvents event) {
        // Reads the token through the ConnectionManager each call, so a changed session is picked
        // up; getUserData must not be null here.
        this.sendEvent(this._connectionManager.getUserData().getSessionToken(), event);
    }

    /**
     * Build the final {@link Uri} for the request.
     *
     * @param token Token used as query parameter for the request.
     * @return {@link Uri} to use for the request.
     */
    public Uri buildFinalUri(String token) {
        // The token is appended as a query parameter and encoded by Uri.Builder; a null token adds
        // the key with no value.
        return Uri.parse(ANALYTICS_URL).buildUpon()
                .appendQueryParameter(ANALYTICS_TOKEN_KEY, token)
                .build();
    }

    /**
     * Sending of events is not implemented; this method does nothing.
     *
     * @param token The user's token.
     * @param event The {@link IAQEvents} to post.
     */
    public void sendEvent(String token, IAQEvents event) {
    }

    /**
     * Interface defining the methods the events have to implement.
     */
    public interface IAQEvents {

        //Types
        String AQ_TYPE_SESSION = "Session";
        /**
         * These constants are the values passed to setType and end up as action_name in the JSON.
         */
        String AQ_TYPE_DEVICE = "Device";
        String AQ_TYPE_OS = "Os";
        String AQ_TYPE_RESOLUTION = "ScreenResolution";
        String AQ_TYPE_READ = "Read";
        String AQ_TYPE_DOWNLOAD = "Download";
        String AQ_TYPE_INSTALL = "AppInstallation";
        String AQ_TYPE_FREE_CONTENT = "FreeContent";
        String AQ_TYPE_SALE = "Sale";
        String AQ_TYPE_SUBSCRIPTION = "Subscription";
        String AQ_TYPE_SEARCH = "Search";

        /**
         * Sets the event's type.
         *
         * @param type The type of the event.
         * @return This {@link IAQEvents}, allowing it to be chained after calling the constructor.
         */
        @NonNull
        IAQEvents setType(String type);

        /**
         * Sets the track's app_id.
         *
         * @param appId The id of the app from which the request is coming.
         * @return This {@link IAQEvents}, allowing it to be chained after calling the constructor.
         */
        @NonNull
        IAQEvents setAppId(String appId);

        /**
         * Sets the date at which this event started.
         *
         * @param timestampStart The date at which this event started.
         * @return This {@link IAQEvents}, allowing it to be chained after calling the constructor.
         */
        @NonNull
        IAQEvents setTimestamp(long timestampStart);

        /**
         * @param gson The {@link Gson} lib instance to turn the event into a Json string.
         * @return A {@link String} representing the {@link AQAnalyticsBaseEvent}'s Json representation.
         */
        @NonNull
        String getJsonEvent(Gson gson);
    }
}
