package com.ralvavan.dp.reader.model;

import java.beans.PropertyChangeSupport;

public class AVEDocumentStatus extends Status {

    private static final long serialVersionUID = -7132563103092056585L;

    /**
     * The property names fired to listeners come from toString, so renaming a constant does not
     * change the event name, but changing its text does.
     */
    public enum Properties {
        /**
         * The first name lacks an "r" in "resouces"; listeners must compare against this exact
         * text or, better, against toString().
         */
        RESOURCESAVAILABLE("resoucesAvailable"), RESOURCESPROGRESS("resourcesProgress");

        private final String _text;

        Properties(String text) {
            this._text = text;
        }

        @Override
        public String toString() {
            return _text;
        }
    }

    private boolean _resourcesAvailable;
    private int _resourceProgress;

    /**
     * All the property changes are fired with the document as source.
     *
     * @param document The origin of the changes.
     */
    public AVEDocumentStatus(AVEDocument document) {
        // Passing the document as the source makes listeners see the AVEDocument, not this status,
        // as event origin.
        _changeSupport = new PropertyChangeSupport(document);
    }

	/* Resources */

    /**
     * Tell whether the resources of the document are available.
     *
     * @return true if resources are available for all articles.
     */
    public boolean isResourcesAvailable() {
        return _resourcesAvailable;
    }

    /**
     * Set to true if resources are available for all articles.
     *
     * @param resourcesAvailable
     */
    public void setResourcesAvailable(boolean resourcesAvailable) {
        boolean oldValue = _resourcesAvailable;
        this._resourcesAvailable = resourcesAvailable;
        // Fires only on an actual change, so setting the same value again notifies no one.
        if (oldValue != this._resourcesAvailable)
            _changeSupport.firePropertyChange(Properties.RESOURCESAVAILABLE.toString(), oldValue, this._resourcesAvailable);
    }

    /**
     * Get the download percent of the resources.<br>
     *
     * @return resourcesProgress
     */
    public int getResourcesProgress() {
        return _resourceProgress;
    }

    /**
     * Set the current resource progress.<br>
     * If the _resourceProgress is different from resourcesProgress it will
     * fired a PropertyChangeEvent to the PropertyChangeListener
     *
     * @param resourcesProgress
     */
    public void setResourcesProgress(int resourcesProgress) {
        int oldValue = _resourceProgress;
        this._resourceProgress = resourcesProgress;
        // Same rule as for availability: an event is fired only when the value changes, for
        // example 40 to 55, and none for 55 to 55.
        if (oldValue != this._resourceProgress)
            _changeSupport.firePropertyChange(Properties.RESOURCESPROGRESS.toString(), oldValue, this._resourceProgress);
    }
}
