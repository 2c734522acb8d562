/*
 * Builds Google Analytics operations for new events, while operations restored from saved data are
 * rebuilt as RalvavanStatOperation; getStatType identifies the factory by a fixed code.
 */
package com.ralvavan.stats;

import android.content.Context;

import com.ralvavan.dp.reader.model.stats.StatEvent;
import com.ralvavan.dp.reader.model.stats.StatOperation;
import com.ralvavan.dp.reader.model.stats.StatOperationFactory;
import com.ralvavan.dp.reader.model.stats.StatSettings;

import java.util.HashMap;

public class GoogleAnalyticsStatOperationFactory extends StatOperationFactory {

	@Override
	protected StatOperation createOperation(Context context, int serviceType, StatEvent currentEvent, StatSettings statSettings) {
		return new GoogleAnalyticsStatOperation(context, currentEvent, serviceType, statSettings);
	}

	/**
	 * Operations restored from saved data come back as RalvavanStatOperation, not as Google
	 * Analytics ones.
	 */
	@Override
	protected StatOperation createOperation(Context context, int serviceType, HashMap<String, Object> data) {
		return new RalvavanStatOperation(context, serviceType, data);
	}

	@Override
	public int getStatType() {
		// Code 4 differs from the 2, 6 and 7 returned by the other factories shown.
		return 4;
	}
}
