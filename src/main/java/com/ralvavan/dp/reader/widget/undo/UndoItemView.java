/*
 * Row view that stacks a swipeable content area over an undo panel with validate and cancel
 * buttons, taken from the undo_item_view layout. Its undo_layout and content_layout ids are the
 * ones SwipeableRecyclerViewTouchListener requires on each row. Validate hands the row to the
 * controller's deleteView, and cancel hands it to undoView.
 */
package com.ralvavan.dp.reader.widget.undo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.widget.recyclerview.GenericItemView;

public abstract class UndoItemView<T> extends GenericItemView<T> {
    protected FrameLayout _rootView;
    protected FrameLayout _contentView;
    protected LinearLayout _undoView;
    protected LinearLayout _validate;
    protected LinearLayout _cancel;
    protected SwipeUndoControllerInterface _undoController;
    protected ImageView _validateIcon;
    protected ImageView _cancelIcon;

    public UndoItemView(Context context, SwipeUndoControllerInterface controller) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // initView runs before the controller is stored, and the click handlers read the field
        // only when clicked. An overriding contentToSwipe runs here, before subclass fields are
        // initialized.
        initView();
        _undoController = controller;
    }

    private void initView() {
        // Inflated without attaching, so the cast gets the layout root, which is added to this
        // view after the content has been inserted.
        _rootView = (FrameLayout) LayoutInflater.from(getContext()).inflate(R.layout.undo_item_view, this, false);

        _undoView = (LinearLayout) _rootView.findViewById(R.id.undo_layout);
        _validate = (LinearLayout) _rootView.findViewById(R.id.validate);
        _cancel = (LinearLayout) _rootView.findViewById(R.id.undo);
        _validateIcon = (ImageView) _rootView.findViewById(R.id.validate_icon);
        _cancelIcon = (ImageView) _rootView.findViewById(R.id.cancel_icon);
        _contentView = (FrameLayout) _rootView.findViewById(R.id.content_layout);
        _contentView.addView(contentToSwipe());
        addView(_rootView);

        _validate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkUndoControllerNotNull()) {
                    _undoController.deleteView(UndoItemView.this);
                }
            }
        });

        _cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkUndoControllerNotNull()) {
                    _undoController.undoView(UndoItemView.this);
                }
            }
        });
    }

    @Override
    public void updateView(T data) {
        _data = data;
    }

    protected View contentToSwipe() {
        return new LinearLayout(getContext());
    }

    /**
     * Throws an AssertionError when no controller is set, so it never returns false and the click
     * handlers call the controller whenever they get past this check.
     */
    protected boolean checkUndoControllerNotNull() {
        if (_undoController == null) {
            throw new AssertionError("We haven't set any 'AnnotationUndoControllerInterface' to this view");
        }
        return true;
    }
}
