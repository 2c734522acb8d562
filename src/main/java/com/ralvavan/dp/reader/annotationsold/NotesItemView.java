/*
 * Extends AFItem for IAnnotation models. The constructor obtains a layout inflater from the
 * context, and updateModel is the override that receives an annotation model.
 */
package com.ralvavan.dp.reader.annotationsold;

import android.content.Context;
import android.view.LayoutInflater;

import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.utils.adapter.AFItem;

public class NotesItemView extends AFItem<IAnnotation> {

    public NotesItemView(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );

    }

    @Override
    public void updateModel(IAnnotation model) {

    }
}
