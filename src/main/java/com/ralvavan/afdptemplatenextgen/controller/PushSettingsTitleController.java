/*
 * Fetches every title through the kiosk title manager and passes the list, the request ID and the
 * error straight to the caller's listener, with no call when the listener is null.
 */
package com.ralvavan.afdptemplatenextgen.controller;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.afdptemplatenextgen.NextGen;
import com.ralvavan.afdptemplatenextgen.controller.interfaces.TitlesControllerInterface;
import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.manager.title.TitleManagerInterface;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.List;

public class PushSettingsTitleController implements TitlesControllerInterface {

    private TitleManagerInterface _titleManager;

    public PushSettingsTitleController() {
        // The title manager is taken once from the NextGen singleton's manager factory, so that
        // singleton must be set up before this controller is created.
        this._titleManager = NextGen.getInstance().getKioskKitManagerFactory().getTitleManager();
    }

    @Override
    public void getAllTitles(final TitleControllerListener listener) {
        this._titleManager.retrieveTitles(259,
                                            new Callback<List<Title>>() {
            @Override
            public void callback(@Nullable List<Title> data, int requestId, @NonNull ConnectionError error) {
                if (listener != null) {
                    listener.onAllTitlesGot(data, requestId, error);
                }
            }
        });
    }
}
