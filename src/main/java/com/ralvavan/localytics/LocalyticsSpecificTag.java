/*
 * Turns a generic analytics event into a Localytics event name plus a map of Localytics attribute
 * labels to values. The event's ACTION property is matched against the names of the
 * LocalyticsTrackingMapper constants. The matching constant holds a table from generic property
 * keys to Localytics labels, and an unmatched action falls back to `unknown`, which has an empty
 * table. getLocalyticsTag and getLocalyticsAttributes each resolve the constant separately, and
 * buildLocalyticsObject or the LocalitycsObject(event) constructor combine their two results. The
 * only state is each constant's table, which is filled when the enum is initialised.
 */
package com.ralvavan.localytics;

import com.ralvavan.analyticsmanagerlibrary.DefaultAnalyticsEvent;
import com.ralvavan.analyticsmanagerlibrary.DefaultAnalyticsEvent.AnalyticsPropertyKeys;

import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Defines all the tags dedicated to Localytics analytics manager
 */
public class LocalyticsSpecificTag {

	/**
	 * Each key is the constant name of an AnalyticsPropertyKeys value, for example "CATEGORY". The
	 * enum tables below pass these strings to event.getProperty as source keys.
	 */
	public static final String CATEGORY = AnalyticsPropertyKeys.CATEGORY.name();
	public static final String ACTION = AnalyticsPropertyKeys.ACTION.name();
	public static final String LABEL = AnalyticsPropertyKeys.LABEL.name();
	public static final String TITLE = AnalyticsPropertyKeys.TITLE.name();
	public static final String ISSUE = AnalyticsPropertyKeys.ISSUE.name();
	public static final String VALUE = AnalyticsPropertyKeys.VALUE.name();
	public static final String NAME = AnalyticsPropertyKeys.NAME.name();
	public static final String URL = AnalyticsPropertyKeys.URL.name();
	public static final String STAT_IDENTIFIER = AnalyticsPropertyKeys.STAT_IDENTIFIER.name();
	public static final String EXCEPTION = AnalyticsPropertyKeys.EXCEPTION.name();
	public static final String STORE_MODEL = AnalyticsPropertyKeys.STORE_MODEL.name();
	public static final String LOCALE = AnalyticsPropertyKeys.LOCALE.name();
	/**
	 * Unlike the keys above, this one has no AnalyticsPropertyKeys counterpart, so the literal
	 * string itself is the source key looked up on the event.
	 */
	public static final String PLAYED = "%played";

	/**
	 * One rename rule: the event property read under _fromKey is emitted under the Localytics
	 * label _toKey.
	 */
	public static class FromTo {

		public String _fromKey;
		public String _toKey;

		public FromTo(String fromKey, String toKey) {
			_fromKey = fromKey;
			_toKey = toKey;
		}
	}

	/**
	 * Pairs the outgoing Localytics event name with its attribute map; this constructor stores the
	 * given map reference as it is.
	 */
	public static class LocalitycsObject {

		String eventTag;
		Map<String, String> attributes;

		public LocalitycsObject(String tagName, Map<String, String> attr) {
			eventTag = tagName;
			attributes = attr;
		}

		/**
		 * Resolves the ACTION property twice, once for the name and once for the attributes, so
		 * both must read the same key to stay consistent.
		 */
		public LocalitycsObject(DefaultAnalyticsEvent event) {
			eventTag = LocalyticsSpecificTag.getLocalyticsTag(event);
			attributes = LocalyticsSpecificTag.getLocalyticsAttributes(event);
		}
	}

	/**
	 * Each constant name serves both as the accepted ACTION value and as the outgoing Localytics
	 * event name. Renaming a constant therefore changes both what matches and what is sent.
	 */
	public enum LocalyticsTrackingMapper {

