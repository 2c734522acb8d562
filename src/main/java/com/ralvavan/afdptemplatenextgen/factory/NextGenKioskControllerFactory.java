/*
 * Extends the module's KioskControllerFactory with accessors for the NextGen controllers, each
 * typed by its interface so callers depend only on the contract. The issue detail controller is
 * built with the context held by the base factory, whereas the last read, library and
 * push-settings item controllers take the context passed by the caller, and the refresh, library
 * init and push-settings titles controllers take none. No getter caches its result, so the caller
 * owns each controller it receives.
 */
package com.ralvavan.afdptemplatenextgen.factory;

import android.content.Context;

import com.ralvavan.afdptemplatemodule.factory.KioskControllerFactory;
import com.ralvavan.afdptemplatenextgen.controller.LastReadController;
import com.ralvavan.afdptemplatenextgen.controller.LibraryControllerImpl;
import com.ralvavan.afdptemplatenextgen.controller.LibraryInitController;
import com.ralvavan.afdptemplatenextgen.controller.NextGenIssueDetailViewController;
import com.ralvavan.afdptemplatenextgen.controller.PushSettingsTitleController;
import com.ralvavan.afdptemplatenextgen.controller.PushSettingsTitleItemController;
import com.ralvavan.afdptemplatenextgen.controller.RefreshIssueFragmentController;
import com.ralvavan.afdptemplatenextgen.controller.interfaces.LastReadControllerInterface;
import com.ralvavan.afdptemplatenextgen.controller.interfaces.LibraryControllerInterface;
import com.ralvavan.afdptemplatenextgen.controller.interfaces.LibraryInitControllerInterface;
import com.ralvavan.afdptemplatenextgen.controller.interfaces.NextGenIssueDetailViewControllerInterface;
import com.ralvavan.afdptemplatenextgen.controller.interfaces.PushSettingsTitleControllerInterface;
import com.ralvavan.afdptemplatenextgen.controller.interfaces.RefreshIssueFragmentControllerInterface;
import com.ralvavan.afdptemplatenextgen.controller.interfaces.TitlesControllerInterface;

/**
 * Kiosk controller factory of NextGen: the module's shared controllers, plus the NextGen screen
 * controllers. Each screen controller is built anew on every call, since each caller attaches its
 * own listener to it.
 */
public class NextGenKioskControllerFactory extends KioskControllerFactory {

    public NextGenKioskControllerFactory(Context context) {
        super(context);
    }

    public RefreshIssueFragmentControllerInterface getRefreshIssueFragmentController() {
        return new RefreshIssueFragmentController();
    }

    public NextGenIssueDetailViewControllerInterface getIssueDetailViewController() {
        // _context comes from the base factory, set through the constructor, not from the caller.
        return new NextGenIssueDetailViewController(_context);
    }

    public LibraryInitControllerInterface getLibraryInitController() {
        return new LibraryInitController();
    }

    public LastReadControllerInterface getLastReadController(Context context) {
        return new LastReadController(context);
    }

    public LibraryControllerInterface getLibraryController(Context context) {
        return new LibraryControllerImpl(context);
    }

    /**
     * Returns the item controller typed as PushSettingsTitleControllerInterface, the contract its
     * callers use to subscribe, unsubscribe and query titles.
     */
    public PushSettingsTitleControllerInterface getPushSettingsTitleItemController(Context context) {
        return new PushSettingsTitleItemController(context);
    }

    /**
     * Returns the titles controller under TitlesControllerInterface, a different contract from the
     * item controller above.
     */
    public TitlesControllerInterface getPushSettingsTitlesController() {
        return new PushSettingsTitleController();
    }
}
