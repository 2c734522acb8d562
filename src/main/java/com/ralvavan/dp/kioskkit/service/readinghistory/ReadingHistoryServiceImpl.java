package com.ralvavan.dp.kioskkit.service.readinghistory;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.ralvavan.dp.kioskkit.service.account.interfaces.AccountServiceInterface;
import com.ralvavan.dp.kioskwidgets.utils.KioskDateUtils;
import com.ralvavan.storekit.StoreKit;
import com.ralvavan.utils.CollectionsUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Default Reading history service implementation. The History are stored in the SharedPreference. Users are saved by
 * crypted user id and for the guest user a default value is set.<br>
 * Each issue saved set the value of the date of time when the issue is read. Only entries whose value is a date are
 * considered as reading history, other data is ignored<br>
 * Only 10 issues can be saved. The oldest other data will be cleared during the save of a reading history.
 */
public class ReadingHistoryServiceImpl implements ReadingHistoryService {

    protected static final String SHARED_PREF_READING_HISTORY = "SHARED_PREF_READING_HISTORY";
    protected static final String PUSH_SUBSCRIBED_TITLES_SET_KEY = "PUSH_SUBSCRIBED_TITLES_SET_KEY";
    protected static final int LAST_READING_LIMIT = 10;

    private Context _context;
    private AccountServiceInterface _accountService;

    /**
     * Constructor
     *
     * @param pContext context
     */
    public ReadingHistoryServiceImpl(Context pContext) {
        _context = pContext.getApplicationContext();
        _accountService = StoreKit.getInstance().getKioskKitServiceFactory().getAccountService();
    }

    @Override
    public void saveReadingHistory(String pIssueId) {
        // The preference file is chosen per user through the token, so the history of one user
        // never shows up for another.
        SharedPreferences.Editor editor = _context.getSharedPreferences(getReadingHistoryToken(), Context.MODE_PRIVATE)
                .edit();
        // Written before the trim below, so the new entry counts toward the limit. With 10 saved
        // entries, this put makes 11 and the oldest one is removed.
        editor.putString(pIssueId, KioskDateUtils.getStringFromDate(new Date())).apply();

        int index = 0;
        Map<String, String> lastReading = getSortedLastReadings();
        // The trim relies on the sorted map keeping newest-first order; only entries past the
        // first LAST_READING_LIMIT are removed.
        if (lastReading.size() > LAST_READING_LIMIT) {
            for (Map.Entry<String, String> entry : lastReading.entrySet()) {
                if (index >= LAST_READING_LIMIT) {
                    editor.remove(entry.getKey()).commit();
                }
                index++;
            }
        }

    }

    @Override
    public void clearReadingHistory() {
        SharedPreferences sharedPreferences = _context.getSharedPreferences(getReadingHistoryToken(),
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        Map<String, ?> all = sharedPreferences.getAll();
        // The push subscription set lives in the same preference file as the history and is
        // removed here together with it.
        if (all.containsKey(PUSH_SUBSCRIBED_TITLES_SET_KEY)) {
            editor.remove(PUSH_SUBSCRIBED_TITLES_SET_KEY).apply();
        }

        for (Map.Entry<String, ?> data : all.entrySet()) {
            // Only date values are treated as history; any other key in this file is left in
            // place.
            if (KioskDateUtils.isDate(data.getValue())) {
                editor.remove(data.getKey()).apply();
            }
        }
    }

    @Override
    public void getReadingHistoryIds(final OnHistoryIdsRetrieveListener pListener) {
        // Reading the preferences and sorting run off the main thread; the listener is called back
        // on the main thread.
        new AsyncTask<Void, Integer, List<String>>() {
            @Override
            protected List<String> doInBackground(Void... params) {
                List<String> ids = new ArrayList<>();
                Map<String, String> lastReading = getSortedLastReadings();
                for (Map.Entry<String, String> entry : lastReading.entrySet()) {
                    ids.add(entry.getKey());
                }
                return ids;
            }

            @Override
            protected void onPostExecute(List<String> result) {
                if (pListener != null) {
                    pListener.onIdsRetrieved(result);
                }
            }
        }.execute();


    }

    @Override
    public void getReadingHistory(List<String> pIssueIds, OnHistoryRetrieveListener pListener) {
        Map<String, String> issueHistories = new HashMap<>();
        Map<String, String> allLastReading = getAllLastReading();

        for (String id : pIssueIds) {
            String lastReading = allLastReading.get(id);
            if (lastReading != null) {
                issueHistories.put(id, lastReading);
            }
        }

        if (pListener != null) {
            pListener.onHistoryRetrieved(issueHistories);
        }
    }

    /**
     * Get all the reading history data from the SharedPreference related to the current user
     *
     * @return map of issue id and its reading history
     */
    private Map<String, String> getAllLastReading() {
        Map<String, String> result = new HashMap<>();
        SharedPreferences sharedPreferences = _context.getSharedPreferences(getReadingHistoryToken(),
                Context.MODE_PRIVATE);
        Map<String, ?> all = sharedPreferences.getAll();
        // Removed before the date filter below so the subscription set is never cast to String.
        if (all.containsKey(PUSH_SUBSCRIBED_TITLES_SET_KEY)) {
            all.remove(PUSH_SUBSCRIBED_TITLES_SET_KEY);
        }

        for (Map.Entry<String, ?> entry : all.entrySet()) {
            if (KioskDateUtils.isDate(entry.getValue())) {
                // The cast holds because isDate passed for this value.
                result.put(entry.getKey(), (String) entry.getValue());
            }
        }

        return result;
    }

    /**
     * Get all reading data and sort them from reading the latest to the oldest
     *
     * @return map of sorted reading history
     */
    private Map<String, String> getSortedLastReadings() {
        return CollectionsUtils.sortMap(getAllLastReading());
    }

    @Override
    public String getReadingHistoryToken() {
        String userId = _accountService.getCryptedUserId();
        // A guest or logged-out user has no crypted id, so every such user shares the default file
        // name.
        return TextUtils.isEmpty(userId) ? SHARED_PREF_READING_HISTORY : userId;
    }
}
