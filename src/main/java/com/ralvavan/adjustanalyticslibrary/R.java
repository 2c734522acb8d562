package com.ralvavan.adjustanalyticslibrary;

public final class R {
    private R() {}

    public static final class array {
        private array() {}

        public static final int analytics_dispatcher_classes = 0x7f030001;
    }
    public static final class bool {
        private bool() {}

        public static final int adjust_analytics_prod_environment = 0x7f050004;
    }

    public static final class string {
        private string() {}

        public static final int adjust_analytics_default_app_token = 0x7f120046;
        public static final int app_name = 0x7f120178;
    }
}
