/*
 * Shows one gallery group as a horizontal row: a separator image on the left followed by the group
 * name in bold 26 sp text. updateModel takes the group key and looks up the group and its width in
 * the GalleryControler singleton. It then uses the group's image, separator, colours and the
 * controller's group height to style and size the row. Views are created once in the constructor
 * and restyled on each updateModel, so one item can be reused for different groups.
 */
package com.ralvavan.dp.reader.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.dp.reader.model.gallery.AVEGalleryGroup;
import com.ralvavan.framework.utils.view.AQViewUtils;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.utils.adapter.IGenItemObserver;

/**
 * Item used by the Group List Adapater
 * 
 */
public class GroupGalleryItem extends LinearLayout implements IGenItemObserver<String> {

	/** Text View for the group's item name */
	private TextView _textView;

	/** model for updating */
	private String _model;

	/** each group is unique so the width will must be equal to image/text view's width */
	private int _imageWidth;

	/** separator between each group */
	private ImageView imageViewSeparator;

	public GroupGalleryItem(Context context) {
		super(context);
		buildUI();
	}

	public void buildUI() {

		// init views
		this.imageViewSeparator = new ImageView(getContext());
		// Until a separator image is set, the separator is a blank 5 dp strip filling the row
		// height.
		this.imageViewSeparator.setLayoutParams(new LinearLayout.LayoutParams(Pixels.convertDipsToPixels(5), LayoutParams.FILL_PARENT));
		
		this._textView = new TextView(getContext());
		this._textView.setTextSize(26);
		this._textView.setTypeface(null, Typeface.BOLD);

		this.setGravity(Gravity.CENTER_VERTICAL);

		this.setOrientation(LinearLayout.HORIZONTAL);

		// add views
		addView(this.imageViewSeparator);
		addView(_textView);
	}

	/**
	 * Sum of the text and separator widths in pixels; both are 0 until the views have been laid
	 * out.
	 */
	public float getTextViewSize() {
		return this._textView.getWidth() + this.imageViewSeparator.getWidth();
	}

	@Override
	public void updateModel(String group) {
		this._model = group;
		AVEGalleryGroup aveGroup = GalleryControler.getInstance().getGroupOfKey(this._model);
		this._imageWidth = GalleryControler.getInstance().getSizeOfGroup(this._model);

		this._textView.setText(this._model);

		// If the group image can't be decoded, bmp is null and the row falls back to the group's
		// plain colour. The separator image is only tried when the group image decodes.
		Bitmap bmp = BitmapFactory.decodeFile(aveGroup.getImage());

		if (bmp != null) {
			Drawable d = new BitmapDrawable(getContext().getResources(), bmp);
			
			Bitmap bmpSep = BitmapFactory.decodeFile(aveGroup.getSeparator());
			
			if(bmpSep!= null)
			{
				this.imageViewSeparator.setImageBitmap(bmpSep);
				// The separator keeps its own image width and takes the shared group height from
				// the controller.
				this.imageViewSeparator.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, GalleryControler
						.getInstance().getGroupHeight()));
			}
			
			AQViewUtils.setBackgroundDrawable(this, d);
			
		} else {
			this.setBackgroundColor(aveGroup.getColor());
		}

		// Both branches above set a background, so getBackground is not null here. DST_OVER draws
		// the group colour behind the existing pixels, filling any transparent parts of the group
		// image with that colour.
		this.getBackground().setColorFilter(aveGroup.getColor(), PorterDuff.Mode.DST_OVER);
		
		this._textView.setTextColor(aveGroup.getTextColor());
		this._textView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		// The width comes from getSizeOfGroup rather than from the text, and the height is the
		// controller's group height.
		this.setLayoutParams(new ViewGroup.LayoutParams(this._imageWidth, GalleryControler.getInstance().getGroupHeight()));

		this.invalidate();
	}

}
