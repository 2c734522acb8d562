/*
 * Receives a search's result list together with the load type and error that the manager's
 * callback supplied.
 */
package com.ralvavan.dp.kioskwidgets.presentation.search;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.utils.service.error.ConnectionError;

import java.util.List;

public interface SearchEntitiesListener<T> {

    void retrieveEntities(@Nullable List<T> model, int loadType, @NonNull ConnectionError error);
}