		/**
		 * Fallback for any unmatched or missing action: it has no rules, so it yields the event
		 * name "unknown" and an empty attribute map.
		 */
		unknown,
		se_featuredItem_click(new FromTo(LocalyticsSpecificTag.CATEGORY, "Featured Item ID"), new FromTo(LocalyticsSpecificTag.LABEL, "Clicked Item ID")),
		se_videoItem_plays(new FromTo(LocalyticsSpecificTag.CATEGORY, "Video Item ID"), new FromTo(LocalyticsSpecificTag.LABEL, "Video URL"), new FromTo(LocalyticsSpecificTag.NAME, "Video Name")),
		se_banner_click(new FromTo(LocalyticsSpecificTag.CATEGORY, "Banner Reference")),
		se_grid_click(new FromTo(LocalyticsSpecificTag.CATEGORY, " Grid Name"), new FromTo(LocalyticsSpecificTag.LABEL, "Clicked Item Name")),
		se_grid_seeAll(new FromTo(LocalyticsSpecificTag.CATEGORY, " Grid Name")),
		se_nativeView_click(new FromTo(LocalyticsSpecificTag.CATEGORY, "Native View Reference")),
		se_spotlight_click(new FromTo(LocalyticsSpecificTag.CATEGORY, "Spotlight Item Name"), new FromTo(LocalyticsSpecificTag.ISSUE, "Issue")),
		se_list_click(new FromTo(LocalyticsSpecificTag.CATEGORY, " List Name"), new FromTo(LocalyticsSpecificTag.LABEL, "Clicked Item Name")),
		se_list_seeAll(new FromTo(LocalyticsSpecificTag.CATEGORY, " List Name")),
		ks_language_switch(new FromTo(LocalyticsSpecificTag.LOCALE, "Language Chosen"), new FromTo(LocalyticsSpecificTag.STORE_MODEL, "Store Model Name")),
		ks_purchase(new FromTo(LocalyticsSpecificTag.STAT_IDENTIFIER, "Store Model Name"), new FromTo(LocalyticsSpecificTag.LABEL, "Purchased From")),
		ks_purchase_success(new FromTo(LocalyticsSpecificTag.TITLE, "Title"), new FromTo(LocalyticsSpecificTag.ISSUE, "Issue"), new FromTo(LocalyticsSpecificTag.LABEL, "Purchased From"), new FromTo(LocalyticsSpecificTag.NAME, "Content Type"), new FromTo(LocalyticsSpecificTag.STAT_IDENTIFIER, "Store Model Name")),
		ks_purchase_fail(new FromTo(LocalyticsSpecificTag.TITLE, "Title"), new FromTo(LocalyticsSpecificTag.ISSUE, "Issue"), new FromTo(LocalyticsSpecificTag.LABEL, "Purchased From")),
		ks_download(new FromTo(LocalyticsSpecificTag.TITLE, "Title"), new FromTo(LocalyticsSpecificTag.ISSUE, "Issue"), new FromTo(LocalyticsSpecificTag.LABEL, "Downloaded From"), new FromTo(LocalyticsSpecificTag.VALUE, "Content Type")),
		ks_download_fail(new FromTo(LocalyticsSpecificTag.TITLE, "Title"), new FromTo(LocalyticsSpecificTag.ISSUE, "Issue"), new FromTo(LocalyticsSpecificTag.LABEL, "Downloaded From"), new FromTo(LocalyticsSpecificTag.EXCEPTION, "Error type")),
		ks_download_success(new FromTo(LocalyticsSpecificTag.TITLE, "Title"), new FromTo(LocalyticsSpecificTag.ISSUE, "Issue"), new FromTo(LocalyticsSpecificTag.LABEL, "Downloaded From")),
		ks_download_cancel(new FromTo(LocalyticsSpecificTag.TITLE, "Title"), new FromTo(LocalyticsSpecificTag.ISSUE, "Issue"), new FromTo(LocalyticsSpecificTag.LABEL, "Downloaded From")),
		ks_read(new FromTo(LocalyticsSpecificTag.TITLE, "Title"), new FromTo(LocalyticsSpecificTag.ISSUE, "Issue"), new FromTo(LocalyticsSpecificTag.LABEL, "Read From"), new FromTo(LocalyticsSpecificTag.VALUE, "Content Type")),
		ks_subscribe(new FromTo(LocalyticsSpecificTag.TITLE, "Title"), new FromTo(LocalyticsSpecificTag.LABEL, "Suscribed From")),
		gn_searchIcon_Click(new FromTo(LocalyticsSpecificTag.VALUE, "Screen Name")),
		vsh_search_request(new FromTo(LocalyticsSpecificTag.LABEL, "Search Terms")),
		vsh_searchResult_click(new FromTo(LocalyticsSpecificTag.ISSUE, "Item Name")),
		/**
		 * Constants without FromTo arguments use the no-argument constructor, so the event is
		 * still named but carries an empty attribute map.
		 */
		ks_share,
		va_login,
		va_logout,
		va_skipLogin,
		va_signup,
		va_signup_success,
		ks_restore,
		gn_push_setting(new FromTo(LocalyticsSpecificTag.VALUE, "Value")),
		vl_title_click(new FromTo(LocalyticsSpecificTag.CATEGORY, "Title Clicked")),
		vl_last_read_click(new FromTo(LocalyticsSpecificTag.TITLE, "Title"), new FromTo(LocalyticsSpecificTag.ISSUE, "Issue")),
		ks_vouchers_success(new FromTo(LocalyticsSpecificTag.LABEL, "Voucher ID")),
		ks_vouchers_fail(new FromTo(LocalyticsSpecificTag.LABEL, "Voucher ID")),
		ks_deeplink(new FromTo(LocalyticsSpecificTag.LABEL, "Deeplink URL")),
		ks_mail_support,

