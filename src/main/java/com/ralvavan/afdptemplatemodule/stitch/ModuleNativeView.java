/*
 * Shows a centred "Native-View" label on the app's primary colour and reports its widget type from
 * the bound widget. Every constructor builds this UI, and the view says it does not scroll
 * horizontally.
 */
package com.ralvavan.afdptemplatemodule.stitch;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.ralvavan.afdptemplatemodule.R;
import com.ralvavan.stitch.presentation.entity.interfaces.StitchWidgetNativeInterface;
import com.ralvavan.stitch.presentation.view.AbsWidgetView;

public class ModuleNativeView extends AbsWidgetView<StitchWidgetNativeInterface> {

    TextView nativeTextView;

    public ModuleNativeView(Context context) {
        this(context, null);
    }

    public ModuleNativeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The one- and two-argument constructors chain here with null attributes and style 0, so each
     * instance builds its label once.
     */
    public ModuleNativeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        buildNativeViewUi();
    }

    /**
     * Builds the UI itself because it calls the four-argument super constructor rather than
     * chaining to the three-argument one.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ModuleNativeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        buildNativeViewUi();
    }

    private void buildNativeViewUi() {
        // The label fills the view (the frame's default layout), so its text shows centred.
        nativeTextView = new TextView(getContext());
        nativeTextView.setText("Native-View");
        nativeTextView.setGravity(Gravity.CENTER);
        addView(nativeTextView);

        setBackgroundColor(getResources().getColor(R.color.app_solid_primary_color));
    }

    @Override
    public void animateItemInRecyclerView(int direction, int werentPartiallyBound, int position) {

    }

    @Override
    public int getType() {
        // The code comes from the base class's _widget, so it is only available once a widget has
        // been bound.
        return _widget.getType().getTypeCode();
    }

    @Override
    public boolean isElementHorizontallyScrollable() {
        return false;
    }
}
