/*
 * Action of type -28 carrying one string, the target to bind to. createActionDescription has no
 * case for -28.
 */
package com.ralvavan.dp.reader.model.actions;

public class AveActionBindSubLayout extends AveActionDescription {

	private String _toBindTo;
	
	public AveActionBindSubLayout() {
		super(SPECIAL_ACTION_BIND_SUBLAYOUT);
	}

	public String getTargetToBindTo() {
		return _toBindTo;
	}
	public void setTargetToBindTo(String targetToBindTo) {
		_toBindTo = targetToBindTo;
	}

}
