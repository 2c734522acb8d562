/*
 * Shows the filter bar of the packet report by inflating its layout into itself. It exposes the
 * column button and fills the annotation spinner with three string resources using the platform's
 * simple spinner layouts. Behaviour is attached by callers through the two getters.
 */
package com.ralvavan.dp.kioskwidgets.reporting.packet;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.ralvavan.kiosk.R;

public class PacketFilterView extends LinearLayout
{
    Button _columnButton;
    Spinner _annotatedSpinner;

    public PacketFilterView(Context context)
    {
        super(context);

        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.afdpkw_monitoring_report_filter, this, true);

        // Button containing a list of columns to toggle
        _columnButton = (Button) findViewById(R.id.monitoring_report_filter_column);

        // Spinner proposing different states on annotated packet
        String[] annotations = new String[] {
                context.getString(R.string.monitoring_report_filter_annotations_0),
                context.getString(R.string.monitoring_report_filter_annotations_1),
                context.getString(R.string.monitoring_report_filter_annotations_2) };
        _annotatedSpinner = (Spinner) findViewById(R.id.monitoring_report_filter_annoted);
        // Spinner positions 0, 1 and 2 follow the order of the annotations array, so a selected
        // position maps to the resource with the same index.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, annotations);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        _annotatedSpinner.setAdapter(adapter);
    }

    public Button getColumnButton()
    {
        return _columnButton;
    }

    public Spinner getAnnotatedSpinner()
    {
        return _annotatedSpinner;
    }
}
