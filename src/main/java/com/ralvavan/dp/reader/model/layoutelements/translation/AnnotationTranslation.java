/*
 * Pairs an annotation id with its translated text, both strings set by the constructor and
 * changeable through setters. Neither is checked, so either may be null or empty.
 */
package com.ralvavan.dp.reader.model.layoutelements.translation;

public class AnnotationTranslation
{
	private String _annotationId;
	private String _translation;
	
	public AnnotationTranslation(String annotationId, String translation)
	{
		_annotationId = annotationId;
		_translation = translation;
	}
	public String getAnnotationId()
	{
		return _annotationId;
	}
	public void setAnnotationId(String annotationId)
	{
		this._annotationId = annotationId;
	}
	public String getTranslation()
	{
		return _translation;
	}
	
	public void setTranslation(String translation)
	{
		this._translation = translation;
	}
	
}
