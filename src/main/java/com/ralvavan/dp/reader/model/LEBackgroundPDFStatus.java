/*
 * Extends the layout element status with a preview load state that starts as None. Each change to
 * that state is announced to property listeners under the key "preview".
 */
package com.ralvavan.dp.reader.model;

import com.ralvavan.utils.SafeHandler;

public class LEBackgroundPDFStatus extends LayoutElementStatus {

	private static final long serialVersionUID = 1L;

	private Status.LoadState _previewState = Status.LoadState.None;

	public LEBackgroundPDFStatus(LayoutElementDescription layoutElementDescription) {
		super(layoutElementDescription);
	}

	public Status.LoadState getPreviewState() {
		return _previewState;
	}

	public void setPreviewState(Status.LoadState previewState) {
		final Status.LoadState oldValue = _previewState;
		_previewState = previewState;
		// Setting the same state again fires nothing. A change is posted through SafeHandler
		// rather than fired inline, and _previewState is read when the Runnable runs, not when it
		// is posted.
		if (oldValue != _previewState) {
			SafeHandler.getInstance().post(new Runnable() {
				@Override
				public void run() {
					_changeSupport.firePropertyChange(Properties.PREVIEW_STATE.toString(), oldValue, _previewState);
				}
			});
		}
	}

	public enum Properties {
		STATE("state"), MEMORY("memory"), PREVIEW_STATE("preview");

		private final String _text;

		private Properties(String pText) {
			_text = pText;
		}

		@Override
		public String toString() {
			return _text;
		}
	}
}