		rd_pageRead(new FromTo(LocalyticsSpecificTag.TITLE, "Title"), new FromTo(LocalyticsSpecificTag.ISSUE, "Issue"), new FromTo(LocalyticsSpecificTag.LABEL, "Page Number"), new FromTo(LocalyticsSpecificTag.VALUE, "Orientation")),
		rd_addNote(new FromTo(LocalyticsSpecificTag.TITLE, "Title"), new FromTo(LocalyticsSpecificTag.ISSUE, "Issue"), new FromTo(LocalyticsSpecificTag.LABEL, "Page Number")),
		rd_addBookmark(new FromTo(LocalyticsSpecificTag.TITLE, "Title"), new FromTo(LocalyticsSpecificTag.ISSUE, "Issue"), new FromTo(LocalyticsSpecificTag.LABEL, "Page Number")),
		rd_removeNote(new FromTo(LocalyticsSpecificTag.TITLE, "Title"), new FromTo(LocalyticsSpecificTag.ISSUE, "Issue"), new FromTo(LocalyticsSpecificTag.LABEL, "Page Number")),
		rd_removeBookmark(new FromTo(LocalyticsSpecificTag.TITLE, "Title"), new FromTo(LocalyticsSpecificTag.ISSUE, "Issue"), new FromTo(LocalyticsSpecificTag.LABEL, "Page Number")),
		rd_showHelp(new FromTo(LocalyticsSpecificTag.TITLE, "Title"), new FromTo(LocalyticsSpecificTag.ISSUE, "Issue"), new FromTo(LocalyticsSpecificTag.LABEL, "Page Number")),
		rd_showPageMatrix(new FromTo(LocalyticsSpecificTag.TITLE, "Title"), new FromTo(LocalyticsSpecificTag.ISSUE, "Issue"), new FromTo(LocalyticsSpecificTag.LABEL, "Page Number")),
		rd_goToSummary(new FromTo(LocalyticsSpecificTag.TITLE, "Title"), new FromTo(LocalyticsSpecificTag.ISSUE, "Issue"), new FromTo(LocalyticsSpecificTag.LABEL, "Page Number")),
		rd_contentSearch(new FromTo(LocalyticsSpecificTag.TITLE, "Title"), new FromTo(LocalyticsSpecificTag.ISSUE, "Issue"), new FromTo(LocalyticsSpecificTag.LABEL, "Page Number"), new FromTo(LocalyticsSpecificTag.VALUE, "Search Terms")),
		rd_addClipping(new FromTo(LocalyticsSpecificTag.TITLE, "Title"), new FromTo(LocalyticsSpecificTag.ISSUE, "Issue"), new FromTo(LocalyticsSpecificTag.LABEL, "Page Number"), new FromTo(LocalyticsSpecificTag.VALUE, "Coordinates")),
		rd_clickOnLink(new FromTo(LocalyticsSpecificTag.TITLE, "Title"), new FromTo(LocalyticsSpecificTag.ISSUE, "Issue"), new FromTo(LocalyticsSpecificTag.LABEL, "Page Number"), new FromTo(LocalyticsSpecificTag.STAT_IDENTIFIER, "Analytic Identifier"), new FromTo(LocalyticsSpecificTag.URL, "Link URL")),
		/**
		 * Uses the literal PLAYED key, so the percentage is read from the event property "%played"
		 * and sent as "Playing Time Percentage".
		 */
		rd_watchVideo(new FromTo(LocalyticsSpecificTag.TITLE, "Title"), new FromTo(LocalyticsSpecificTag.ISSUE, "Issue"), new FromTo(LocalyticsSpecificTag.LABEL, "Page Number"), new FromTo(LocalyticsSpecificTag.STAT_IDENTIFIER, "Analytic Identifier"), new FromTo(LocalyticsSpecificTag.URL, "Video URL"), new FromTo(LocalyticsSpecificTag.NAME, "Video Name"), new FromTo(LocalyticsSpecificTag.PLAYED, "Playing Time Percentage")),
		rd_listenAudio(new FromTo(LocalyticsSpecificTag.TITLE, "Title"), new FromTo(LocalyticsSpecificTag.ISSUE, "Issue"), new FromTo(LocalyticsSpecificTag.LABEL, "Page Number"), new FromTo(LocalyticsSpecificTag.STAT_IDENTIFIER, "Analytic Identifier"), new FromTo(LocalyticsSpecificTag.URL, "Audio URL"), new FromTo(LocalyticsSpecificTag.NAME, "Audio Name"), new FromTo(LocalyticsSpecificTag.PLAYED, "Playing Time Percentage")),
		rd_action(new FromTo(LocalyticsSpecificTag.TITLE, "Title"), new FromTo(LocalyticsSpecificTag.ISSUE, "Issue"), new FromTo(LocalyticsSpecificTag.LABEL, "Page Number"), new FromTo(LocalyticsSpecificTag.STAT_IDENTIFIER, "Analytic Identifier"), new FromTo(LocalyticsSpecificTag.NAME, "Action Name")),
		rd_imageFullscreen(new FromTo(LocalyticsSpecificTag.TITLE, "Title"), new FromTo(LocalyticsSpecificTag.ISSUE, "Issue"), new FromTo(LocalyticsSpecificTag.LABEL, "Page Number"), new FromTo(LocalyticsSpecificTag.STAT_IDENTIFIER, "Analytic Identifier")),
		rd_slideshowFullscreen(new FromTo(LocalyticsSpecificTag.TITLE, "Title"), new FromTo(LocalyticsSpecificTag.ISSUE, "Issue"), new FromTo(LocalyticsSpecificTag.LABEL, "Page Number"), new FromTo(LocalyticsSpecificTag.STAT_IDENTIFIER, "Analytic Identifier")),
		rd_playReadAloud(new FromTo(LocalyticsSpecificTag.TITLE, "Title"), new FromTo(LocalyticsSpecificTag.ISSUE, "Issue"), new FromTo(LocalyticsSpecificTag.LABEL, "Page Number"), new FromTo(LocalyticsSpecificTag.STAT_IDENTIFIER, "Analytic Identifier")),
		rd_launchGuidedReading,
		rd_performQuiz,
		rd_submitQuizResult;

