/*
 * Shows one image full screen over a coloured backdrop, configured from Intent extras keyed by the
 * constants below. onCreate reads the extras, then either closes the screen when no path was given
 * or builds the view tree. Without tiles, a BitmapWrapper loads the file and reports back through
 * onValidBitmap or onInvalidBitmap. With tiles, a TiledImageView is given the tile size, format,
 * real image size and preview path. A double tap closes the screen with a fade-out, and onDestroy
 * releases the wrapper.
 */
package com.ralvavan.dp.reader.layoutelements.image;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralvavan.dp.reader.layoutelements.image.tile.TiledImageView;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.utils.exception.AQReportableActivity;
import com.ralvavan.utils.media.BitmapWrapper;
import com.ralvavan.utils.widgets.PanZoomImageView;

public class LEImageFullScreenActivity extends AQReportableActivity implements PanZoomImageView.OnDoubleTapListener,
		BitmapWrapper.BitmapWrapperListener
{
	/**
	 * Extra keys the launching code must use. IMAGE_PATH is the one extra without which the screen
	 * closes at once.
	 */
	public final static String IMAGE_BACKGROUND_COLOR = "bckColor";
	public final static String IMAGE_PATH = "ImagePath";
	public final static String IMAGE_CAPTION = "ImageCaption";
	
	public final static String IMAGE_USING_TILES = "usingTiles";
	public final static String IMAGE_CAN_PAN_ZOOM = "panZoom";
	public final static String IMAGE_TILE_SIZE = "tileSize";
	public final static String IMAGE_REAL_WIDTH = "imgRealWidth";
	public final static String IMAGE_REAL_HEIGHT = "imgRealH";
	public final static String IMAGE_FORMAT_EXTENSION = "imageFormat";
	
	private BitmapWrapper _imageWrapper;
	
	private String _imagePath;
	private String _caption;
	private int _backgroundColor;
	
	private boolean _useTiles = false;
	private boolean _panZoom = false;
	/**
	 * Defaults used when the activity starts without extras.
	 */
	private int _tileSize = 512;
	private String _imageFormatExtension = "jpg";
	
	private int _imgWidth = 0;
	private int _imgHeight = 0;
	
	private PanZoomImageView _imageView = null;

    @Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);	
		
		Intent intent = getIntent();

		if(intent != null && intent.getExtras() != null)
		{
			_imagePath = intent.getExtras().getString(IMAGE_PATH);
			_caption = intent.getExtras().getString(IMAGE_CAPTION);
			// The default backdrop is a semi-transparent dark grey at alpha 150 of 255.
			_backgroundColor = intent.getExtras().getInt(IMAGE_BACKGROUND_COLOR, Color.argb(150, 50, 50, 50));
			_useTiles = intent.getExtras().getBoolean(IMAGE_USING_TILES, false);
			_panZoom = intent.getExtras().getBoolean(IMAGE_CAN_PAN_ZOOM, false);
			_tileSize = intent.getExtras().getInt(IMAGE_TILE_SIZE, 512);
			_imageFormatExtension = intent.getExtras().getString(IMAGE_FORMAT_EXTENSION);
			_imgWidth = intent.getExtras().getInt(IMAGE_REAL_WIDTH, 0);
			_imgHeight = intent.getExtras().getInt(IMAGE_REAL_HEIGHT, 0);
		}
		
		// No path means there is nothing to show, so the screen closes instead of building a UI.
		// This also covers a missing Intent or missing extras.
		if (_imagePath == null)
		{
			onBackPressed();
		}
		else
		{
			buildUI();
		}
	}
	
	protected void buildUI()
	{
		FrameLayout parentLayout = new FrameLayout(this);		
		parentLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		parentLayout.setBackgroundColor(_backgroundColor);
		
		if(!_useTiles) {
			_imageView = new PanZoomImageView(this);

			_imageWrapper = new BitmapWrapper(this, _imagePath, this);
			_imageWrapper.load();
			// The maximum scale is 1 by default and 2 when pan-zoom is enabled.
			float maxScale = 1;
			if (_panZoom) {
				maxScale = 2;
			}
			_imageView.setMaxScale(maxScale);
		} else {
			_imageView = new TiledImageView(this, _imagePath);

			// Read the real image size from the file when it was not supplied
			if (_imgWidth == 0 || _imgHeight == 0) {
				BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
				// Only the header is decoded, so outWidth and outHeight are filled without
				// allocating pixel memory.
				bitmapOptions.inJustDecodeBounds = true;
				
				BitmapFactory.decodeFile(_imagePath, bitmapOptions);
				_imgWidth = bitmapOptions.outWidth;
				_imgHeight = bitmapOptions.outHeight;
			}

			((TiledImageView) _imageView).setTileSize(_tileSize);
			((TiledImageView) _imageView).setImgFormat(_imageFormatExtension);
			((TiledImageView) _imageView).setImageRealSize(_imgWidth, _imgHeight);
			((TiledImageView) _imageView).setPreviewPath(_imagePath);
			_imageView.setMaxScale(-2);
		}
		
		_imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		_imageView.setBackgroundColor(Color.TRANSPARENT);
		// In both modes a double tap lands in onDoubleTap, which closes the activity.
		_imageView.setOnDoubleTapListener(this);
		
		parentLayout.addView(_imageView);
		
		// The caption strip is added only for non-empty text. It is 25dp high and bottom-aligned,
		// and it draws over the image because the FrameLayout stacks later children on top.
		if(!TextUtils.isEmpty(_caption))
		{
			TextView textView = new TextView(this);
			FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Pixels.convertDipsToPixels(25));
			layoutParam.gravity = Gravity.BOTTOM;
			
			textView.setLayoutParams(layoutParam);
			textView.setBackgroundColor(Color.argb(150, 50, 50, 50));
			textView.setGravity(Gravity.CENTER);
			textView.setTextSize(16);
			textView.setTextColor(Color.WHITE);
			textView.setText(_caption);
			
			parentLayout.addView(textView);
		}
		
		setContentView(parentLayout);
	}	
	
	@Override
	protected void onDestroy()
	{
		// A wrapper is created only in non-tile mode, hence the null check.
		if(_imageWrapper != null)
			_imageWrapper.destroy();
		
		super.onDestroy();
	}
	
	

	@Override
	public void onBackPressed() 
	{
		super.onBackPressed();
		
		// Replaces the default exit animation with a fade-out of this screen.
		overridePendingTransition(0, android.R.anim.fade_out);
	}
	
	@Override
	public void onDoubleTap()
	{
		onBackPressed();
	}

	@Override
	public void onValidBitmap(BitmapWrapper bitmapWrapper, Bitmap bitmap) 
	{
		// Callbacks from any other wrapper are ignored, and nothing is set on the view in tile
		// mode.
		if(bitmapWrapper == _imageWrapper) {
			if (!_useTiles) {
				_imageView.setImageBitmap(bitmap);
			}
		}
	}

	@Override
	public void onInvalidBitmap(BitmapWrapper bitmapWrapper, Throwable throwable) 
	{
		if(bitmapWrapper == _imageWrapper) {
			if (!_useTiles) {
				// A failed load leaves a transparent image, so only the backdrop shows.
				_imageView.setImageResource(android.R.color.transparent);
			}
		}
	}
	
}
