/*
 * Offers four orderings of issues. Id and name compare text through a shared collator that ignores
 * case and accent differences. Publication date and title bundle id use their values' natural
 * compareTo, with the smaller value first.
 */
package com.ralvavan.dp.kioskkit.model.comparator;

import com.ralvavan.dp.kioskkit.model.Issue;

import java.text.Collator;
import java.util.Comparator;

public enum IssueComparator implements Comparator<Issue>
{
    ID_SORT
            {
                @Override
                public int compare(Issue lhs, Issue rhs)
                {
                    return _collator.compare(lhs.getId(), rhs.getId());
                }
            },

    NAME_SORT
            {
                @Override
                public int compare(Issue lhs, Issue rhs)
                {
                    return _collator.compare(lhs.getName(), rhs.getName());
                }
            },

    PUBLICATION_DATE_SORT
            {
                @Override
                public int compare(Issue lhs, Issue rhs)
                {
                    // The issue whose publication date is smaller under its type's natural
                    // ordering sorts first.
                    return lhs.getPublicationDate().compareTo(rhs.getPublicationDate());
                }
            },

    TITLE_BUNDLE_ID_SORT
            {
                @Override
                public int compare(Issue lhs, Issue rhs)
                {
                    return lhs.getTitleBundleId().compareTo(rhs.getTitleBundleId());
                }
            };

    private static final Collator _collator = Collator.getInstance();

    static
    {
        // Primary strength is set once, when the enum class loads, before any constant's compare
        // can use the collator.
        _collator.setStrength(Collator.PRIMARY);
    }
}
