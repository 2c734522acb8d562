/*
 * Builds ACTION_VIEW intents for social links, using a native app's URI scheme when PackageManager
 * finds its package and falling back to the web URL otherwise.
 */
package com.ralvavan.storekit.util.social;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.annotation.NonNull;

public class Social 
{
	public final static String TWITTER_URL = "https://www.twitter.com/";
	
	@NonNull
	public static Intent newFacebookIntent(PackageManager pm, String url) 
	{
		Uri uri;
		try 
		{
			// Used only as an existence check: NameNotFoundException switches to the plain URL.
			pm.getPackageInfo("com.facebook.katana", 0);
			uri = Uri.parse("fb://facewebmodal/f?href=" + url);
		} 
		catch (PackageManager.NameNotFoundException ignored)
		{
			uri = Uri.parse(url);
		}
		return new Intent(Intent.ACTION_VIEW, uri);
	}

	@NonNull
	public static Intent newTwitterIntent(PackageManager pm, String url)
	{
        Intent intent = null;
        int start = url.indexOf(TWITTER_URL);
        if (start >= 0)
        {
            String route = url.substring(start + TWITTER_URL.length());
            try
            {
                pm.getPackageInfo("com.twitter.android", 0);
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?screen_name=" + route));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            catch (Exception e)
            {
                // Any exception, not only a missing package, falls back to the web URL with the
                // route kept.
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(TWITTER_URL + route));
            }
        }
        else
        {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(TWITTER_URL));
        }
        return intent;
	}

	public static Intent newGooglePlusIntent(String url) 
	{
		return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	}
}
