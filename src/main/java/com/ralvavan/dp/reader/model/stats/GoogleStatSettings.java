/*
 * Holds the settings for Google statistics, which are an account id plus the page pattern that is
 * passed up to the base class.
 */
package com.ralvavan.dp.reader.model.stats;

public class GoogleStatSettings extends StatSettings
{
	private static final long serialVersionUID = -5433541437641307370L;
	private String _accountID;
	
	public GoogleStatSettings (String accountId, String pagePattern)
	{	
		super (pagePattern);
		_accountID = accountId;
	}
	
	public String getAccountID ()
	{
		return _accountID;
	}
	
	@Override
	public boolean equals(Object other) 
	{
		Boolean result = false;
		
		if (other instanceof GoogleStatSettings)
		{
			// Only the account id is compared, through the other object's getter, so two instances
			// that differ only in page pattern or issue id count as equal.
			result = ((GoogleStatSettings)other).getAccountID().equals(_accountID);
		}
		
		return result; 
	}
	
	@Override
	public int getType()
	{
		// Type code 4 is returned so callers can branch on the kind of settings.
		return 4;
	}
}
