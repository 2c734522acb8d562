package com.ralvavan.dp.reader.model;

import android.text.TextUtils;

import java.beans.PropertyChangeSupport;

/**
 * Load and resource state of one page, with change events fired on the page as source.
 */
public class PageStatus extends Status {

    public enum Properties {
        STATE("state"), NBLELOADED("nbLELoaded"), MEMORY("memory"), CURRENTPAGE("current"), RESOURCESAVAILABLE("resoucesAvailable"), RESOURCESPROGRESS(
                "resourcesProgress");

        private final String _text;

        private Properties(String text) {
            this._text = text;
        }

        @Override
        public String toString() {
            return _text;
        }
    }

    private static final long serialVersionUID = 3167683798900906644L;

    private Page _page;

    private LoadState _state;
    private int _nbLayoutElementLoaded;
    private boolean _currentPage;
    private long _memorySize;
    private boolean _resourcesAvailable;
    private int _resourceProgress;

    public PageStatus(Page page) {
        super();
        _changeSupport = new PropertyChangeSupport(page);
        _page = page;
        _state = LoadState.None;
        _nbLayoutElementLoaded = 0;
        _memorySize = 0;

        _resourcesAvailable = false;
    }

    public LoadState getState() {
        return _state;
    }

    /**
     * Setting None also clears the loaded counter and current-page flag; the event fires only on
     * an actual change.
     */
    public void setState(LoadState state) {
        LoadState oldState = _state;
        _state = state;

        if (_state == LoadState.None) {
            reset();
        }
        if (oldState != _state) {
            _changeSupport.firePropertyChange(Properties.STATE.toString(), oldState, _state);
        }
    }

    public boolean isCurrentPage() {
        return _currentPage;
    }

    public void setCurrentPage(boolean currentPage) {
        boolean oldState = _currentPage;
        this._currentPage = currentPage;
        if (oldState != _currentPage) {
            _changeSupport.firePropertyChange(Properties.CURRENTPAGE.toString(), oldState, _currentPage);
        }
    }

    public int getNbLayoutElementLoaded() {
        return _nbLayoutElementLoaded;
    }

    /**
     * Increments nbLayoutElementLoaded. If all layout elements are loaded, it sets page state to loaded.
     */
    public synchronized void incrLELoaded() {
        // The counter is bounded by the current element count, e.g. with 3 elements a fourth call
        // from 3 leaves it at 3.
        int nbLE = _page.getLayoutElements().size();

        if (_nbLayoutElementLoaded < nbLE) {
            int oldValue = _nbLayoutElementLoaded++;
            // Reaching exactly the element count marks the page Loaded, which is why elements must
            // be added before they report loading.
            if (_nbLayoutElementLoaded == nbLE) {
                setState(LoadState.Loaded);
            }

            if (oldValue != _nbLayoutElementLoaded) {
                _changeSupport.firePropertyChange(Properties.NBLELOADED.toString(), oldValue, _nbLayoutElementLoaded);
            }
        }
    }

    /**
     * Never goes below zero; any decrement puts the page back to Loading. No NBLELOADED event is
     * fired here.
     */
    public synchronized void decrLELoaded() {
        if (_nbLayoutElementLoaded > 0) {
            _nbLayoutElementLoaded--;

            setState(LoadState.Loading);
        }
    }

    /**
     * Assigns fields directly so no events are fired for the cleared counter and flag.
     */
    private void reset() {
        _state = LoadState.None;
        _nbLayoutElementLoaded = 0;
        this._currentPage = false;
    }

    public long getMemorySize() {
        return _memorySize;
    }

    public void setMemorySize(long memorySize) {
        long oldValue = _memorySize;
        _memorySize = memorySize;

        if (oldValue != _memorySize) {
            _changeSupport.firePropertyChange(Properties.MEMORY.toString(), oldValue, _memorySize);
        }
    }

    /**
     * True if resources of the preview (print format is not downloadable) are downloaded. If no resources, the value is
     * true. Warning: This indicator can have three states:
     * <p>
     * <p>
     * Status Value Description Not Started false and there is a resource to download Loading false and the progression between
     * 1% and 99% Loaded true (only if the download of all children layout elements is complete)
     * </p>
     *
     * @return State of preview resources download
     */
    public boolean isResourcesAvailable() {
        // A page with no resource name counts as available whatever the flag says.
        return _resourcesAvailable || TextUtils.isEmpty(_page.getResourceName());
    }

    public void setResourcesAvailable(boolean resourcesAvailable) {
        boolean oldState = this._resourcesAvailable;
        this._resourcesAvailable = resourcesAvailable;

        if (oldState != this._resourcesAvailable) {
            _changeSupport.firePropertyChange(Properties.RESOURCESAVAILABLE.toString(), oldState, this._resourcesAvailable);
        }
    }

    /**
     * Percentage of preview resource download.
     *
     * @return the progression between 1% and 99%
     *         <p>
     *         If 0% or 100%,
     *         </p>
     *         <p>
     *         use:
     *         </p>
     *         <p>
     *         {@link #isResourcesAvailable()} for 0%,
     *         </p>
     *         <p>
     *         {@link #isResourcesAvailable()}} for 100%
     *         <p>
     */
    public int getResourcesProgress() {
        return this._resourceProgress;
    }

    public void setResourcesProgress(int resourcesProgress) {
        int oldProgress = this._resourceProgress;
        this._resourceProgress = resourcesProgress;

        if (oldProgress != this._resourceProgress) {
            _changeSupport.firePropertyChange(Properties.RESOURCESPROGRESS.toString(), oldProgress, this._resourceProgress);
        }
    }

}
