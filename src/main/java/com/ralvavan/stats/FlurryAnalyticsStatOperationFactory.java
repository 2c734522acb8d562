/*
 * Creates a FlurryAnalyticsStatOperation for each new event, while data restored from a saved map
 * is built into a RalvavanStatOperation.
 */
package com.ralvavan.stats;

import android.content.Context;

import com.ralvavan.dp.reader.model.stats.StatEvent;
import com.ralvavan.dp.reader.model.stats.StatOperation;
import com.ralvavan.dp.reader.model.stats.StatOperationFactory;
import com.ralvavan.dp.reader.model.stats.StatSettings;

import java.util.HashMap;

public class FlurryAnalyticsStatOperationFactory extends StatOperationFactory {

	@Override
	protected StatOperation createOperation(Context context, int statUid, StatEvent event, StatSettings settings) {
		return new FlurryAnalyticsStatOperation(context, event, statUid, settings);
	}

	@Override
	protected StatOperation createOperation(Context context, int statUid, HashMap<String, Object> restoredData) {
		// Restored data gives an Ralvavan operation, not a Flurry one.
		return new RalvavanStatOperation(context, statUid, restoredData);
	}

	@Override
	public int getStatType() {
		// 5 is the type this factory reports, distinct from the 1 and 3 of the other factories
		// here.
		return 5;
	}
}
