/*
 * Reports one statistics event to MobileAppTracker. The constructor casts the settings,
 * initializes the tracker with the advertiser ID and conversion key, and measures a session.
 * process then builds a MATEvent named after the resolved page or the event type, adds date, SKU
 * or issue attributes, revenue and an item, and measures it. Operations cannot be restored from
 * saved data.
 */
package com.ralvavan.stats;

import android.content.Context;
import android.text.TextUtils;

import com.ralvavan.dp.reader.model.stats.MatStatSettings;
import com.ralvavan.dp.reader.model.stats.StatEvent;
import com.ralvavan.dp.reader.model.stats.StatEventType;
import com.ralvavan.dp.reader.model.stats.StatOperation;
import com.ralvavan.dp.reader.model.stats.StatSettings;
import com.mobileapptracker.MATEvent;
import com.mobileapptracker.MATEventItem;
import com.mobileapptracker.MobileAppTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MatStatOperation extends StatOperation {

	public MobileAppTracker _tracker;
	public MatStatSettings _settings;

	public MatStatOperation(final Context context, final StatEvent event, int serviceType, final StatSettings statSettings) {
		super(context, event, serviceType, statSettings);

		_settings = (MatStatSettings) statSettings;
		// Initialization and a session measurement happen for each new operation, before process
		// runs.
		_tracker = MobileAppTracker.init(context.getApplicationContext(), _settings.getAdvertizerID(), _settings.getConversionKey());
		_tracker.measureSession();
	}

	public MatStatOperation(Context context, int serviceType, HashMap<String, Object> data) {
		super(context, serviceType, data);
		// Always throws after the base constructor, so MatStatOperationFactory's restore path
		// fails as well.
		if (true) {
			throw new UnsupportedOperationException("Not compatible, we need settings");
		}
	}

	@Override
	protected Boolean process(String serviceSettings) throws Exception {
		// An empty user ID is passed on as null rather than as an empty string.
		String userId = TextUtils.isEmpty(this.currentEvent.getUserId()) ? null : this.currentEvent.getUserId();
		_tracker.setUserId(userId);

		String pageName = null;
		// A page name is resolved only when the event has a page ID.
		if (!TextUtils.isEmpty(this.currentEvent.getPageId())) {
			pageName = this.currentEvent.getPageName(this.currentSettings.getPagePattern());
		}

		// With no resolved page name, the event type's string names the event.
		String eventName = pageName == null || this.currentEvent.getType() == StatEventType.READ && this.currentEvent.getType() == StatEventType.SUBLAYOUT ? this.currentEvent.getType().toString() : pageName;
		MATEvent matEvent = new MATEvent(eventName);

		if (this.currentEvent.getDate() != null) {
			matEvent.withDate1(this.currentEvent.getDate());
		}

		String sku = this.currentEvent.getSku();
		String issueId = this.currentEvent.getIssueId();
		// A SKU wins and fills attribute 1 alone; without one, attribute 1 takes the issue ID and
		// attribute 2 the issue name.
		if (!TextUtils.isEmpty(sku)) {
			// item
			matEvent.withAttribute1(sku);
		} else if (!TextUtils.isEmpty(issueId)) {
			// page
			matEvent.withAttribute2(this.currentEvent.getIssueName());
			matEvent.withAttribute1(issueId);
		}

		String priceValue = this.currentEvent.getPrice();
		if (!TextUtils.isEmpty(priceValue)) {
			try {
				// A price that fails to parse is caught, leaving revenue and currency unset.
				double price = Double.parseDouble(priceValue);
				matEvent.withRevenue(price);
				matEvent.withCurrencyCode(this.currentEvent.getCurrency());
			} catch (Exception e) {
				// don't crash
				e.printStackTrace();
			}
		}

		String itemName = this.currentEvent.getItemName();
		if (!TextUtils.isEmpty(itemName)) {
			List<MATEventItem> eventItems = new ArrayList<MATEventItem>();
			eventItems.add(new MATEventItem(itemName));
			matEvent.withEventItems(eventItems);

			// Attribute 2 falls back to the item name when nothing set it, e.g. a SKU event with
			// item name "Mag" gets "Mag" there.
			if (matEvent.getAttribute2() == null) {
				matEvent.withAttribute2(itemName);
			}
		}

		_tracker.measureEvent(matEvent);

		return true;
	}
}
