/*
 * Notification action (code 821, reported as "sendNotification" by nameFromType) carrying a
 * notification name and a parameter string, both null until set. createActionDescription builds it
 * from "821"; nameToType does not accept "sendNotification".
 */
package com.ralvavan.dp.reader.model.actions;

public class AveActionBroadcastNotification extends AveActionDescription {

	private static final long serialVersionUID = -5797768785604516538L;
	
	private String _notificationName;
	private String _parameter;

	public AveActionBroadcastNotification() {
		super(ACTION_TYPE_BROADCAST_NOTIFICATION);
	}

	public String getNotificationName() {
		return _notificationName;
	}
	public void setNotificationName(String notificationName) {
		_notificationName = notificationName;
	}
	public String getParameter() {
		return _parameter;
	}
	public void setParameter(String parameter) {
		_parameter = parameter;
	}
}
