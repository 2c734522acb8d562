package com.ralvavan.dp.reader.model.stats;

import java.io.Serializable;

/**
 * The generic statistics settings (no implementation, use subclass).
 *
 */

public abstract class StatSettings implements Serializable
{
	/**
	 * Base for the settings of each service. Subclasses return a distinct integer from getType,
	 * which is used as the key in StatOperationFactory.
	 */
	private static final long serialVersionUID = -6617744683510405883L;
	
	/**
	 * The settings for the page pattern
	 */
	private String _pagePattern = "";
	/**
	 * The issue id
	 */
	private String _issueId = "";
    /**
     * Object that can be used for cached purpose
     */
    private Object _tag = null;

	/**
	 * With no pattern given, the default is "%p" instead of an empty string.
	 */
	public StatSettings()
	{
		super ();
		_pagePattern = "%p";
	}
		
	/**
	 * 
	 * @param pagePattern
	 */
	public StatSettings(String pagePattern)
	{
		super ();
		_pagePattern = pagePattern;
	}

    /**
     * GETTER
     * @return the pagePattern
     */
    public String getPagePattern()
    {
        return _pagePattern;
    }

    /**
     * SETTER 
     * @param pagePattern the pagePattern to set
     */
    public void setPagePattern(String pagePattern)
    {
        this._pagePattern = pagePattern;
    }

    /**
     * GETTER
     * @return the issueId
     */
    public String getIssueId()
    {
        return _issueId;
    }

    /**
     * SETTER 
     * @param issueId the issueId to set
     */
    public void setIssueId(String issueId)
    {
        this._issueId = issueId;
    }
    
    /**
     * GETTER tag
     */
    public Object getTag()
    {
    	return _tag;
    }
    
    /**
     * SETTER tag
     */
    public void setTag(Object tag)
    {
    	_tag = tag;
    }

	/**
	 * The value must match the type under which a StatOperationFactory is registered.
	 */
	public abstract int getType(); 
}
