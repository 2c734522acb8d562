/*
 * Pairs an annotation id string with a Constants.Point, both given at construction and replaceable
 * through setters. The point is kept as the reference passed in, so later changes to that object
 * show through getPoint.
 */
package com.ralvavan.dp.reader.model.layoutelements.translation;

import com.ralvavan.dp.reader.model.Constants;

public class AnnotationCoordinate
{
	private String _annotationId;
	private Constants.Point _point;
	
	public AnnotationCoordinate(String annotationId, Constants.Point point)
	{
		_annotationId = annotationId;
		_point = point;
	}
	public String getAnnotationId()
	{
		return _annotationId;
	}
	public void setAnnotationId(String annotationId)
	{
		this._annotationId = annotationId;
	}
	
	public Constants.Point getPoint()
	{
		return _point;
	}
	
	public void setPoint(Constants.Point point)
	{
		this._point = point;
	}
	
}