		/**
		 * Per-constant table keyed by source property key with the Localytics label as value.
		 * Because it is keyed by source, two rules in one constant with the same source key would
		 * keep only the later label.
		 */
		Map<String, String> transformationMatrix = new HashMap<String, String>();

		/**
		 * Leaves the table empty.
		 */
		private LocalyticsTrackingMapper() {
		}

		/**
		 * Copies the varargs rules into the table in argument order, so on a repeated source key
		 * the last pair wins.
		 */
		private LocalyticsTrackingMapper(FromTo... froms) {

			for (FromTo from : froms) {
				transformationMatrix.put(from._fromKey, from._toKey);
			}
		}

		/**
		 * Linear, case-sensitive exact match on the constant name. For example "ks_read" returns
		 * ks_read, while "KS_READ" or a null idType returns unknown, because name().equals(null)
		 * is false.
		 */
		public static LocalyticsTrackingMapper getTypeFromIdType(String idType) {

			for (LocalyticsTrackingMapper value : LocalyticsTrackingMapper.values()) {

				if (value.name().equals(idType)) {
					return value;
				}
			}

			return unknown;
		}

		/**
		 * Builds a new map on every call by walking the table and storing, under each Localytics
		 * label, whatever event.getProperty returns for the source key. For example, ks_download
		 * produces the four keys "Title", "Issue", "Downloaded From" and "Content Type". The value
		 * is taken as given, so a property the event lacks appears with whatever getProperty
		 * returns for it. Entry order follows HashMap iteration, not declaration order.
		 */
		public Map<String, String> getLocalyticsAttributes(DefaultAnalyticsEvent event) {

			Map<String, String> attributes = new HashMap<String, String>();

			for (Entry<String, String> transfo : transformationMatrix.entrySet()) {

				attributes.put(transfo.getValue(), event.getProperty(transfo.getKey()));
			}

			return attributes;
		}

