/*
 * Supplies MatStatOperation instances and identifies them by a fixed stat type code; its restore
 * method always ends in the UnsupportedOperationException thrown by MatStatOperation.
 */
package com.ralvavan.stats;

import android.content.Context;

import com.ralvavan.dp.reader.model.stats.StatEvent;
import com.ralvavan.dp.reader.model.stats.StatOperation;
import com.ralvavan.dp.reader.model.stats.StatOperationFactory;
import com.ralvavan.dp.reader.model.stats.StatSettings;

import java.util.HashMap;

public class MatStatOperationFactory extends StatOperationFactory {

	@Override
	protected StatOperation createOperation(Context context, int serviceType, StatEvent currentEvent, StatSettings statSettings) {
		return new MatStatOperation(context, currentEvent, serviceType, statSettings);
	}

	@Override
	protected StatOperation createOperation(Context context, int serviceType, HashMap<String, Object> data) {
		return new MatStatOperation(context, serviceType, data);
	}

	@Override
	public int getStatType() {
		// Code 6 differs from the 2, 4 and 7 returned by the other factories shown.
		return 6;
	}
}
