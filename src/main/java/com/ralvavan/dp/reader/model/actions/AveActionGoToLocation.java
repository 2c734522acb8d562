/*
 * Location action (code 834, name "goToLocation") holding a location string and a location type
 * string, both null until set. createActionDescription builds it from "834" or "goToLocation".
 */
package com.ralvavan.dp.reader.model.actions;

public class AveActionGoToLocation extends AveActionDescription{

	private String _location;
	private String _locationType;
	
	public AveActionGoToLocation() {
		super(ACTION_TYPE_GOTO_LOCATION);
	}
	
	public String getLocation() {
		return _location;
	}
	
	public void setLocation(String _location) {
		this._location = _location;
	}

	public String getLocationType() {
		return _locationType;
	}

	public void setLocationType(String _locationType) {
		this._locationType = _locationType;
	}
}
