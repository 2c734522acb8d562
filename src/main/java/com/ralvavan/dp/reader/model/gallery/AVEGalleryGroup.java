package com.ralvavan.dp.reader.model.gallery;

import android.graphics.Color;

import java.io.Serializable;

/**
 * 
 * Class for the group of the gallery.
 * 
 */
public class AVEGalleryGroup implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Groups default to white until a colour is set.
	 */
	private int _color=Color.WHITE;
	private int _textColor;
	private String _image;
	private String _separator;

	/**
	 * Constructor
	 */
	public AVEGalleryGroup() {
		super();
	}
	
	public int getColor() {
		return _color;
	}
	/**
	 * Sets the color.
	 * @param color
	 */
	public void setColor(int color) {
		_color = color;
	}
	/**
	 * Gets the textColor.
	 * @return
	 */
	public int getTextColor() {
		return _textColor;
	}
	/**
	 * Sets the textColor.
	 * @param textColor
	 */
	public void setTextColor(int textColor) {
		_textColor = textColor;
	}
	/**
	 * Gets the image.
	 * @return
	 */
	public String getImage() {
		return _image;
	}
	/**
	 * Sets the image.
	 * @param image
	 */
	public void setImage(String image) {
		_image = image;
	}
	/**
	 * Gets the separator.
	 * @return
	 */
	public String getSeparator() {
		return _separator;
	}
	/**
	 * Sets the separator.
	 * @param separator
	 */
	public void setSeparator(String separator) {
		_separator = separator;
	}
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "AVEGalleryGroup [_color=" + _color + ", _textColor="
				+ _textColor + ", _image=" + _image + ", _separator="
				+ _separator + "]";
	}
}
