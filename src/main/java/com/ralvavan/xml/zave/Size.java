/*
 * A mutable pair of floats whose fields are public as well as exposed by getters. toString prints
 * them as, for example, 2.0x3.0.
 */
package com.ralvavan.xml.zave;

/**
 * A width and a height in points, as read from a comic's XML.
 */
public class Size {
	public float width;
	public float height;

	public Size(float width, float height) {
		this.width = width;
		this.height = height;
	}

	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}

	@Override
	public String toString() {
		return width + "x" + height;
	}
}
