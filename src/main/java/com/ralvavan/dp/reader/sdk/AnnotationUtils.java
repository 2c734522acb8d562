/*
 * Builds SDK Annotation wrappers outside AnnotationServiceImpl and names the SDK annotation types.
 * fromReaderAnnotation gets the document service through the context, which may create it. It
 * takes the thumbnail from the active document, or uses null when the service or active document
 * is missing.
 */
package com.ralvavan.dp.reader.sdk;

import com.ralvavan.dp.reader.model.annotations.IAnnotation;

import java.io.File;

public class AnnotationUtils
{

	/**
	 * Wrapper of the IAnnotation.
	 *
	 * @param target The IAnnotation instance that will be wrapped
	 */
	public static AnnotationService.Annotation fromReaderAnnotation(AVEReaderContext context, IAnnotation target)
	{
		final Location location = LocationUtils.fromReaderLocation(target.getLocation());
		DocumentService documentService = (DocumentService) context.getReaderService(AVEReaderContext.SERVICE_DOCUMENT);
		final File thumbnail = (documentService == null || documentService.getActiveDocument() == null) ? null :
			 documentService.getActiveDocument().getThumbnail(location);
		return new AnnotationServiceImpl.AnnotationImpl(target, location, thumbnail);
	}

	public static String getStringFromSDKAnnotationType(final int type)
	{
		// Uses the same numbers as AnnotationImpl.getType; 0 and any other value give "Unknown".
		switch (type)
		{
			case 1:
				return "Highlights";
			case 2:
				return "Underline";
			case 3:
				return "Cross";
			case 4:
				return "Bookmark";
			case 5:
				return "Note";
			case 6:
				return "Rect";
			default:
				return "Unknown";
		}
	}

}
