/*
 * Supplies two orderings of categories, one by id and one by name. Both compare text through one
 * shared collator that uses the default locale.
 */
package com.ralvavan.dp.kioskkit.model.comparator;

import com.ralvavan.dp.kioskkit.model.Category;

import java.text.Collator;
import java.util.Comparator;

public enum CategoryComparator implements Comparator<Category>
{
    ID_SORT
            {
                @Override
                public int compare(Category lhs, Category rhs)
                {
                    return _collator.compare(lhs.getId(), rhs.getId());
                }
            },
    NAME_SORT
            {
                @Override
                public int compare(Category lhs, Category rhs)
                {
                    return _collator.compare(lhs.getName(), rhs.getName());
                }
            };

    private static final Collator _collator = Collator.getInstance();

    static
    {
        // Primary strength makes the collator ignore case and accent differences, so "cafe" and
        // "Café" compare equal.
        _collator.setStrength(Collator.PRIMARY);
    }
}
