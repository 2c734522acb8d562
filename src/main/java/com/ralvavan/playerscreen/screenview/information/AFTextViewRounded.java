/*
 * Text view that paints a translucent dark gray rounded rectangle the size of the view behind its
 * text, with the bounds following each size change.
 */
package com.ralvavan.playerscreen.screenview.information;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.widget.TextView;

public class AFTextViewRounded extends TextView
{
	private Paint 			_backgroundPaint;
	private RectF           _backgroundBounds;
	
	public AFTextViewRounded(Context context) 
	{
		super(context);

		initialiaze();
	}
	
	public void initialiaze()
	{
		_backgroundBounds = new RectF();
		_backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		_backgroundPaint.setColor(Color.argb(192, 68, 68, 68));		
	}
	
	@Override
	protected void onDraw(Canvas canvas) 
	{
		// Drawn before super.onDraw so the text lands on top; radius 3 on both axes.
		canvas.drawRoundRect(_backgroundBounds, 3, 3, _backgroundPaint);
	
		super.onDraw(canvas);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		_backgroundBounds = new RectF(0,0,w,h);
		
		super.onSizeChanged(w, h, oldw, oldh);
	}
	

}
