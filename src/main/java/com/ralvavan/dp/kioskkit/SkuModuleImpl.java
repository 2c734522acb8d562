/*
 * Looks up SKU details for a list of product ids, either from the local Sku table or from the
 * in-app billing manager, and returns the result to a callback. Each request becomes a scheduler
 * job keyed by a task id built from the method name, the product ids and the user's encrypted
 * account mail. The job supplies a database step, a remote step and a notify step, and the
 * scheduler decides which of them run for the given notify flags.
 */
package com.ralvavan.dp.kioskkit;

import android.content.Context;
import android.support.annotation.NonNull;

import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.kioskkit.model.Sku;
import com.ralvavan.dp.kioskkit.service.Scheduler;
import com.ralvavan.store.inapp.InAppManager;
import com.ralvavan.store.inapp.model.ItemData;
import com.ralvavan.utils.StringUtils;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Implementation of {@link SkuModuleInterface}
 *
 */
public class SkuModuleImpl implements SkuModuleInterface {

    //region private members

    private InAppManager _inAppManager;
    private KioskKitController _kkController;

    private SuperDao<Sku, String> _dao;

    /**
     * One scheduler is shared by all SKU lookups made through this instance.
     */
    private Scheduler<Callback<List<Sku>>, List<Sku>> _retrieveSkuDetailsScheduler = new Scheduler<>();

    //endregion

    //region constructor

    /**
     * Create a new instance of {@link SkuModuleImpl}
     * @param activityContext context of the activity to retrieve the Kiosk Kit Controller
     * @param inAppManager InApp manager
     * @param dao Sku Dao
     */
    public SkuModuleImpl(Context activityContext, InAppManager inAppManager, SuperDao<Sku, String> dao) {
        _kkController = KioskKitController.getInstance(activityContext);
        _inAppManager = inAppManager;
        _dao = dao;
    }

    //endregion

    //region SkuModuleInterface

    @Override
    public void retrieveSkuList(@NonNull final List<String> productIdList, int notifyFlags, @NonNull Callback<List<Sku>> callback) {
        // Requests for the same products made by the same user produce the same task id.
        final String taskId = getTaskId("retrieveSkuList", productIdList, getCryptedUserId());
        Scheduler.Job job = Objects.requireNonNull(_retrieveSkuDetailsScheduler).new Job(taskId, notifyFlags) {
            @Override
            public void runDB(int flagsToNotify) {
                // Reads the Sku rows whose productId matches any id in the list and always reports
                // them with no error.
                List<Sku> skuList = _dao.query("productId", productIdList, null, null);

                cacheAndNotify(skuList, flagsToNotify, ConnectionError.NO_ERROR);
            }

            @Override
            public void runWS(final int flagsToNotify) {

                // The remote step only runs when a manager is set and supports item data;
                // otherwise a BadParameter error is reported with no list.
                if (_inAppManager != null && _inAppManager.isItemDataSupported()) {

                    _inAppManager.requestItemData(productIdList, new InAppManager.InAppBillingItemDatasListener() {
                        @Override
                        public void onItemDataReceived(List<ItemData> list) {

                            // A null list from the billing manager is reported as a BadParameter
                            // error; an empty list is reported as an empty SKU list with no error.
                            if (list != null) {
                                List<Sku> skuList = new ArrayList<>(list.size());

                                for (ItemData itemData : list) {
                                    // Null entries are skipped, and each SKU built keeps only the
                                    // item's SKU id and price.
                                    if (itemData != null) {
                                        Sku.Builder builder = new Sku.Builder(itemData.getSku());
                                        builder.setPrice(itemData.getPrice());

                                        Sku sku = builder.build();
                                        skuList.add(sku);
                                    }
                                }

                                cacheAndNotify(skuList, flagsToNotify, ConnectionError.NO_ERROR);
                            } else {
                                cacheAndNotify(null, flagsToNotify, new ConnectionError(ConnectionError.ConnectionErrorType.BadParameter, "No data"));
                            }
                        }
                    });
                } else {
                    cacheAndNotify(null, flagsToNotify, new ConnectionError(ConnectionError.ConnectionErrorType.BadParameter, "inAppManager not initialized"));
                }
            }

            @Override
            public void notifyCB(Callback<List<Sku>> listCallback, List<Sku> skuList, int flags, @NonNull ConnectionError connectionError) {
                // Hands the list, the flags and the error to the caller's callback unchanged.
                listCallback.callback(skuList, flags, connectionError);
            }
        };

        _retrieveSkuDetailsScheduler.schedule(taskId, notifyFlags, job, callback);
    }

    //endregion

    //region private methods

    private String getTaskId(Object... args) {
        // Joins the values with a single space between them.
        return StringUtils.join(args, " ");
    }

    //endregion

    public String getCryptedUserId() {
        // Goes through the controller's user data and account to get the encrypted mail.
        return _kkController.getUserData().getAccount().getCryptedMail();
    }
}
