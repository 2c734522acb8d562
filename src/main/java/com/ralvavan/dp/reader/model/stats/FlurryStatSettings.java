/*
 * Holds the settings for the Flurry statistics service, which are an API key plus the page pattern
 * that is passed up to the base class.
 */
package com.ralvavan.dp.reader.model.stats;

public class FlurryStatSettings extends StatSettings
{
	private static final long serialVersionUID = -338596814672483392L;
	private String _apiKey;

	public FlurryStatSettings (String apiKey, String pagePattern)
	{
		super (pagePattern);
		_apiKey = apiKey;
	}
	
	public String getApiKey ()
	{
		return _apiKey;
	}
	
	@Override
	public boolean equals(Object other) 
	{
		Boolean result = false;
		
		if (other instanceof FlurryStatSettings)
		{
			// Equality depends only on the API key, so two instances that differ only in page
			// pattern or issue id compare equal.
			result = ((FlurryStatSettings)other)._apiKey.equals(_apiKey);
		}
		
		return result; 
	}
	
	@Override
	public int getType()
	{
		// The type code 5 sets these settings apart from the other subclasses.
		return 5;
	}
}
