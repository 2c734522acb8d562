/*
 * Shows a scrolling list of reader locations, each row holding a thumbnail and the location's
 * text; tapping a row closes the list and moves the shared reader view to that location. The data
 * comes from the static fields sLocations, sDocument and sReaderView rather than from the intent.
 * These must be set before the activity is created: the adapter reads sLocations for its count and
 * rows, and each row reads sDocument for its thumbnail and sReaderView when clicked.
 */
package com.ralvavan.dp.reader.debug;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.Collection;
import java.util.List;

public class ReaderLocationsListActivity extends AppCompatActivity
{
    /**
     * Intent key that onCreate reads as a serialized collection of locations.
     */
    public final static String EXTRA_LOCATIONS = "ExtraLocations";

    /**
     * Supplies both the row count and each row's location; if it is null when the list lays out,
     * getItemCount throws a NullPointerException.
     */
    public static List<ReaderLocation> sLocations;
    public static ReaderView sReaderView;
    public static AVEDocument sDocument;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        final Collection<ReaderLocation> locations = (Collection<ReaderLocation>) getIntent()
                .getSerializableExtra(EXTRA_LOCATIONS);

        // The RecyclerView is built in code, and its instance initializer attaches a vertical
        // linear layout manager and the adapter before it becomes the content view.
        RecyclerView rv = new RecyclerView(this)
        {
            {
                setLayoutManager(new LinearLayoutManager(ReaderLocationsListActivity.this));
                setAdapter(new LocationsAdapter(ReaderLocationsListActivity.this));
            }
        };

        setContentView(rv);
    }

    static class LocationsAdapter extends RecyclerView.Adapter<LocationItemViewHolder>
    {
        Context _context;

        LocationsAdapter(Context context)
        {
            _context = context;
        }

        @Override
        public LocationItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            // Every holder wraps a fresh LocationItemView, since the list has a single row type.
            return new LocationItemViewHolder(new LocationItemView(_context));
        }

        @Override
        public void onBindViewHolder(LocationItemViewHolder holder, int position)
        {
            ((LocationItemView) holder.itemView).recycle(sLocations.get(position));
        }

        @Override
        public int getItemCount()
        {
            return sLocations.size();
        }
    }

    static class LocationItemViewHolder extends RecyclerView.ViewHolder
    {
        public LocationItemViewHolder(View itemView)
        {
            super(itemView);
        }
    }

    /**
     * One horizontal row with the cover on the left and the title text after it.
     */
    static class LocationItemView extends LinearLayout
    {
        SimpleDraweeView _cover;
        TextView _title;

        public LocationItemView(Context context)
        {
            super(context);
            setOrientation(HORIZONTAL);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams
                    .MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            setLayoutParams(lp);
            _cover = new SimpleDraweeView(context)
            {
                {
                    // The width is fixed at 200 pixels, and the 0.75 width-to-height ratio derives
                    // the height, about 200 / 0.75 ≈ 267 pixels.
                    setLayoutParams(new ViewGroup.LayoutParams(200, ViewGroup.LayoutParams.WRAP_CONTENT));
                    setAspectRatio(0.75f);
                }
            };
            addView(_cover);
            _title = new TextView(context);
            addView(_title);
        }

        /**
         * Runs on every bind and replaces the click listener, so a recycled row always targets its
         * current location rather than the one it showed before.
         */
        public void recycle(final ReaderLocation loc)
        {
            _cover.setImageURI(Uri.fromFile(sDocument.getThumbnailForLocation(getContext(),loc)));
            _title.setText(loc.toString());
            setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    ((ReaderLocationsListActivity) getContext()).finish();
                    // The list activity is finished first, then the shared reader view jumps to
                    // the tapped location.
                    sReaderView.goToLocation(loc);
                }
            });
        }
    }
}
