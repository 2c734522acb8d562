/*
 * Reports a synchronisation result for one RemoteUserDataInfo.Types value; the error is annotated
 * Nullable, so implementers must handle null.
 */
package com.ralvavan.dp.kioskkit.listener;

import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.model.RemoteUserDataInfo;
import com.ralvavan.utils.service.error.ConnectionError;

public interface KioskKitRemoteUserDataSynchronisationListener {

    void onRemoteUserDataSynchronized(RemoteUserDataInfo.Types types, @Nullable ConnectionError error);
}
