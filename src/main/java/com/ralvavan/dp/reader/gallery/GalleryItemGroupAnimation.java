/*
 * Animation for a gallery group item that slides the view horizontally by a clamped distance taken
 * from setDistanceFromCenter. The constructor snapshots the view's size and text width, initialize
 * creates the Camera, and applyTransformation turns the stored distance into a matrix.
 */
package com.ralvavan.dp.reader.gallery;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.Transformation;

import com.ralvavan.utils.widgets.galleryview.AbsGalleryAnimation;

/**
 * Animation class of group item
 */
public class GalleryItemGroupAnimation extends AbsGalleryAnimation {
    private GroupGalleryItem _view;
    private Camera _camera;
    private float _centerX;
    private float _centerY;
    private float _textViewSize;	
    public  float _distance;
    private float _maxZoom;

    /**
     * Constructor
     * @param view
     */
    public GalleryItemGroupAnimation(View view) {
    	super();
        this._view = (GroupGalleryItem) view;
        // The centre comes from the layout params, not the measured size, and is later used as the
        // pivot for the matrix.
        this._centerY = _view.getLayoutParams().height/2;
        this._centerX = _view.getLayoutParams().width/2;
        this._maxZoom = _view.getWidth();
        this._textViewSize = _view.getTextViewSize();
    }

    @Override
    public void initialize(int width, int height, int parentWidth,
            int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        // The camera exists only after initialize, so applyTransformation depends on initialize
        // having run first.
        _camera = new Camera();
        
    }

    @Override
    protected void applyTransformation(final float interpolatedTime, final Transformation transformation) {
    	// Only negative distances move the view; zero or positive values give no translation.
    	float distance = (_distance<0)?_distance:0;
        final float centerX = _centerX;
        final float centerY = _centerY;
        final Camera camera = _camera;
        final Matrix matrix = transformation.getMatrix();

        camera.save();
        camera.translate(Math.abs(distance), 0, 0);
		
        
        camera.getMatrix(matrix);
        camera.restore();
        
        // Pre- and post-translating by the centre applies the camera transform about the view's
        // centre rather than its top-left corner.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }

    /**
     * @param distance
     */
    @Override
    public void setDistanceFromCenter(float distance) {
    	// Clamps the distance against the item width minus the text width. With _maxZoom 300 and
    	// text 100: -150 is kept; -250 becomes -200; -320 becomes 0.
    	if ((_maxZoom-1) > ((-distance) + _textViewSize)) {
    		_distance = distance;
    	}else if((_maxZoom-1) < (-distance)){
    		_distance = 0;
    	}else{
    		_distance = -(_maxZoom-_textViewSize);
    	}
    }



}
