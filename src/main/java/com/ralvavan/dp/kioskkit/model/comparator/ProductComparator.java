/*
 * Orders subscription products so a monthly offer sorts before a yearly one, matching the interval
 * text exactly in either English or French.
 */
package com.ralvavan.dp.kioskkit.model.comparator;

import com.ralvavan.dp.kioskkit.model.Product;

import java.util.Comparator;

public enum ProductComparator implements Comparator<Product>
{
    INTERVAL_SORT
            {
                @Override
                public int compare(Product lhs, Product rhs)
                {
                    // Only an exact month/year pair within one language gives -1, and the reverse
                    // pair gives 1. Any other pair, such as "1 month" against "1 an", returns 0.
                    if ((lhs.getSubscriptionInterval().equals("1 month") && rhs.getSubscriptionInterval().equals("1 year"))
                            || (lhs.getSubscriptionInterval().equals("1 mois") && rhs.getSubscriptionInterval().equals("1 an")))
                    {
                        return -1;
                    } else if ((rhs.getSubscriptionInterval().equals("1 month") && lhs.getSubscriptionInterval().equals("1 year"))
                            || (rhs.getSubscriptionInterval().equals("1 mois") && lhs.getSubscriptionInterval().equals("1 an")))
                    {
                        return 1;
                    } else
                        return 0;
                }
            };
}
