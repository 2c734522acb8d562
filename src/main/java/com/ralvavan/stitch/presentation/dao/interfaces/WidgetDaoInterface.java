/*
 * Shared DAO contract for widget entities with string ids. It adds a lookup and a deletion of
 * widgets by a non-null Stitch id.
 */
package com.ralvavan.stitch.presentation.dao.interfaces;

import android.support.annotation.NonNull;

import com.ralvavan.stitch.presentation.entity.StitchWidget;

import java.util.List;

public interface WidgetDaoInterface<T extends StitchWidget> extends DaoBaseInterface<T, String> {
    List<T> queryWidgets(@NonNull String stitchId);

    int deleteWidgets(@NonNull String stitchId);
}
