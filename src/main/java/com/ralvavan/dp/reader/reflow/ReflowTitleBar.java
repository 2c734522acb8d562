/*
 * Builds a 55dp bar pinned to the bottom of the reader view, holding an animated title text and a
 * button that opens the reflow view. The bar is added once at construction and starts invisible;
 * enableTitleBar shows it with a 300 ms fade-in or hides it with a 200 ms fade-out. Hiding waits
 * on a handler so the view turns invisible only after the fade-out has played.
 */
package com.ralvavan.dp.reader.reflow;

import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.utils.SafeHandler;

public class ReflowTitleBar {
	
	/**
	 * Used to delay the final INVISIBLE step until the fade-out ends.
	 */
	private Handler _handler;
	private LinearLayout _barTitleLayout;
	private AlphaAnimation _fadeInAnim, _fadeOutAnim;
	private TextSwitcher _titleBarTextView;

	private ReaderActivity _controller;
	private ReaderView  _readerView;
	
	public ReflowTitleBar(ReaderActivity controller, ReaderView readerView) {

		_controller = controller;
		_readerView = readerView;
		_handler = SafeHandler.getInstance().createHandler();
		buildTitleBar();
	}

	private void buildTitleBar(){
		
		final ImageView buttonBar = new ImageView(_controller);
		
		buttonBar.setImageResource(R.drawable.afdpreader_reflow_button);
		buttonBar.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// The button is a 55dp square, the same height as the bar.
		buttonBar.setLayoutParams(new LinearLayout.LayoutParams(Pixels.convertDipsToPixels(55), Pixels.convertDipsToPixels(55)));
		buttonBar.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Opening the reflow view goes through the activity's ReflowController;
						// any exception is caught and printed so the tap cannot crash the reader,
						// and the bar hides only if the launch did not throw.
						try{
							_controller.getReflowController().performGoToReflow();
							hideTitleBar();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

		///TEXT SWITCHER
		_titleBarTextView = new TextSwitcher(_controller);
		_titleBarTextView.setInAnimation(_controller, R.anim.afdpof_text_enter);
		_titleBarTextView.setOutAnimation(_controller, R.anim.afdpof_text_exit);
		_titleBarTextView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		// The switcher calls this factory for its two child views; each is single-line, ellipsized
		// at the end, white and padded 10dp so long titles fit the bar.
		_titleBarTextView.setFactory(new ViewSwitcher.ViewFactory() {
			public View makeView() {
				TextView textView = new TextView(_controller);
				textView.setSingleLine();
				textView.setEllipsize(TextUtils.TruncateAt.END);
				textView.setGravity(Gravity.CENTER_VERTICAL);
				textView.setPadding(Pixels.convertDipsToPixels(10), Pixels.convertDipsToPixels(10), Pixels.convertDipsToPixels(10), Pixels.convertDipsToPixels(10));
				textView.setTextColor(Color.WHITE);

				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL);
				textView.setLayoutParams(params);

				return textView;
			}
		});
		
		
		_barTitleLayout = new LinearLayout(_controller);
		// Alpha 192 of 255 gives black at about 75 percent opacity.
		_barTitleLayout.setBackgroundColor(Color.argb(192, Color.red(Color.BLACK), Color.green(Color.BLACK), Color.blue(Color.BLACK)));
		FrameLayout.LayoutParams bottomBarParameters = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, Pixels.convertDipsToPixels(55), Gravity.BOTTOM);
		_barTitleLayout.setLayoutParams(bottomBarParameters);
		
		// Weight 1 lets the text take all width left beside the fixed 55dp button.
		LinearLayout.LayoutParams txtTitleBarParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Pixels.convertDipsToPixels(55), 1.f);
		
		_barTitleLayout.addView(_titleBarTextView, txtTitleBarParams);
		_barTitleLayout.addView(buttonBar);
		// INVISIBLE keeps the bar laid out but not drawn, so later fades do not change the layout.
		_barTitleLayout.setVisibility(View.INVISIBLE);
		
		_readerView.addView(_barTitleLayout);
	}

	private void hideTitleBar() {
		// isShown is false while the bar or a parent is not visible, so hiding an already hidden
		// bar does nothing.
		if(_barTitleLayout != null && _barTitleLayout.isShown()){
			fadOutAnimation(_barTitleLayout);

			// The 200 ms delay matches the fade-out duration set in fadOutAnimation.
			_handler.postDelayed(
				new Runnable() {
					@Override
					public void run() {
						_barTitleLayout.setVisibility(View.INVISIBLE);
					}
				}, 200);
		}
	}

	/**
	 * TextSwitcher animates from the old text to the new one with the enter and exit animations
	 * set above.
	 */
	public void setText(String text) {
		_titleBarTextView.setText(text);
	}

	public void enableTitleBar(boolean enable) {
		if(enable){
			// Showing is skipped when the bar is already shown, so repeated calls do not restart
			// the fade-in.
			if(!_barTitleLayout.isShown()) {
				_barTitleLayout.setVisibility(View.VISIBLE);
				fadInAnimation(_barTitleLayout);
			}
		} else {
			hideTitleBar();
		}
	}

	private void fadInAnimation(View view){
		 _fadeInAnim = new AlphaAnimation(0.f, 1.f);
	     _fadeInAnim.setDuration(300);
	     view.setAnimation(_fadeInAnim);
	}

	private void fadOutAnimation(View view){
		_fadeOutAnim = new AlphaAnimation(1.f, 0.f);
	    _fadeOutAnim.setDuration(200);

	    view.setAnimation(_fadeOutAnim);
	    view.startAnimation(_fadeOutAnim);
	}
}
