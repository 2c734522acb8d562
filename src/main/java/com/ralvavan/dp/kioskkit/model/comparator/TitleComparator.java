/*
 * Offers three orderings of titles. Id and name compare text through a shared collator that
 * ignores case and accent differences. Creation date uses its value's natural compareTo, so the
 * smaller value sorts first.
 */
package com.ralvavan.dp.kioskkit.model.comparator;

import com.ralvavan.dp.kioskkit.model.Title;

import java.text.Collator;
import java.util.Comparator;

public enum TitleComparator implements Comparator<Title>
{

    ID_SORT
            {
                @Override
                public int compare(Title lhs, Title rhs)
                {
                    return _collator.compare(lhs.getId(), rhs.getId());
                }
            },
    NAME_SORT
            {
                @Override
                public int compare(Title lhs, Title rhs)
                {
                    return _collator.compare(lhs.getName(), rhs.getName());
                }
            },
    CREATION_DATE_SORT
            {
                @Override
                public int compare(Title lhs, Title rhs)
                {
                    // Ascending by creation date under its type's natural ordering.
                    return lhs.getCreationDate().compareTo(rhs.getCreationDate());
                }
            };

    private static final Collator _collator = Collator.getInstance();

    static
    {
        // Set once at class load, before any constant's compare uses the collator.
        _collator.setStrength(Collator.PRIMARY);
    }

}
