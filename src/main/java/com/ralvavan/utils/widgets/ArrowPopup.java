/*
 * ArrowPopup places a popup next to an anchor rectangle with an arrow pointing at it. buildUi
 * wraps the caller's content in a rounded box and sets a sibling container for the arrow; that
 * wrapper becomes the real popup content. onMeasureAndLayout measures the content and picks the
 * side with more room, falling back to left or right when the height does not fit. It stores
 * _currentArrowPos and _popupRect, which computeArrowPosition and the offset methods then read, so
 * they must run after it. dismiss only starts hiding the wrapper, and the window is closed from
 * onFinishedDisappear after the listener is notified.
 */
package com.ralvavan.utils.widgets;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralvavan.framework.R;
import com.ralvavan.framework.utils.view.Pixels;

/**
 * This view handles the different common elements of the popups: the rounded
 * rect, the arrow etc.
 */
public class ArrowPopup extends AnchoredPopup implements OnAnimationEndListener
{

	/**
	 * Values of _currentArrowPos, naming where the arrow sits relative to the box; BOTTOM means
	 * the popup is above the anchor with the arrow pointing down at it.
	 */
	private static final int ARROW_DIR_BOTTOM = 0;
	private static final int ARROW_DIR_LEFT = 1;
	private static final int ARROW_DIR_TOP = 2;
	private static final int ARROW_DIR_RIGHT = 3;

	protected int _currentArrowPos = 0;
	protected int _maxSize = 200;

	private RemoveableLinearLayout _popupDirLayout;
	protected FrameLayout _containerLayout;
	private ImageView _arrowView;
	private FrameLayout _arrowContainer;
	private LinearLayout _paddingArrow;

	private int _boxDrawable = R.drawable.popup_edges;
	private int _arrowDrawableBottom = R.drawable.popup_arrow_bottom;
	private int _arrowDrawableTop = R.drawable.popup_arrow_top;
	private int _arrowDrawableRight = R.drawable.popup_arrow_right;
	private int _arrowDrawableLeft = R.drawable.popup_arrow_left;

	/**
	 * Popup bounds in screen pixels, including the box padding but not the arrow; written by
	 * onMeasureAndLayout and read by the offset methods to detect screen-edge overflow.
	 */
	private Rect _popupRect;

	private OnAnimationEndListener _onAnimationEndListener;

	public ArrowPopup(Context context)
	{
		super(context);
		_popupRect = new Rect();
		buildUi();
	}

	public ArrowPopup(Context context, int maxSize)
	{
		super(context);
		// The argument is in dips; only this constructor converts it to pixels.
		_maxSize = Pixels.convertDipsToPixels(maxSize);
		_popupRect = new Rect();
		buildUi();
	}

