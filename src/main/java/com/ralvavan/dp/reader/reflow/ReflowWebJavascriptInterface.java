/*
 * Bridge object exposed to the reflow page's JavaScript: the page sends notification arrays, as
 * JSON text or as objects, and this class acts on the ReflowWebViewActivity it was created with.
 * Calls from JavaScript arrive off the UI thread, so every activity call is posted with
 * runOnUiThread. The last notification name and reflow target are kept in fields for
 * getNotification and getReflowTarget. mContext must be a ReflowWebViewActivity, since every
 * branch casts it.
 */
package com.ralvavan.dp.reader.reflow;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.ralvavan.dp.reader.stats.StatsController;
import com.ralvavan.utils.Debug;
import com.google.gson.Gson;

public class ReflowWebJavascriptInterface {

	private static final String REFLOW_WEB_INTERFACE_TAG = "ReflowWebAppInterface";

	Context mContext;
	private String _reflowTarget, _notification;
	
	ReflowWebJavascriptInterface(Context c) {
		mContext = c;
	}
	
	/**
	 * Gson parses the text as a JSON array into Object[], so JSON strings become Java Strings; a
	 * parse error or a thrown exception below is caught and printed.
	 */
	@JavascriptInterface
    public void handleReaderNotificationJSON(String json) {
		Gson gson = new Gson();
		try {
			final Object[] notifications = gson.fromJson(json, Object[].class);
			this.handleReaderNotification(notifications);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
	
	@JavascriptInterface
    public void handleReaderNotification(final Object[] notifications){

		if(notifications != null){

            // Share needs at least four elements, e.g. ["share", "text", x, payload] calls
            // shareContent("text", payload); the third element is not used.
            if(notifications.length >= 4 && ((String) notifications[0]).equalsIgnoreCase("share")){
                _notification = "share";
                if (Debug.LOGENABLED)
                    Log.d(REFLOW_WEB_INTERFACE_TAG, "share");

                ((ReflowWebViewActivity) mContext).runOnUiThread(new Runnable() {
                    public void run() {
                        ((ReflowWebViewActivity)mContext).shareContent((String)notifications[1], notifications[3]);
                    }
                });

            } else  if(notifications.length == 2 && ((String)notifications[0]).equalsIgnoreCase("analyticsArticleChanged") && !TextUtils.isEmpty((String)notifications[1])) {
                StatsController
                        .getInstance(mContext.getApplicationContext())
                        .pageViewed((String)notifications[1]);
            }else {
                
				// Every String element is matched on its own, ignoring case; non-string elements
				// are skipped.
				for (Object notification : notifications) {
                    if(notification instanceof String) {
                        String notif = (String) notification;
                        if (notif.equalsIgnoreCase("ready")) {
                            _notification = "ready";
                            if (Debug.LOGENABLED)
                                Log.d(REFLOW_WEB_INTERFACE_TAG, "ready");

                            ((ReflowWebViewActivity) mContext).runOnUiThread(new Runnable() {
                                public void run() {
                                    ((ReflowWebViewActivity) mContext).loadReflow();

                                }
                            });

                        } else if (notif.equalsIgnoreCase("loaded")) {
                            _notification = "loaded";
                            if (Debug.LOGENABLED)
                                Log.d(REFLOW_WEB_INTERFACE_TAG, "loaded");
                        } else if (notif.equalsIgnoreCase("exit")) {
                            _notification = "exit";

                            ((ReflowWebViewActivity) mContext).runOnUiThread(new Runnable() {
                                public void run() {

                                    try {
                                        ((ReflowWebViewActivity) mContext).finish();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                            if (Debug.LOGENABLED)
                                Log.d(REFLOW_WEB_INTERFACE_TAG, "exit");

                        } else if (notif.equalsIgnoreCase("currentArticleId")) {
                            _notification = "currentArticleId";
                            if (Debug.LOGENABLED) {
                                Log.d(REFLOW_WEB_INTERFACE_TAG, "currentArticleId");
                            }
                        } else {
                            // Any other string takes the element at index 1 as the new target; the
                            // posted Runnable reads the field when it runs, so a later
                            // notification can change the id it passes to setReflowTargetId.
                            _reflowTarget = (String) notifications[1];
                            if (Debug.LOGENABLED) {
                                Log.d(REFLOW_WEB_INTERFACE_TAG, "target id = " + _reflowTarget);
                            }

                            ((ReflowWebViewActivity) mContext).runOnUiThread(new Runnable() {
                                public void run() {
                                    ((ReflowWebViewActivity) mContext).setReflowTargetId(_reflowTarget);
                                }

                            });
                        }
                    }
				}
			}
		}
		else  {
			// A null array clears both the last notification and the target.
			_notification = null;
			_reflowTarget = null;
			if (Debug.LOGENABLED){
				Log.d(REFLOW_WEB_INTERFACE_TAG, "notifcation null");
				Log.d(REFLOW_WEB_INTERFACE_TAG, "target id = null");
			}
		}
    }
	
	public String getNotification() {
		return _notification;
	}
	
	public String getReflowTarget() {
		return _reflowTarget;
	}
}
