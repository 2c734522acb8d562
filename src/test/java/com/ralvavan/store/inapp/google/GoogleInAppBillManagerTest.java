package com.ralvavan.store.inapp.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.android.vending.billing.UnpaidBillingService;
import com.ralvavan.store.inapp.InAppManager;
import com.ralvavan.store.inapp.model.PurchaseData;
import com.ralvavan.store.inapp.model.TransactionData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.ralvavan.afdptemplatenextgen.StartHost;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** A purchase goes through the billing service and the proxy screen to the store stand-in, which leaves it unpaid. */
@RunWith(StartHost.DeviceRunner.class)
public class GoogleInAppBillManagerTest {
    @Test
    public void purchaseEndsUnpaidAndRestoreFindsNothing() {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName store = new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(store);
        shadowOf(app.getPackageManager()).addIntentFilterForService(store, new IntentFilter("com.android.vending.billing.InAppBillingService.BIND"));
        shadowOf(app).setComponentNameAndServiceForBindService(store, new UnpaidBillingService(app));

        final List<String> outcome = new ArrayList<>();
        GoogleInAppBillManager manager = new GoogleInAppBillManager(app);
        HashMap<String, String> payload = new HashMap<>();
        payload.put(InAppManager.DEVELOPER_PAYLOAD_ISSUE_ID, "42");
        manager.requestPurchase("issue.42", InAppManager.InAppItemType.inapp, payload, new InAppManager.InAppBillingPurchaseListener() {
            public boolean onRequestShouldBeValidated(PurchaseData purchaseData) { outcome.add("paid"); return true; }
            public void onInAppPurchaseValidated(String sku, String ticket) { outcome.add("validated"); }
            public void onInAppPurchaseError(int code, String detail, boolean retry) { outcome.add("error " + code); }
        });
        shadowOf(Looper.getMainLooper()).idle();

        Intent proxyIntent = shadowOf(app).getNextStartedActivity();
        assertNotNull("the store's buy screen goes through the proxy", proxyIntent);
        ProxyActivity proxy = Robolectric.buildActivity(ProxyActivity.class, proxyIntent).setup().get();
        proxy.onActivityResult(0, Activity.RESULT_CANCELED, null);
        assertEquals("[error " + InAppManager.INAPP_ERROR_USER_CANCEL + "]", outcome.toString());

        final List<TransactionData> restored = new ArrayList<>();
        manager.requestRestoreTransactions(new InAppManager.InAppBillingRestoreListener() {
            public void onTransactionsRestored(List<TransactionData> list) { restored.addAll(list); outcome.add("restored"); }
            public void onTransactionsFailed(int code, String message) { outcome.add("restore failed"); }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("restored", outcome.get(outcome.size() - 1));
        assertFalse(outcome.contains("paid"));
        assertEquals(0, restored.size());
    }
}
