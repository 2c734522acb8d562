/*
 * Records analytics hits. tagPage turns parameters into a collector URL and stores it through
 * ATDbHelper, and sendNow later sends the stored URLs one by one on a single background thread,
 * each with its tag time added. One instance is set by init, and both static entry points do
 * nothing before that. The offline mode decides whether stored hits are sent at all, and whether a
 * failed hit is dropped or stops the batch so it is tried again later.
 */
package com.at;

import android.content.Context;
import android.util.Log;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The tagger: each tagged page becomes a URL on the collector, kept in ATDbHelper's table until
 * sendNow sends it. The collector is the subdomain given to init: a host name, or a whole base
 * URL when it holds a scheme.
 */
public class ATTag {

    private static final String LOG_TAG = "ATTag";

    public enum OfflineMode {
        /** Tags are only stored; nothing is sent. */
        OfflineModeAlways,
        /** Tags are stored, and sent when the network is reachable. */
        OfflineModeRequired,
        /** Tags are sent when reachable and dropped after a failed send. */
        OfflineModeNever
    }

    /**
     * Replaced by every call to init; getInstance returns null until the first call.
     */
    private static ATTag sInstance;

    private final Context _context;
    private final String _baseUrl;
    private final String _siteId;
    private final String _subSiteId;
    private final ATDbHelper _dbHelper;
    /**
     * A single thread, so the sends of several sendNow calls run one after another and never in
     * parallel.
     */
    private final ExecutorService _sender = Executors.newSingleThreadExecutor();
    private OfflineMode _offlineMode = OfflineMode.OfflineModeRequired;

    private ATTag(Context context, String subdomain, String siteId, String subSiteId) {
        // The application context is kept when there is one, so the long-lived instance does not
        // hold on to an activity.
        _context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        _baseUrl = subdomain != null && subdomain.contains("://") ? subdomain : "https://" + subdomain + "/hit.xiti";
        _siteId = siteId;
        _subSiteId = subSiteId;
        _dbHelper = new ATDbHelper(_context);
    }

    public static synchronized ATTag init(Context context, String subdomain, String siteId, String subSiteId) {
        sInstance = new ATTag(context, subdomain, siteId, subSiteId);
        return sInstance;
    }

    public static ATTag getInstance() {
        return sInstance;
    }

    /**
     * Stores the page tag built from these parameters; nothing happens before init.
     */
    public static void tagPage(ATParams params) {
        ATTag tag = sInstance;
        if (tag == null) {
            Log.w(LOG_TAG, "tagPage before init");
            return;
        }
        tag._dbHelper.insertUrl(tag.buildUrl(params));
    }

    /**
     * Sends the stored tags, oldest first, in the background.
     */
    public static void sendNow() {
        final ATTag tag = sInstance;
        if (tag == null || tag._offlineMode == OfflineMode.OfflineModeAlways) {
            return;
        }
        tag._sender.execute(new Runnable() {
            @Override
            public void run() {
                tag.sendWaitingTags();
            }
        });
    }

    String buildUrl(ATParams params) {
        ATReachability reachability = new ATReachability(_context);
        // The network status is written into the parameters when the page is tagged, not when the
        // hit is sent.
        params.setNetwork(_offlineMode, reachability.currentReachbilityStatus());
        StringBuilder url = new StringBuilder(_baseUrl);
        // A base with no '?' gets "?s=123", while a base such as ".../path?x=1" gets "&s=123".
        url.append(_baseUrl.indexOf('?') < 0 ? '?' : '&').append("s=").append(_siteId);
        // s2 is added only when the parameters carry no level 2 of their own and the sub-site id
        // is not empty.
        if (!params.hasLevel2() && _subSiteId != null && _subSiteId.length() > 0) {
            url.append("&s2=").append(_subSiteId);
        }
        url.append(params.toString());
        url.append(new ATPhoneInformation(_context).toString());
        return url.toString();
    }

    private void sendWaitingTags() {
        ArrayList<ATTagOperation> operations = _dbHelper.getWaitTask();
        for (ATTagOperation operation : operations) {
            boolean sent = false;
            try {
                // the tag time travels with the hit, so a late hit keeps its original time
                HttpResponse response = ATHttpManager.getHttpManager()
                        .execute(new HttpGet(operation.getUrl() + "&ts=" + operation.getTimeStamp()));
                int status = response.getStatusLine().getStatusCode();
                if (response.getEntity() != null) {
                    response.getEntity().consumeContent();
                }
                // Any 2xx or 3xx status counts as sent. A 4xx or 5xx status, or an exception,
                // counts as a failure.
                sent = status >= 200 && status < 400;
            } catch (Exception e) {
                Log.d(LOG_TAG, "Tag not sent: " + e.getMessage());
            }
            // In OfflineModeNever a failed hit is deleted too, and the loop goes on with the next
            // one.
            if (sent || _offlineMode == OfflineMode.OfflineModeNever) {
                _dbHelper.deleteUrl(operation.getId());
            } else {
                // the collector is not reached: keep this one and the later ones for the next send
                break;
            }
        }
    }
}
