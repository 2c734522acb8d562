package com.ralvavan.framework.utils.graphics.drawable;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;

import com.android.graphics.drawable.DrawableWrapperCompat;

public class RotateDrawableCompat extends DrawableWrapperCompat {

    /**
     * Rotation in degrees
     */
    float _angle;

    /**
     * New rotate drawable which wraps the specified {@link android.graphics.drawable.Drawable}.
     *
     * @param drawable wrapped drawable
     * @param pAngle   rotation in degrees
     */
    public RotateDrawableCompat(Drawable drawable, float pAngle) {
        super(drawable);
        setAngle(pAngle);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        Drawable wrappedDrawable = getDrawable();
        if (wrappedDrawable == null) {
            return;
        }
        Rect bounds = getBounds();

        float cx = bounds.width() / 2.0f;
        float cy = bounds.height() / 2.0f;

        int state = canvas.save();
        // Rotates about the centre of the bounds, offset by their left and top.
        canvas.rotate(_angle, cx + bounds.left, cy + bounds.top);
        wrappedDrawable.draw(canvas);
        canvas.restoreToCount(state);
    }

    @Override
    protected boolean onLevelChange(int level) {
        super.onLevelChange(level);

        // Level 0 to 10000 maps to -360 to 360 degrees; level 5000 is no rotation.
        _angle = (level - 5000) / 5000.0f * 360.0f;
        return true;
    }

    /**
     * @return rotation of this drawable
     */
    public float getAngle() {
        return _angle;
    }

    /**
     * @param angle rotation of this drawable
     */
    public void setAngle(float angle) {
        // see onLevelChange() for level-to-angle conversion
        if (angle <= 360f || angle >= -360f) {
            // Inverse of onLevelChange: 180 degrees gives level 7500, and 0 degrees gives 5000.
            int level = (int) ((angle - 360f) / 360f * 5000f) + 10000;
            setLevel(level);
        }
    }
}
