/*
 * Orders category titles by ascending order value, using that value's own compareTo, so the order
 * type decides what counts as earlier or tied.
 */
package com.ralvavan.dp.kioskkit.model.comparator;

import com.ralvavan.dp.kioskkit.model.CategoryTitle;

import java.util.Comparator;

public enum CategoryTitleComparator implements Comparator<CategoryTitle>
{

    ORDER_SORT
            {
                @Override
                public int compare(CategoryTitle lhs, CategoryTitle rhs)
                {
                    return lhs.getOrder().compareTo(rhs.getOrder());
                }
            };

}
