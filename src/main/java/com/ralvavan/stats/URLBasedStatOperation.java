package com.ralvavan.stats;

import android.content.Context;
import android.text.TextUtils;

import com.ralvavan.dp.reader.model.stats.StatEvent;
import com.ralvavan.dp.reader.model.stats.StatSettings;
import com.ralvavan.dp.reader.stats.WebStatOperation;
import com.ralvavan.utils.web.HTTPRequest;

import java.util.HashMap;

/**
 * Sends the event's stats-info string as a URL by itself, and saves that URL so it can be resent
 * later.
 */
public class URLBasedStatOperation extends WebStatOperation {

	/**
	 * @param context
	 *            : Context
	 * @param statEvent
	 *            : The object containing all the informations about the event to send
	 */
	public URLBasedStatOperation(Context context, StatEvent statEvent, int serviceType, StatSettings statSettings) {
		super(context, statEvent, serviceType, statSettings);
	}

	/**
	 * Constructor used to restore the stat from saved data.
	 *
	 * @param context
	 * @param serviceType
	 * @param data
	 */
	public URLBasedStatOperation(Context context, int serviceType, HashMap<String, Object> data) {
		super(context, serviceType, data);
	}


	@Override
	protected String createUrlRequest() {
		// Returns null when there is no stats info to send.
		String xitiURL = null;
		if (restoredEvent != null) {
			xitiURL = (String) restoredEvent.get("url");
			if (xitiURL != null) {
				xitiURL = xitiURL.replaceAll("&amp;", "&");
			}
		} else {
			if (currentEvent != null && currentEvent.getStatsInfo() != null && currentEvent.getStatsInfo().length() > 0) {
				// Encoded "&amp;" sequences are turned back into "&" before the request is made.
				xitiURL = currentEvent.getStatsInfo().replaceAll("&amp;", "&");
			}
		}
		return xitiURL;
	}

	@Override
	public HashMap<String, Object> restoredData() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.putAll(super.restoredData());
		// The raw URL is saved without decoding; createUrlRequest decodes it again when the event
		// is restored.
		if (restoredEvent != null) {
			map.put("url", restoredEvent.get("url"));
		} else if (!TextUtils.isEmpty(currentEvent.getStatsInfo())) {
			map.put("url", currentEvent.getStatsInfo());
		}
		return map;
	}

	@Override
	public boolean restoreIfNoService() {
		return true;
	}

	@Override
	protected void processResponse(HTTPRequest request) {

	}
}
