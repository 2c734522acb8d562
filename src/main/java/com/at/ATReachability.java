package com.at;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Uses to get the active netowrk connectivity infos */
public class ATReachability {
	
	
	public final ConnectivityManager conMan;
	
	public ATReachability(Context ctx) {
		conMan = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
	}
	
	private boolean isExisteConnection = false;
	
	/**
	 * The flag is set only when Wi-Fi is connected.
	 */
	public static ATReachability reachabilityForInternetConnection(Context context) {
		ATReachability reach = new ATReachability(context);
		if(NetworkStatus.ReachableViaWiFi == reach.currentReachbilityStatus()) {
			reach.isExisteConnection = true;
		} else {
			reach.isExisteConnection = false;
		}
		return reach;
	}
	
	/**
	 * The flag is set only when mobile data is connected.
	 */
	public static ATReachability reachabilityForLocalWifi(Context context) {
		ATReachability reach = new ATReachability(context);
		if(NetworkStatus.ReachableViaWWAN == reach.currentReachbilityStatus()){
			reach.isExisteConnection = true;
		} else {
			reach.isExisteConnection = false;
		}
		return reach;
	}

	
	/** NetworkStatus values  */
    public enum NetworkStatus {
    	
    	NotReachable(0),

    	ReachableViaWiFi(1),

    	ReachableViaWWAN(2); 
       
    	private int value;
    	
    	NetworkStatus(int _value) {
    		value = _value;
    	}
    	
    	public int getValue() {
    		return value;
    	}
    }
    
	public NetworkStatus currentReachbilityStatus() {
		// Wi-Fi is checked first, so it is reported even when mobile data is also connected.
		// getNetworkInfo is assumed to return non-null for both types.
		NetworkInfo.State wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
		if (wifi.equals(NetworkInfo.State.CONNECTED)) {
			isExisteConnection = true;
			return NetworkStatus.ReachableViaWiFi;
		}
		NetworkInfo.State gsm = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();	
		if (gsm.equals(NetworkInfo.State.CONNECTED)) {
			isExisteConnection = true;
			return NetworkStatus.ReachableViaWWAN;
		}
		// Leaves the flag unchanged, so an earlier true value stays true.
		return NetworkStatus.NotReachable;
	}

	/** Is the connection currently available */
	public boolean connectionRequired() {
		// Reflects the last status check that found a connection, not a live query.
		return isExisteConnection;
	}
	
	
}
