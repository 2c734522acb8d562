/*
 * Supplies an action-frame layout description, created on first request with a unique id from the
 * document and reused afterwards; all element handling is inherited from LEParser.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.layoutelements.LEActionFrameDescription;

public class LEActionFrameParser extends LEParser<LEActionFrameDescription> {
	
	public LEActionFrameParser(AVEDocument aveDocument) {
		super(aveDocument);
	}

	@Override
	public boolean isParsingChildLayoutElement() {
		return false;
	}
	
	@Override
	public LEActionFrameDescription getLayoutElementDescription() {
		if(_layoutElementDescription == null)
		{
			_layoutElementDescription = new LEActionFrameDescription();
			_layoutElementDescription.setUniqueID(_aveDocument.createUniqueId());
		}
		return _layoutElementDescription;
	}
}
