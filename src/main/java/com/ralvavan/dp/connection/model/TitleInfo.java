/*
 * Turns one title entry of a parsed JSON response into a typed object. The constructor copies the
 * plain fields by key and converts the creation timestamp. It hands each nested product and issue
 * map to the ProductInfo and IssueInfo constructors. After construction the fields are only read
 * through getters. The lists and the metadata map are returned as the very objects held here, so a
 * caller that changes them changes this title.
 */
package com.ralvavan.dp.connection.model;

import com.ralvavan.utils.CollectionsUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class TitleInfo {

	private String _id; 
	private String _name;
	private String _description;
	private String _languageCode;
	private String _type;
    private String _periodicity;
	private Date _creationDate;
	private int _version;
	private boolean _enable;
	private List<ProductInfo> _products;
	private List<IssueInfo> _issues;
	private Map<String, Object> _metadata;
	private List<String> _headerImages;
	private String _iconId;

    /**
	 *
     * @param map the object created from a json map
     * @see com.ralvavan.dp.connection.model.ProductInfo#ProductInfo(Map) ProductInfo
     * @see com.ralvavan.dp.connection.model.IssueInfo#IssueInfo(Map) IssueInfo
	 */
	public TitleInfo(Map<String,Object> map)
	{
        _id = (String) map.get("id");
        _name = (String) map.get("name");
        _description = (String) map.get("description");
        _type = (String)map.get("type");
        _periodicity = (String)map.get("periodicity");
        _languageCode = (String)map.get("languageCode");
        _version = CollectionsUtils.optIntFromMap(map, "version", 0);
        // The creationDate key must hold a string of seconds. It is parsed and multiplied by 1000
        // for the millisecond Date constructor, so "60" gives 60000 ms. A missing key makes
        // Long.parseLong throw NumberFormatException.
        _creationDate = new Date(Long.parseLong((String)map.get("creationDate")) * 1000L);
        // Every title built here is enabled; no key of the map is read for this flag.
        _enable = true;
        // Header images and metadata are taken straight from the map and stay null when their keys
        // are absent, unlike products and issues, which end up as empty lists.
        _headerImages = (ArrayList<String>) (map.get("headerImages"));
        _iconId = (String)map.get("iconId");

        ArrayList<HashMap> productsMap = (ArrayList<HashMap>)map.get("products");

        this._products = new ArrayList<ProductInfo>(); // this is a mutable and existing object
		if (productsMap != null) {
            for (HashMap pmap : productsMap) {
                // Each list element wraps the real product map under a "product" key, and only
                // that inner map is passed on.
                HashMap subMap = (HashMap)(pmap.get("product"));
                _products.add(new ProductInfo(subMap));
            }
        }

        ArrayList<HashMap> issuesMap = (ArrayList<HashMap>)map.get("issues");
        this._issues = new ArrayList<>(); // this is a mutable and existing object

        if ( issuesMap != null ) {
            for (HashMap imap : issuesMap) {
                HashMap subMap = (HashMap)(imap.get("issue"));
                _issues.add(new IssueInfo(subMap));
            }
        }

        _metadata = (HashMap<String, Object>)(map.get("metadata"));
	}
	
	public String getId()
	{
		return _id;
	}
	
	public String getName()
	{
		return _name;
	}
	
	public String getDescription()
	{
		return _description;
	}
	
	public String getLanguageCode()
	{
		return _languageCode;
	}
	
	public String getType()
	{
		return _type;
	}

    public String getPeriodicity() {
        return _periodicity;
    }

    public Date getCreationDate()
	{
		return _creationDate;
	}
	
	public int getVersion()
	{
		return _version;
	}
	
	public boolean isEnable()
	{
		return _enable;
	}
	
	public List<ProductInfo> getProducts()
	{
		return _products;
	}
	
	public List<IssueInfo> getIssues()
	{
		return _issues;
	}
	
	public Map<String, Object> getMetadata()
	{
		return _metadata;
	}
	
	public List<String> getHeaderImages()
	{
		return _headerImages;
	}
	
	public String getIconId()
	{
		return _iconId;
	}
}
