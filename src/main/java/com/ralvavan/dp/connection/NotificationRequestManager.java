package com.ralvavan.dp.connection;

import android.location.Location;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.connection.request.CCRequest;
import com.ralvavan.dp.connection.request.builder.CCDictRequestBuilder;
import com.ralvavan.dp.connection.request.manager.RequestManager;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.List;
import java.util.Map;

/**
 * RequestManager in charge of the notifications related handling
 *
 */
public class NotificationRequestManager extends RequestManager {

    /**
     * The data json
     */
    private static final String DATA = "data";

    /**
     * Link to the device info
     */
    private DeviceInfo _deviceInfo;

    /**
     * Constructor.
     *
     * @param connectionManager the connection manager
     */
    public NotificationRequestManager(@NonNull  ConnectionManager connectionManager) {
        super(connectionManager);

        _deviceInfo = connectionManager.getDeviceInfo();
    }

    // ---------- Notification Service ----------
    /**
     * Subscribes the device to notifications for the given titles and
     * registers its notification token.
     *
     * @param admToken
     *            the notification token of the device
     * @param titleIDs
     *            the list of publication ids used as news filter
     * @param callback
     *            called with the result of the request
     */
    public void subscribeToNotifications(final @NonNull String admToken, final @Nullable List<String> titleIDs, @NonNull final Callback<Void> callback) {
        // buildData builds the request body from the current state when the request calls it, not
        // when this method returns.
        CCDictRequestBuilder.Controller controller = new CCDictRequestBuilder.Controller() {

            @Override
            public Map<String, Object> buildData() {

                String titlesQuery;

                // A null or empty list still sends a sentinel filter string instead of an empty
                // array; this branch also marks the device as not Newsstand compatible.
                if(titleIDs == null || titleIDs.isEmpty()) {
                    titlesQuery = "[\"_title_filter_!NONE!\"]"; // Do not delete this please
                    _deviceInfo.setNewsstandCompatible(false);
                }
                // List of titleIDs for DP Connect // DP Connect requires ["titleID1", "titleID2"]
                else {
                    // Builds a JSON-style array by hand with no escaping, for example ids a and b
                    // give ["a", "b"]; a quote in an id would break the array.
                    titlesQuery = "[";
                    for(int i = 0; i < titleIDs.size(); i++)
                    {
                        String name = titleIDs.get(i);
                        titlesQuery += "\"" + name + "\"";

                        if(i < titleIDs.size() - 1)
                        {
                            titlesQuery += ", ";
                        }
                    }
                    titlesQuery += "]";

                    // Persisted through DeviceInfo, so asMap below already reports the new flag in
                    // deviceInformation.
                    _deviceInfo.setNewsstandCompatible(true);
                }

                // Encrypt data map to send to server
                Map<String, Object> mapToEncrypt = NotificationRequestManager.this
                        .getDefaultDataToEncrypt();

                mapToEncrypt.put("titles", titlesQuery);
                mapToEncrypt.put("notificationToken", admToken);
                mapToEncrypt.put("deviceInformation", _deviceInfo.asMap());

                // Encode the data
                String dataEncrypted = encodeStringWithInfo(mapToEncrypt);

                // Create mapToSend
                Map<String, Object> mapToSend = NotificationRequestManager.this.
                        getDefaultDataMap(CCService.NOTIFICATION_SUBSCRIBE);

                mapToSend.put(DATA, dataEncrypted);

                return mapToSend;
            }

            @Override
            public void onResponse(int callbackId, Map<String, Object> jsonMap) {
                callback.callback(null, callbackId, ConnectionError.NO_ERROR);
            }

            @Override
            public void onError(int callbackId, ConnectionError connectionError) {
                // handleError runs before the caller's callback, so any shared error handling
                // happens first.
                handleError(connectionError);
                callback.callback(null, callbackId, connectionError);
            }
        };

        String url = _connectionManager
                .getCertificate().getCoreUrl();

        // Debug name only, used to tell requests apart in logs.
        String debugName = join("subscribeToNotifs", admToken, titleIDs);

        CCRequest request = new CCDictRequestBuilder(_connectionManager)
                .setBaseUrl(url)
                .setController(controller)
                .setDebugName(debugName)
                .setSessionRequired(true)
                .setFlags(2).build();

        this._connectionManager.add(request);
    }

