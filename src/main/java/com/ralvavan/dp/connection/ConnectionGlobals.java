package com.ralvavan.dp.connection;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.ArrayList;
import java.util.List;

/**
 * <p/>
 * Classe regroupant les globales utilisé dans le module de connexion
 * <p/>
 */
@SuppressFBWarnings("MS_SHOULD_BE_FINAL")
public class ConnectionGlobals {

    /**
     * Différents type de catégorie d item disponible
     */
    public static enum CategoryItemsType {
        /**
         * If category contains issues
         */
        ISSUE,
        /**
         * If category contains titles
         */
        TITLE,
        /**
         * If category contains subcategories
         */
        SUBCATEGORY,
        /**
         * if category contains titles, issues and subcategories
         */
        ALL
    }

    /**
     * Market ID for GooglePlay
     */
    public static final String MARKET_TYPE_GOOGLE_PLAY = "2";

    /**
     * Market ID for AmazonAppStore
     */
    public static final String MARKET_TYPE_AMAZON_APPSTORE = "4";

    /**
     * Wordpress MarketIDs
     */
    public static final String APP_FACTORY_MARKET_AMAZON = "amazon";
    /**
     * These are the store names accepted by getMarketID; the comparison is case-sensitive.
     */
    public static final String APP_FACTORY_MARKET_GOOGLE = "google";

    /*
     * Market ID you have to fill according to the Marketplace targeted : -
     * MARKET_TYPE_GOOGLE_PLAY - MARKET_TYPE_AMAZON_APPSTORE.
     * Defaults to MARKET_TYPE_GOOGLE_PLAY
     */
    public static String MARKET_TYPE_ID = ConnectionGlobals.
            MARKET_TYPE_GOOGLE_PLAY;

    /**
     * In App Purchase Sandbox Mode.
     */
    @SuppressFBWarnings("URF_UNREAD_PUBLIC_OR_PROTECTED_FIELD")
    public static boolean MARKET_INN_APP_SANDBOX_MODE = false;

    /*
     * Current DPCloudConnector version used by app
     */
    public static String DPCONNECTION_VERSION = "11";

    /**
     * The int values are what get persisted, so they must stay stable. Unknown's 1000 is not
     * mapped back by getProductKind(int), but that method falls back to Unknown anyway.
     */
    public static enum ProductKind {

        Issue(0),
        Subscription(1),
        Unknown(1000);

        /**
         * Get ProductKind from his api key
         *
         * @param productKindKey the product kind key
         * @return the product kind
         */
        public static ProductKind getProductKind(String productKindKey) {
            // Only "ISSUE_PRODUCT", compared case-sensitively, gives Issue. Every other string,
            // including an empty one, gives Subscription, so Unknown is never returned. A null key
            // throws NullPointerException.
            ProductKind productKind = ProductKind.Unknown;

            if (productKindKey.contentEquals("ISSUE_PRODUCT")) {
                productKind = ProductKind.Issue;
            } else {
                productKind = ProductKind.Subscription;
            }
            return productKind;
        }

        /**
         * Get ProductKind from his db value
         *
         * @param productKindValue the product kind value (db value)
         * @return the product kind
         */
        public static ProductKind getProductKind(int productKindValue) {
            // Only 0 and 1 are recognised. Any other stored value, including 1000, yields Unknown.
            ProductKind productKind = ProductKind.Unknown;

            switch (productKindValue) {
                case 0:
                    productKind = ProductKind.Issue;
                    break;
                case 1:
                    productKind = ProductKind.Subscription;
                    break;

            }
            return productKind;
        }

        private int _productKind;

        private ProductKind(int productKind) {
            this._productKind = productKind;
        }

        /**
         * Return value to store in sharedPref/Database
         */
        public int getProductKind() {
            return _productKind;
        }

    }

    /**
     * enum containing all possible issue availability
     */
    public static enum IssueAvailability {

        /**
         * The first four values are single bits so they can be combined in a mask. All is 0x15
         * (decimal 21), which is bits 0x10, 0x04 and 0x01.
         */
        Unknown(0x00000000),
        RemoveFromSale(0x00000001),
        ComingSoon(0x00000002),
        SoldOut(0x00000004),
        ReadyForSale(0x00000008),
        All(0x00000015);

