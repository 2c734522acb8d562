/*
 * Describes target devices and keeps process-wide screen metrics in static fields. The two screen
 * setters recompute screenRatio as height divided by width once both sides are nonzero, so the
 * ratio stays -1 until both have been set. Each instance pairs a name and an id with a Size. The
 * iPhone factories rebuild their instances on every call.
 */
package com.ralvavan.xml.zave;

public class AFAveDevice
{
	public static int screenWidth;
	public static int screenHeight;
	public static float screenRatio = -1;
	public static int DeviceOrientation;
	
    
    static AFAveDevice _iPhonePortrait;
    static AFAveDevice _iPhoneLandscape;
    
    static final public String AFAveDeviceID_AndroidPortrait = "android-V" ;
    static final public String AFAveDeviceID_AndroidLandscape = "android-H" ;
    static final public String AFAveDeviceID_iPhonePortrait =  "iPhone-V" ;
    static final public String AFAveDeviceID_iPhoneLandscape = "iPhone-H";
    
    private String _name;
    private String _deviceID;
    private Size _size;
    
    /**
     * Static and mutable; starts as the iPhone landscape id.
     */
    public static String deviceID = AFAveDeviceID_iPhoneLandscape;
	
	public static void setScreenWidth(int screenWidth) 
	{
		AFAveDevice.screenWidth = screenWidth;
		
		if (AFAveDevice.screenWidth != 0 && screenHeight != 0)
		{
			// For example, width 720 and height 1280 give 1280 / 720, about 1.778.
			screenRatio = screenHeight * 1.0f / AFAveDevice.screenWidth * 1.0f;
		}
	}

	
	public static void setScreenHeight(int screenHeight) 
	{
		AFAveDevice.screenHeight = screenHeight;
		
		if (screenWidth != 0 && AFAveDevice.screenHeight != 0)
		{
			screenRatio = AFAveDevice.screenHeight * 1.0f / screenWidth * 1.0f;
		}
		
	}
	
    
    public AFAveDevice(String deviceName, String deviceID, Size size)
    {
        _name = deviceName;
        _deviceID = deviceID;
        _size = size;
    }
    
    public static void initialize()
    {
        Size size = new Size(480.0f, 320.0f);
        _iPhoneLandscape = new AFAveDevice(AFAveDeviceID_iPhoneLandscape, AFAveDeviceID_iPhoneLandscape, size);
        Size portraitSize = new Size(320.0f, 480.0f);
        _iPhonePortrait = new AFAveDevice(AFAveDeviceID_iPhonePortrait, AFAveDeviceID_iPhonePortrait, portraitSize);
    }
    
    /**
     * initialize runs on every call, so each call returns a new instance rather than a shared one.
     */
    public static AFAveDevice iPhonePortrait()
    {
        AFAveDevice.initialize();
        return _iPhonePortrait;
    }
    
    public static AFAveDevice iPhoneLandscape()
    {
        AFAveDevice.initialize();
        return _iPhoneLandscape;
    }

    public String getName()
    {
        return _name;
    }

    public String getDeviceID()
    {
        return _deviceID;
    }

    public Size getSize()
    {
        return _size;
    }
}
