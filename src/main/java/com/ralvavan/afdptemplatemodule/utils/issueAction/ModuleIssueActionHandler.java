/*
 * Extends the StoreKit issue action contract; ModuleActionListener adds onLogin, which
 * ModuleIssueActionHandlerImpl calls with a background id.
 */
package com.ralvavan.afdptemplatemodule.utils.issueAction;

import com.ralvavan.storekit.util.issueAction.IssueActionHandler;

/**
 * Issue action handler whose listener is also asked to log the user in.
 */
public interface ModuleIssueActionHandler extends IssueActionHandler {

    interface ModuleActionListener extends IssueActionHandler.ActionListener {

        void onLogin(int backgroundId);
    }
}
