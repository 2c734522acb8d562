/*
 * Passes the uid, the event or restored map, and the settings unchanged to the matching
 * RalvavanStatOperation constructor.
 */
package com.ralvavan.stats;

import android.content.Context;

import com.ralvavan.dp.reader.model.stats.StatEvent;
import com.ralvavan.dp.reader.model.stats.StatOperation;
import com.ralvavan.dp.reader.model.stats.StatOperationFactory;
import com.ralvavan.dp.reader.model.stats.StatSettings;

import java.util.HashMap;

/**
 * Builds Ralvavan operations for new and restored events.
 */
public class RalvavanStatOperationFactory extends StatOperationFactory {

	@Override
	protected StatOperation createOperation(Context context, int statUid, StatEvent event, StatSettings settings) {
		return new RalvavanStatOperation(context, event, statUid, settings);
	}

	@Override
	protected StatOperation createOperation(Context context, int statUid, HashMap<String, Object> restoredEvent) {
		return new RalvavanStatOperation(context, statUid, restoredEvent);
	}

	@Override
	public int getStatType() {
		// 1 is this factory's type key, distinct from the 3 and 5 returned by the other factories.
		return 1;
	}

}
