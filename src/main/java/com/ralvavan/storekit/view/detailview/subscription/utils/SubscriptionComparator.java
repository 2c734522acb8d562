/*
 * Sorts subscription products by billing interval, shortest first, through the standard Comparator
 * contract. compare runs the private ranking helper in both directions and subtracts the two
 * results, so it only ever returns -1, 0 or 1. The helper matches each product's interval string
 * first against localized resource texts and then against fixed English texts. It ranks 7 days < 1
 * month < 2 months < 3 months < 6 months < 1 year < 1 season. An interval that matches neither set
 * compares equal to everything.
 */
package com.ralvavan.storekit.view.detailview.subscription.utils;

import android.content.Context;

import com.ralvavan.dp.kioskkit.model.Product;
import com.ralvavan.kiosk.R;

import java.util.Comparator;

public class SubscriptionComparator
        implements Comparator<Product> {

    /**
     * Used only to resolve the localized interval texts, so it must be able to reach the app
     * resources.
     */
    private Context _context;
    /**
     * Selects the ordering that compare applies.
     */
    private SubscriptionComparatorType _comparatorType;

    public SubscriptionComparator(Context context, SubscriptionComparatorType type) {
        _context = context;
        _comparatorType = type;
    }

    @Override
    public int compare(Product productA, Product productB) {
        // Only INTERVAL has an ordering; any other type falls through and returns 0, so every pair
        // counts as equal.
        switch (_comparatorType) {
            case INTERVAL:
                // Example: A is "7 days" and B is "1 year". Then helper(A,B) = -1 and helper(B,A)
                // = 0, giving -1, so A sorts first. Swapping the two gives 1, and equal intervals
                // give 0 - 0 = 0.
                return intervalComparator(productA, productB) - intervalComparator(productB, productA);
        }
        return 0;
    }

    /**
     * Returns -1 only when A's interval is strictly shorter than B's in the fixed ranking,
     * otherwise 0. The resource texts are re-read on every call.
     */
    private int intervalComparator(Product productA, Product productB) {
        String sevenDays = _context.getResources().getString(R.string.popup_subscription_7_days_text);
        String oneMonth = _context.getResources().getString(R.string.popup_subscription_1_month_text);
        String twoMonths = _context.getResources().getString(R.string.popup_subscription_2_month_text);
        String threeMonths = _context.getResources().getString(R.string.popup_subscription_3_month_text);
        String sixMonths = _context.getResources().getString(R.string.popup_subscription_6_month_text);
        String oneYear = _context.getResources().getString(R.string.popup_subscription_1_year_text);
        String oneSeason = _context.getResources().getString(R.string.popup_subscription_1_season_text);

        // A null interval on either product makes the equals calls below throw
        // NullPointerException.
        String intervalA = productA.getSubscriptionInterval();
        String intervalB = productB.getSubscriptionInterval();
        if (intervalA.equals(sevenDays) &&
                (intervalB.equals(oneMonth) || intervalB.equals(twoMonths) || intervalB.equals(threeMonths) ||
                        intervalB.equals(sixMonths) || intervalB.equals(oneYear) || intervalB.equals(oneSeason))) {
            return -1;
        } else if (intervalA.equals(oneMonth) &&
                (intervalB.equals(twoMonths) || intervalB.equals(threeMonths) || intervalB.equals(sixMonths) ||
                        intervalB.equals(oneYear) || intervalB.equals(oneSeason))) {
            return -1;
        } else if (intervalA.equals(twoMonths) &&
                (intervalB.equals(threeMonths) || intervalB.equals(sixMonths) || intervalB.equals(oneYear) ||
                        intervalB.equals(oneSeason))) {
            return -1;
        } else if (intervalA.equals(threeMonths) &&
                (intervalB.equals(sixMonths) || intervalB.equals(oneYear) || intervalB.equals(oneSeason))) {
            return -1;
        } else if (intervalA.equals(sixMonths) &&
                (intervalB.equals(oneYear) || intervalB.equals(oneSeason))) {
            return -1;
        } else if (intervalA.equals(oneYear) &&
                intervalB.equals(oneSeason)) {
            return -1;
        } else if (intervalA.equals("7 days") &&
                (intervalB.equals("1 month") || intervalB.equals("2 months") || intervalB.equals("3 months") ||
                        intervalB.equals("6 months") || intervalB.equals("1 year") || intervalB.equals("1 season"))) {
            return -1;
        } else if (intervalA.equals("1 month") &&
                (intervalB.equals("2 months") || intervalB.equals("3 months") || intervalB.equals("6 months") ||
                        intervalB.equals("1 year") || intervalB.equals("1 season"))) {
            return -1;
        } else if (intervalA.equals("2 months") &&
                (intervalB.equals("3 months") || intervalB.equals("6 months") || intervalB.equals("1 year") ||
                        intervalB.equals("1 season"))) {
            return -1;
        } else if (intervalA.equals("3 months") &&
                (intervalB.equals("6 months") || intervalB.equals("1 year") || intervalB.equals("1 season"))) {
            return -1;
        } else if (intervalA.equals("6 months") &&
                (intervalB.equals("1 year") || intervalB.equals("1 season"))) {
            return -1;
        } else if (intervalA.equals("1 year") &&
                intervalB.equals("1 season")) {
            return -1;
        }
        return 0;
    }
}
