/*
 * Prepares the JSON payload of a web statistics operation. createUrlRequest takes the JSON from
 * restored data when present. Otherwise it builds the JSON from the event's dictionary merged with
 * DeviceInfo. It then Base64-encodes the result. restoredData saves the JSON under rawData, so a
 * restored operation reuses the same payload.
 */
package com.ralvavan.stats;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.ralvavan.dp.reader.model.stats.StatEvent;
import com.ralvavan.dp.reader.model.stats.StatSettings;
import com.ralvavan.dp.reader.stats.WebStatOperation;
import com.ralvavan.utils.web.HTTPRequest;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class RalvavanStatOperation extends WebStatOperation {

    private String rawData;

	public RalvavanStatOperation(Context context, int statUid, HashMap<String, Object> restoredEvent) {
		super(context,statUid, restoredEvent);
	}

	public RalvavanStatOperation(Context context, StatEvent event, int statUid, StatSettings settings) {
		super(context,event, statUid, settings);
	}

	@Override
	protected String createUrlRequest() {

        // Restored data takes precedence over a current event, so a replayed operation keeps the
        // payload saved earlier instead of reading device info again.
        if (restoredEvent != null) {
            rawData = (String) restoredEvent.get("rawData");
        } else if ( currentEvent != null && !TextUtils.isEmpty(currentEvent.getIssueId()) ) {

            HashMap<String, Object> rawDataMap = currentEvent.toDictionnary();
            // putAll lets device keys such as cn overwrite event keys with the same name.
            rawDataMap.putAll(DeviceInfo.getInstance(_context).toDictionary());

            Gson gson = new Gson();
            rawData = gson.toJson(rawDataMap);
        }

        if (!TextUtils.isEmpty(rawData)) {
            try {
                // Encodes the UTF-8 bytes without line breaks, so the value stays on one line.
                byte[] data = rawData.getBytes("UTF-8");
                String base64RawData = Base64.encodeToString(data, Base64.NO_WRAP);

                Map<String, String> params = new HashMap<String, String>();
                params.put("data", base64RawData);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
         }

		return "";
	}

    @Override
    public HashMap<String, Object> restoredData(){
        HashMap<String, Object> sup = new HashMap<String, Object>();
        sup.putAll(super.restoredData());
        // rawData is left out when empty; for example, an event without an issue id saves only the
        // base fields.
        if(!TextUtils.isEmpty(rawData)) {
            sup.put("rawData", rawData);
        }
        return sup;
    }

	@Override
	protected void processResponse(HTTPRequest request) {
		// Do nothing
	}

	@Override
	public boolean restoreIfNoService() {
		// Returns true, unlike ATXitiStatOperation, which returns false.
		return true;
	}
}
