/*
 * Shows one string key/value pair as a row: the constructor inflates a layout into the row and
 * keeps its two text views, and updateModel fills them from a map entry.
 */
package com.ralvavan.dp.kioskwidgets.debug;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.ralvavan.kiosk.R;
import com.ralvavan.utils.adapter.AFItem;

import java.util.Map;

public class MonitoringDetailRowView extends AFItem<Map.Entry<String, String>>
{
    TextView key;
    TextView value;

    public MonitoringDetailRowView(Context context)
    {
        super(context);

        buildUI();
    }

    private void buildUI()
    {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as root with attachToRoot true makes the layout's views children of this
        // row, which the findViewById calls below rely on.
        inflater.inflate(R.layout.afdpkw_simple_entry_adapter_key_value_layout, this, true);

        this.key = (TextView) findViewById(R.id.monitoring_report_adapter_key_value_key);
        this.value = (TextView) findViewById(R.id.monitoring_report_adapter_key_value_value);
    }

    @Override
    public void updateModel(Map.Entry<String, String> entry)
    {
        this.key.setText(entry.getKey());
        this.value.setText(entry.getValue());
        // Only an entry whose key equals "Debug" exactly (case-sensitive) has its value held to
        // one line, with any overflow cut and ended by an ellipsis.
        if (entry.getKey().equals("Debug"))
        {
            this.value.setLines(1);
            this.value.setEllipsize(TextUtils.TruncateAt.END);
        }
    }
}
