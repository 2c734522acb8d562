package com.ralvavan.dp.reader.model;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;

/**
 * This class represents the status of a content.
 * 
 */
public abstract class Status implements Serializable
{
	public enum LoadState
	{
		Loading, Loaded, None
	};

	private static final long serialVersionUID = 1L;

	/**
	 * PropertyChangeSupport used to dispatch event !
	 */
	protected PropertyChangeSupport _changeSupport;

	/**
	 * Synchronized allow only one thread to alter or use the method at once.
	 * Adds new PropertyChangeListener.
	 */
	public synchronized void addPropertyChangeListener(PropertyChangeListener listener)
	{
		// The listener array is scanned by identity, so adding the same instance twice registers
		// it only once; an equal but distinct instance is still added.
		PropertyChangeListener[] listeners = _changeSupport.getPropertyChangeListeners();

		boolean exist = false;

		for (PropertyChangeListener tempListener : listeners)
		{
			if (tempListener == listener)
			{
				exist = true;
				break;
			}
		}

		if (!exist)
			_changeSupport.addPropertyChangeListener(listener);
	}

	/**
	 * Synchronized allows only one thread to alter or use the method at once.
	 * Removes PropertyChangeListener.
	 */
	public synchronized void removePropertyChangeListener(PropertyChangeListener listener)
	{
		// Removing a listener that was never added leaves the support unchanged.
		_changeSupport.removePropertyChangeListener(listener);
	}

	/**
	 * Synchronized allow only one thread to alter or use the method at once.
	 * Adds PropertyChangeListener for a specific property.
	 */
	public synchronized void addPropertyChangeListener(String propertyName, PropertyChangeListener listener)
	{
		// Only listeners registered for this property name are checked, so a listener added
		// globally can still be added here as well.
		PropertyChangeListener[] listeners = _changeSupport.getPropertyChangeListeners(propertyName);

		boolean exist = false;

		for (PropertyChangeListener tempListener : listeners)
		{
			if (tempListener == listener)
			{
				exist = true;
				break;
			}
		}

		if (!exist)
			_changeSupport.addPropertyChangeListener(propertyName.toString(), listener);
	}

	/**
	 * Synchronized allows only one thread to alter or use the method at once.
	 * Removes Property Change Listener for a specific property
	 */
	public synchronized void removePropertyChangeListener(String propertyName, PropertyChangeListener listener)
	{
		_changeSupport.removePropertyChangeListener(propertyName, listener);
	}

}
