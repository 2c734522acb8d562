/*
 * Gathers device and app details once, at construction: locale, model, OS release, app version, a
 * hashed Android ID and a brand/model pair. They are stored in a string map under ATParams.KEY
 * names. Most values go through removeSpaces, which deletes spaces and lowercases the text.
 * toString then turns the non-empty entries into "&key=value" pairs for a query string.
 */
package com.at;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

/** retrieve Phone Information 
 * **/
public class ATPhoneInformation extends HashMap<String, String>{

	private static final String LOG_TAG = "AT";

	public ATPhoneInformation(Context context) {
		init(context);
	}
	
	private void init(Context context){
		PackageManager pm = context.getPackageManager();
		String packageName = context.getPackageName();
		ContentResolver contentResolver = context.getContentResolver();
		
		// Each lookup has its own try, so one failing lookup only logs and leaves its key out
		// while the rest are still stored.
		try {
			Locale locale = Locale.getDefault(); 
			String lng = locale.toString(); 
			// Example: Locale.US gives "en_US", which is stored as "en_us".
			lng = lng.replaceAll("-", "_");
			put(ATParams.KEY.LNG, removeSpaces(lng));
		} catch(Throwable e) {
			Log.d(LOG_TAG, "PhoneInformation() Unable to get Locale");
		}
		try {
			put(ATParams.KEY.MDL , removeSpaces(Build.MODEL));
		} catch(Throwable e) {
			Log.d(LOG_TAG, "PhoneInformation() Unable to get Model");
		}
		try {
			// With release "4.4.2" this stores "[android]-[4.4.2]".
			put(ATParams.KEY.OS ,  removeSpaces("[android]-[" +"" + Build.VERSION.RELEASE+"]"));
		} catch(Throwable e) {
			Log.d(LOG_TAG, "PhoneInformation() Unable to get os version");
		}
		try {
			PackageInfo pInfo =  pm.getPackageInfo(packageName, 0);
			put(ATParams.KEY.APVR,  "[" + removeSpaces(pInfo.versionName)+ "]");
		} catch(Throwable e) {
			Log.d(LOG_TAG, "PhoneInformation() Unable to get application version");
		}
		try {
			// The raw Android ID is never stored; only its MD5 hex digest, after space removal and
			// lowercasing, goes under idclient.
			put(ATParams.KEY.IDCLIENT ,md5Hash(removeSpaces
					(Settings.Secure.getString(contentResolver,Settings.Secure.ANDROID_ID))));
		} catch(Throwable e) {
			Log.d(LOG_TAG, "PhoneInformation() Unable to get client id");
		}
		// Every non-word character and underscore is removed before lowercasing, so a model such
		// as "SM-G930F" becomes "smg930f", giving for example "[samsung]-[smg930f]".
		String deviceManufacturer = Build.BRAND.replaceAll("(\\W)|(_)" , "");
		deviceManufacturer = removeSpaces(deviceManufacturer);
		String deviceModel = Build.MODEL.replaceAll("(\\W)|(_)" , "");
		deviceModel = removeSpaces(deviceModel);
		put(ATParams.KEY.MFMD , "["+ deviceManufacturer + "]-["  + deviceModel + "]");
	}
	
	private String md5Hash(String ChaineSrc) {
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("MD5");
            md.update(ChaineSrc.getBytes(), 0, ChaineSrc.length());
            // The signum of 1 makes the digest read as a positive number, so the hex text has no
            // minus sign.
            return new BigInteger(1, md.digest()).toString(16);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    } 
	
	private String removeSpaces(String source) {
		
		if(source == null) {
			return null;
		}
		
		if("".equals(source)) {
			return source;
		}
		
		// Tokens split on single spaces and are rejoined with nothing between them: "Galaxy S7"
		// becomes "galaxys7".
		StringTokenizer st = new StringTokenizer(source, " ", false);
		StringBuffer sb = new StringBuffer();
		while(st.hasMoreElements()) {
			sb.append(st.nextElement());
		}
		return sb.toString().toLowerCase();
	}
	/** Overriding function.... It returns a String representation of the current map.**/
	@Override
	public String toString() {
	
		final StringBuilder sb = new StringBuilder();		

		Set set = this.entrySet();
        Iterator itr = set.iterator();   
        
        while (itr.hasNext()) {
            Map.Entry ent = (Map.Entry)itr.next();
            String key = (String)ent.getKey();
            String val = (String)ent.getValue();
            if(!TextUtils.isEmpty(val)) {
                sb.append("&");
                sb.append(key);
                sb.append("=");
				
                // Values are appended as stored, without URL encoding. Pair order follows HashMap
                // iteration order, which is unspecified.
                sb.append(val);
            }
        }
		return sb.toString();
	}
}
