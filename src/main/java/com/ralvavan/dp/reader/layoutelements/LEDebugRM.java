/*
 * A debugging layout element that draws over a semi-transparent green background and strokes a
 * black rectangle in onDraw. All lifecycle hooks are empty, it reports zero memory, and it
 * supplies no event-well listener. The rectangle is updated from onSizeChanged before the
 * superclass handles the size change.
 */
package com.ralvavan.dp.reader.layoutelements;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.ralvavan.dp.reader.model.LayoutElementDescription;

/**
 * Debugging Layout element.
 * @see LayoutElement
 */
public class LEDebugRM extends LayoutElement<LayoutElementDescription>
{
	
	private Rect _borderBounds = new Rect();
	private Paint _borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	/** Constructor.
	 * @see LayoutElement#LayoutElement(Context)
	 */
	public LEDebugRM(Context context)
	{
		super(context);
		
		// A stroke-only paint draws an outline instead of filling over the background.
		_borderPaint.setStyle(Paint.Style.STROKE);
		_borderPaint.setColor(Color.BLACK);
	}

	@Override
	public void onLoad()
	{
		
	}

	@Override
	public void onStart()
	{
		
	}

	@Override
	public void onPause()
	{
		
	}

	@Override
	public void onUnload()
	{
		
	}

	@Override
	public void onDestroy()
	{
		
	}

	@Override
	public void onPreload()
	{
		
	}

	@Override
	protected long onComputeMemorySize()
	{
		return 0;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		// Only left and bottom follow the new size; top and right keep their initial value of 0.
		_borderBounds.left = w;
		_borderBounds.bottom = h;
		
		super.onSizeChanged(w, h, oldw, oldh);
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		canvas.drawRect(_borderBounds, _borderPaint);
	}
	
	@Override
	public void setLayoutElementDescription(LayoutElementDescription description)
	{
		super.setLayoutElementDescription(description);
		
		// Set debugLE view to a semi-transparent green background.
		setBackgroundColor(Color.argb(96, 0, 192, 00));
	}

	@Override
	public LayoutElementEventWellListener<?> getEventWellListener()
	{
		// Returns no listener, so this element has no touch handler of its own.
		return null;
	}
}
