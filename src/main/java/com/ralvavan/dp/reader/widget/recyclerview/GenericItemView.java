/*
 * Base row view for the generic list. The adapter calls updateViewColor with the item's theme and
 * then updateView with its data. Subclasses keep that data in the protected field that getData
 * returns.
 */
package com.ralvavan.dp.reader.widget.recyclerview;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.sdk.UserInterfaceService;

public abstract class GenericItemView<T> extends FrameLayout {
    protected T _data;

    public GenericItemView(Context context) {
        this(context, null, -1);
    }

    public GenericItemView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public GenericItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public GenericItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public T getData() {
        return _data;
    }

    public abstract void updateView(T data);

    /**
     * No-op by default, so only subclasses that support theming need to override it.
     */
    public void updateViewColor(UserInterfaceService.Theme theme) {
    }
}
