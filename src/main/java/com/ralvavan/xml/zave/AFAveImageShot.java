/*
 * An AFAveSceneShot that also carries an image path, a width and height in whole units, an
 * optional ImageView and an owning AFAveArticle, all held in plain fields with getters and
 * setters.
 */
package com.ralvavan.xml.zave;

import android.widget.ImageView;

public class AFAveImageShot extends AFAveSceneShot {
	private ImageView _imageView = null;
	private String _imagePath = "";
	private int _width = 0;
	private int _heigth = 0;
	private AFAveArticle _parent = null;
	
	public AFAveImageShot() {
		super();
	}
	
	/**
	 * Takes the timing, rect, alignment, transition type and easing values from obj through the
	 * base copy constructor; the view and parent stay null until their setters are called.
	 */
	public AFAveImageShot(AFAveSceneShot obj, String imagePath, int width, int height) {
		super(obj);
		
		_imagePath = imagePath;
		_width = width;
		_heigth = height;

	}
	
	public ImageView getImageView() { return _imageView; }
	public void setImageView(ImageView pView) { _imageView = pView; }
	
	public String getImagePath() { return _imagePath; }
	public void setImagePath(String pPath) { _imagePath = pPath; }

	public int getWidth() { return _width; }
	public void setWidth(int pWidth) { _width = pWidth; }

	public int getHeigth() { return _heigth; }
	public void setHeigth(int pHeigth) { _heigth = pHeigth; }
	
	public AFAveArticle getParent() { return _parent; }
	public void setParent(AFAveArticle pParent) { _parent = pParent; }

}
