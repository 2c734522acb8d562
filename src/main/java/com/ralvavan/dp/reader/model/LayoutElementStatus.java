/*
 * Tracks one layout element's load state and memory size, starting at None and 0, and tells
 * listeners of each change as a property change event whose source is the element description.
 * Events are posted through SafeHandler rather than fired inside the setter. A clone has no change
 * support until setLayoutElementDescription gives it one bound to its new owner, as
 * LayoutElementDescription.clone does.
 */
package com.ralvavan.dp.reader.model;

import com.ralvavan.utils.SafeHandler;

import java.beans.PropertyChangeSupport;
import java.io.Serializable;

public class LayoutElementStatus extends Status implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    /**
     * Property names used as event names; toString gives the lower-case text, for example "state".
     */
    public static enum Properties {
        STATE("state"),
        MEMORY("memory");

        /**
         * Stores the name of the property
         */
        private final String _text;

        private Properties(final String text) {
            _text = text;
        }

        /**
         * @see java.lang.Enum#toString()
         */
        @Override
        public String toString() {
            return _text;
        }
    }

    private LayoutElementDescription _layoutElementDesc;

    private LoadState _state;
    private long _memorySize;

    public LayoutElementStatus(LayoutElementDescription layoutElementDescription) {
        super();
        _changeSupport = new PropertyChangeSupport(layoutElementDescription);
        _layoutElementDesc = layoutElementDescription;

        _state = LoadState.None;
        _memorySize = 0;
    }

    public LoadState getState() {
        return _state;
    }

    public void setState(final LoadState state) {
        final LoadState oldValue = _state;
        _state = state;
        // Fires only on real change, with the state set by this call, so each change is told once
        // even when a later change comes before the runnable runs.
        if (oldValue != _state) {
            SafeHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    _changeSupport.firePropertyChange(Properties.STATE.toString(), oldValue, state);
                }
            });
        }
    }

    public long getMemorySize() {
        return _memorySize;
    }

    /**
     * Unlike setState, the posted event reads _memorySize when it runs. Going from 0 to 10 and
     * then to 20 before either runnable runs posts the events 0 to 20 and 10 to 20.
     */
    public void setMemorySize(final long memorySize) {
        final long oldValue = _memorySize;
        _memorySize = memorySize;
        if (oldValue != _memorySize) {
            SafeHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    _changeSupport.firePropertyChange(Properties.MEMORY.toString(), oldValue, _memorySize);
                }
            });
        }
    }

    /**
     * @see Object#clone()
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        // super.clone would leave the copy sharing this status's change support, so it is cleared
        // here. The support made later by setLayoutElementDescription starts with no listeners.
        LayoutElementStatus result = null;
        try {
            result = (LayoutElementStatus) super.clone();
            result._changeSupport = null;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return result;
    }

    public void setLayoutElementDescription(LayoutElementDescription layoutElementDescription) {
        _layoutElementDesc = layoutElementDescription;
        _changeSupport = new PropertyChangeSupport(_layoutElementDesc);
    }

}
