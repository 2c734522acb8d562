/*
 * Paged callback for remote user data of one Types value: page, perPage and total describe the
 * slice, the error is annotated non-null, and the collection may be null.
 */
package com.ralvavan.dp.connection.listener.account;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.model.RemoteUserDataInfo;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.Collection;

public interface RemoteUserDataInfoRetrievedListener {

    void onUserDataRetrieved(@NonNull RemoteUserDataInfo.Types type, int page, int perPage, int total, @NonNull ConnectionError error,
                             @Nullable Collection<RemoteUserDataInfo> remoteEntityInfos);

}
