/*
 * A View that receives cursor focus-loss and selection callbacks from a SimpleCursorManager
 * through the CursorListener interface. The constructor hands only the context to View, so the
 * overlay keeps none of the other arguments it receives.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.annotation;

import android.content.Context;
import android.view.View;

import com.ralvavan.dp.reader.layoutelements.pdf.selection.CursorListener;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.DisplayContext;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.SelectionManager;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.SimpleCursorManager;

public class AnnotationOverlay extends View implements CursorListener{

	public AnnotationOverlay(Context activity, DisplayContext displayContext, SelectionManager selectionManager, String refId,
			String issueId, String userId, String readerId) {
		super(activity);
		
	}

	@Override
	public void onCursorLostFocus(SimpleCursorManager cursorManager) {
		
	}

	@Override
	public void onCursorSelected(SimpleCursorManager cursorManager) {
		
	}

}
