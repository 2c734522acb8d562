package com.ralvavan.storekit.util.deeplink;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ralvavan.dp.connection.ConnectionManager;
import com.ralvavan.dp.kioskwidgets.kiosk.KioskDialogListener;
import com.ralvavan.framework.utils.deeplink.DeepLinkHandlerInterface;
import com.ralvavan.framework.utils.deeplink.OnDeepLinkHandledListener;
import com.ralvavan.kiosk.R;
import com.ralvavan.storekit.controller.StoreKitDeepLinkHandlerInterface;
import com.ralvavan.utils.DialogUtils;
import com.ralvavan.utils.support.IntentSupport;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implementation class of {@link StoreKitDeepLinkHandlerInterface} interface.<br/>
 * Is Responsible of all treat regarding the deep link.
 */
public class StoreKitDeepLinkHandler implements StoreKitDeepLinkHandlerInterface {

    public static final String URL_SCHEME_INTERNAL = "aqfDeeplink";
    // Schemes of URLs that are handed to an external viewer when the deeplink is malformed
    public static final String[] URL_SCHEME_TO_LOAD = {"http://", "https://", "ftp://", "tel:", "mailto"};
    /**
     * Application context, set on every handleDeepLink call. It is needed before cancel() or the
     * parser factories run.
     */
    protected Context _appContext;
    /**
     * Running parsers keyed by the URI string. A new parse of the same URL replaces the earlier
     * entry.
     */
    protected Map<String, DeeplinkParserInterface> _parserRunning = new HashMap<>();


    @Override
    public void handleDeepLink(Activity activity, Uri deeplinkUrl, final OnDeepLinkHandledListener listener, DeepLinkHandlerInterface.DeepLinkOrigin deepLinkOrigin) {

        _appContext = activity.getApplicationContext();
        // Cancel all running parsers
        cancel();
        Uri finalDeeplinkUrl = deeplinkUrl;
        if (isInternalDeeplink(deeplinkUrl)) {
            finalDeeplinkUrl = transformInternalUri(deeplinkUrl);
            if(!hasCorrectScheme(_appContext, finalDeeplinkUrl)){
                Intent tempIntent = new Intent(Intent.ACTION_VIEW, finalDeeplinkUrl);
                tempIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // An internal link to a foreign scheme is opened by another app when one can take
                // it, and handling stops there.
                if (IntentSupport.isIntentAvailable(activity, tempIntent)) {
                    activity.startActivity(tempIntent);
                    return;
                } else {
                    String applicationDeepLink = ConnectionManager.getInstance(_appContext).getApplicationData().getDeeplinkUrl();

                    if(deeplinkUrl.getHost()!=null && deeplinkUrl.getHost().length()>0){
                        // Otherwise the link is rebased on the application deeplink URL: its host
                        // becomes the first path part after that URL.
                        deeplinkUrl = Uri.parse(applicationDeepLink+"/"+deeplinkUrl.getHost()+deeplinkUrl.getPath());
                    }else{
                        deeplinkUrl = finalDeeplinkUrl;
                    }

                }
            } else {
                deeplinkUrl = finalDeeplinkUrl;
            }

        }

        if (isDeepLinkMalformed(_appContext, deeplinkUrl)) {

            // A malformed web, tel or mailto link is passed back as a view intent, or as null when
            // no activity can handle it.
            if (isWebUrl(deeplinkUrl.toString())) { // web
                if (listener != null) {
                    listener.onDeepLinkHandled(handleWrongDeepLink(deeplinkUrl));
                }
            } else {

                // Show the error popup
                showPopup(activity,
                        _appContext.getString(R.string.deep_link_malformed_url),
                        _appContext.getString(R.string.deep_link_malformed_url_label));

                if (listener != null) {
                    listener.onDeepLinkHandled(null);
                }
            }

        } else {

            final DeeplinkParserInterface parser = getDeeplinkParser(new KioskDialogListener() {
                @Override
                public void showInfoDialog(int titleRessourceId, String title, String message, DialogUtils.SimpleQuestionListener listener) {
                    showPopup(activity, title, message, listener);
                }
            });

            // The key is the same string that onParsingFinished removes, captured as parsedUri.
            _parserRunning.put(deeplinkUrl.toString(), parser);

            final Uri parsedUri = deeplinkUrl;
            parser.parseDeeplink(activity, deeplinkUrl, deepLinkOrigin, new DeeplinkParserInterface.DeeplinkParserListener() {
                @Override
                public void onIntentResolved(Intent intent) {
                    if (listener != null) {
                        listener.onDeepLinkHandled(intent);
                    }
                }

                @Override
                public void onParsingFinished() {
                    _parserRunning.remove(parsedUri.toString());
                }

                @Override
                public void parsingError(String title, String message) {
                    showPopup(activity, title, message);
                }

                @Override
                public void malformedUri() {
                    // A link the new path-style parser cannot read is retried with the query-style
                    // parser under the same key.
                    parseOldDeeplink(activity, parsedUri, deepLinkOrigin, listener);
                }
            });

        }
    }

