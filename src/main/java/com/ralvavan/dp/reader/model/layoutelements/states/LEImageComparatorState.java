/*
 * Stores three int positions on top of LayoutElementState: a cursor position and a before and an
 * after gallery position, each 0 until set. toString prints all three in brackets, so a cursor of
 * 40 with galleries at 2 and 3 prints [cursor=40, before=2, after=3].
 */
package com.ralvavan.dp.reader.model.layoutelements.states;

public class LEImageComparatorState extends LayoutElementState
{
	private static final long serialVersionUID = -2472997264560354026L;

	private int _cursorPosition;

	private int _beforeGalleryPosition;

	private int _afterGalleryPosition;

	public int getCursorPosition()
	{
		return _cursorPosition;
	}

	public void setCursorPosition(int cursorPosition)
	{
		_cursorPosition = cursorPosition;
	}

	public int getBeforeGalleryPosition()
	{
		return _beforeGalleryPosition;
	}

	public void setBeforeGalleryPosition(int beforeGalleryPosition)
	{
		_beforeGalleryPosition = beforeGalleryPosition;
	}

	public int getAfterGalleryPosition()
	{
		return _afterGalleryPosition;
	}

	public void setAfterGalleryPosition(int afterGalleryPosition)
	{
		_afterGalleryPosition = afterGalleryPosition;
	}


	@Override
	public String toString() {
		return "["+"cursor="+_cursorPosition+", before="+_beforeGalleryPosition+", after="+_afterGalleryPosition+"]";
	}
}