	/**
	 * The wrapper holds the box first and the arrow container second; the arrow sits inside
	 * _paddingArrow, whose gravity and left or top padding later slide it along the box.
	 */
	private void buildUi()
	{
		// General layout which will hold the rounded rect and the arrow
		_popupDirLayout = new RemoveableLinearLayout(getContext());
		_popupDirLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		_popupDirLayout.setOrientation(LinearLayout.VERTICAL);
		_popupDirLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		_popupDirLayout.setOnAnimationEnd(this);

		// Container of the drawer with the rounded rect aspect
		_containerLayout = new FrameLayout(getContext());
		_containerLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		_containerLayout.setBackgroundResource(_boxDrawable);

		_arrowContainer = new FrameLayout(getContext());
		// MATCH_PARENT lets the arrow container span the box side, so _paddingArrow's gravity and
		// padding can move the arrow anywhere along it.
		_arrowContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		_paddingArrow = new LinearLayout(getContext());
		_paddingArrow.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL));

		// Arrow of the drawer
		_arrowView = new ImageView(getContext());
		_arrowView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		_paddingArrow.addView(_arrowView);

		_arrowContainer.addView(_paddingArrow);

		_popupDirLayout.addView(_containerLayout);
		_popupDirLayout.addView(_arrowContainer);

		// The wrapper goes to the base class, while the override below routes caller content into
		// the box.
		super.setContentView(_popupDirLayout);
	}

	@Override
	public void setContentView(View contentView)
	{
		// Views are added, not replaced, so each call stacks one more child in the box.
		_containerLayout.addView(contentView);
	}

	@Override
	protected void onMeasureAndLayout(Rect anchorRect, View contentView)
	{
		// First, compute the location of the popup to be sure to display it
		// good
		contentView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		contentView.measure(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

		// Measured sizes
		int measuredHeight = contentView.getMeasuredHeight();
		int measuredWidth = contentView.getMeasuredWidth();

		int screenWidth = 0;
		int screenHeight = 0;

		WindowManager w = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		Point size = new Point();
		w.getDefaultDisplay().getSize(size);
		screenHeight = size.y;
		screenWidth = size.x;

		boolean arrowUp = false;
		boolean arrowDown = false;
		boolean arrowRight = false;
		boolean arrowLeft = false;

		int xPos = 0, yPos = 0;

		// More space above the anchor rect than below it => the popup goes on
		// top, with the arrow pointing down
		if (anchorRect.top > screenHeight - anchorRect.bottom)
		{
			arrowDown = true;
		}
		else
		{
			arrowUp = true;
		}
		// Falls back to a side placement when the content is taller than the chosen gap; e.g.
		// screen 1000 high, anchor top 300 and bottom 400 gives 300 above and 600 below, so
		// arrowUp, and content 700 tall exceeds 600.
		if (arrowDown && contentView.getMeasuredHeight() > anchorRect.top || arrowUp && contentView.getMeasuredHeight() > screenHeight - anchorRect.bottom)
		{
			// There is not enough space up or down = > we should display it
			// right or left
			if (anchorRect.left > screenWidth - anchorRect.right)
			{
				arrowRight = true;
			}
			else
			{
				arrowLeft = true;
			}
			// Centers the popup vertically on the anchor, with +0.5 rounding; anchor top 300,
			// height 100, content 60 gives 300+50-30+0.5 = 320.5, truncated to 320.
			yPos = (int) (anchorRect.top + anchorRect.height() / 2.0f - measuredHeight / 2.0f + 0.5f);
			if (arrowRight)
			{
				_currentArrowPos = ARROW_DIR_RIGHT;
				// The popup's right edge meets the anchor's left edge, so the arrow on the right
				// points at it.
				xPos = anchorRect.left - measuredWidth;
			}
			else
			{
				_currentArrowPos = ARROW_DIR_LEFT;
				xPos = anchorRect.right;
			}
		}
		else
		{
			// There is enough Space => We will center the arrow from the anchor
			// rect
			xPos = (int) (anchorRect.left + anchorRect.width() / 2.0f - measuredWidth / 2.0f + 0.5f);
			if (arrowDown)
			{
				_currentArrowPos = ARROW_DIR_BOTTOM;
				// The popup bottom meets the anchor top; xPos was centered as, e.g., left 100,
				// width 40, content 200 giving 100+20-100+0.5, so 20.
				yPos = anchorRect.top - measuredHeight;
			}
			else
			{
				_currentArrowPos = ARROW_DIR_TOP;
				yPos = anchorRect.bottom;
			}
		}

		// xPos and yPos are not clamped, so this rect can start below 0 or end past the screen;
		// the offset methods rely on that to shift the arrow.
		_popupRect.set(xPos, yPos, xPos + measuredWidth + _containerLayout.getPaddingLeft() + _containerLayout.getPaddingRight(), yPos + measuredHeight + _containerLayout.getPaddingTop() + _containerLayout.getPaddingBottom());

		// Set the popup location
		setWidgetSpecs(xPos, yPos);

		// Then compute the offset of the arrow so that we can display it good
		computeArrowPosition(anchorRect);
	}

	/**
	 * Looks up the platform dimen by name and returns 0 when the identifier is not found.
	 */
	public int getStatusBarHeight()
	{
		int result = 0;
		int resourceId = getContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0)
		{
			result = getContext().getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	/**
	 * bringChildToFront moves a child to the end of the LinearLayout, so it is laid out last: the
	 * arrow ends up below the box for BOTTOM, above for TOP, left for LEFT and right for RIGHT.
	 */
	private void computeArrowPosition(Rect anchorRect)
	{
		switch (_currentArrowPos)
		{
		case ARROW_DIR_BOTTOM:
			_popupDirLayout.setOrientation(LinearLayout.VERTICAL);
			_popupDirLayout.bringChildToFront(_arrowContainer);
			_arrowView.setImageResource(_arrowDrawableBottom);
			_arrowContainer.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY));
			computeArrowXOffset(anchorRect);
			break;
		case ARROW_DIR_TOP:
			_popupDirLayout.setOrientation(LinearLayout.VERTICAL);
			_popupDirLayout.bringChildToFront(_containerLayout);
			_arrowView.setImageResource(_arrowDrawableTop);
			computeArrowXOffset(anchorRect);
			break;
		case ARROW_DIR_LEFT:
			_popupDirLayout.setOrientation(LinearLayout.HORIZONTAL);
			_popupDirLayout.bringChildToFront(_containerLayout);
			_arrowView.setImageResource(_arrowDrawableLeft);
			computeArrowYOffset(anchorRect);
			break;
		case ARROW_DIR_RIGHT:
			_popupDirLayout.setOrientation(LinearLayout.HORIZONTAL);
			_popupDirLayout.bringChildToFront(_arrowContainer);
			_arrowView.setImageResource(_arrowDrawableRight);
			computeArrowYOffset(anchorRect);
			break;
		}
	}

	/**
	 * Centers the arrow when the popup lies inside the screen width; otherwise it left-aligns the
	 * arrow and pads it to reach the anchor. E.g. popup left -30, anchor left 10, box padding 8,
	 * half arrow 16 gives 10+30-8+16 = 48, then adding -30 gives 18.
	 */
	private void computeArrowXOffset(Rect anchorRect)
	{
		WindowManager w = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		Point size = new Point();
		int screenWidth = 0;
		w.getDefaultDisplay().getSize(size);
		screenWidth = size.x;

		float radiusWidth = (float) _arrowView.getMeasuredWidth() / 2.0f;
		// The measured width is 0 before the arrow has been measured; 16 is used instead.
		if (radiusWidth == 0)
			radiusWidth = 16;

		int leftPad = 0;
		// Both bounds are strict, so a popup starting exactly at x = 0 takes the padded branch.
		if (_popupRect.left > 0 && _popupRect.right < screenWidth)
		{
			_paddingArrow.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		}
		else
		{
			_paddingArrow.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.LEFT));
			leftPad =anchorRect.left - _popupRect.left - _containerLayout.getPaddingLeft() + (int) radiusWidth;
			if (_popupRect.left < 0)
				leftPad += _popupRect.left;
			else if (_popupRect.right >= screenWidth)
				leftPad += _popupRect.right - screenWidth;
		}
		// In the centered case this resets to zero any padding left from an earlier placement.
		_paddingArrow.setPadding(leftPad, 0, 0, 0);
	}

	/**
	 * Mirrors computeArrowXOffset vertically, but the padded position starts from the popup's
	 * middle, not from the anchor: height 200 and half arrow 16 gives 100-16+0.5, so 84; a popup
	 * top of -20 then gives 64.
	 */
	private void computeArrowYOffset(Rect anchorRect)
	{
		WindowManager w = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		Point size = new Point();
		int screenHeight = 0;
		w.getDefaultDisplay().getSize(size);
		screenHeight = size.y;

		float radiusHeight = (float) _arrowView.getMeasuredHeight() / 2.0f;
		if (radiusHeight == 0)
			radiusHeight = 16;

		int topPad = 0;
		if (_popupRect.top > 0 && _popupRect.bottom < screenHeight)
		{
			_paddingArrow.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		}
		else
		{
			_paddingArrow.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP));
			topPad = (int) (_popupRect.height() / 2.0f - radiusHeight + 0.5f);
			if (_popupRect.top < 0)
				topPad += _popupRect.top;
			else if (_popupRect.bottom >= screenHeight)
				topPad += _popupRect.bottom - screenHeight;
		}
		_paddingArrow.setPadding(0, topPad, 0, 0);
	}

	@Override
	protected int computeXOffset(Rect anchorRect, View contentView, View windowRootView)
	{
		// Returns no extra horizontal offset, since onMeasureAndLayout already sets the full
		// position through setWidgetSpecs.
		return 0;
	}

	/**
	 * Calls update on the anchored view to recompute the position
	 * 
	 */
	public void updatePosition()
	{
		// Re-runs placement against the anchor stored by the base class, passing -1 for both
		// sizes.
		update(_anchoredView, -1, -1);
	}

	@Override
	public void update(View anchor, int width, int height)
	{
		super.update(anchor, width, height);
	}

	public void setOnAnimationEndListener(OnAnimationEndListener listener)
	{
		_onAnimationEndListener = listener;
	}

	/**
	 * Does nothing when no listener has been set; performFinishedDisappear below follows the same
	 * rule.
	 */
	public void performFinishedAppear(View view)
	{
		if (_onAnimationEndListener != null)
		{
			_onAnimationEndListener.onFinishedAppear(view);
		}
	}

	public void performFinishedDisappear(View view)
	{
		if (_onAnimationEndListener != null)
		{
			_onAnimationEndListener.onFinishedDisappear(view);
		}
	}

	@Override
	public void onFinishedAppear(View view)
	{
		performFinishedAppear(view);
	}

	@Override
	public void onFinishedDisappear(View view)
	{
		// The listener is told before the window is really dismissed through the base class.
		performFinishedDisappear(view);
		super.dismiss();
	}

	@Override
	public void dismiss()
	{
		// Only starts hiding the wrapper, which was registered with setOnAnimationEnd(this);
		// super.dismiss runs from onFinishedDisappear.
		_popupDirLayout.hide();
	}

	public int getBoxDrawable()
	{
		return _boxDrawable;
	}

	/**
	 * Applied at once to the box, whereas the arrow setters below only store the id, used the next
	 * time computeArrowPosition runs.
	 */
	public void setBoxDrawable(int boxDrawable)
	{
		this._boxDrawable = boxDrawable;
		_containerLayout.setBackgroundResource(_boxDrawable);
	}

	public int getArrowDrawableBottom()
	{
		return _arrowDrawableBottom;
	}

	public void setArrowDrawableBottom(int arrowDrawableBottom)
	{
		this._arrowDrawableBottom = arrowDrawableBottom;
	}

	public int getArrowDrawableTop()
	{
		return _arrowDrawableTop;
	}

	public void setArrowDrawableTop(int arrowDrawableTop)
	{
		this._arrowDrawableTop = arrowDrawableTop;
	}

	public int getArrowDrawableRight()
	{
		return _arrowDrawableRight;
	}

	public void setArrowDrawableRight(int arrowDrawableRight)
	{
		this._arrowDrawableRight = arrowDrawableRight;
	}

	public int getArrowDrawableLeft()
	{
		return _arrowDrawableLeft;
	}

	public void setArrowDrawableLeft(int arrowDrawableLeft)
	{
		this._arrowDrawableLeft = arrowDrawableLeft;
	}

    /**
     * Use the opaque drawables for arrow and box
     */
    public void useOpaqueDrawables()
    {
        // arrow bottom
            setArrowDrawableBottom(R.drawable.afau_popup_arrow_down);

        // arrow left
            setArrowDrawableLeft(R.drawable.afau_popup_arrow_left);

        // arrow right
            setArrowDrawableRight(R.drawable.afau_popup_arrow_right);

        // arrow top
            setArrowDrawableTop(R.drawable.afau_popup_arrow_up);

        // box
            setBoxDrawable(R.drawable.af_rounded_rect_10);
    }

	/**
	 * Tints the current box background and the arrow view; the box must have a background or
	 * getBackground returns null.
	 */
	public void setColorFilter(int color, PorterDuff.Mode mode)
	{
		_containerLayout.getBackground().setColorFilter(color, mode);
		_arrowView.setColorFilter(color, mode);
	}
}