    public static boolean isInternalDeeplink(Uri uri) {
        // The scheme comparison ignores case.
        return uri != null && URL_SCHEME_INTERNAL.equalsIgnoreCase(uri.getScheme());
    }

    private Uri transformInternalUri(Uri uri) {
        Uri.Builder builder = new Uri.Builder();
        if (!TextUtils.isEmpty(uri.getHost())) {
            builder.scheme(uri.getHost());
        }

        List<String> segments = uri.getPathSegments();
        if (segments.size() > 0) {
            String scheme = segments.get(0);
            builder.authority(scheme);
            // Removes the first path segment so that only the remainder of the path is taken after
            // the host.
            String cleanedPath = uri.toString().replace(scheme + "/", "");
            String scheme2 = uri.getHost();
            if (scheme2 != null) {
                int schemeIndex = cleanedPath.indexOf(scheme2);
                // Requiring an index above 0 skips a match at the start of the string. The
                // substring after the host, up to any query or fragment, becomes the path.
                if (schemeIndex > 0) {
                    builder.encodedPath(cleanedPath.substring(schemeIndex + uri.getHost().length()).split("[?#]", 2)[0]);
                    builder.encodedQuery(uri.getEncodedQuery());
                    builder.encodedFragment(uri.getEncodedFragment());
                }
            }
        }
        return builder.build();
    }

    @Override
    @CallSuper
    public void cancel() {
        for(DeeplinkParserInterface parser : _parserRunning.values()) {
            if(parser != null) {
                parser.cancel();
            }
        }
    }

    @Override
    @CallSuper
    public void cancel(String deepLinkUrl) {
        DeeplinkParserInterface parser = _parserRunning.get(deepLinkUrl);
        if(parser != null) {
            parser.cancel();
        }
    }

    protected void parseOldDeeplink(final Activity activity, final Uri deeplinkUrl, DeepLinkHandlerInterface.DeepLinkOrigin deepLinkOrigin, final OnDeepLinkHandledListener listener) {
        DeeplinkParserInterface parser = getOldDeeplinkParser(new KioskDialogListener() {
            @Override
            public void showInfoDialog(int titleRessourceId, String title, String message,DialogUtils.SimpleQuestionListener listener) {
                showPopup(activity, title, message, listener);
            }
        });
        _parserRunning.put(deeplinkUrl.toString(), parser);

        parser.parseDeeplink(activity, deeplinkUrl, deepLinkOrigin, new DeeplinkParserInterface.DeeplinkParserListener() {
            @Override
            public void onIntentResolved(Intent intent) {
                // Unlike the first parser, a null intent is not forwarded to the listener here.
                if (listener != null && intent != null) {
                    listener.onDeepLinkHandled(intent);
                }
            }

            @Override
            public void onParsingFinished() {
                _parserRunning.remove(deeplinkUrl.toString());
            }

            @Override
            public void parsingError(String title, String message) {
                showPopup(activity,title,message);
            }

            @Override
            public void malformedUri() {
                // The old format is the last fallback, so a malformed link here ends with an error
                // popup.
                showPopup(activity,  _appContext.getString(R.string.deep_link_malformed_url), _appContext.getString(R.string.deep_link_malformed_url_label));
            }
        });
    }

    @NonNull
    protected DeeplinkParserInterface getDeeplinkParser(@NonNull KioskDialogListener kioskDialogListener) {
        return new StoreKitDeeplinkParserImpl(_appContext, kioskDialogListener, new DeepLinkUrlParser());
    }

    @NonNull
    protected DeeplinkParserInterface getOldDeeplinkParser(@NonNull KioskDialogListener kioskDialogListener) {
        return new StoreKitDeeplinkParserImpl(_appContext, kioskDialogListener, new  OldDeeplinkUrlParser());
    }

