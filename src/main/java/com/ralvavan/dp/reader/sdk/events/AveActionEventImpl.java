/*
 * Event for an action on a layout element, with code 1055. It carries the action description next
 * to the element data that the layout element base keeps.
 */
package com.ralvavan.dp.reader.sdk.events;

import android.support.annotation.NonNull;

import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.sdk.EventBusService;
import com.ralvavan.dp.reader.sdk.Location;

import java.util.Map;

class AveActionEventImpl extends LayoutElementEventImpl implements EventBusService.AveActionEvent
{

	AveActionDescription _action;

	AveActionEventImpl(@NonNull Location location, @NonNull LayoutElementDescription layoutElementDescription, AveActionDescription action)
	{
		super(1055, location, layoutElementDescription);
		// Although the parameter is not annotated, action must be non-null: the getter promises
		// @NonNull and dumpDebugMap dereferences it.
		_action = action;
	}

	@NonNull
	@Override
	public AveActionDescription getAveActionDescription()
	{
		return _action;
	}

	@Override
	public Map<String, Object> dumpDebugMap()
	{
		Map <String, Object> map = super.dumpDebugMap();
		// Only the action's name goes into the debug map, not the whole description.
		map.put("action", _action.getActionName());
		return map;
	}
}
