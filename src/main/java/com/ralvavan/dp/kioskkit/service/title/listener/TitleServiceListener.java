/*
 * Callback interface for title requests, with one method for a list result and one for a
 * single-title result. The title list is annotated non-null, while the single title and both
 * errors may be null.
 */
package com.ralvavan.dp.kioskkit.service.title.listener;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.List;

public interface TitleServiceListener {

    void onRequestTitlesGot(@NonNull List<Title> titles, @Nullable ConnectionError error);

    void onRequestTitleGot(@Nullable Title title, @Nullable ConnectionError error);

}
