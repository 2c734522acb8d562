/*
 * Gives selection code the reader's views, looked up by string id or screen point, along with
 * their display context, the application context and the hosting AppCompat activity.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.selection;

import android.content.Context;
import android.graphics.Point;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * Reaches the reader's views and activity, and the display context of a view.
 */
public interface ContextHelper {

    View getViewById(String id);

    View getViewAt(Point point);

    DisplayContext getContextFor(View view);

    Context getApplicationContext();

    AppCompatActivity getActivity();
}
