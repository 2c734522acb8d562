/*
 * Test screen that connects the KioskKitController and shows three side-by-side lists for issues,
 * products and titles. onCreate registers the activity as a controller listener, calls connect and
 * builds the UI, and onDestroy unregisters it. Every callback only logs, except
 * onIssueListUpdated, which runs launchTests. launchTests calls a series of controller queries and
 * logs " stop" when it reaches the end.
 */
package com.ralvavan.dp.kioskkit.test;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ralvavan.dp.connection.ConnectionGlobals;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.listener.KioskKitControllerListener;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Product;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.utils.adapter.AFGenAdapter;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class KioskKitTestActivity extends Activity implements KioskKitControllerListener {

    private KioskKitController controller;

    /**
     * Each adapter is built over the list stored next to it, with an item view class that renders
     * one element.
     */
    private AFGenAdapter<Issue> _issuesAdapter;
    private List<Issue> _issues;

    private AFGenAdapter<Product> _productsAdapter;
    private List<Product> _products;

    private AFGenAdapter<Title> _titlesAdapter;
    private List<Title> _titles;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The listener is added before connect so no controller callback is missed.
        controller = KioskKitController.getInstance(this);
        controller.addKioskKitControllerListener(this);
        controller.connect();

        buildUI();
    }

    @Override
    protected void onDestroy() {
        // Removing the listener keeps the singleton controller from calling back into a destroyed
        // activity.
        controller.removeKioskKitControllerListener(this);
        super.onDestroy();
    }

    @Override
    public void canRemoveDataForIssue(List<Issue> issues) {

    }

    /**
     * Called only from onIssueListUpdated. It needs at least one title, an issue in the first
     * title and a product for that title, because get(0) on an empty list throws
     * IndexOutOfBoundsException. The query results are discarded except the product used for the
     * last call.
     */
    private void launchTests() {
        _titles = controller.getTitles();
        List<Issue> issuesFromTitle = _titles.get(0).getIssues();
        controller.getProductsFromTitle(_titles.get(0).getId());
        controller.getIssue(issuesFromTitle.get(0).getId());
        controller.getIssues(-1, -1L);
        controller.getFirstDate();
        // The same "name" filter is applied twice, once for ReadyForSale issues and once for
        // SoldOut issues.
        HashMap<String, Object> filterValues = new HashMap<String, Object>();
        filterValues.put("name", "guigui tome 1");
        controller.getIssues(2L, -1L, filterValues, ConnectionGlobals.IssueAvailability.ReadyForSale);
        controller.getIssues(2L, -1L, filterValues, ConnectionGlobals.IssueAvailability.SoldOut);
        // The first range starts at new Date(0L), the epoch, and the second range ends at the
        // current time.
        controller.getIssuesBetweenDates(new Date(0L), new Date(1330985084000L));
        controller.getIssuesBetweenDates(new Date(1331078624000L), new Date());
        controller.getIssuesBetweenDates(new Date(1330988400000L), new Date(1331078624000L));
        controller.getLastIssue();
        controller.numberOfPurchasedIssues();
        // Looks up the first product of the first title by its own id, then uses that product's
        // type of issue for the final query.
        Product productwithId = controller.getProductWithId(controller.getProductsFromTitle(_titles.get(0).getId()).get(0).getId());
        controller.getProductWithTypeOfIssue(productwithId.getTypeOfIssue());

        Log.i("test", " stop");
    }

    protected void buildUI() {
        _issues = new ArrayList<Issue>();
        _issuesAdapter = new AFGenAdapter<Issue>(this, _issues, IssueItem.class);
        
        _products = new ArrayList<Product>();
        _productsAdapter = new AFGenAdapter<Product>(this, _products, ProductItem.class);
        
        _titles = new ArrayList<Title>();
        _titlesAdapter = new AFGenAdapter<Title>(this, _titles, TitleItem.class);

        ListView _issuesListView = new ListView(this);
        // A single LayoutParams instance, with weight 1, is shared by all three lists. In the
        // horizontal container they therefore split the width equally.
        LinearLayout.LayoutParams linLParams_listView = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        linLParams_listView.weight = 1;
        _issuesListView.setLayoutParams(linLParams_listView);
        _issuesListView.setFastScrollEnabled(true);
        _issuesListView.setCacheColorHint(Color.TRANSPARENT);
        // The transparent selector and cache color hint keep rows from being highlighted when
        // pressed.
        _issuesListView.setSelector(android.R.color.transparent);
        _issuesListView.setLongClickable(true);
        _issuesListView.setAdapter(_issuesAdapter);

        ListView _productsListView = new ListView(this);
        _productsListView.setLayoutParams(linLParams_listView);
        _productsListView.setFastScrollEnabled(true);
        _productsListView.setCacheColorHint(Color.TRANSPARENT);
        _productsListView.setSelector(android.R.color.transparent);
        _productsListView.setLongClickable(true);
        _productsListView.setAdapter(_productsAdapter);
        
        ListView _titlesListView = new ListView(this);
        _titlesListView.setLayoutParams(linLParams_listView);
        _titlesListView.setFastScrollEnabled(true);
        _titlesListView.setCacheColorHint(Color.TRANSPARENT);
        _titlesListView.setSelector(android.R.color.transparent);
        _titlesListView.setLongClickable(true);
        _titlesListView.setAdapter(_titlesAdapter);

        LinearLayout container = new LinearLayout(this);
        LinearLayout.LayoutParams linLParams_container = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        container.setLayoutParams(linLParams_container);
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.addView(_issuesListView);
        container.addView(_productsListView);
        container.addView(_titlesListView);

        // The container is the whole content view, so the three lists fill the screen from left to
        // right as issues, products, titles.
        setContentView(container);
    }

    @Override
    public void onError(KioskKitController kiosk, ConnectionError error) {
        Log.e("test", " onError");
    }

    @Override
    public void onIssueContentUpdated(KioskKitController kiosk, Issue modifiedIssue) {
        Log.i("test", " onIssueProcessed");

    }

    @Override
    public void onIssueListUpdated(KioskKitController kiosk) {
        Log.i("test", " onIssuesUpdated");

        // Tests start only after the issue list has been updated, so that controller data is
        // available.
        launchTests();

    }

    @Override
    public void onLoginCompleted(KioskKitController kiosk) {
        Log.i("test", " onLoginSuccess");

    }

    @Override
    public void onLoginFailed(KioskKitController kiosk, ConnectionError error) {
        Log.w("test", " onLoginFailed");
    }
}
