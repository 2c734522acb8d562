/*
 * Sends one statistics event through the ATTag library. process first makes sure the static ATTag
 * and settings match this operation's settings. It then fills an ATParams according to the event
 * type, setting a page, order data or a click, and sends the tag at once. Tag state is static, so
 * all instances share one ATTag, initialised from the last settings that differed.
 */
package com.ralvavan.stats;

import android.content.Context;
import android.text.TextUtils;

import com.ralvavan.dp.reader.model.stats.ATXitiStatSettings;
import com.ralvavan.dp.reader.model.stats.StatEvent;
import com.ralvavan.dp.reader.model.stats.StatEventType;
import com.ralvavan.dp.reader.model.stats.StatOperation;
import com.ralvavan.dp.reader.model.stats.StatSettings;
import com.ralvavan.utils.StringUtils;
import com.at.ATParams;
import com.at.ATTag;

import java.util.HashMap;

public class ATXitiStatOperation extends StatOperation {

    /**
     * Shared by every instance and replaced only when initialize finds settings that are not equal
     * to the stored ones.
     */
    private static ATTag attag;
    private static ATXitiStatSettings atXitiSettings;

    public ATXitiStatOperation(Context context, StatEvent event, int statUid, StatSettings statSettings) {
        super(context, event, statUid, statSettings);
    }

    public ATXitiStatOperation(Context context, int statUid, HashMap<String, Object> restoredEvent) {
        super(context, statUid, restoredEvent);
    }

    private void initialize(Context context, StatSettings settings) {
        // Any change of settings triggers a fresh ATTag.init, so operations with different site
        // ids re-initialise each time they alternate. The cast throws ClassCastException if the
        // settings are not ATXitiStatSettings.
        if (attag == null || atXitiSettings == null || !atXitiSettings.equals(settings)) {
            atXitiSettings = (ATXitiStatSettings) settings;
            attag = ATTag.init(context, atXitiSettings.getSubDomain(), atXitiSettings.getSiteId(),
                    atXitiSettings.getSubSiteId());
        }
    }

    @Override
    protected Boolean process(String currentUrl) throws Exception {
        ATParams params = new ATParams();

        initialize(_context, currentSettings);

        // Check if the event is a READ event or SUBLAYOUT event
        if (currentEvent.getType() == StatEventType.READ || currentEvent.getType() == StatEventType.SUBLAYOUT) {
            // We send pageName
            params.setPage(currentEvent.getPageName(currentSettings.getPagePattern()));
        } else if (currentEvent.getType() == StatEventType.CONTENT_VIEW) {
            // We send pageName
            params.setPage(currentEvent.getPageId());
        } else if(currentEvent.getType() == StatEventType.KIOSKBUYCANCELED) {
            // A cancelled purchase uses the transaction id as both the order id and the cart id.
            params.setOrderId(currentEvent.getTransactionId());
            params.setCartId(currentEvent.getTransactionId());
            params.setStatus("2");
        } else if (currentEvent.getType() == StatEventType.KIOSKBUYCOMPLETED) {
            String transactionId = StringUtils.getStringNotNull(currentEvent.getTransactionId());
            String storeName = StringUtils.getStringNotNull(currentEvent.getStoreName());
            String sku = StringUtils.getStringNotNull(currentEvent.getSku());
            String price = StringUtils.getStringNotNull(currentEvent.getPrice());

            params.put("tp", "conf1");
            params.setLevel2("8");

            // A completed purchase uses the SKU as the order id and the transaction id as the cart
            // id.
            params.setOrderId(sku);
            params.setCartId(transactionId);
            params.setPaymentMethod(storeName);
            params.setOrderPrice(price);
            params.setStatus("3");

        } else if (currentEvent.getType() == StatEventType.KIOSKDOWNLOADISSUE) {
            // The click label joins the download tag and the issue name with ::; for example, tag
            // dl and issue May give dl::May.
            params.xt_click("", atXitiSettings.getDowloadTag() + "::" + currentEvent.getIssueName(), ATParams.clicType.download);

        } else if (currentEvent.getType() == StatEventType.KIOSKREADISSUE) {
            params.xt_click("", atXitiSettings.getReadTag() + "::" + currentEvent.getIssueName(), ATParams.clicType.action);

        } else if (currentEvent.getType() == StatEventType.KIOSKLAUNCHAPP) {
            // An empty launch tag falls back to the app id as the page name.
            if (TextUtils.isEmpty(atXitiSettings.getLaunchTag())) {
                params.setPage(currentEvent.getAppId());
            } else {
                params.setPage(atXitiSettings.getLaunchTag());
            }
        } else {
            // With empty stats info no parameter is added, but the tag is still sent below.
            if (!TextUtils.isEmpty(currentEvent.getStatsInfo())) {
                // The label is issueId;type;statsInfo, and the settings issue id replaces the
                // event's when set; for example, 42, type name T and info abc give 42;T;abc.
                String issueId = atXitiSettings.getIssueId();
                // Param tracking
                params.xt_click("", String.format("%s;%s;%s", TextUtils.isEmpty(issueId) ? currentEvent.getIssueId() : issueId,
                        currentEvent.getType().toString(), currentEvent.getStatsInfo()), ATParams.clicType.action);
            }
        }

        // Sending happens for every event type, followed by sendNow to flush it; process returns
        // true unless an exception is thrown.
        params.xt_sendTag();
        ATTag.sendNow();

        return true;
    }

    @Override
    public boolean restoreIfNoService() {
        // Returns false, unlike RalvavanStatOperation, which returns true.
        return false;
    }
}
