/*
 * Mutable set of highlight drawing settings: fill and border color ints, border thickness, alpha
 * and padding. The defaults are a grey fill, a red border, thickness 1, alpha 0.4 and no padding.
 * Each getter returns what its setter last stored.
 */
package com.ralvavan.dp.reader.model;

import android.graphics.Color;

public class HighlightStyle {
	private Integer _color = Color.parseColor("#C3C3C3");
	private Integer _borderColor = Color.parseColor("#FF0000");
	private int _thickness = 1;
	private float _alpha = 0.4f;
	private float _padding = 0;

	public Integer getColor() {
		return _color;
	}

	public void setColor(Integer pColor) {
		_color = pColor;
	}

	public Integer getBorderColor() {
		return _borderColor;
	}

	public void setBorderColor(Integer pBorderColor) {
		_borderColor = pBorderColor;
	}

	public int getThickness() {
		return _thickness;
	}

	public void setThickness(int pThickness) {
		_thickness = pThickness;
	}

	public float getAlpha() {
		return _alpha;
	}

	public void setAlpha(float pAlpha) {
		_alpha = pAlpha;
	}

	public float getPadding() {
		return _padding;
	}

	public void setPadding(float pPadding) {
		_padding = pPadding;
	}
}
