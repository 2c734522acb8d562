/*
 * Sends one statistics event to Google Analytics. process first builds a tracker from the
 * GoogleStatSettings, sets the user ID on it, then picks a hit shape by event type. Reading and
 * content-view events become screen views, and kiosk order, launch, account and issue events
 * become category/action/label events. A completed purchase sends a transaction, an item and an
 * event that share one transaction ID. Any other type is sent only when it carries stats info, and
 * the settings sit in a static field shared by all instances.
 */
package com.ralvavan.stats;

import android.content.Context;
import android.text.TextUtils;

import com.ralvavan.dp.reader.model.stats.GoogleStatSettings;
import com.ralvavan.dp.reader.model.stats.StatEvent;
import com.ralvavan.dp.reader.model.stats.StatEventType;
import com.ralvavan.dp.reader.model.stats.StatOperation;
import com.ralvavan.dp.reader.model.stats.StatSettings;
import com.ralvavan.utils.StringUtils;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.HashMap;

public class GoogleAnalyticsStatOperation extends StatOperation {

	/**
	 * Created lazily by initialize; as an instance field it starts null in each new operation, so
	 * each operation builds its own tracker on its first process call.
	 */
	private Tracker _tracker;
	/**
	 * Static and overwritten each time initialize creates a tracker; process reads its issue ID
	 * for the fallback event category.
	 */
	private static GoogleStatSettings googleSettings = null;

	private static final String CATEGORY_ORDER = "Order";

	private static final String CATEGORY_APP = "Application";

	private static final String CATEGORY_ACCOUNT = "Account";
	

	public GoogleAnalyticsStatOperation(Context context, StatEvent event, int serviceType, StatSettings statSettings) {
		super(context, event, serviceType, statSettings);
	}

	public GoogleAnalyticsStatOperation(Context context, int serviceType, HashMap<String, Object> data) {
		super(context, serviceType, data);
	}

