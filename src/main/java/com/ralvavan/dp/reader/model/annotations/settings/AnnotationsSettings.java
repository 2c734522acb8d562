/*
 * Mutable holder for two string-keyed settings maps, one distant and one local, plus a class name
 * string, moved around through Java serialization.
 */
package com.ralvavan.dp.reader.model.annotations.settings;

import java.io.Serializable;
import java.util.Map;

public class AnnotationsSettings implements Serializable
{
    protected Map<String, Object> _distantSettings;
    protected Map<String, Object> _localSettings;
    /**
     * Read and written through getSynchServiceClassName and setSynchServiceClassName, despite its
     * name.
     */
    protected String _synchServiceFactory;

    public Map<String, Object> getDistantSettings()
    {
        return _distantSettings;
    }

    /**
     * Keeps the caller's map itself, so later changes to that map show through the getter.
     */
    public void setDistantSettings(Map<String, Object> mDistantSettings)
    {
        _distantSettings = mDistantSettings;
    }

    public Map<String, Object> getLocalSettings()
    {
        return _localSettings;
    }

    public void setLocalSettings(Map<String, Object> mLocalSettings)
    {
        _localSettings = mLocalSettings;
    }

    public String getSynchServiceClassName()
    {
        return _synchServiceFactory;
    }

    public void setSynchServiceClassName(String pSynchServiceClassName)
    {
        this._synchServiceFactory = pSynchServiceClassName;
    }
}
