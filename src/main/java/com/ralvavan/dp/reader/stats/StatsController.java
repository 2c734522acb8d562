/*
 * Collects reader events (reads, media, links, actions) and sends each one to every registered
 * stats service. A process-wide instance is got with getInstance. register adds the settings of
 * each stats service of an issue. The public event methods each build a StatEvent and pass it to
 * send. send checks the tracking flag, stamps the app, user and issue fields, and runs one
 * StatOperation per settings entry.
 */
package com.ralvavan.dp.reader.stats;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.ralvavan.dp.reader.ReaderExtraOptions;
import com.ralvavan.dp.reader.model.IssueData;
import com.ralvavan.dp.reader.model.UserData;
import com.ralvavan.dp.reader.model.stats.StatEvent;
import com.ralvavan.dp.reader.model.stats.StatEventType;
import com.ralvavan.dp.reader.model.stats.StatOperation;
import com.ralvavan.dp.reader.model.stats.StatOperationFactory;
import com.ralvavan.dp.reader.model.stats.StatSettings;
import com.ralvavan.stats.StatOperationFactories;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns what happens in the reader (pages read, media played, links, actions) into
 * {@link StatEvent}s and hands each one to an operation of every stats service the document
 * registered, while the user lets the application track.
 */
public class StatsController
{
    private static final String LOG_TAG = "StatsController";

    /**
     * False once the user has turned tracking off; no event is then sent.
     */
    public static boolean sAppTrackingEnable = true;

    /**
     * The one instance; built lazily under the class lock and dropped by releaseInstance.
     */
    private static StatsController sInstance;

    /**
     * The application context, never an activity, because getInstance passes
     * getApplicationContext.
     */
    private final Context _context;
    /**
     * Settings of each registered stats service, in the order registered. It is guarded by its own
     * lock, since register and send may run on different threads.
     */
    private final List<StatSettings> _settings = new ArrayList<StatSettings>();
    /**
     * The issue id of the latest register call; used for settings whose own issue id is empty.
     */
    private String _issueId;

    private StatsController(Context context)
    {
        _context = context;
        // Factories are registered per instance, so a new instance after releaseInstance registers
        // them again.
        StatOperationFactories.registerAll();
    }

    /**
     * The context of the first call wins; later calls get the same instance whatever context they
     * pass.
     */
    public static synchronized StatsController getInstance(Context context)
    {
        if (sInstance == null)
        {
            sInstance = new StatsController(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * The next getInstance builds a fresh instance with no registered settings and no issue id.
     */
    public static synchronized void releaseInstance()
    {
        sInstance = null;
    }

    /**
     * Adds a stats service of the issue; the same settings given twice are kept once.
     */
    public void register(String issueId, StatSettings settings)
    {
        // Overwritten on each call, so with two issues registered the last one is used as the
        // fallback.
        _issueId = issueId;
        if (TextUtils.isEmpty(settings.getIssueId()))
        {
            // Fills the issue id into the caller's settings object itself before it is stored.
            settings.setIssueId(issueId);
        }
        synchronized (_settings)
        {
            // Duplicates are detected through StatSettings.equals, so equal settings from two
            // calls are kept once.
            if (!_settings.contains(settings))
            {
                _settings.add(settings);
            }
        }
    }

    public void triggerAction(StatEventType type, String statsInfo)
    {
        send(new StatEvent(type, statsInfo));
    }

    public void listenPodcast(String mediaId, int duration, double ratio, String statsInfo)
    {
        send(mediaEvent(StatEventType.PODCAST, mediaId, duration, ratio, statsInfo));
    }

    public void watchVideo(String mediaId, int duration, double ratio, String statsInfo)
    {
        send(mediaEvent(StatEventType.VIDEO, mediaId, duration, ratio, statsInfo));
    }

    public void selectLink(String url, String statsInfo)
    {
        // The link's url rides in the event's extra infos under the key url.
        StatEvent event = new StatEvent(StatEventType.LINK, statsInfo);
        event.getExtraInfos().put("url", url);
        send(event);
    }

    /**
     * A page of the document is read: its label (page number counted from 1, or article-page-orientation) and the title of its article.
     */
    public void isAtPage(String pageNumber, String statsInfo, String articleTitle)
    {
        StatEvent event = new StatEvent(StatEventType.READ, statsInfo);
        // The page label goes to the page id, the article title to the page name.
        event.setPageId(pageNumber);
        event.setPageName(articleTitle);
        send(event);
    }

    public void isAtSubPage(String statsInfo)
    {
        send(new StatEvent(StatEventType.SUBLAYOUT, statsInfo));
    }

    public void pageViewed(String statsInfo)
    {
        send(new StatEvent(StatEventType.CONTENT_VIEW, statsInfo));
    }

    /**
     * Podcast and video events carry the media id, its duration boxed as a Long (90 becomes 90L)
     * and the ratio boxed as a Double.
     */
    private StatEvent mediaEvent(StatEventType type, String mediaId, int duration, double ratio, String statsInfo)
    {
        StatEvent event = new StatEvent(type, statsInfo);
        event.getExtraInfos().put("id", mediaId);
        event.getExtraInfos().put("dur", Long.valueOf(duration));
        event.getExtraInfos().put("ratio", ratio);
        return event;
    }

    private void send(StatEvent event)
    {
        // Read on every send, so turning tracking off stops events at once, even for an existing
        // instance.
        if (!sAppTrackingEnable)
        {
            return;
        }
        event.setAppId(_context.getPackageName());
        // Uses the app's label from the package manager, turned into a String with String.valueOf.
        event.setApplicationName(String.valueOf(_context.getApplicationInfo().loadLabel(_context.getPackageManager())));
        ReaderExtraOptions options = ReaderExtraOptions.getInstance();
        UserData userData = options.getUserData();
        // User and issue fields are left unset when ReaderExtraOptions holds no such data.
        if (userData != null)
        {
            event.setUserId(userData.getLogin());
        }
        IssueData issueData = options.getIssueData();
        if (issueData != null)
        {
            event.setIssueName(issueData.getIssueName());
        }
        List<StatSettings> settingsList;
        synchronized (_settings)
        {
            // A copy is taken under the lock so operations run without holding it, and a register
            // during the loop cannot break the iteration.
            settingsList = new ArrayList<StatSettings>(_settings);
        }
        for (StatSettings settings : settingsList)
        {
            // The same event object is reused for every settings entry, with only its issue id
            // changed. Example: settings with id "A", then settings with an empty id after
            // register("B", ...): the first run uses "A", the second "B".
            event.setIssueId(TextUtils.isEmpty(settings.getIssueId()) ? _issueId : settings.getIssueId());
            // The factory returns null for a type it has no operation for; that entry is then
            // skipped with a warning.
            StatOperation operation = StatOperationFactory.create(_context, settings.getType(), event, settings);
            if (operation != null)
            {
                operation.execute();
            }
            else
            {
                Log.w(LOG_TAG, "No stat operation for type " + settings.getType());
            }
        }
    }
}
