/*
 * Vertical overlay of text lines that fades in, stays about three seconds and then fades out. The
 * constructor, addString and setStrings build the lines as TextViews in toDisplay, but the lines
 * are attached to the layout only when show is called. show clears the children and re-adds each
 * line after a spacer. It then starts the fade-in and schedules a java.util.Timer task that posts
 * dismiss through the Handler created in the constructor. The fade-out therefore starts on the
 * thread that built the dialog.
 */
package com.ralvavan.playeranime;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class PopupDialog extends LinearLayout 
{

	public PopupDialog(Context context, String[] strL) {
		super(context);
		_context = context;
		_handler = new Handler();
		
		toDisplay = new Vector<TextView>();
		// Like the other constructor, this one lays the lines out vertically.
		this.setOrientation(LinearLayout.VERTICAL);
		for (int i=0; i<strL.length; i++)
		{
			TextView t = new TextView(_context);
			t.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
			t.setText(strL[i]);
			// A grey background with partial transparency, so content behind the popup stays
			// visible.
			t.setBackgroundColor(0x77888888);
			
			/*
			 * @param radius The radius in pixels of the blur. Strictly positive.
    @param dx The horizontal shadow offset. Positive pushes the text to
              the right, negative to the left.
    @param dy The vertical shadow offset. Positive pushes the text
              down, negative pushes it up.
    @param color The color of the shadow
			 */
			t.setShadowLayer(1,-1,1, Color.BLACK);
			t.setTextColor(0xFFFFFFFF);
			toDisplay.add(t);
		}
		
		this.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT));
		
		setAnimations();
	}

	public Handler _handler = null;
	
	public PopupDialog(Context context) 
	{
		super(context);
		_context=context;
		_handler = new Handler();
		
		toDisplay = new Vector<TextView>();
		this.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT));
		
		this.setOrientation(LinearLayout.VERTICAL);
		
		setAnimations();
	}
	
	
    public void addString(String s)
    {
    	TextView t = new TextView(_context);
		t.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		t.setText(s);
		t.setBackgroundColor(0x77888888);
		t.setShadowLayer(1,-1,1, Color.BLACK);
		t.setTextColor(0xFFFFFFFF);
		toDisplay.add(t);
    }
    
    public void setStrings( String[] strL)
    {
    	// The visible children are removed at once, so the popup shows nothing until show is
    	// called again.
    	this.removeAllViews();
    	toDisplay.removeAllElements();
		for (int i=0; i<strL.length; i++)
		{
			TextView t = new TextView(_context);
			t.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
			t.setText(strL[i]);
			t.setBackgroundColor(0x77888888);
			// Only lines built here get the larger text size; the constructor and addString keep
			// the default.
			t.setTextSize(17);
			t.setShadowLayer(1,-1,1, Color.BLACK);
			t.setTextColor(0xFFFFFFFF);
			toDisplay.add(t);
		}     
    }
    
	private void setAnimations() {
		_animFadeIn = new AlphaAnimation(0, 1);
		_animFadeIn.setDuration(300);
		// setFillAfter keeps the final alpha, so the popup stays opaque after fading in and
		// invisible after fading out while its views remain attached.
		_animFadeIn.setFillAfter(true);
		
		_animFadeIn.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
            }
        });
		
		_animFadeOut = new AlphaAnimation(1, 0);
		_animFadeOut.setDuration(300);
		_animFadeOut.setFillAfter(true);
		
		_animFadeOut.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
            	// Only the layout params are reset after the fade-out; the line views stay
            	// attached but transparent.
            	setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            }
        });
		
	}

	/**
	 * Each call rebuilds the shown lines, each with a 5 pixel spacer above it.
	 */
	public void show() {
		removeAllViews();
		for (int i=0; i<toDisplay.size();i++)
		{
			int pad = 2;
			View v =  new View(_context);
			v.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, 5));
			addView(v);
			// The padding is 5 pixels at the sides and 2 at the top and bottom of each line.
			toDisplay.get(i).setPadding(5,pad, 5, pad);
			addView(toDisplay.get(i));
		}
		
		this.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT));
		
        this.startAnimation(_animFadeIn);
        // schedule with a Date runs the task once, about 3,000 milliseconds after show was called;
        // each call creates its own Timer.
        Date d =new  Date(System.currentTimeMillis()+3000);
        
        Timer y = new Timer();
        
        y.schedule(new TimerTask(){		
			@Override
			public void run() {
				 // The TimerTask runs on the Timer's own thread, so dismiss is posted to the
				 // Handler to start the view animation on the Handler's thread.
				 _handler.post(new Runnable() { 
					    public void run() { 
					    	dismiss();
					    	} }); 
			}}, d);
        
        
	}
	
	/**
	 * This only starts the fade-out; the lines are not removed until the next show or setStrings.
	 */
	public void dismiss() {
    	
        this.startAnimation(_animFadeOut);
        
    	
    }
	
	
	public long getTimeInMillis() {
		return _time;
	}

	public void setTimeInMillis(long time) {
		this._time = time;
	}
	
	private long _time = 3000;
	private Context _context;
	private Vector<TextView> toDisplay = null;
	
	private AlphaAnimation _animFadeIn;
    private AlphaAnimation _animFadeOut;
}
