package com.ralvavan.dp.kioskkit.listener;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.model.RemoteUserDataInfo;
import com.ralvavan.dp.kioskkit.model.RemoteUserData;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.Collection;

/**
 * Callback for a page of user data of one type.
 */
public interface KioskKitRemoteUserDataRetrievedListener {

    /**
     * Contains all the user data of a specific type
     *
     * @param type: types of the user data
     * @param offset: offset for paging purpose
     * @param total: total of this specific type
     * @param entries: list of all user data entries
     */
    void onUserDataRetrieved(@NonNull RemoteUserDataInfo.Types type, int offset, int limit, int total, @NonNull ConnectionError error, @Nullable Collection<RemoteUserData> entries
    );
}
