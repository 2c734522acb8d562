/*
 * Paints two tap zones as translucent dark gray rectangles, each with a half-transparent white
 * chevron arrow centred in it. Nothing is drawn until buildGraphics supplies the zone rectangles
 * and builds the arrow paths; AFPlayerInformation calls it on each size change.
 */
package com.ralvavan.playerscreen.screenview.information;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.view.View;

public class AFBackgroundView extends View 
{
	private Paint 				_paintZone;
	private Paint				_paintArrow;
	private Rect 				_leftZoneClick;
	private Rect                _rightZoneClick;
	private Path 				_pathLeftArrow;
	private Path 				_pathRightArrow;
	/**
	 * Guards onDraw: false until buildGraphics has created the rectangles and paths, which are
	 * null before that.
	 */
	private boolean             _isReadyGraphics;
	
	public AFBackgroundView(Context context)
	{
		super(context);

		initialize();
	}

	private void initialize()
	{
		_paintZone = new Paint(Paint.ANTI_ALIAS_FLAG);
		_paintZone.setColor(Color.argb(192, 68, 68, 68));
		
		_paintArrow = new Paint(Paint.ANTI_ALIAS_FLAG);
		_paintArrow.setColor(Color.argb(128, 255, 255, 255));
		_isReadyGraphics = false;
	}
	
	public void buildGraphics(Rect leftZoneClick, Rect rightZoneClick)
	{
		_leftZoneClick = leftZoneClick;
		_rightZoneClick = rightZoneClick;

		// Each arrow fits a 60 by 100 box centred on its zone; e.g. a left zone Rect(0,0,100,800)
		// has centre (50,400), giving a box from (20,350) to (80,450).
		int arrowLeftX = _leftZoneClick.centerX() - 30;
		int arrowLeftY = _leftZoneClick.centerY() - 50;
		int arrowRightX = _rightZoneClick.centerX() - 30;
		int arrowRightY = _rightZoneClick.centerY() - 50;
		
		_pathLeftArrow = new Path();
		// Left chevron: its point is at the box's left middle and its notch 30 pixels to the right
		// of it, so it points left.
		_pathLeftArrow.moveTo(arrowLeftX+60, arrowLeftY);
		_pathLeftArrow.lineTo(arrowLeftX+30, arrowLeftY);
		_pathLeftArrow.lineTo(arrowLeftX, arrowLeftY+50);
		_pathLeftArrow.lineTo(arrowLeftX+30, arrowLeftY+100);
		_pathLeftArrow.lineTo(arrowLeftX+60, arrowLeftY+100);
		_pathLeftArrow.lineTo(arrowLeftX+30, arrowLeftY+50);
		_pathLeftArrow.lineTo(arrowLeftX+60, arrowLeftY);				

		_pathRightArrow = new Path();
		// The right chevron mirrors it, with the point at the box's right middle.
		_pathRightArrow.moveTo(arrowRightX, arrowRightY);
		_pathRightArrow.lineTo(arrowRightX+30, arrowRightY);
		_pathRightArrow.lineTo(arrowRightX+60, arrowRightY+50);
		_pathRightArrow.lineTo(arrowRightX+30, arrowRightY+100);
		_pathRightArrow.lineTo(arrowRightX+0, arrowRightY+100);
		_pathRightArrow.lineTo(arrowRightX+30, arrowRightY+50);
		_pathRightArrow.lineTo(arrowRightX, arrowRightY);		
		
		_isReadyGraphics = true;
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		
		if (_isReadyGraphics)
		{
			canvas.drawRect(_leftZoneClick, _paintZone);
			canvas.drawRect(_rightZoneClick, _paintZone);
			canvas.drawPath(_pathLeftArrow, _paintArrow);
			canvas.drawPath(_pathRightArrow, _paintArrow);
		}
	}	
}
