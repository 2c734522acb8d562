/*
 * Fills the three text lines of an issue cell from a name, a title name and a publication time in
 * milliseconds. Resource integers decide what goes in the first and third lines. The second line
 * is filled with the title name but then hidden.
 */
package com.ralvavan.dp.kiosksearch.view.items;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ralvavan.kiosk.R;
import com.ralvavan.storekit.data.DescriptionType;
import com.ralvavan.storekit.util.date.StoreKitDateFormat;

import java.util.Date;

class SearchViewUtils
{

    static void setLines(final String name, final String titleName, final long publicationDate, final TextView line1, final TextView line2, final TextView line3)
    {
        final Context context = line1.getContext();
        // Both layout choices come from integer resources, mapped to DescriptionType values by
        // fromId.
        final DescriptionType titleType = DescriptionType.fromId(context.getResources().getInteger(R.integer.afsmt_issue_cellview_title_type));
        final DescriptionType descriptionType = DescriptionType.fromId(context.getResources().getInteger(R.integer.afsmt_issue_cellview_subtitle_type));

        if (titleType == DescriptionType.name)
        {
            line1.setText(name);
        }
        else if (titleType == DescriptionType.date)
        {
            line1.setText(getDate(context, publicationDate));
        }
        else
        {
            line1.setVisibility(View.GONE);
        }
        line2.setText(titleName);
        // The title name is stored in the view but hidden in every case.
        line2.setVisibility(View.GONE);

        if (descriptionType == DescriptionType.name && titleType != DescriptionType.name)
        {
            line3.setText(name);
        }
        else if (descriptionType == DescriptionType.date)
        {
            line3.setText(getDate(context, publicationDate));
        }
        else
        {
            line3.setVisibility(View.GONE);
        }
    }

    static String getDate(final Context context, final long publicationDate)
    {
        // The time must be in milliseconds since the epoch, as Date expects.
        final Date date = new Date(publicationDate);
        return StoreKitDateFormat.customFormat(context, date);
    }
}
