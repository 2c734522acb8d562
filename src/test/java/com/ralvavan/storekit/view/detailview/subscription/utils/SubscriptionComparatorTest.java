/*
 * Sorts Product objects by their subscription interval text, using a SubscriptionComparator in
 * INTERVAL mode built on the Robolectric application context. One test sorts four mixed units and
 * checks the full resulting order. The other checks the sign of compare in both directions.
 */
package com.ralvavan.storekit.view.detailview.subscription.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ralvavan.dp.kioskkit.model.Product;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The products of a subscription family are listed from the shortest interval to the longest. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SubscriptionComparatorTest {

    @Test
    public void productsAreOrderedByInterval() {
        List<Product> products = new ArrayList<>();
        // The input mixes day, month and year units out of order, so a plain text comparison would
        // fail: as strings, "1 month" sorts before "7 days".
        for (String interval : new String[]{"1 year", "7 days", "3 months", "1 month"}) {
            Product product = new Product();
            product.setSubscriptionInterval(interval);
            products.add(product);
        }
        // Collections.sort is stable, but every interval here is distinct, so only the comparator
        // decides the order.
        Collections.sort(products, new SubscriptionComparator(RuntimeEnvironment.getApplication(), SubscriptionComparatorType.INTERVAL));

        List<String> order = new ArrayList<>();
        for (Product product : products) order.add(product.getSubscriptionInterval());
        assertEquals(Arrays.asList("7 days", "1 month", "3 months", "1 year"), order);
    }

    @Test
    public void aLongerIntervalComesAfterAShorterOne() {
        Product year = new Product();
        year.setSubscriptionInterval("1 year");
        Product month = new Product();
        month.setSubscriptionInterval("1 month");
        SubscriptionComparator comparator = new SubscriptionComparator(RuntimeEnvironment.getApplication(), SubscriptionComparatorType.INTERVAL);

        // Only the signs are checked, not the magnitudes, in both directions.
        assertTrue(comparator.compare(year, month) > 0);
        assertTrue(comparator.compare(month, year) < 0);
    }
}
