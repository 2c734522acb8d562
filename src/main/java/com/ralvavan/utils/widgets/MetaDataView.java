/*
 * Shows a string map as a scrolling vertical list, with one label and one editable field per key,
 * and writes the edited text back into the same map when asked.
 */
package com.ralvavan.utils.widgets;

import android.content.Context;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MetaDataView extends ScrollView {
    List<EditText> _edittexts = new ArrayList<>();
    Map<String, String> _data;

    public MetaDataView(Context context, Map<String, String> data) {
        super(context);

        _data = data;
        buildUI();

    }

    /**
     * The constructor calls this; a second call fails in addView, because ScrollView accepts only
     * one direct child.
     */
    public void buildUI() {

        LinearLayout ll = new LinearLayout(getContext());
        ll.setOrientation(LinearLayout.VERTICAL);

        TextView tv;
        EditText editText;
        for (String key : _data.keySet()) {
            tv = new TextView(getContext());
            editText = new EditText(getContext());
            tv.setText(key);
            editText.setText(_data.get(key), TextView.BufferType.EDITABLE);
            // The key is stored as the tag so that getData can match the field to its entry.
            editText.setTag(key);
            ll.addView(tv);
            ll.addView(editText);
            _edittexts.add(editText);
        }

        addView(ll);
        setFadingEdgeLength(4);
    }

    /**
     * Writes into and returns the map passed to the constructor, so the caller's map is changed.
     */
    public Map<String, String> getData() {

        for (EditText editText : _edittexts) {
            _data.put((String) editText.getTag(), editText.getText().toString());
        }

        return _data;
    }
}
