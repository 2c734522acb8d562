/*
 * Keeps two settings in one private SharedPreferences file: the set of titles subscribed to push
 * notifications and the analytics opt-in. The title set is read on a background AsyncTask and
 * returned to a listener on the main thread. Writes use apply, which returns before the data
 * reaches disk.
 */
package com.ralvavan.afdptemplatemodule;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.ralvavan.afdptemplatemodule.utils.KioskParams;

import java.util.Set;

public class ModuleSharedPrefManager
{
    /**
     * Every method opens the file under this one name, so changing it would orphan settings
     * already saved.
     */
    protected static final String SHARED_PREF_TEMPLATE_MODULE_NAME = "SHARED_PREF_TEMPLATE_MODULE_NAME";
    protected static final String PUSH_SUBSCRIBED_TITLES_SET_KEY = "PUSH_SUBSCRIBED_TITLES_SET_KEY";
    protected static final String ANALYTICS_ENABLED_KEY = "ANALYTICS_ENABLED_KEY";

    protected Context _context;

    public ModuleSharedPrefManager(Context context)
    {
        _context = context;

    }

    public interface SharedPrefPushListener
    {
        void onSubscribedTitlesGot(Set<String> subscribedTitles);
    }

    /**
     * The listener is called on the main thread with null if no set has ever been stored, and it
     * must not be null.
     */
    @SuppressWarnings("unchecked")
    public void getSubscribedTitlesToNotifications(final SharedPrefPushListener listener)
    {
        AsyncTask<Void, Integer, Set<String>> task = new AsyncTask<Void, Integer, Set<String>>()
        {
            @Override
            protected Set<String> doInBackground(Void... params)
            {
                return _context.getSharedPreferences(SHARED_PREF_TEMPLATE_MODULE_NAME, Context.MODE_PRIVATE).getStringSet(PUSH_SUBSCRIBED_TITLES_SET_KEY, null);
            }

            @Override
            protected void onPostExecute(Set<String> strings)
            {
                super.onPostExecute(strings);
                listener.onSubscribedTitlesGot(strings);
            }
        };
        task.execute();
    }

    @SuppressWarnings("unchecked")
    public void setSubscribedTitlesToNotifications(Set<String> subscribedTitles)
    {
        SharedPreferences.Editor editor = _context.getSharedPreferences(SHARED_PREF_TEMPLATE_MODULE_NAME, Context.MODE_PRIVATE).edit();
        editor.putStringSet(PUSH_SUBSCRIBED_TITLES_SET_KEY, subscribedTitles);
        // apply returns at once and the write reaches disk later, so a read right after this call
        // sees the in-memory value.
        editor.apply();
    }

    public void enableAnalytics(boolean enable)
    {
        _context.getSharedPreferences(SHARED_PREF_TEMPLATE_MODULE_NAME, Context.MODE_PRIVATE).edit().putBoolean(ANALYTICS_ENABLED_KEY, enable).apply();
    }

    public boolean isAnalyticsEnable()
    {
        // If the user has never chosen, the KioskParams default applies. For example, with no
        // stored key and a KioskParams value of true, this returns true.
        return _context.getSharedPreferences(SHARED_PREF_TEMPLATE_MODULE_NAME, Context.MODE_PRIVATE).getBoolean(ANALYTICS_ENABLED_KEY, KioskParams.isAnalyticsEnable(_context));
    }

    public boolean isAnalyticsOptionInitialized()
    {
        // Shows whether a choice was ever stored, which the default in isAnalyticsEnable hides. It
        // returns true even when the stored value is false.
        return _context.getSharedPreferences(SHARED_PREF_TEMPLATE_MODULE_NAME, Context.MODE_PRIVATE).contains(ANALYTICS_ENABLED_KEY);
    }
}
