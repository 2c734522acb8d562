/*
 * Shows caller content in a framed box above an arrow image, placed over or under an anchor view.
 * onMeasureAndLayout picks the side of the anchor with more vertical room. computeXOffset centres
 * the popup on the SpreadSeekBar cursor through getCursorOffset. Near a screen edge it moves the
 * arrow by the amount the centred box would pass that edge, so the arrow still points at the
 * cursor. The arrow offset is stored and reapplied on show and on layout.
 */
package com.ralvavan.dp.reader.gui.browsebar.spreadbar;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralvavan.dp.reader.R;
import com.ralvavan.utils.widgets.AnchoredPopup;

public class SpreadThumbPopup extends AnchoredPopup {
    protected FrameLayout _containerLayout;
    private FrameLayout _arrowContainer;
    private LinearLayout _paddingArrow;
    private ImageView _arrowView;
    /**
     * Defaults to 200 unless the constructor is given a value.
     */
    protected int _maxSize = 200;
    private int _arrowOffset = 0;

    public SpreadThumbPopup(Context context) {
        super(context);
        buildUI();
    }

    public SpreadThumbPopup(Context context, int maxSize) {
        super(context);
        this._maxSize = maxSize;
        buildUI();
    }

    /**
     * Stacks the content frame over a full-width arrow row; it is built in the constructor so
     * setContentView can add into _containerLayout.
     */
    private void buildUI() {
        LinearLayout generalContainer = new LinearLayout(getContext());
        generalContainer.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        generalContainer.setOrientation(LinearLayout.VERTICAL);
        generalContainer.setGravity(Gravity.CENTER_HORIZONTAL);

        _containerLayout = new FrameLayout(getContext());
        _containerLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        _containerLayout.setBackgroundResource(R.drawable.afdpreader_spread_bar_popup_edges);

        _arrowContainer = new FrameLayout(getContext());
        _arrowContainer.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        _paddingArrow = new LinearLayout(getContext());
        _paddingArrow.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL));

        _arrowView = new ImageView(getContext());
        _arrowView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        _arrowView.setImageResource(R.drawable.afdpreader_spread_bar_popup_arrow);
        _paddingArrow.addView(_arrowView);
        _arrowContainer.addView(_paddingArrow);

        generalContainer.addView(_containerLayout);
        generalContainer.addView(_arrowContainer);

        // Calls the parent directly because this class's setContentView only adds into the inner
        // frame.
        super.setContentView(generalContainer);
    }

    @Override
    public void setContentView(View v) {
        // Appends rather than replaces, so repeated calls stack views in the frame.
        _containerLayout.addView(v);
    }

    @Override
    public void show(View anchoredView) {
        setArrowXOffset(_arrowOffset);
        super.show(anchoredView);
    }

    @Override
    protected void onMeasureAndLayout(Rect anchorRect, View contentView) {
        contentView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        contentView.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        int contentHeight = contentView.getMeasuredHeight();

        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        int screenHeight = wm.getDefaultDisplay().getHeight();
        int popupHeigth = 0;

        // E.g. screen 800 with the anchor at 700 to 740: 700 > 60, so the popup sits above at 700
        // minus the content height.
        boolean aboveAnchor = (anchorRect.top > screenHeight - anchorRect.bottom);

        if (aboveAnchor) {
            popupHeigth = anchorRect.top - contentHeight;
        }
        else {
            popupHeigth = anchorRect.bottom;
        }

        setWidgetSpecs(popupHeigth);
        computeArrowPosition();
    }

    private void computeArrowPosition() {
        setArrowXOffset(_arrowOffset);
    }

    private void setArrowXOffset(int offset) {
        _arrowOffset = offset;
        // E.g. a 200 px row, a 20 px arrow and offset -30 give a left padding of 60. Before
        // measurement both widths are 0.
        int offsetLeft = (int) ((_arrowContainer.getMeasuredWidth() / 2f) - (_arrowView.getMeasuredWidth() / 2f) + _arrowOffset + 0.5f);

        // Any non-zero padding needs left gravity for the padding to act as a position.
        if (offsetLeft != 0) _paddingArrow.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.LEFT));
        else _paddingArrow.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        _paddingArrow.setPadding(offsetLeft, 0, 0, 0);
    }

    public void updatePosition() {
        // Does nothing until the popup has an anchored view.
        if (_anchoredView != null) update(_anchoredView, -1, -1);
    }

    @Override
    public void update(View anchoredView, int width, int height) {
        super.update(anchoredView, width, height);
    }

    @Override
    protected int computeXOffset(Rect anchorRect, View contentView, View anchoredView) {
        int offsetX = 0;
        if (anchoredView instanceof SpreadSeekBar) {
            offsetX = (int) (((SpreadSeekBar) anchoredView).getCursorOffset() + 0.5f);
        }

        // Turns the cursor position into an offset from the anchor centre. E.g. an anchor at 0
        // with width 400 and the cursor at 40 give -160.
        offsetX = (int) (offsetX - (anchorRect.width() / 2f) + 0.5f);
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        int screenWidth = wm.getDefaultDisplay().getWidth();

        // Continuing the example, a 200 px box would need its centre at 100 or more, while the
        // cursor is at 40, so the arrow shifts 60 px to the left.
        if ((offsetX + anchorRect.width() / 2f + anchorRect.left) < (contentView.getMeasuredWidth() / 2f)) {
            int v = (int) (contentView.getMeasuredWidth() / 2f - (anchorRect.left + offsetX + anchorRect.width() / 2f) + 0.5f);
            setArrowXOffset(v * -1);

        }
        else if ((screenWidth - contentView.getMeasuredWidth() / 2f) < offsetX + anchorRect.width() / 2f + anchorRect.left) {
            int v = (int) (contentView.getMeasuredWidth() / 2f - (screenWidth - (anchorRect.left + offsetX + anchorRect.width() / 2f)) + 0.5f);
            setArrowXOffset(v);
        }
        else {
            setArrowXOffset(0);
        }

        return offsetX;
    }

}
