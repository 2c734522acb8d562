/*
 * Wraps the StoreKit buy action so that, when the conditions below hold, the user is sent to log
 * in instead of buying.
 */
package com.ralvavan.afdptemplatemodule.utils.issueAction;

import com.ralvavan.afdptemplatemodule.utils.KioskParams;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.model.SourceKiosk;
import com.ralvavan.storekit.StoreKit;
import com.ralvavan.storekit.util.issueAction.IssueActionHandlerImpl;

/**
 * Issue action handler of the module: an issue reserved to subscribers (restricted access) that
 * the user does not hold yet asks for a login first when accounts are enabled and no account is
 * linked, since the rights come with the account.
 */
public class ModuleIssueActionHandlerImpl extends IssueActionHandlerImpl<ModuleIssueActionHandler.ModuleActionListener> implements ModuleIssueActionHandler {

    public ModuleIssueActionHandlerImpl(ModuleActionListener listener) {
        super(listener);
    }

    @Override
    protected void actionBuy(IssueKiosk issueKiosk, SourceKiosk sourceKiosk, ModuleActionListener listener) {
        // All six must hold: not canceled, not acquired, FLAG_ACQUIRE requested, restricted
        // access, accounts enabled and no linked account. If any of them is false, the normal
        // purchase runs.
        if (!checkIsCanceled() && !issueKiosk.isAcquired() && hasFlag(FLAG_ACQUIRE) && issueKiosk.isRestrictedAccess()
                && KioskParams.isAccountEnable(_appContext)
                && !StoreKit.getInstance().getKioskKitServiceFactory().getAccountService().isLinked()) {
            if (listener != null) {
                // The login request is followed by onComplete with the current flags so the caller
                // can finish the action. No purchase is started, and the return below applies even
                // when the listener is null.
                listener.onLogin(0);
                listener.onComplete(_flags);
            }
            return;
        }
        super.actionBuy(issueKiosk, sourceKiosk, listener);
    }
}
