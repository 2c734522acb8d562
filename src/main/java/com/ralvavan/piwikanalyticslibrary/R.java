package com.ralvavan.piwikanalyticslibrary;

/**
 * Class that contains res id for tis Library
 *
 */
public final class R {
	private R() {

	}

	public static final class array {
		public final static int	analytics_dispatcher_classes	= 2130903041;

		private array() {

		}
	}
	
	public static final class string {
		public final static int app_name						= 2131886456;
		public final static int piwik_analytics_default_domain	= 2131886881;
		public final static int piwik_analytics_default_site_id			= 2131886882;
		
		private string() {

		}
	}
}
