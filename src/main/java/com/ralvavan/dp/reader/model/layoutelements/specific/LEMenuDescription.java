/*
 * Extends LayoutElementDescription with one BayardType style, exposed as getType and setType,
 * which stays null until set.
 */
package com.ralvavan.dp.reader.model.layoutelements.specific;

import com.ralvavan.dp.reader.model.LayoutElementDescription;

public class LEMenuDescription extends LayoutElementDescription
{
	private static final long serialVersionUID = -8638657919508833356L;

	private BayardType _style;
	
	public BayardType getType()
	{
		return _style;
	}

	public void setType(BayardType style)
	{
		_style = style;
	}
}
