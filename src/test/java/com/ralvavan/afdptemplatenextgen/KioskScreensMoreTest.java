/*
 * Opens the kiosk's store screens the way the running program does and checks what each shows; it
 * also holds the helpers the other kiosk tests share. splash resets the kiosk controller, runs the
 * splash screen with an intent and returns the intent it starts, which open then builds into a
 * screen. waitForText and find poll and search the view tree, and bindStore makes the billing
 * service reachable. Tests that need other data rewrite the server's catalogue file before the
 * splash. Polls advance the main looper in 100 ms steps with short real sleeps, so background
 * loading can finish.
 */
package com.ralvavan.afdptemplatenextgen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.android.vending.billing.UnpaidBillingService;
import com.ralvavan.afdptemplatemodule.account.AccountActivity;
import com.ralvavan.afdptemplatemodule.activities.HomeKioskActivity;
import com.ralvavan.afdptemplatenextgen.activities.NextGenDetailActivity;
import com.ralvavan.afdptemplatenextgen.activities.NextGenKioskMainActivity;
import com.ralvavan.afdptemplatenextgen.activities.NextGenKioskSplashscreenActivity;
import com.ralvavan.afdptemplatenextgen.detail.issue.IssueDetailPreviewView;
import com.ralvavan.afdptemplatenextgen.detail.issue.picturepager.FullScreenPicturePagerActivity;
import com.ralvavan.afdptemplatenextgen.library.fragment.LibraryFragment;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskwidgets.redeem.RedeemDialogFragment;
import com.ralvavan.storekit.StoreKit;
import com.ralvavan.storekit.view.cardview.WidgetSpotlightView;
import com.ralvavan.storekit.view.listview.WidgetListView;
import com.ralvavan.storekit.view.navigation.category.CategoryNavigationItemView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import server.KioskServer;

/**
 * The store screens reached from the running program (see all, category navigation, search,
 * deep links), each opened with the intent the program itself starts, on the stand-in server.
 */
