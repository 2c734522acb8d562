/*
 * Tells the logout screen whether SAML login is in use, by checking that the account service from
 * ModuleKiosk returns a non-null SAML entity id. The constructor's context is not kept.
 */
package com.ralvavan.afdptemplatemodule.controller;

import android.content.Context;

import com.ralvavan.afdptemplatemodule.ModuleKiosk;
import com.ralvavan.dp.kioskkit.service.account.interfaces.AccountServiceInterface;

public class LogoutControllerImpl implements LogoutControllerInterface {

    private AccountServiceInterface _accountService;

    public LogoutControllerImpl(Context context) {
        _accountService = ModuleKiosk.getInstance()
                .getKioskKitServiceFactory()
                .getAccountService();
    }

    @Override
    public boolean isSamlLoginEnable() {
        return (_accountService.getSamlEntityId() != null);
    }
}
