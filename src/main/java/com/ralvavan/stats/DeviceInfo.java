/*
 * Collects device attributes once into a map and refreshes the connection entry on each request.
 * getInstance builds one process-wide instance from the first context it receives. The constructor
 * records display size, language, SDK level, device type, client id, device name and manufacturer.
 * toDictionary then recomputes the cn key and returns the same shared map each time.
 */
package com.ralvavan.stats;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.net.ConnectionType;
import com.ralvavan.utils.net.NetworkUtils;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Locale;

public class DeviceInfo {

	/**
	 * Never reset, so any context passed to getInstance after the first is ignored.
	 */
	private static DeviceInfo _deviceInfo = null;

	private String _screenSize;

	private int _displayHeight;
	private int _displayWidth;

	private Context _context;

	HashMap<String, Object> _deviceInfoDictionary;

	private DeviceInfo(Context context) {
		_context = context;

        Display display = ((WindowManager) _context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        _displayHeight = outMetrics.heightPixels;
        _displayWidth = outMetrics.widthPixels;

        // Width comes first; for example, 1080 by 1920 pixels gives 1080x1920.
        _screenSize = _displayWidth + "x" + _displayHeight;

		_deviceInfoDictionary = new HashMap<String, Object>();

		// screenSize
		_deviceInfoDictionary.put("screenSize", _screenSize);

		//Device info
		// lng,
		_deviceInfoDictionary.put("lng", Locale.getDefault().getDisplayLanguage());
		// os
		_deviceInfoDictionary.put("os", Build.VERSION.SDK_INT);
		// device type
		DeviceUtils.DeviceType deviceType = DeviceUtils.getDeviceType(_context);
		_deviceInfoDictionary.put("deviceType", deviceType.toString());
		// udid
		_deviceInfoDictionary.put("idclient", DeviceUtils.getOpenUDID(_context));
		// mdl
		_deviceInfoDictionary.put("mdl", Build.DEVICE);
		// Manufacture
		_deviceInfoDictionary.put("manufact", Build.MANUFACTURER);
	}

	public static DeviceInfo getInstance(Context context) {
		if (_deviceInfo == null) {
			_deviceInfo = new DeviceInfo(context);
		}
		return _deviceInfo;
	}

	private void computeAvailableConnection() {

		EnumSet<ConnectionType> availableConnection = NetworkUtils.getAvailableConnection(_context);
		String cn = "";
		// Entries follow EnumSet iteration order, which is the enum's declaration order;
		// connection types not listed here add nothing.
		for (ConnectionType connectionType : availableConnection) {
			switch (connectionType) {
			case WIFI:
				cn += "wifi;";
				break;
			case MOBILE:
				cn += "gsm;";
				break;
			case WIMAX:
				cn += "wimax;";
				break;
			case ETHERNET:
				cn += "ethernet;";
				break;
			default:
				break;
			}
		}
		// With no matching connection the value is offline; otherwise the trailing ; is removed,
		// so WIFI alone gives wifi; trimmed to wifi.
		if (cn.equals("")) {
			cn = "offline";
		}else {
			cn = cn.substring(0, cn.length()-1);
		}
		_deviceInfoDictionary.put("cn", cn);
	}

	public HashMap<String, Object> toDictionary() {
		// Callers receive the internal map itself, so any change they make persists into later
		// calls.
		computeAvailableConnection();
		return _deviceInfoDictionary;
	}

}