    /**
     * Sends the latitude and longitude of the location to the server for
     * geolocation notifications, or empty values when there is no location.
     * @param location The most or least current location of the device, or null.
     * @param callback called with the result of the request
     */
    public void updateNotificationsLocation(final @Nullable Location location, @NonNull final Callback<Void> callback) {
        CCDictRequestBuilder.Controller controller = new CCDictRequestBuilder.Controller() {

            @Override
            public Map<String, Object> buildData() {
                // Encrypt data map to send to server
                Map<String, Object> mapToEncrypt = NotificationRequestManager.this
                        .getDefaultDataToEncrypt();

                // With no location, empty strings are sent instead of leaving the keys out, so the
                // server still receives both fields.
                if(location != null) {
                    mapToEncrypt.put("long", location.getLongitude());
                    mapToEncrypt.put("lat", location.getLatitude());
                }
                else {
                    mapToEncrypt.put("long", "");
                    mapToEncrypt.put("lat", "");
                }

                // Encode the data
                String dataEncrypted = encodeStringWithInfo(mapToEncrypt);

                // Create mapToSend
                Map<String, Object> mapToSend = NotificationRequestManager.this.
                        getDefaultDataMap(CCService.NOTIFICATION_LOCATION_UPDATE);

                mapToSend.put(DATA, dataEncrypted);

                return mapToSend;
            }

            @Override
            public void onResponse(int callbackId, Map<String, Object> jsonMap) {
                callback.callback(null, callbackId, ConnectionError.NO_ERROR);
            }

            @Override
            public void onError(int callbackId, ConnectionError connectionError) {
                handleError(connectionError);
                callback.callback(null, callbackId, connectionError);
            }
        };

        String url = _connectionManager
                .getCertificate().getCoreUrl();

        String debugName = join("updateNotifsLocation", location);

        CCRequest request = new CCDictRequestBuilder(_connectionManager)
                .setBaseUrl(url)
                .setController(controller)
                .setDebugName(debugName)
                .setSessionRequired(true)
                .setFlags(2).build();

        this._connectionManager.add(request);
    }

    /**
     * Sends the notification channels to the server.
     * @param channels channels
     * @param callback called with the result of the request
     */
    public void updateNotificationsChannels(final @Nullable List<String> channels, @NonNull final Callback<Void> callback) {
        CCDictRequestBuilder.Controller controller = new CCDictRequestBuilder.Controller() {

            @Override
            public Map<String, Object> buildData() {
                // Encrypt data map to send to server
                Map<String, Object> mapToEncrypt = NotificationRequestManager.this
                        .getDefaultDataToEncrypt();

                // The list object itself goes into the map before encoding; a null list is put as
                // null.
                mapToEncrypt.put("channels", channels);

                // Encode the data
                String dataEncrypted = encodeStringWithInfo(mapToEncrypt);

                // Create mapToSend
                Map<String, Object> mapToSend = NotificationRequestManager.this.
                        getDefaultDataMap(CCService.NOTIFICATION_CHANNELS_UPDATE);

                mapToSend.put(DATA, dataEncrypted);

                return mapToSend;
            }

            @Override
            public void onResponse(int callbackId, Map<String, Object> jsonMap) {
                callback.callback(null, callbackId, ConnectionError.NO_ERROR);
            }

            @Override
            public void onError(int callbackId, ConnectionError connectionError) {
                handleError(connectionError);
                callback.callback(null, callbackId, connectionError);
            }
        };

        String url = _connectionManager.getCertificate().getCoreUrl();

        String debugName = join("updateNotifsChannels", channels);

        CCRequest request = new CCDictRequestBuilder(_connectionManager)
                .setBaseUrl(url)
                .setController(controller)
                .setDebugName(debugName)
                .setSessionRequired(true)
                .setFlags(2).build();

        this._connectionManager.add(request);
    }

    /**
     * Unsubscribe from all the notifications.
     */
    public void unsubscribeToNotifications(@NonNull final Callback<Void> callback) {
        CCDictRequestBuilder.Controller controller = new CCDictRequestBuilder.Controller() {

            // Sends only the default encrypted fields; the service constant alone selects
            // unsubscribe.
            @Override
            public Map<String, Object> buildData() {
                // Encrypt data map to send to server
                Map<String, Object> mapToEncrypt = NotificationRequestManager.this
                        .getDefaultDataToEncrypt();

                // Encode the data
                String dataEncrypted = encodeStringWithInfo(mapToEncrypt);

                // Create mapToSend
                Map<String, Object> mapToSend = NotificationRequestManager.this.
                        getDefaultDataMap(CCService.NOTIFICATION_UNSUBSCRIBE);

                mapToSend.put(DATA, dataEncrypted);

                return mapToSend;
            }

            @Override
            public void onResponse(int callbackId, Map<String, Object> jsonMap) {
                callback.callback(null, callbackId, ConnectionError.NO_ERROR);
            }

            @Override
            public void onError(int callbackId, ConnectionError connectionError) {
                handleError(connectionError);
                callback.callback(null, callbackId, connectionError);
            }
        };

        String url = _connectionManager
                .getCertificate().getCoreUrl();

        String debugName = join("unsubscribeToNotifs");

        CCRequest request = new CCDictRequestBuilder(_connectionManager)
                .setBaseUrl(url)
                .setController(controller)
                .setDebugName(debugName)
                .setSessionRequired(true)
                .setFlags(2).build();

        this._connectionManager.add(request);
    }
}