        /**
         * Get proper enum corresponding to status
         *
         * @param status the status as string
         * @return the enum
         */
        public static IssueAvailability getIssueAvailability(String status) {
            // Matching ignores case, so "soldout" gives SoldOut. Unrecognised or empty text gives
            // Unknown, and a null status throws NullPointerException.
            IssueAvailability issueAvailability = IssueAvailability.Unknown;

            if (status.equalsIgnoreCase("SoldOut")) {
                issueAvailability = IssueAvailability.SoldOut;
            } else if (status.equalsIgnoreCase("RemoveFromSale")) {
                issueAvailability = IssueAvailability.RemoveFromSale;
            } else if (status.equalsIgnoreCase("ComingSoon")) {
                issueAvailability = IssueAvailability.ComingSoon;
            } else if (status.equalsIgnoreCase("ReadyForSale")) {
                issueAvailability = IssueAvailability.ReadyForSale;
            } else if (status.equalsIgnoreCase("All")) {
                issueAvailability = IssueAvailability.All;
            }

            return issueAvailability;
        }

        /**
         * Get proper enum corresponding to status
         *
         * @param status the status as int value
         * @return the enum
         */
        public static IssueAvailability getIssueAvailability(int status) {
            IssueAvailability issueAvailability = IssueAvailability.Unknown;

            // Only exact values match, so a combined mask such as 0x0A (ComingSoon plus
            // ReadyForSale) falls through to Unknown.
            switch (status) {
                case 0x00000001:
                    issueAvailability = IssueAvailability.RemoveFromSale;
                    break;

                case 0x00000002:
                    issueAvailability = IssueAvailability.ComingSoon;
                    break;

                case 0x00000004:
                    issueAvailability = IssueAvailability.SoldOut;
                    break;

                case 0x00000008:
                    issueAvailability = IssueAvailability.ReadyForSale;
                    break;

                case 0x00000015:
                    issueAvailability = IssueAvailability.All;
                    break;

            }

            return issueAvailability;
        }


        /**
         * The issue availability
         */
        private int _issueAvailability;

        /**
         * IssueAvailability Constructor
         *
         * @param issueAvailability the issue availability
         */
        private IssueAvailability(int issueAvailability) {
            this._issueAvailability = issueAvailability;

        }

        /**
         * Return value to store in sharedPref/Database
         */
        public int getIssueAvailability() {
            return _issueAvailability;
        }

        /**
         * Return int as a string where the character corresponding to the availability match a bit at 1 in the current
         * value
         *
         * @return a string of the binary issue availability
         */
        public String getFilterCode() {
            // All short-circuits to "1111".
            if (_issueAvailability == All.getIssueAvailability()) {
                return "1111";
            } else {
                // The digits run in the order ReadyForSale, SoldOut, ComingSoon, RemoveFromSale.
                // For example, ComingSoon (0x02) gives "0010", ReadyForSale (0x08) gives "1000"
                // and Unknown gives "0000".
                return "" + ((_issueAvailability & ReadyForSale.getIssueAvailability()) != 0 ? 1 : 0)
                        + ((_issueAvailability & SoldOut.getIssueAvailability()) != 0 ? 1 : 0)
                        + ((_issueAvailability & ComingSoon.getIssueAvailability()) != 0 ? 1 : 0)
                        + ((_issueAvailability & RemoveFromSale.getIssueAvailability()) != 0 ? 1 : 0);
            }
        }


    }


    /**
     * Application Licence to load.
     */
    public static List<String> APPLICATION_LICENCE_TYPE = new ArrayList<>();

    /**
     * Holds static members only and is never instantiated.
     */
    private ConnectionGlobals() {
    }

    /**
     * Return MarketID associated to store parameter
     *
     * @param store The wordpress marketID
     * @return Cloud connector marketID (GooglePlay when store is empty)
     */
    @Nullable
    public static String getMarketID(@Nullable String store) {
        // A null result means the store was neither empty nor one of the two known names.
        String marketId = null;

        // Null and "" both count as empty, so they default to Google Play ("2"). "amazon" gives
        // "4", and anything else, such as "Google", stays null.
        if (TextUtils.isEmpty(store) || APP_FACTORY_MARKET_GOOGLE.equals(store)) {
            marketId = MARKET_TYPE_GOOGLE_PLAY;
        } else if (APP_FACTORY_MARKET_AMAZON.equals(store)) {
            marketId = MARKET_TYPE_AMAZON_APPSTORE;
        }

        return marketId;
    }

}
