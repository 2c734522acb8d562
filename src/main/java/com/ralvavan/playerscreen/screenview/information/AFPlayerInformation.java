/*
 * Shows a localized startup instruction message over two highlighted side zones, and fades out and
 * detaches itself when asked. On each size change the zone rectangles and message width are
 * recomputed from the view bounds and handed to the background view, which draws them.
 * removeFromParent starts a fade-out whose end removes the view from its parent, which must be an
 * AFPlayerMainFrame.
 */
package com.ralvavan.playerscreen.screenview.information;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.ralvavan.playerscreen.AFPlayerMainFrame;
import com.ralvavan.playerscreen.globalization.AFLocalizedStrings;

public class AFPlayerInformation extends FrameLayout 
{
	private AFTextViewRounded _message;
	private AFBackgroundView _backgroundView;
	private AlphaAnimation _animFadeIn, _animFadeOut;
	private boolean _isRemoving;
	private Rect _leftZoneClick, _rightZoneClick;
	FrameLayout.LayoutParams params;
	
	public AFPlayerInformation(Context context) 
	{
		super(context);
		
		buildUI();
		buildAnimation();
	}
	
	private void buildUI()
	{
		_message = new AFTextViewRounded(this.getContext());
		_message.setText(AFLocalizedStrings.getInstance().getString("instructions_startup_content"));
		_message.setTextColor(Color.WHITE);
		_message.setGravity(Gravity.CENTER);

		_backgroundView = new AFBackgroundView(this.getContext());
		
		params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		
		// The background view is added first and without layout params, so the frame's defaults
		// apply and the centred message is drawn above it.
		this.addView(_backgroundView);
		this.addView(_message, params);
	}
	
	public void buildAnimation()
	{
		_animFadeIn = new AlphaAnimation(0, 1);
		_animFadeIn.setDuration(375);
		// Both animations keep their end alpha, so a faded-out view stays invisible until it is
		// removed.
		_animFadeIn.setFillAfter(true);
		
		_animFadeOut = new AlphaAnimation(1, 0);
		_animFadeOut.setDuration(375);
		_animFadeOut.setFillAfter(true);
		
		_animFadeOut.setAnimationListener(new Animation.AnimationListener(){

			public void onAnimationEnd(Animation animation) 
			{
				((AFPlayerMainFrame)getParent()).removeView(AFPlayerInformation.this);
				_isRemoving = false;
			}

			public void onAnimationRepeat(Animation animation) 
			{}

			public void onAnimationStart(Animation animation) 
			{}			
		});
	}
	
	public boolean isRemoving()
	{
		return _isRemoving;
	}
	
	private void updateUI()
	{
		Rect boundsScreen = getBoundsScreen(); 
		int zoneWidth;
		// Zones are 100 pixels wide on narrow views and a quarter of the width otherwise; e.g.
		// 1080 wide gives 270, 399 gives 100.
		if (boundsScreen.width() < 400)
		{
			zoneWidth = 100;
		}
		else
		{
			zoneWidth = boundsScreen.width() * 1 / 4;
		}
		_leftZoneClick = new Rect(0,0,zoneWidth,boundsScreen.bottom);
		_rightZoneClick = new Rect(boundsScreen.right-zoneWidth,0,boundsScreen.right,boundsScreen.bottom);
			
			
		// Message width is half the smaller side minus 40; e.g. 1080 by 1920 gives min(540, 960) -
		// 40 = 500.
		int maxWidth = boundsScreen.width()/2;
		if (maxWidth > boundsScreen.height()/2)
		{
			maxWidth = boundsScreen.height()/2;
		}
		_message.setWidth(maxWidth - 40);
		
		// The message shows only when zones are wider than 100, which with integer division needs
		// a width of at least 404.
		if (zoneWidth > 100)
		{
			_message.setVisibility(View.VISIBLE);
		}
		else
		{
			_message.setVisibility(View.INVISIBLE);
		}
		_backgroundView.buildGraphics(_leftZoneClick, _rightZoneClick);
	}
	
	public void removeFromParent()
	{
		// The flag stops a second call from restarting a running fade; the animation listener
		// clears it after removal.
		if (!_isRemoving)
		{
			_isRemoving = true;
			startAnimation(_animFadeOut);			
		}
	}
	
	public Rect getBoundsScreen()
	{
		return new Rect(this.getLeft(), this.getTop(), this.getRight(), this.getBottom());
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		
		updateUI();
	}
	
	
}
