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
	 * The flag is set when Wi-Fi or mobile data is connected.
	 */
	public static ATReachability reachabilityForInternetConnection(Context context) {
		ATReachability reach = new ATReachability(context);
		if(NetworkStatus.NotReachable != reach.currentReachbilityStatus()) {
			reach.isExisteConnection = true;
		} else {
			reach.isExisteConnection = false;
		}
		return reach;
	}
	
	/**
	 * The flag is set only when Wi-Fi is connected.
	 */
	public static ATReachability reachabilityForLocalWifi(Context context) {
		ATReachability reach = new ATReachability(context);
		if(NetworkStatus.ReachableViaWiFi == reach.currentReachbilityStatus()){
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
		// getNetworkInfo may return null when the device lacks a network type.
		NetworkInfo wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (wifi != null && wifi.getState().equals(NetworkInfo.State.CONNECTED)) {
			isExisteConnection = true;
			return NetworkStatus.ReachableViaWiFi;
		}
		NetworkInfo gsm = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);	
		if (gsm != null && gsm.getState().equals(NetworkInfo.State.CONNECTED)) {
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
