/*
 * Opens a RedeemDialogFragment and passes its voucher results to two optional listeners: one given
 * for each call and one held by the controller. When a voucher is redeemed, the issue manager
 * caches and the title service request and query caches are cleared first, so later loads show
 * what the voucher unlocked. A code stored by showRedeemPopupWithCode stays in the controller and
 * is applied to every popup opened after it.
 */
package com.ralvavan.afdptemplatemodule.redeem.controller;

import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.ralvavan.afdptemplatemodule.ModuleKiosk;
import com.ralvavan.dp.kioskkit.listener.KioskKitVoucherListener;
import com.ralvavan.dp.kioskwidgets.redeem.RedeemDialogFragment;
import com.ralvavan.utils.service.error.ConnectionError;

/**
 * Controller for the redeem button available to open the {@link RedeemDialogFragment}
 */
public class RedeemControllerImpl implements RedeemControllerInterface {
    /**
     * Long-lived listener, notified after the per-call listener; it may stay null.
     */
    protected KioskKitVoucherListener _voucherListener;
    /**
     * Set only by showRedeemPopupWithCode and not cleared here, so once set it replaces the code
     * of every later popup, whichever overload opens it.
     */
    private String _code;

    public RedeemControllerImpl()
    {

    }
    public RedeemControllerImpl(KioskKitVoucherListener voucherListener)
    {
        _voucherListener = voucherListener;
    }

    public KioskKitVoucherListener getVoucherListener()
    {
        return _voucherListener;
    }

    public void setVoucherListener(KioskKitVoucherListener voucherListener)
    {
        _voucherListener = voucherListener;
    }

    public void showRedeemPopup(FragmentManager fragmentManager)
    {
        showRedeemPopup(fragmentManager, null);
    }

    public void showRedeemPopup(FragmentManager fragmentManager, String redeemCode)
    {
        showRedeemPopup(fragmentManager, redeemCode, null);
    }

    public void showRedeemPopup(FragmentManager fragmentManager, String redeemCode, final KioskKitVoucherListener listener)
    {
        // The code passed here only seeds the dialog; it is replaced below whenever a stored code
        // exists.
        RedeemDialogFragment redeemDialogFragment = RedeemDialogFragment.getInstance(redeemCode);
        redeemDialogFragment.setKioskKitVoucherListener(new KioskKitVoucherListener()
        {
            @Override
            public void onUseVoucherCompleted(String code)
            {
                // Caches are invalidated before any listener runs, so a listener that reloads
                // issues or titles sees fresh data.
                ModuleKiosk.getInstance().getKioskKitManagerFactory().getIssueManager().invalidateCaches();
                ModuleKiosk.getInstance().getKioskKitServiceFactory().getTitleService().invalidateRequestCache();
                ModuleKiosk.getInstance().getKioskKitServiceFactory().getTitleService().invalidateQueriesCache();

                if (listener != null)
                {
                    listener.onUseVoucherCompleted(code);
                }
                if(_voucherListener != null)
                {
                    _voucherListener.onUseVoucherCompleted(code);
                }
            }

            @Override
            public void onUseVoucherFailed(String code, ConnectionError connectionError)
            {
                if (listener != null)
                {
                    listener.onUseVoucherFailed(code, connectionError);
                }
                if(_voucherListener != null)
                {
                    _voucherListener.onUseVoucherFailed(code, connectionError);
                }
            }
        });

        // TextUtils.isEmpty already treats null as empty, so this passes only for a non-empty
        // stored code.
        if(_code != null && !TextUtils.isEmpty(_code))
        {
            redeemDialogFragment.setRedeemCode(_code);
        }

        redeemDialogFragment.show(fragmentManager, "redeem");
    }

    public void showRedeemPopupWithCode(FragmentManager fragmentManager, String redeemCode)
    {
        _code = redeemCode;

        showRedeemPopup(fragmentManager, _code);
    }
}
