package com.ralvavan.dp.reader.model.stats;

/**
 * Xiti parameters
 *
 */
public class XitiStatSettings extends StatSettings
{
	private static final long serialVersionUID = 2588086784408218008L;
	/**
	 * The xiti subdomain
	 */
	private String _subDomain;
	/**
	 * The xiti site id
	 */
	private String _siteId;
	/**
	 * The xiti sub site id
	 */
	private String _subSiteId;

	/**
	 * The constructor of this settings
	 * @param subDomain
	 * @param siteId
	 * @param subSiteId
	 * @param pagePattern
	 */
	public XitiStatSettings (String subDomain, String siteId, String subSiteId, String pagePattern)
	{
		// Null ids are turned into empty strings, which lets equals call equals on every field
		// without a null check.
		super (pagePattern);
		siteId = (siteId == null) ? "" : siteId;
		subSiteId = (subSiteId == null) ? "" : subSiteId;
		subDomain = (subDomain == null) ? "" : subDomain;
		
		_subDomain = subDomain;
		_siteId = siteId;
		_subSiteId = subSiteId;
	}
	
	/**
	 * GETTER subDomain
	 * @return the subDomain
	 */
	public String getSubDomain()
	{
		return _subDomain;
	}
	
	
	/**
	 * GETTER siteId
	 * @return the siteId
	 */
	public String getSiteId()
	{
		return _siteId;
	}
	
	
	/**
	 * GETTER subSiteId
	 * @return the subSiteId
	 */
	public String getSubSiteId()
	{
		return _subSiteId;
	}

	/**
	 * Compares the subdomain, site and sub-site and ignores the page pattern. An
	 * ATXitiStatSettings compares equal to a plain one with the same ids, because its tags are not
	 * compared.
	 */
	@Override
	public boolean equals(Object other)
	{
		Boolean result = false;
		
		if (other instanceof XitiStatSettings)
		{
			XitiStatSettings current = (XitiStatSettings) other;
			result =  current._subDomain.equals(_subDomain) &&
					current._siteId.equals(_siteId) &&
					current._subSiteId.equals(_subSiteId);
		}
		
		return result; 
	}

	@Override
	public int getType()
	{
		return 2;
	}
}
