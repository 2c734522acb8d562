/*
 * Adapts a list of annotations to rows that each show one HTML line: a large, bold, colored title
 * with a colon, followed by the note. Each row's TextView is stored in the row's tag under the
 * note_text id, so a recycled row reuses it instead of searching the layout again. The row layout
 * given as resource must contain a note_text TextView.
 */
package com.ralvavan.dp.reader.annotations;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;

import java.util.List;

public class AnnotationsAdapter extends ArrayAdapter<IAnnotation> {

    private LayoutInflater _inflater;
    private int _resourceView;

    private List<IAnnotation> _annotations;

    public AnnotationsAdapter(Context context, int resource, List<IAnnotation> annotations) {
        super(context, resource, annotations);

        _inflater = LayoutInflater.from(context);
        _resourceView = resource;

        // Rows are read from this same list by position, so changes to the list show on the next
        // getView.
        _annotations = annotations;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        TextView textView;

        if (convertView == null) {
            convertView = _inflater.inflate(_resourceView, parent, false);

            textView = (TextView) convertView.findViewById(R.id.note_text);
            // The tag is keyed by the view id, which leaves the row's plain tag free.
            convertView.setTag(R.id.note_text, textView);
        } else {
            textView = (TextView) convertView.getTag(R.id.note_text);
        }


        IAnnotation annotation = _annotations.get(position);
        // The title and note are put into HTML as they are; a null value shows up as empty
        // text.
        textView.setText(Html.fromHtml("<big><big><b><font color='#0474F2'>" + (annotation.getTitle() == null ? "" : annotation.getTitle()) + ":</font></b></big></big> " + (annotation.getNote() == null ? "" : annotation.getNote())));


        return convertView;
    }
}