		/**
		 * Returns false for exactly the six constants listed and true for every other constant,
		 * including unknown.
		 */
		public boolean isGenericEvent() {

			return (!(this == ks_share || this == va_login || this == va_logout || this == vsh_search_request || this == ks_purchase || this == ks_purchase_success));
		}
	}

	/**
	 * Resolves the action to a constant and returns its name, with one exception for va_signup. An
	 * unmatched action therefore gives the event name "unknown".
	 */
	@SuppressWarnings({"unchecked"})
	static public String getLocalyticsTag(DefaultAnalyticsEvent event) {

		// Get the type of the request
		String idType = event.getProperty(AnalyticsPropertyKeys.ACTION);
		LocalyticsTrackingMapper mat = LocalyticsTrackingMapper.getTypeFromIdType(idType);

		// Only the outgoing name is replaced here. The attribute lookup still resolves to
		// va_signup, which has no rules and so yields an empty map.
		if (mat == LocalyticsTrackingMapper.va_signup) {
			return "ks_accountSignup_click";
		}

		return mat.name();
	}

	@SuppressWarnings({"unchecked"})
	static public Map<String, String> getLocalyticsAttributes(DefaultAnalyticsEvent event) {

		// Get the type of the request
		String idType = event.getProperty(AnalyticsPropertyKeys.ACTION);
		// Repeats the same ACTION lookup as getLocalyticsTag; any change to how the action is read
		// must be made in both places, or the name and the attributes could come from different
		// constants.
		LocalyticsTrackingMapper mat = LocalyticsTrackingMapper.getTypeFromIdType(idType);

		return mat.getLocalyticsAttributes(event);
	}

	@SuppressWarnings({"unchecked"})
	static public LocalitycsObject buildLocalyticsObject(DefaultAnalyticsEvent event) {

		// Resolves the action twice through the two static methods. The result is equivalent to
		// calling the LocalitycsObject(event) constructor.
		return new LocalitycsObject(LocalyticsSpecificTag.getLocalyticsTag(event), LocalyticsSpecificTag.getLocalyticsAttributes(event));
	}
}
