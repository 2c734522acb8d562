/*
 * Shares mutable static comic directory paths, a user ID and two flags through public fields.
 */
package com.ralvavan.playerscreen;

/**
 * Global constants for the application.
 */
public class AFGlobalConstantsPlayer
{
	public static String dirPathComic;
	public static String reelDirPathComic;
	public static String userID;	
	public static boolean isReleasePathComic;
	public static boolean isDRMActivated;
}
