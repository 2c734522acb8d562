/*
 * Builds ATXitiStatOperation objects both for new events and for operations restored from a saved
 * map.
 */
package com.ralvavan.stats;

import android.content.Context;

import com.ralvavan.dp.reader.model.stats.StatEvent;
import com.ralvavan.dp.reader.model.stats.StatOperation;
import com.ralvavan.dp.reader.model.stats.StatOperationFactory;
import com.ralvavan.dp.reader.model.stats.StatSettings;

import java.util.HashMap;

public class ATXitiStatOperationFactory extends StatOperationFactory {

	@Override
	protected StatOperation createOperation(Context context, int statUid, StatEvent event, StatSettings settings) {
		return new ATXitiStatOperation(context, event, statUid, settings);
	}

	@Override
	protected StatOperation createOperation(Context context, int statUid, HashMap<String, Object> restoredData) {
		return new ATXitiStatOperation(context, statUid, restoredData);
	}

	@Override
	public int getStatType() {
		// 3 is the type this factory reports, distinct from the 1 and 5 of the other factories
		// here.
		return 3;
	}

}
