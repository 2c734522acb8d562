package com.ralvavan.storekit.view.detailview.issue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.kioskkit.model.Sku;
import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.dp.kioskwidgets.kiosk.KioskDialogListener;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.model.SourceKiosk;
import com.ralvavan.kiosk.R;
import com.ralvavan.storekit.controller.interfaces.detailview.SKHighlightButtonsControllerInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** The issue buttons offer buy, then read once the issue is owned and on the device, and run the matching action. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HighlightButtonViewTest {

    @Test
    public void buttonsFollowTheIssueState() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HighlightButtonView view = new HighlightButtonView(activity);
        SimpleButtonView prim = button(activity, view, R.id.sk_issue_button_prim);
        button(activity, view, R.id.sk_issue_button_sec_1);
        button(activity, view, R.id.sk_issue_button_sec_2);
        view.onFinishInflate();
        Controller controller = new Controller();
        view.initialize(view, new BaseHighlightButtonsListener(), controller);

        IssueKiosk issue = new IssueKiosk();
        issue.setId("i1");
        Sku sku = new Sku();
        sku.setProductId("com.kiosk.i1");
        sku.setPrice("2,99 €");
        issue.setSku(sku);
        Source content = new Source();
        content.setIssue(issue);
        content.setId("s1");
        content.setType(SourceInfo.SourceType.CONTENT);
        content.setUrl("http://127.0.0.1/zave/s1");
        issue.setSourcesList(Collections.singletonList(content));

        view.updateUIState(issue);
        assertEquals("Buy 2,99 €", prim.getTextView().getText().toString());
        prim.performClick();
        assertEquals("buy", controller.calls.get(0));
        assertSame(activity, controller.activity);

        issue.setAcquired(true);
        issue.setIsDownloaded(true);
        view.updateUIState(issue);
        assertEquals("Read", prim.getTextView().getText().toString());
        prim.performClick();
        assertEquals("read s1", controller.calls.get(1));
    }

    private static SimpleButtonView button(Context context, HighlightButtonView parent, int id) {
        SimpleButtonView button = new SimpleButtonView(context);
        button.setId(id);
        TextView text = new TextView(context);
        text.setId(R.id.sk_issue_textview);
        button.addView(text);
        button.onFinishInflate();
        parent.addView(button);
        return button;
    }

    private static class Controller implements SKHighlightButtonsControllerInterface {
        final List<String> calls = new ArrayList<>();
        Activity activity;

        @Override public void getTitle(String titleId, TitleListener titleListener) { }
        @Override public void buy(Activity a, IssueKiosk i, SourceKiosk s, PurchaseListener l, TrackListener t) { activity = a; calls.add("buy"); }
        @Override public void read(IssueKiosk i, Activity a, SourceKiosk s, Map<String, Object> d, KioskDialogListener k, TrackListener t) { calls.add("read " + s.getId()); }
        @Override public void download(IssueKiosk i, SourceKiosk s, DownloadListener l, TrackListener t) { calls.add("download"); }
        @Override public void cancelDownload(IssueKiosk i, SourceKiosk s, TrackListener t) { calls.add("cancel"); }
        @Override public void delete(IssueKiosk i) { calls.add("delete"); }
        @Override public void isSubscribed(String titleId, boolean displayDialog, SubscriptionListener l) { l.onSubscriptionStatusGot(false, false); }
        @Override public boolean isAccountLinked() { return true; }
        @Override public void openUrlOnWebView(Context context, String goToPrefix) { }
    }
}
