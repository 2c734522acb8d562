/*
 * Draws one color-picker cell as a non-interactive button whose background stacks three layers: a
 * shadow drawable, a rounded rectangle filled with the cell color, and a rounded ring whose color
 * marks selection. buildUI must run first, because updateModel reads the layers back from the
 * button background by index and recolors them from a ColorPickerCell.
 */
package com.ralvavan.dp.reader.layoutelements.draw;

import android.content.Context;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ralvavan.dp.reader.R;
import com.ralvavan.framework.utils.view.AQViewUtils;
import com.ralvavan.utils.adapter.AFItem;

/**
 * View for a cell in the color picker
 **/
public class ColorPickerCellItem extends AFItem<ColorPickerCell> {

    Button _button;

    /**
     * Constructor
     */
    public ColorPickerCellItem(final Context context) {
        super(context);
        buildUI();
    }

    public void buildUI() {
        _button = new Button(getContext());

        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        buttonParams.setMargins(5, 5, 5, 0);
        _button.setLayoutParams(buttonParams);
        _button.setFocusable(false);
        _button.setClickable(false);

        // Corner radii and inset of the rounded rects
        float outerR[] = { 10, 10, 10, 10, 10, 10, 10, 10 };
        // An inset of 3 on every side leaves a 3-unit ring between the outer and inner rounded
        // edges. The color layer below passes no inset, so it is a solid filled shape.
        RectF inset = new RectF(3, 3, 3, 3);
        float innerR[] = { 10, 10, 10, 10, 10, 10, 10, 10 };

        // Backgrounds
        Drawable background = getContext().getResources().getDrawable(R.drawable.afdpreaderengine_simpledraw_cellshadow);

        // Color rect
        ShapeDrawable rectShapeDrawableColor = new ShapeDrawable(new RoundRectShape(outerR, null, null));
        // Red shows only until updateModel replaces it with the cell's color.
        rectShapeDrawableColor.getPaint().setColor(Color.RED);

        // Selected rect
        ShapeDrawable rectShapeDrawableSelected = new ShapeDrawable(new RoundRectShape(outerR, inset, innerR));
        rectShapeDrawableSelected.getPaint().setColor(Color.WHITE);

        // Element are ordered by ZOrder
        Drawable[] layers = new Drawable[] { background, rectShapeDrawableColor, rectShapeDrawableSelected };
        // Layer order matters: updateModel casts index 1 as the color shape and index 2 as the
        // ring, so reordering this array breaks those casts.
        LayerDrawable layerDrawable = new LayerDrawable(layers);

        // Put the layer to the button
        AQViewUtils.setBackgroundDrawable(_button, layerDrawable);

        addView(_button);
    }

    /**
     * @see AFItem#updateModel(Object)
     */
    @Override
    public void updateModel(final ColorPickerCell model) {

        final LayerDrawable layerDrawable = (LayerDrawable) _button.getBackground();
        final ShapeDrawable colorDrawable = (ShapeDrawable) layerDrawable.getDrawable(1);
        final ShapeDrawable selectedDrawable = (ShapeDrawable) layerDrawable.getDrawable(2);

        // Put the color code
        colorDrawable.getPaint().setColor(model.getColor());
        // A selected cell gets a yellow ring; otherwise the ring is white, the same color it was
        // built with.
        selectedDrawable.getPaint().setColor(model.isSelected() ? Color.YELLOW : Color.WHITE);

        // Changing a paint does not redraw by itself, so invalidate requests a redraw to show the
        // new colors.
        invalidate();
    }
}
