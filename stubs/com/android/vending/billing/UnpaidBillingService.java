// Stand-in for the Play Store's billing service behind IInAppBillingService: it supports billing, sells the
// products and issues of the running stand-in server's catalogue (data/catalogue.json) at their price there,
// and every purchase flow it starts ends unpaid (the buy screen it hands out, UnpaidBuyActivity, answers
// "user canceled"). Nothing is ever bought unless a test calls markPurchased itself; such a purchase is signed
// with the billing key the stand-in server checks receipts with (data/billing.json).
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.NumberFormat;
import java.util.ArrayList;

import server.KioskServer;

public class UnpaidBillingService extends IInAppBillingService.Stub {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

    /** Action of the buy screen the stand-in hands out. */
    public static final String ACTION_PURCHASE = "com.android.vending.billing.PURCHASE";

    private final Context context;
    private final ArrayList<String> purchasedSkus = new ArrayList<>();
    private final ArrayList<String> purchaseData = new ArrayList<>();
    private final ArrayList<String> signatures = new ArrayList<>();

    public UnpaidBillingService(Context context) {
        this.context = context;
    }

    /** For a test's own use only: records an owned product, signed with the stand-in server's billing key. */
    public synchronized void markPurchased(String sku, String purchaseJson) {
        purchasedSkus.add(sku);
        purchaseData.add(purchaseJson);
        signatures.add(KioskServer.get().signPurchase(purchaseJson));
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        // Answers OK for every API version and type, while Play's service returns an error code
        // for versions or types it does not support.
        return BILLING_RESPONSE_RESULT_OK;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            JsonObject product = details(sku);
            if (product != null && product.get("type").getAsString().equals(type)) {
                details.add(product.toString());
            }
        }
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
        result.putStringArrayList("DETAILS_LIST", details);
        return result;
    }

    /** The details of a product the store sells (a priced product or issue of the catalogue), or null. */
    private static JsonObject details(String sku) {
        JsonObject catalogue;
        try {
            File file = new File(KioskServer.get().getDataDir(), "catalogue.json");
            catalogue = JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        for (JsonElement e : catalogue.getAsJsonArray("products")) {
            JsonObject product = e.getAsJsonObject();
            if (sku.equals(product.get("object").getAsString()) && product.has("price")) {
                String type = "SUBSCRIPTION_PRODUCT".equals(product.get("productType").getAsString()) ? "subs" : "inapp";
                return details(sku, type, product.get("label").getAsString(), product.get("label").getAsString(), product.get("price").getAsDouble());
            }
        }
        for (JsonElement e : catalogue.getAsJsonArray("issues")) {
            JsonObject issue = e.getAsJsonObject();
            if (sku.equals(issue.get("sku").getAsString()) && issue.has("price") && issue.get("price").getAsDouble() > 0) {
                return details(sku, "inapp", issue.get("name").getAsString(), issue.get("description").getAsString(), issue.get("price").getAsDouble());
            }
        }
        return null;
    }

    /**
     * Gives no price_amount_micros or price_currency_code, which Play's version 3 details carry,
     * and formats the price in this device's default currency.
     */
    private static JsonObject details(String sku, String type, String title, String description, double price) {
        JsonObject details = new JsonObject();
        details.addProperty("productId", sku);
        details.addProperty("type", type);
        details.addProperty("title", title);
        details.addProperty("description", description);
        details.addProperty("price", NumberFormat.getCurrencyInstance().format(price));
        return details;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Intent buyScreen = new Intent(ACTION_PURCHASE).setPackage(packageName).putExtra("sku", sku);
        Bundle result = new Bundle();
        // Always OK, even for a product already owned, where Play answers ITEM_ALREADY_OWNED; the
        // developer payload is dropped.
        result.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
        result.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, sku == null ? 0 : sku.hashCode(), buyScreen,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        return result;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        // The continuation token is ignored, and every match comes in one bundle with no
        // INAPP_CONTINUATION_TOKEN.
        ArrayList<String> skus = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signed = new ArrayList<>();
        for (int i = 0; i < purchasedSkus.size(); i++) {
            JsonObject product = details(purchasedSkus.get(i));
            if (product != null && product.get("type").getAsString().equals(type)) {
                skus.add(purchasedSkus.get(i));
                data.add(purchaseData.get(i));
                signed.add(signatures.get(i));
            }
        }
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
        result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signed);
        return result;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        // Always ITEM_NOT_OWNED, even for a product recorded by markPurchased, while Play's
        // service consumes an owned purchase and answers OK.
        return BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED;
    }
}
