// Stand-in for the Play Store's buy screen (the activity behind action com.android.vending.billing.PURCHASE that
// UnpaidBillingService's buy intent opens): it takes no payment and answers at once as the user cancelling,
// RESULT_CANCELED with RESPONSE_CODE BILLING_RESPONSE_RESULT_USER_CANCELED, as Play's screen does when closed.
package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UnpaidBuyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", UnpaidBillingService.BILLING_RESPONSE_RESULT_USER_CANCELED));
        finish();
    }
}
