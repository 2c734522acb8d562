/*
 * Creates URLBasedStatOperation instances, either from a new event with its settings or from saved
 * data, and identifies them by a fixed stat type code.
 */
package com.ralvavan.stats;

import android.content.Context;

import com.ralvavan.dp.reader.model.stats.StatEvent;
import com.ralvavan.dp.reader.model.stats.StatOperation;
import com.ralvavan.dp.reader.model.stats.StatOperationFactory;
import com.ralvavan.dp.reader.model.stats.StatSettings;

import java.util.HashMap;

public class URLBasedStatOperationFactory extends StatOperationFactory {

	@Override
	protected StatOperation createOperation(Context context, int serviceType, StatEvent currentEvent, StatSettings statSettings) {
		return new URLBasedStatOperation(context, currentEvent, serviceType, statSettings);
	}

	@Override
	protected StatOperation createOperation(Context context, int serviceType, HashMap<String, Object> data) {
		return new URLBasedStatOperation(context, serviceType, data);
	}

	@Override
	public int getStatType() {
		// Code 7 differs from the 2, 4 and 6 returned by the other factories shown.
		return 7;
	}
}
