/*
 * Creates XitiStatOperation instances for new events and for restored data, identified by a fixed
 * stat type code.
 */
package com.ralvavan.stats;

import android.content.Context;

import com.ralvavan.dp.reader.model.stats.StatEvent;
import com.ralvavan.dp.reader.model.stats.StatOperation;
import com.ralvavan.dp.reader.model.stats.StatOperationFactory;
import com.ralvavan.dp.reader.model.stats.StatSettings;

import java.util.HashMap;

public class XitiStatOperationFactory extends StatOperationFactory {

	@Override
	protected StatOperation createOperation(Context context, int serviceType, StatEvent currentEvent, StatSettings statSettings) {
		return new XitiStatOperation(context, currentEvent, serviceType, statSettings);
	}

	@Override
	protected StatOperation createOperation(Context context, int serviceType, HashMap<String, Object> data) {
		return new XitiStatOperation(context, serviceType, data);
	}

	@Override
	public int getStatType() {
		// Code 2 differs from the 4, 6 and 7 returned by the other factories shown.
		return 2;
	}
}
