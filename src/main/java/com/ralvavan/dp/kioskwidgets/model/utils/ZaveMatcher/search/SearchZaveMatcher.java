/*
 * Runs the base device matching, then swaps the winner for a candidate that shares its zave id and
 * is flagged as default reader.
 */
package com.ralvavan.dp.kioskwidgets.model.utils.ZaveMatcher.search;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.model.SourceInfo.SourceFormatType;
import com.ralvavan.dp.connection.model.SourceInfo.SourceType;
import com.ralvavan.dp.kioskwidgets.model.utils.ZaveMatcher.ZaveMatcher;

import java.util.Collection;

public class SearchZaveMatcher extends ZaveMatcher<SearchZaveInfo> {

	@Nullable
	@Override
	public SearchZaveInfo getBestZaveInfo(@NonNull Context context, @NonNull Collection<SearchZaveInfo> zaveInfos, @NonNull SourceType sourceType, @NonNull SourceFormatType sourceFormatType) {
		SearchZaveInfo bestZaveInfo = super.getBestZaveInfo(context, zaveInfos, sourceType, sourceFormatType);

		// The first such candidate in iteration order is returned; when none exists, or the base
		// match is null, the base winner is returned unchanged.
		for (SearchZaveInfo searchZaveInfo : zaveInfos) {
			if (bestZaveInfo != null && bestZaveInfo.getZaveId().equals(searchZaveInfo.getZaveId()) && searchZaveInfo.isDefaultReader()) {
				return searchZaveInfo;
			}
		}

		return bestZaveInfo;
	}

}