    /**
     * Check if the url starts with one of the schemes of URL_SCHEME_TO_LOAD
     * @param url the deeplink url
     * @return true if the url uses one of those schemes
     */
    private boolean isWebUrl(String url) {

        boolean doLoadUrl = false;

        for (String scheme : URL_SCHEME_TO_LOAD) {
            // Plain prefix match. "mailto" has no colon, so any string starting with "mailto"
            // matches.
            if (url.startsWith(scheme)) {
                doLoadUrl = true;
                break;
            }
        }

        return doLoadUrl;
    }

    /**
     * Return a view intent for the url if an activity can handle it
     * @param uri The deepLink
     * @return an intent, or null if no activity can handle the url
     */
    private Intent handleWrongDeepLink(Uri uri) {

        Intent intentResult = null;

        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // MATCH_DEFAULT_ONLY limits the check to activities that accept the default category,
        // which is what startActivity uses for an implicit intent.
        boolean canUrlBeHandled = _appContext.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;

        if (canUrlBeHandled) {
            intentResult = intent;
        }

        return intentResult;
    }

    /**
     * Check if the given deeplink URL is compliant with our deeplink scheme and targets.
     *
     * @param context the context
     * @param url     the deeplink url
     * @return true, if the deeplink url is compliant with our deeplink scheme and targets, false otherwise.
     */
    @Override
    public boolean isUrlDeepLink(Context context, Uri url) {

        // Internal links always pass, whatever their host.
        return (hasCorrectScheme(context, url) && hasCorrectHost(url)) || isInternalDeeplink(url);
    }

    /**
     * Check if an url is malformed, meaning :<br />
     * - Has an empty host<br />
     * - Or has an incorrect scheme<br />
     * - Or has a host made only of letters that is not one of the known targets<br />
     *
     * @param uri, the deeplink url
     * @return true if the url is malformed, false otherwise
     */
    @Override
    public boolean isDeepLinkMalformed(Context context, Uri uri) {
        String host = uri.getHost();

        if (TextUtils.isEmpty(host) || !hasCorrectScheme(context, uri)) {
            return true;
        }

        boolean hasWrongHost = !hasCorrectHost(uri);
        // A host made of letters only that is not a known target counts as malformed. Hosts with
        // digits or dots pass through to the parser.
        boolean isHostUrl = host.matches("[a-zA-Z]+");

        return hasWrongHost && isHostUrl;
    }

    /**
     * Check if the scheme is matching with the one in the string resources
     *
     * @param context Context
     * @param url the deeplink url
     * @return true, if it matches, false otherwise.
     */
    protected boolean hasCorrectScheme(Context context, Uri url) {
        String scheme = url.getScheme();

        // Exact, case-sensitive match with the app scheme resource.
        return !TextUtils.isEmpty(scheme) && scheme.equals(context.getResources().getString(R.string.afsmt_app_scheme));
    }

    /**
     * Check if the target of the deeoplink is correct with one of Kiosk available targets<br></br>
     * - reader <br></br>
     * - issue <br></br>
     * - storemodel <br></br>
     * - category <br></br>
     * - title <br></br>
     * - buy <br></br>
     *
     * @param url the deeplink url
     * @return true, if the deeplink target is correct, false otherwise
     */
    protected boolean hasCorrectHost(Uri url) {
        String host = url.getHost();

        // Case-sensitive, whereas DeepLinkUrlParser.getTarget lowercases the host.
        return !TextUtils.isEmpty(host)
                && (host.equals("issue")
                || host.equals("storemodel")
                || host.equals("category")
                || host.equals("reader")
                || host.equals("title")
                || host.equals("buy"));
    }

    protected void showPopup(Activity activity, String title, String message) {
        DialogUtils.showSimpleDialog(activity,
                R.style.ThemeLightAlertDialog,
                0,
                title,
                message,
                null);
    }

    protected void showPopup(Activity activity, String title, String message, DialogUtils.SimpleQuestionListener simpleQuestionListener) {
        DialogUtils.showSimpleQuestionDial(activity,
                R.style.ThemeLightAlertDialog,
                0,
                title,
                message,
                activity.getString(R.string.afdpkw_dialog_yes),
                activity.getString(R.string.afdpkw_dialog_no),
                simpleQuestionListener,
                null);
    }

}
