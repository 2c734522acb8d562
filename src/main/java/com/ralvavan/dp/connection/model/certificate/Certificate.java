/*
 * Builds the connection settings an app uses from a CertificateInfo. The constructor first picks
 * the portal type. It then resolves the core, media and cache-download URLs from override,
 * certificate and default candidates. Finally it copies the keys, the access mode and the
 * application list. The portal must be known before loadUrls runs, because the default media URL
 * depends on it. The application list is the same list object that the CertificateInfo holds, and
 * values are read as they stand, with no decoding here.
 */
package com.ralvavan.dp.connection.model.certificate;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.utils.StringUtils;

import java.util.List;

public class Certificate {

    private static final String TAG = "Certificate";

    // <editor-fold desc="Constants">

    private static final String DEFAULT_STRING = "null";
    private static final String CORE_DEBUG_URL = "";
    private static final String MEDIA_DEBUG_URL = "";
    private static final String CORE_DEFAULT_URL = "http://kiosk.publisher.example/applicationController.php";
    private static final String PREPROD_CORE_DEFAULT_URL = "http://preprod.kiosk.publisher.example/applicationController.php";
    private static final String MEDIA_DEFAULT_URL = "http://media.publisher.example/";
    private static final String PREPROD_MEDIA_DEFAULT_URL = "http://preprod.media.publisher.example/";
    private static final String QUARK_MEDIA_DEFAULT_URL = "http://quark.media.publisher.example/";
    private static final String KYASHU_DEFAULT_URL = "http://cache.vendor.example/wsapi/CacheDownload.php?service=KS-Publisher";
    // </editor-fold>
    //<editor-fold desc="Attributes">
    private String          _accessMode;
    private String          _coreUrl;
    private String          _mediaUrl;
    private String          _kyashuUrl;
    private String          _portalUrl;
    private String          _searchUrl;
    private String          _serverKey;
    private String          _applicationKey;
    private PortalType           _portal;
    private List<ApplicationDetailsInfo>    _applicationDetailInfo;
    //</editor-fold>

    public enum PortalType {
        AFDPPortalTypeUnknown,
        AFDPPortalTypeAVE,
        AFDPPortalTypeQuark
    }

    // <editor-fold desc="Constants">
    private static final String QUARK_SERVER_KEY = "Quark App Studio";
    private static final String AVE_SERVER_KEY = "avepublishing.com";
    private static final String CORE_BASE_URL = "http://kiosk.publisher.example";
    private static final String CORE_BASE_SECURE_URL = "https://kiosk.publisher.example";
    // </editor-fold>

    private static PortalType getPortalType(@NonNull CertificateInfo pCertificateInfo)
    {
        // An empty portal, and any text other than the two known keys, falls back to AVE. Only an
        // exact match with the Quark key selects Quark.
        if (TextUtils.isEmpty(pCertificateInfo.getPortal()))
            return  PortalType.AFDPPortalTypeAVE;

        if (pCertificateInfo.getPortal().contentEquals(QUARK_SERVER_KEY))
            return PortalType.AFDPPortalTypeQuark;

        if (pCertificateInfo.getPortal().contentEquals(AVE_SERVER_KEY))
            return PortalType.AFDPPortalTypeAVE;

        return PortalType.AFDPPortalTypeAVE;
    }
    
    /**
     * Quark ignores the core URL entirely. For other portals, the preprod core default leads to
     * the preprod media default. Any other core URL, including one supplied by the certificate,
     * leads to the production media default.
     */
    private static String getDefaultMediaUrl(PortalType pPortalType, final String pCoreUrl)
    {
        if (pPortalType == PortalType.AFDPPortalTypeQuark)
        {
            return QUARK_MEDIA_DEFAULT_URL;
        }
        else
        {
            if (pCoreUrl.equals(PREPROD_CORE_DEFAULT_URL))
            {
                return PREPROD_MEDIA_DEFAULT_URL;
            }
            else
            {
                return MEDIA_DEFAULT_URL;
            }
        }
    }


    public Certificate(@NonNull final CertificateInfo pCertificateInfo)
    {
        _portal = getPortalType(pCertificateInfo);

        loadUrls(pCertificateInfo);

        _accessMode = pCertificateInfo.getAccessMode();
        _serverKey = pCertificateInfo.getServerKey();
        _applicationKey = pCertificateInfo.getApplicationKey();
        _applicationDetailInfo = pCertificateInfo.getApplicationDetailInfo();
    }

