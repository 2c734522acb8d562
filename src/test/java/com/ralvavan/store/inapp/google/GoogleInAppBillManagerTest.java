package com.ralvavan.store.inapp.google;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.os.Looper;

import com.android.vending.billing.UnpaidBillingService;
import com.ralvavan.store.inapp.InAppManager;
import com.ralvavan.store.inapp.model.TransactionData;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.ralvavan.afdptemplatenextgen.StartHost;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** A restore through the billing service, with nothing owned, ends with no transaction. */
@RunWith(StartHost.DeviceRunner.class)
public class GoogleInAppBillManagerTest {
    @Test
    public void restoreWithNothingOwnedFindsNothing() {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName store = new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(store);
        shadowOf(app.getPackageManager()).addIntentFilterForService(store, new IntentFilter("com.android.vending.billing.InAppBillingService.BIND"));
        shadowOf(app).setComponentNameAndServiceForBindService(store, new UnpaidBillingService(app));

        final List<String> outcome = new ArrayList<>();
        GoogleInAppBillManager manager = new GoogleInAppBillManager(app);
        final List<TransactionData> restored = new ArrayList<>();
        manager.requestRestoreTransactions(new InAppManager.InAppBillingRestoreListener() {
            public void onTransactionsRestored(List<TransactionData> list) { restored.addAll(list); outcome.add("restored"); }
            public void onTransactionsFailed(int code, String message) { outcome.add("restore failed"); }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("restored", outcome.get(outcome.size() - 1));
        assertEquals(0, restored.size());
    }
}
