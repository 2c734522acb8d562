/*
 * Orders category issues by ascending order value, using that value's own compareTo, so the order
 * type decides what counts as earlier or tied.
 */
package com.ralvavan.dp.kioskkit.model.comparator;

import com.ralvavan.dp.kioskkit.model.CategoryIssue;

import java.util.Comparator;

public enum CategoryIssueComparator implements Comparator<CategoryIssue>
{

    ORDER_SORT
            {
                @Override
                public int compare(CategoryIssue lhs, CategoryIssue rhs)
                {
                    return lhs.getOrder().compareTo(rhs.getOrder());
                }
            };


}
