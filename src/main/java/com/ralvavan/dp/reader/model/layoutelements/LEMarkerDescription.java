package com.ralvavan.dp.reader.model.layoutelements;

import android.support.annotation.ColorInt;

import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;

import java.util.ArrayList;
import java.util.List;

/**
 * Description for a <b>LEMarker</b> that contains all the attributes of the element.
 */
public class LEMarkerDescription extends LayoutElementDescription {

	/** Serial version UID. */
	private static final long serialVersionUID = -4862697842468956969L;

	/**
	 * Channel id value that callers can use for a marker that names no specific channel; the field
	 * below stays null until set.
	 */
	public static final String CHANNEL_DEFAULT = "ChannelDefault";
	
	/** Id of the channel of the marker. */
	private String _channelID = null;

	/**
	 * Packed ARGB color; 0 means fully transparent black until setColor is called.
	 */
	@ColorInt
	private int _color = 0;
	
	/** Name of the marker. */
	private String _markerName;

	/** The <b>AveActions</b> launched when the marker is left. */
	private List<AveActionDescription> _onLeaveMarkerActions = new ArrayList<AveActionDescription>();
	
	public LEMarkerDescription() {
		// Starts as an empty string rather than null, so getMarkerName never returns null unless
		// setMarkerName(null) is called.
		_markerName = "";
	}
	
	public String getChannelID() 
	{
		return _channelID;
	}

	public void setChannelID(String channelID) 
	{
		_channelID = channelID;
	}
	
	/**
     * Add an <b>AveAction</b> to the list.
     * @param description - AveActionDescription to add.
     */
	public void addOnLeaveMarkerActions(AveActionDescription description) {
		_onLeaveMarkerActions.add(description);
    }

    /**
     * Get the <b>AveActions</b> list.
     * @return List<AveActionDescription> - The list of AveActionDescription.
     */
	public List<AveActionDescription> getOnLeaveMarkerActions() {
        // Returns the live list, so callers that change it change this description.
        return _onLeaveMarkerActions;
    }

    /**
     * Set the <b>AveActions</b> list.
     * @param actionsList : List<AveActionDescription> - The list to set.
     */
	public void setOnLeaveMarkerActions(List<AveActionDescription> actionsList) {
		// Replaces the list reference itself; a null argument makes addOnLeaveMarkerActions throw
		// afterwards.
		this._onLeaveMarkerActions = actionsList;
    }
	
	public int getColor() {
		return _color;
	}
	
	public void setColor(@ColorInt int color) {
		_color = color;
	}
	
	public String getMarkerName() {
		return _markerName;
	}

	public void setMarkerName(String markerName) {
		_markerName = markerName;
	}

}
