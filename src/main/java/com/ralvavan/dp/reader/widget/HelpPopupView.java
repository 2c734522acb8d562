/*
 * Arrow popup showing a help image inside a scroll view. The image starts as the default help
 * drawable and can be swapped by resource id afterwards.
 */
package com.ralvavan.dp.reader.widget;

import android.content.Context;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.ralvavan.dp.reader.R;
import com.ralvavan.utils.widgets.ArrowPopup;

public class HelpPopupView extends ArrowPopup {
	
	private ImageView _helpImageView;
	
	public HelpPopupView(Context context) {
		super(context);
		
		// Runs right after the superclass constructor, which must already have created
		// `_containerLayout`.
		this.buildUI();
	}

	protected void buildUI() {
		ScrollView scrollContentView = new ScrollView(this.getContext());
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		scrollContentView.setLayoutParams(layoutParams);
		
		this._helpImageView = new ImageButton(this.getContext());
		this._helpImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		this._helpImageView.setImageResource(R.drawable.afdpreader_simple_help);
		scrollContentView.addView(this._helpImageView);
		
		// The scroll view lets help images taller than the popup be scrolled.
		this._containerLayout.addView(scrollContentView);
	}
	
	public void setHelpImageResource(int resource) {
		// A value of -1 means no replacement, and the current image stays.
		if (resource != -1) {
			this._helpImageView.setImageResource(resource);
		}
	}
}
