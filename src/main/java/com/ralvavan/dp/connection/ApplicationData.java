/*
 * Holds app-level settings taken from one metadata JSON string, plus identity-provider data and
 * the session start time, stored in the "AccountPref" preferences. The constructor calls load,
 * which reads the stored strings and rebuilds the social-sharing data, session data, library mode,
 * indexation mode and banner flag from the metadata. setMetadata rebuilds the same values and
 * AccountExtraInfo in memory only, so save must be called to keep them. Identity-provider data is
 * kept both as an object and as Gson JSON, and the JSON is what gets saved. The deeplink URL and
 * extra info set from outside live only in memory.
 */
package com.ralvavan.dp.connection;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.ralvavan.dp.connection.annotation.model.AnnotationData;
import com.ralvavan.dp.connection.annotation.model.AnnotationDataFactory;
import com.ralvavan.dp.connection.education.model.EducationData;
import com.ralvavan.dp.connection.education.model.EducationDataFactory;
import com.ralvavan.dp.connection.model.AccountExtraInfo;
import com.ralvavan.dp.connection.model.IdentityProviderData;
import com.ralvavan.dp.connection.model.SessionData;
import com.ralvavan.dp.connection.model.SocialSharingData;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplicationData {
    private static final String TAG = "ApplicationData";

    private static final String ACCOUNT_PREF = "AccountPref";

    private static final String APPLICATION_METADATA_KEY = "ApplicationSettingsMetaData";

    private static final String APPLICATION_IDENTITY_PROVIDER_KEY = "ApplicationIdentityProvider";

    private static final String APPLICATION_SESSION_START_TIME_KEY = "ApplicationSessionStartTimeKey";

    private static final String APPLICATION_LIBRARY_MODE_KEY = "libraryMode";

    private static final String APPLICATION_INDEXATION_MODE_KEY = "indexationMode";

    private static final String APPLICATION_DISPLAY_BANNER_IN_DETAILVIEW_KEY = "displayTitleBannerInAllDetailView";

    private SocialSharingData _socialSharingData;

    private SessionData _sessionData;

    private IdentityProviderData _identityProviderData;

    private String _identityProviderDataJson;

    private String _deeplinkUrl;

    private LibraryMode _libraryMode;

    private IndexationMode _indexationMode;

    private boolean _displayBannerInDetailView = false;

    private AccountExtraInfo _accountExtraInfo;

    private String _metadata = null;

    private Context _context;

    /**
     * Loads at construction, so every field read from preferences is set before first use.
     */
    ApplicationData(Context context) {
        _context = context;
        load();
    }

    void load() {
        SharedPreferences preferences = _context.getSharedPreferences(ACCOUNT_PREF, Context.MODE_PRIVATE);

        // Defaults to "" when nothing is stored. Every parser then returns its default: Default,
        // none and false.
        _metadata = preferences.getString(APPLICATION_METADATA_KEY, "");
        _socialSharingData = new SocialSharingData(_metadata);
        _sessionData = new SessionData(_metadata);
        long startTime = preferences.getLong(APPLICATION_SESSION_START_TIME_KEY, 0);
        // The saved start time (0 if absent) is put back on the freshly built SessionData, because
        // building from metadata alone does not restore it.
        _sessionData.setStartTime(startTime, _context);

        _libraryMode = LibraryMode.parse(_metadata);
        // load does not create _accountExtraInfo, so it stays null until setMetadata or
        // setAccountExtraInfo.
        _indexationMode = IndexationMode.parse(_metadata);
        _displayBannerInDetailView = getBannerStatus(_metadata);

        Gson gson = new Gson();
        _identityProviderDataJson = preferences.getString(APPLICATION_IDENTITY_PROVIDER_KEY, "");
        // With no stored JSON, _identityProviderData stays as it was, which is null on first load.
        if (!_identityProviderDataJson.isEmpty()) {
            _identityProviderData = gson.fromJson(_identityProviderDataJson, IdentityProviderData.class);
        }
    }

    void save() {
        SharedPreferences.Editor editor = _context.getSharedPreferences(ACCOUNT_PREF, Context.MODE_PRIVATE).edit();

        // Only the raw metadata is stored. The derived fields are rebuilt from it on the next
        // load.
        editor.putString(APPLICATION_METADATA_KEY, _metadata);
        editor.putString(APPLICATION_IDENTITY_PROVIDER_KEY, _identityProviderDataJson);
        editor.putLong(APPLICATION_SESSION_START_TIME_KEY, _sessionData.getStartTime());
        // commit writes synchronously, so the values are on disk when save returns.
        editor.commit();
    }

    /**
     * Replaces every metadata-derived value at once but does not persist. Call save to keep the
     * metadata.
     */
    void setMetadata(final String metadata) {
        _metadata = metadata;
        _socialSharingData = new SocialSharingData(_metadata);
        _sessionData = new SessionData(_metadata);
        _accountExtraInfo = new AccountExtraInfo(_metadata);

        _libraryMode = LibraryMode.parse(_metadata);
        _indexationMode = IndexationMode.parse(_metadata);
        _displayBannerInDetailView = getBannerStatus(_metadata);
    }

    public String getDeeplinkUrl() {
        return _deeplinkUrl;
    }

    public void setDeeplinkUrl(final String deeplinkUrl) {
        _deeplinkUrl = deeplinkUrl;
    }

    public SocialSharingData getSocialSharingData() {
        return _socialSharingData;
    }

    public IdentityProviderData getIdentityProviderData() {
        return _identityProviderData;
    }

    public boolean isBannerEnabledInDetailView() {
        return _displayBannerInDetailView;
    }

    void setIdentityProviderData(final IdentityProviderData identityProviderData) {
        _identityProviderData = identityProviderData;
        Gson gson = new Gson();
        // Keeps the JSON copy in step with the object so that save writes the current provider.
        _identityProviderDataJson = gson.toJson(_identityProviderData);
    }

    public SessionData getSessionData() {
        return _sessionData;
    }

    /**
     * Built anew from the current metadata on each call; nothing is cached.
     */
    public AnnotationData getAnnotationData() {
        return AnnotationDataFactory.createAnnotationData(_metadata);
    }

    public EducationData getEducationData() {
        return EducationDataFactory.createEducationData(_metadata);
    }

    /**
     * Library mode read from the application metadata: default or fullSync.
     */
    public enum LibraryMode {
        Default("default"),
        FullSync("fullSync");

        private String _key;

        LibraryMode(final String key) {
            _key = key;
        }

        /**
         * Matching ignores case, so "FULLSYNC" gives FullSync. A null or unknown key falls back to
         * Default.
         */
        public static LibraryMode fromKey(final String key) {
            for (LibraryMode value : LibraryMode.values()) {
                if (value.getKey().equalsIgnoreCase(key)) {
                    return value;
                }
            }
            return Default;
        }

        public static LibraryMode parse(final String metaData) {
            LibraryMode retLibraryMode = LibraryMode.Default;
            // The literal string "null" is treated like empty. Malformed JSON is logged and gives
            // Default.
            if (!TextUtils.isEmpty(metaData) && !metaData.equals("null")) {
                try {
                    JSONObject libraryModeParser = new JSONObject(metaData);
                    if (libraryModeParser.has(APPLICATION_LIBRARY_MODE_KEY)) {

                        String mode = libraryModeParser.getString(APPLICATION_LIBRARY_MODE_KEY);
                        if (!TextUtils.isEmpty(mode)) {
                            retLibraryMode = LibraryMode.fromKey(mode);
                        }
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "Error while parsing library mode", e);
                }
            }
            return retLibraryMode;
        }

        public String getKey() {
            return _key;
        }
    }

    /**
     * Indexation mode read from the application metadata: NONE, METADATA or FULL.
     */
    public enum IndexationMode {
        none("NONE"),
        metadata("METADATA"),
        full("FULL");

        private String _key;

        IndexationMode(final String key) {
            _key = key;
        }

        /**
         * Matching ignores case, so "Metadata" gives metadata. An unknown key falls back to none.
         */
        public static IndexationMode fromKey(final String key) {
            for (IndexationMode value : IndexationMode.values()) {
                if (value._key.equalsIgnoreCase(key)) {
                    return value;
                }
            }
            return none;
        }

        /**
         * Private, but the enclosing class can still call it from load and setMetadata.
         */
        private static IndexationMode parse(final String metaData) {
            IndexationMode indexationMode = IndexationMode.none;
            if (!TextUtils.isEmpty(metaData) && !metaData.equals("null")) {
                try {
                    JSONObject jsonParser = new JSONObject(metaData);
                    if (jsonParser.has(APPLICATION_INDEXATION_MODE_KEY)) {

                        String mode = jsonParser.getString(APPLICATION_INDEXATION_MODE_KEY);
                        if (!TextUtils.isEmpty(mode)) {
                            indexationMode = fromKey(mode);
                        }
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "Error while parsing indexation mode", e);
                }
            }
            return indexationMode;
        }
    }

    public LibraryMode getLibraryMode() {
        return _libraryMode;
    }

    public IndexationMode getIndexationMode() {
        return _indexationMode;
    }

    public AccountExtraInfo getAccountExtraInfo() {
        return _accountExtraInfo;
    }

    public void setAccountExtraInfo(final AccountExtraInfo extraInfo) {
        _accountExtraInfo = extraInfo;
    }


    /**
     * Returns false for empty or "null" metadata, a missing key, or anything getBoolean rejects.
     * Such a rejection shows up as a JSONException, which is logged.
     */
    private boolean getBannerStatus(final String metaData) {
        boolean displayBannerInDetailView = false;
        if (!TextUtils.isEmpty(metaData) && !metaData.equals("null")) {
            try {
                JSONObject configParser = new JSONObject(metaData);

                if (configParser.has(APPLICATION_DISPLAY_BANNER_IN_DETAILVIEW_KEY)) {
                    displayBannerInDetailView = configParser.getBoolean(APPLICATION_DISPLAY_BANNER_IN_DETAILVIEW_KEY);
                }
            } catch (JSONException e) {
                Log.e(TAG, "Error while parsing meta mode", e);
            }
        }
        return displayBannerInDetailView;
    }
}