@RunWith(StartHost.DeviceRunner.class)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class KioskScreensMoreTest {

    private Application _app;

    @Before
    public void startServer() throws Exception {
        _app = StartHost.startServer();
        // Binds a billing service, so screens that query the store find one.
        bindStore(_app, new UnpaidBillingService(_app));
    }

    @After
    public void stopServer() {
        KioskServer.stop();
    }

    /** Runs the splash with the given intent (a new process: the kiosk is not yet initialized); returns the screen it starts. */
    public static Intent splash(Application app, Intent intent) throws Exception {
        Field kiosk = KioskKitController.class.getDeclaredField("sInstance");
        kiosk.setAccessible(true);
        // Nulling the static instance makes the splash build and initialize a new controller, as
        // at a process start; otherwise the previous test's controller state would carry over.
        kiosk.set(null, null);
        // setup takes the splash through create, start and resume, after which it starts its next
        // screen.
        Robolectric.buildActivity(NextGenKioskSplashscreenActivity.class, intent).setup();
        // Waits, with a limit of 30_000, for the next started activity; fails if none comes.
        Intent next = StartHost.nextStartedActivity(app, 30_000);
        assertNotNull("the splash went nowhere", next);
        return next;
    }

    private Intent splash(Intent intent) throws Exception {
        return splash(_app, intent);
    }

    /** The device's store: the billing stand-in given, bound as the Play Store's billing service. */
    static void bindStore(Application app, UnpaidBillingService service) {
        // The component name the Play billing service goes by.
        ComponentName store = new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(store);
        // Adds the BIND action filter, so a bind by that action resolves to the component.
        shadowOf(app.getPackageManager()).addIntentFilterForService(store, new IntentFilter("com.android.vending.billing.InAppBillingService.BIND"));
        // Binding to that component then hands the program the given service.
        shadowOf(app).setComponentNameAndServiceForBindService(store, service);
    }

    static Activity open(Intent intent) throws Exception {
        // The intent must name its component; a class that is not an Activity fails in asSubclass.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs create, start, resume and visible, so the screen is shown before it is
        // returned.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static String waitForText(Activity activity, String wanted) throws InterruptedException {
        String texts = "";
        // Up to 300 rounds, each advancing the main looper 100 ms and sleeping 50 ms; it returns
        // the last visible texts joined by |, whether or not the wanted text came, so callers both
        // assert and print them.
        for (int i = 0; i < 300 && !texts.contains(wanted); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
            texts = String.join("|", StartHost.visibleTexts(activity.getWindow().getDecorView()));
        }
        return texts;
    }

    /**
     * Depth-first, parent before children, and including the starting view itself; gives an empty
     * list when nothing matches.
     */
    static <T extends View> List<T> find(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return found;
    }

    /** The stand-in server's catalogue, which it reads at each request. */
    private static JsonObject catalogue() throws Exception {
        File file = new File(KioskServer.get().getDataDir(), "catalogue.json");
        return JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /**
     * Overwrites the whole file; the tests call it before the splash, so the program's first
     * requests already see the change.
     */
    private static void catalogue(JsonObject data) throws Exception {
        File file = new File(KioskServer.get().getDataDir(), "catalogue.json");
        Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void seeAllOfTheHomeListOpensTheWholeCategory() throws Exception {
        Activity home = open(splash(new Intent()));
        List<WidgetListView> lists = new ArrayList<>();
        // Polls until the home page has built at least one list widget.
        for (int i = 0; i < 300 && lists.isEmpty(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
            lists = find(home.getWindow().getDecorView(), WidgetListView.class);
        }
        assertTrue("no list on the home page", !lists.isEmpty());
        // The list's own onClick serves as its see-all and starts the category screen.
        lists.get(0).onClick(lists.get(0));
        // The splash helper already consumed the splash's own start, so this is the start made by
        // the click.
        Intent seeAll = shadowOf(_app).getNextStartedActivity();
        // The first home list belongs to cat-news.
        assertEquals("cat-news", seeAll.getStringExtra("EXTRA_ITEM_ID"));
        String texts = waitForText(open(seeAll), "The Morning Post - March");
        assertTrue(texts, texts.contains("The Morning Post - March"));
    }

    @Test
    public void categoryNavigationGoesDownToASubcategoryAndOpensIt() throws Exception {
        Activity home = open(splash(new Intent()));
        // Clicking cat-all goes down a level, so that subcategories such as cat-travel appear.
        CategoryNavigationItemView all = waitForCategory(home, "cat-all");
        all.performClick();
        CategoryNavigationItemView travel = waitForCategory(home, "cat-travel");
        travel.performClick();
        // The subcategory click starts its category screen.
        Intent detail = shadowOf(_app).getNextStartedActivity();
        assertEquals("cat-travel", detail.getStringExtra("EXTRA_ITEM_ID"));
        String texts = waitForText(open(detail), "Travel Monthly - Alps");
        assertTrue(texts, texts.contains("Travel Monthly - Alps"));
    }

    private static CategoryNavigationItemView waitForCategory(Activity activity, String id) throws InterruptedException {
        // 300 rounds, idling before each search so new items get laid out; a match must have a
        // category with that id and be shown.
        for (int i = 0; i < 300; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            for (CategoryNavigationItemView item : find(activity.getWindow().getDecorView(), CategoryNavigationItemView.class)) {
                if (item.getCategory() != null && id.equals(item.getCategory().getId()) && item.isShown()) {
                    return item;
                }
            }
            Thread.sleep(50);
        }
        // Reached only after every round has failed.
        throw new AssertionError("no category " + id + " in the navigation");
    }

    @Test
    public void issuePreviewOpensItsPicturesFullScreen() throws Exception {
        // the publisher gave the January issue two preview pictures
        JsonObject data = catalogue();
        JsonArray previews = new JsonArray();
        previews.add("issue-1-preview-1");
        previews.add("issue-1-preview-2");
        // Adds previewIds to the resources of the first entry of issues.
        data.getAsJsonArray("issues").get(0).getAsJsonObject().getAsJsonObject("resources").add("previewIds", previews);
        catalogue(data);

        splash(new Intent());
        Intent intent = StoreKit.getInstance().getIntentFactory().getDetailActivityIntent(_app);
        intent.putExtra("EXTRA_ITEM_ID", "issue-1");
        intent.putExtra("EXTRA_ITEM_CLASS", Issue.class);
        Activity detail = open(intent);
        List<IssueDetailPreviewView> shown = new ArrayList<>();
        // Waits until both preview views are built.
        for (int i = 0; i < 300 && shown.size() < 2; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
            shown = find(detail.getWindow().getDecorView(), IssueDetailPreviewView.class);
        }
        assertEquals(2, shown.size());
        // Clicks the second preview, so the pager must open on index 1.
        shown.get(1).performClick();
        Intent fullScreen = shadowOf(_app).getNextStartedActivity();
        assertEquals(FullScreenPicturePagerActivity.class.getName(), fullScreen.getComponent().getClassName());
        Activity pictures = open(fullScreen);
        ViewPager pager = pictures.findViewById(R.id.pager);
        // Two pages, one per preview id, with the tapped one current.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void anIssueDetailTurnedWhileTheServerIsDownLoadsWhenTheNetworkComesBack() throws Exception {
        splash(new Intent());
        // the server is down when the issue is opened, and the screen turns
        KioskServer.get().setMaintenance(true);
        Intent intent = StoreKit.getInstance().getIntentFactory().getDetailActivityIntent(_app);
        intent.putExtra("EXTRA_ITEM_ID", "issue-1");
        intent.putExtra("EXTRA_ITEM_CLASS", Issue.class);
        // recreate destroys and rebuilds the screen, as turning the device does, while the load is
        // failing.
        ActivityController<NextGenDetailActivity> detail = Robolectric.buildActivity(NextGenDetailActivity.class, intent).setup().recreate();
        // 20 rounds, about 2 s of looper time, for the failed requests to settle.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        // the server is back; the network goes and comes back
        KioskServer.get().setMaintenance(false);
        // Advances the looper 11 s, so work posted with a delay comes due.
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
        ConnectivityManager connectivity = (ConnectivityManager) _app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo connected = connectivity.getActiveNetworkInfo();
        // Reports no network and broadcasts the change, then restores the saved network info and
        // broadcasts again, so the screen sees the network come back.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        _app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        shadowOf(connectivity).setActiveNetworkInfo(connected);
        _app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The issue title shows only if the detail reloaded after the network came back.
        String texts = waitForText(detail.get(), "The Morning Post - January");
        assertTrue(texts, texts.contains("The Morning Post - January"));
    }

    @Test
    public void deepLinksOpenTheirScreens() throws Exception {
        // Each row holds the link, the expected screen class, the expected EXTRA_ITEM_ID (or null
        // when none is checked), and a text the screen must show.
        String[][] links = {
                {"kiosk://category/cat-travel?x=1", NextGenDetailActivity.class.getName(), "cat-travel", "Travel Monthly - Alps"},
                {"kiosk://title/title-news", NextGenDetailActivity.class.getName(), "title-news", "The Morning Post - January"},
                {"kiosk://issue/issue-4", NextGenDetailActivity.class.getName(), "issue-4", "Travel Monthly - Alps"},
                {"kiosk://storemodel/store-home/storemodelLanguage/en", NextGenKioskMainActivity.class.getName(), null, "News"},
        };
        for (String[] link : links) {
            Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link[0]));
            view.setClass(_app, NextGenKioskSplashscreenActivity.class);
            // splash resets the controller each time, so every link runs as at a new start.
            Intent opened = splash(view);
            // The link is the assertion message, so a failure names its row.
            assertEquals(link[0], link[1], opened.getComponent().getClassName());
            if (link[2] != null) {
                assertEquals(link[0], link[2], opened.getStringExtra("EXTRA_ITEM_ID"));
            }
            String texts = waitForText(open(opened), link[3]);
            assertTrue(link[0] + ": " + texts, texts.contains(link[3]));
        }
    }

    @Test
    public void anInternalLinkWithAQueryOpensItsScreen() throws Exception {
        // A different scheme with the kiosk path one level down, plus a query that must not end up
        // in the item id.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("aqfDeeplink://kiosk/category/cat-travel?x=1"));
        view.setClass(_app, NextGenKioskSplashscreenActivity.class);
        assertEquals("cat-travel", splash(view).getStringExtra("EXTRA_ITEM_ID"));
    }

    @Test
    public void aSpotlightWithNoIssueStopsItsSpinner() throws Exception {
        // the home's card points at an issue the catalogue does not have
        JsonObject data = catalogue();
        // Points the third widget of the first store model at an id the catalogue lacks.
        data.getAsJsonArray("storeModels").get(0).getAsJsonObject().getAsJsonArray("widgets").get(2).getAsJsonObject().addProperty("reference", "issue-gone");
        catalogue(data);

        View decor = open(splash(new Intent())).getWindow().getDecorView();
        // Waits until the first spotlight card shows its no-content view.
        StartHost.await(() -> {
            List<WidgetSpotlightView> shown = find(decor, WidgetSpotlightView.class);
            return !shown.isEmpty() && shown.get(0).findViewById(com.ralvavan.kiosk.R.id.no_content_view).isShown();
        });
        List<WidgetSpotlightView> cards = find(decor, WidgetSpotlightView.class);
        assertTrue("no card says it has nothing to show", !cards.isEmpty() && cards.get(0).findViewById(com.ralvavan.kiosk.R.id.no_content_view).isShown());
        // The spinner container must be gone, so the card is not left loading.
        assertEquals(View.GONE, cards.get(0).findViewById(com.ralvavan.kiosk.R.id.sk_progressBar_container).getVisibility());
    }

    /** Opens the link as a user's tap does: through the splash, then the screen it starts. */
    private Activity link(String uri) throws Exception {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        view.setClass(_app, NextGenKioskSplashscreenActivity.class);
        // Unlike the splash helper, it returns the opened screen.
        return open(splash(view));
    }

    @Test
    public void theModuleDeepLinksOpenTheirScreens() throws Exception {
        Activity home = link("kiosk://account");
        // The account links open the home screen, which then starts AccountActivity.
        assertEquals(AccountActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home = link("kiosk://accountcreation");
        assertEquals(AccountActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        home = link("kiosk://library");
        // The library link shows LibraryFragment in the home's content view.
        assertTrue(((HomeKioskActivity) home).getSupportFragmentManager().findFragmentById(R.id.storekit_activity_content_view) instanceof LibraryFragment);

        Activity settings = link("kiosk://settings");
        assertEquals(NextGenKioskMainActivity.NextGenSettingsActivity.class, settings.getClass());
        String texts = waitForText(settings, "Archive");
        assertTrue(texts, texts.contains("Archive"));
        // The profile link lands on the same settings screen.
        assertEquals(NextGenKioskMainActivity.NextGenSettingsActivity.class, link("kiosk://profile").getClass());
        home = link("kiosk://showuuid");
        ShadowLooper.idleMainLooper();
        // The showuuid link adds a bottom sheet fragment tagged UUID_bottomSheet.
        assertNotNull(((HomeKioskActivity) home).getSupportFragmentManager().findFragmentByTag("UUID_bottomSheet"));
        // turning the device makes the screen again, the sheet with it
        home.recreate();
        // The step passes if rebuilding with the sheet raises nothing.
        ShadowLooper.idleMainLooper();

        home = link("kiosk://voucher/WELCOME2020");
        ShadowLooper.idleMainLooper();
        RedeemDialogFragment redeem = (RedeemDialogFragment) ((HomeKioskActivity) home).getSupportFragmentManager().findFragmentByTag("redeem");
        // The voucher code from the link's path must be filled into the redeem dialog's field.
        assertEquals("WELCOME2020", ((EditText) redeem.getDialog().findViewById(com.ralvavan.kiosk.R.id.redeemCodeEditText)).getText().toString());
    }
}