    public PortalType getPortal() {
        return _portal;
    }

    public String getAccessMode() {
        return _accessMode;
    }

    public String getCoreUrl() {
        return _coreUrl;
    }

    public String getMediaUrl() {
        return _mediaUrl;
    }

    public String getKyashuUrl() {
        return _kyashuUrl;
    }

    public String getPortalUrl() {
        return _portalUrl;
    }

    public String getSearchUrl() {
        return _searchUrl;
    }

    public String getServerKey() {
        return _serverKey;
    }

    public String getApplicationKey() {
        return _applicationKey;
    }

    public List<ApplicationDetailsInfo> getApplicationDetailInfo() {
        return _applicationDetailInfo;
    }
    
    
    private void loadUrls(@NonNull CertificateInfo pCertificateInfo) {

        // The candidates are listed in priority order: the debug constant, then the certificate's
        // value, then the built-in default.
        _coreUrl = (StringUtils.firstNonNullOrEmpty(CORE_DEBUG_URL,
                pCertificateInfo.getAccessCoreUrl(),
                CORE_DEFAULT_URL));

        // A core URL on the plain-http kiosk base is switched to https, and String.replace
        // rewrites every occurrence of that base. The preprod default starts with a different host
        // prefix, so it is left as is and still matches the preprod test in getDefaultMediaUrl.
        if (_coreUrl.startsWith(CORE_BASE_URL)) {
            _coreUrl = _coreUrl.replace(CORE_BASE_URL, CORE_BASE_SECURE_URL);
        }

        String defaultMediaUrl = getDefaultMediaUrl(_portal, _coreUrl);

        _mediaUrl = (StringUtils.firstNonNullOrEmpty(MEDIA_DEBUG_URL,
                pCertificateInfo.getAccessMediaUrl(),
                defaultMediaUrl));

        // The cache-download URL has no debug candidate: the certificate value comes first, then
        // the default.
        _kyashuUrl = (StringUtils.firstNonNullOrEmpty(pCertificateInfo.getKyashuMediaUrl(),
                KYASHU_DEFAULT_URL));

        // Logs each candidate and the value chosen. Each candidate goes through getOptString with
        // DEFAULT_STRING as its fallback text.
        if (ConnectionHelper.DEBUG_ENABLE) {
            Log.v(TAG, "CoreURL (debug)        : " + StringUtils.getOptString(CORE_DEBUG_URL, DEFAULT_STRING));
            Log.v(TAG, "CoreURL (certificate)  : " + StringUtils.getOptString(pCertificateInfo.getAccessCoreUrl(), DEFAULT_STRING));
            Log.v(TAG, "CoreURL (default)      : " + StringUtils.getOptString(CORE_DEFAULT_URL, DEFAULT_STRING));
            Log.i(TAG, "CoreURL set            : " + _coreUrl);
            Log.v(TAG, "MediaURL (debug)       : " + StringUtils.getOptString(MEDIA_DEBUG_URL, DEFAULT_STRING));
            Log.v(TAG, "MediaURL (certificate) : " + StringUtils.getOptString(pCertificateInfo.getAccessMediaUrl(), DEFAULT_STRING));
            Log.v(TAG, "MediaURL (default)     : " + StringUtils.getOptString(defaultMediaUrl, DEFAULT_STRING));
            Log.i(TAG, "MediaURL set           : " + _mediaUrl);
            Log.v(TAG, "KyashuURL (certificate): " + StringUtils.getOptString(pCertificateInfo.getKyashuMediaUrl(), DEFAULT_STRING));
            Log.v(TAG, "KyashuURL (default)    : " + StringUtils.getOptString(KYASHU_DEFAULT_URL, DEFAULT_STRING));
            Log.i(TAG, "KyashuURL set          : " + _kyashuUrl);

        }

        // The portal and search URLs have no fallback and are copied exactly as the certificate
        // gives them.
        _portalUrl = pCertificateInfo.getAccessPortalUrl();
        _searchUrl = pCertificateInfo.getAccessSearchUrl();

    }
}
