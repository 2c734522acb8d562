package com.ralvavan.dp.reader.layoutelements.pdf.annotation;

import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;

import java.util.List;

public class AnnotationItem {
	
	private String _previewPath;
	private List<String> _spreadPreviews;
	private IAnnotation _annotation;
	private ReaderLocation _location;
	private String _pageNumber;

	public AnnotationItem(String previewPath, String pageNumber, ReaderLocation location, List<String> spreadPreviewList, IAnnotation annotation) {
		_previewPath = previewPath;
		_spreadPreviews = spreadPreviewList;
		_annotation = annotation;
		_location = location;
		_pageNumber = pageNumber;
	}

	public IAnnotation getAnnotation() {
		return _annotation;
	}

	public String getPreviewPath() {
		return _previewPath;
	}

	public List<String> getSpreadPreviewPath() {
		return _spreadPreviews;
	}
	
	@Override
	public int hashCode() {
		// Requires page number, preview path and annotation to be non-null; this hash ignores that
		// equals matches by annotation alone.
		return _pageNumber.hashCode() + _previewPath.hashCode() + _annotation.hashCode();
	}
	
	@Override
	public boolean equals(Object o) {
		boolean result = super.equals(o);
		
		//Si l'objet n'est pas équivalent et que l'IAnnotation de cette classe n'est pas null
		if (!result && _annotation != null) {
			//test si l'objet en paramètre est une AnnotationItem
			if (o instanceof AnnotationItem) {
				//On compare l'IAnnotation de cette classe
				result = _annotation.equals(((AnnotationItem) o)._annotation);
				//Sinon on test si l'objet en paramètre est une IAnnotation
			}else if (o instanceof IAnnotation) {
				//On compare l'objet d'origine directement avec l'objet en paramètre
				result = _annotation.equals((IAnnotation) o);
			}
		}
		
		return result;
		
	}

	public String getPageNumber() {
		return _pageNumber;
	}

	public void setPageNumber(String _pageNumber) {
		this._pageNumber = _pageNumber;
	}

	public ReaderLocation getLocation() {
		return _location;
	}

	public void setLocation(ReaderLocation location) {
		this._location = location;
	}
}
