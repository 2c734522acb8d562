/*
 * Dispatches edits to clipping files and folders: add and remove take a persistence flag, move
 * names both the source and target folder, and createDirectory returns the new folder. The
 * createClip overloads build a clip from a bitmap alone, from a file with its thumbnail, or with
 * where it came from.
 */
package com.ralvavan.dp.kioskwidgets.clippings;

import android.graphics.Bitmap;

import java.io.File;

/**
 * The actions on the clippings and their folders, dispatched to the clipping browser.
 */
public interface OnClippingActionListener
{
	void addFile(ClippingFile clippingFile, ClippingDirectory clippingDirectory, boolean isPersistenteFile);

	void removeFile(ClippingFile clippingFile, ClippingDirectory clippingDirectory, boolean isPersistenteFile);

	void moveFileTo(ClippingFile clippingFile, ClippingDirectory fromDirectory, ClippingDirectory toDirectory);

	void createClip(Bitmap sourceBitmap);

	void createClip(File clip, Bitmap thumbnail);

	/**
	 * The full overload also carries the title and issue ids and the article, spread and page
	 * indices where the clip came from.
	 */
	void createClip(File clip, Bitmap thumbnail, String titleId, String issueId, int articleIndex, int spreadIndex, int pageIndex);

	ClippingDirectory createDirectory(ClippingDirectory parentDirectory, String filename);

	boolean renameFileTo(ClippingFile clippingFile, String newName);
}
