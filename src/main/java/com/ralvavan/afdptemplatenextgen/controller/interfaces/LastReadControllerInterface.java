/*
 * Contract for loading last-read items, either through getLocalLastReadings or by a list of issue
 * ids, and for opening one item; both loads report through LastReadListener, which receives the
 * list plus an error that may be null.
 */
package com.ralvavan.afdptemplatenextgen.controller.interfaces;

import android.app.Activity;
import android.support.annotation.Nullable;

import com.ralvavan.afdptemplatenextgen.library.view.lastread.LastReadItemDto;
import com.ralvavan.dp.kioskwidgets.kiosk.KioskDialogListener;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.List;

public interface LastReadControllerInterface
{
    public interface LastReadListener
    {
        public void onLastReadListGot(List<LastReadItemDto> lastReadItems, @Nullable ConnectionError error);
    }

    public void getLocalLastReadings(LastReadListener listener);

    public void getIssuesByIds(List<String> issuesIds, LastReadListener listener);

    public void read(Activity activity, String id, final KioskDialogListener callback);
}