	/**
	 * Does nothing once this instance has a tracker. The cast throws ClassCastException for any
	 * other settings type. Advertising ID collection is enabled only when Google Play services
	 * report SUCCESS.
	 */
	private void initialize(Context context, StatSettings statSettings) {
		if (_tracker == null) {
			googleSettings = (GoogleStatSettings) statSettings;
			_tracker = GoogleAnalytics.getInstance(context).newTracker(googleSettings.getAccountID());
			//enable advertising features
			if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) {
				_tracker.enableAdvertisingIdCollection(true);
			}
		}
	}

	@Override
	protected Boolean process(String serviceSettings) throws Exception {

		// Must run first, since every branch below sends through _tracker.
		initialize(_context, this.currentSettings);

		// A null or empty user ID becomes "anonymous"; the result is set on the tracker and is
		// also the label of every category/action event below.
		String userID = TextUtils.isEmpty(this.currentEvent.getUserId()) ? "anonymous" : this.currentEvent.getUserId();
		String name = TextUtils.isEmpty(this.currentEvent.getApplicationName()) ? "" : this.currentEvent.getApplicationName();
		
		_tracker.set("userId", userID);

		if (this.currentEvent.getType() == StatEventType.READ || this.currentEvent.getType() == StatEventType.SUBLAYOUT) {
			// The page name comes from the settings' page pattern; a null result leaves the
			// tracker's screen name as it was, but the screen view is still sent.
			String screenName = this.currentEvent.getPageName(this.currentSettings.getPagePattern());
			if(screenName != null) {
				_tracker.setScreenName(screenName);
			}
			_tracker.send(new HitBuilders.ScreenViewBuilder().build());
		} else if (this.currentEvent.getType() == StatEventType.CONTENT_VIEW) {
			// Content views use the raw page ID as screen name, with no pattern applied.
			_tracker.setScreenName(this.currentEvent.getPageId());
			_tracker.send(new HitBuilders.ScreenViewBuilder().build());
		} else if (this.currentEvent.getType() == StatEventType.KIOSKBUYCANCELED) {
			_tracker.send(new HitBuilders.EventBuilder().setCategory(CATEGORY_ORDER).setAction(this.currentEvent.getType().toString()).setLabel(userID).build());
		} else if (this.currentEvent.getType() == StatEventType.KIOSKBUYCOMPLETED) {
			String tranID = StringUtils.getStringNotNull(this.currentEvent.getTransactionId());
			String storeName = StringUtils.getStringNotNull(this.currentEvent.getStoreName());
			String sku = StringUtils.getStringNotNull(this.currentEvent.getSku());
			String itemName = StringUtils.getStringNotNull(this.currentEvent.getItemName());
			// The price stays 0 when parsing throws, e.g. for a null or non-numeric price; "4.99"
			// gives 4.99, used as both revenue and item price.
			double price = 0d;
			try {
				price = Double.valueOf(this.currentEvent.getPrice());
			} catch (Exception e) {
				//don't crash
				e.printStackTrace();
			}
			
			// Transaction, item and event hits carry the same tranID, which links the item
			// (quantity 1) to its transaction; the event records the purchase under the Order
			// category.
			_tracker.send(new HitBuilders.TransactionBuilder().setTransactionId(tranID).setRevenue(price).setAffiliation(storeName).build());
			_tracker.send(new HitBuilders.ItemBuilder().setTransactionId(tranID).setSku(sku).setPrice(price).setName(itemName).setQuantity(1L).build());
			_tracker.send(new HitBuilders.EventBuilder().setCategory(CATEGORY_ORDER).setAction(this.currentEvent.getType().toString()).setLabel(userID).build());
		} else if (this.currentEvent.getType() == StatEventType.KIOSKDOWNLOADISSUE) {
			// Issue download, read and remove events use the event's issue ID as category, so
			// their hits group per issue.
			_tracker.send(new HitBuilders.EventBuilder().setCategory(this.currentEvent.getIssueId()).setAction(this.currentEvent.getType().toString()).setLabel(userID).build());
		} else if (this.currentEvent.getType() == StatEventType.KIOSKREADISSUE) {
			_tracker.send(new HitBuilders.EventBuilder().setCategory(this.currentEvent.getIssueId()).setAction(this.currentEvent.getType().toString()).setLabel(userID).build());
		} else if (this.currentEvent.getType() == StatEventType.KIOSKREMOVEISSUE) {
			_tracker.send(new HitBuilders.EventBuilder().setCategory(this.currentEvent.getIssueId()).setAction(this.currentEvent.getType().toString()).setLabel(userID).build());
		} else if (this.currentEvent.getType() == StatEventType.KIOSKLAUNCHAPP) {
			// App launches go under the Application category.
			_tracker.send(new HitBuilders.EventBuilder().setCategory(CATEGORY_APP).setAction(this.currentEvent.getType().toString()).setLabel(userID).build());
		}  
		else if (this.currentEvent.getType() == StatEventType.KIOSKUSERLOGOUT) {
			// Logout and login both go under the Account category, told apart by the action.
			_tracker.send(new HitBuilders.EventBuilder().setCategory(CATEGORY_ACCOUNT).setAction(this.currentEvent.getType().toString()).setLabel(userID).build());
		}
		else if (this.currentEvent.getType() == StatEventType.KIOSKUSERLOGIN) {
			_tracker.send(new HitBuilders.EventBuilder().setCategory(CATEGORY_ACCOUNT).setAction(this.currentEvent.getType().toString()).setLabel(userID).build());
		} else if (!(TextUtils.isEmpty(this.currentEvent.getStatsInfo()))) {
			// Fallback for all other types, reached only with non-empty stats info; with empty
			// stats info nothing is sent. The value is the "dur" extra truncated to int, e.g.
			// 90000L gives 90000, or 0 when absent.
			int value = 0;
			//look for dur
			if(this.currentEvent.getExtraInfos() != null && this.currentEvent.getExtraInfos().containsKey("dur")) {
				value = ((Long)this.currentEvent.getExtraInfos().get("dur")).intValue();
			}
			// A configured issue ID overrides the event's own as the category.
			String issueId = googleSettings.getIssueId();
			if(TextUtils.isEmpty(issueId))
				issueId = this.currentEvent.getIssueId();
			_tracker.send(new HitBuilders.EventBuilder().setCategory(issueId).setAction(this.currentEvent.getType().toString()).setLabel(this.currentEvent.getStatsInfo()).setValue(value).build());
		}

		// Returns true whichever branch ran, including when nothing was sent.
		return true;
	}
}
