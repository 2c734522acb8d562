/*
 * Loads one picture file from avePath into the byte cache shared through AFAveWorkQueue. When drm
 * is set, it decodes the bytes with AFAveDRMReader, then tells the GL renderer's texture manager
 * that the picture is ready. run reads the whole file into an array sized by the file length and
 * returns early if reading failed. Otherwise it stores the bytes under the picture name and drains
 * its ready list into endLoadingPicture. Empty names and names already cached are skipped. avePath
 * must be assigned before run, and the context must be a MainPlayerGL.
 */
package com.ralvavan.playeranime;

import android.content.Context;
import android.util.Log;

import com.ralvavan.avecomics.drm.ralvavan.AFAveDRMReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Dictionary;
import java.util.Vector;

public class AFAveRunnablePictureLoader implements Runnable
{
	String _pictureNameToLoad;
	/**
	 * Per-loader list; it only ever holds this loader's own picture name between caching and
	 * notification.
	 */
	Vector<String> _readyList;
	
	Context mContext;
	/**
	 * The constructor does not set this, so callers assign it before the loader is queued.
	 */
	public String avePath;
	
	boolean drm;
	String userLogin;
	
	

	/**
	 * Default constructor
	 * @param ctx Context
	 * @param pictNameToLoad String
	 * @param aveD boolean : if true, drm will be uncode
	 * @param aLogin login, can be empty String
	 */
	public AFAveRunnablePictureLoader(Context ctx, String pictNameToLoad, boolean aveD, String aLogin)
	{
		mContext = ctx;
		
		
		_readyList = new Vector<String>();
		_pictureNameToLoad = pictNameToLoad;
		
		drm = aveD;
		userLogin = aLogin;
	
	}

	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	public void run()
	{
		
		// Calling getInstance here creates the queue singleton if none exists yet.
		Dictionary<String, byte[]> files = AFAveWorkQueue.getInstance().files;
		
		if (!_pictureNameToLoad.equals("") && (files.get(_pictureNameToLoad)==null))
			{ 
				File f = null;
				FileInputStream in = null;
				byte[] fileBin = null;
				
		    	
		    	try
		    	{
		    		f = new File( avePath + "/" + _pictureNameToLoad);
		    		in = new FileInputStream(f);
		    		// The cast to int limits readable files to sizes that fit an int.
		    		fileBin = new byte[(int) f.length()];
		    		int off = 0;
		    	    int bytesRead = 0;
		    	    int readAmount = fileBin.length;
		    		// For a 10,000-byte file, a first read of 4,096 leaves off at 4,096 and
		    		// readAmount at 5,904. The loop stops when the array is full or read returns
		    		// -1 at end of stream.
		    		while (readAmount > 0 && (bytesRead = in.read(fileBin, off, readAmount)) > 0) {
		    	        off += bytesRead;
		    	        readAmount -= bytesRead;
		    	    }
		    	}
		    	catch (FileNotFoundException e )
		    	{ 
		    		Log.e("AFaveRunnablePictLoader", "FileNotFound ! :" + f.getAbsolutePath()); 
		    		e.printStackTrace();
		    	}
		    	catch (IOException e)
		    	{ 
		    		Log.e("AFaveRunnablePictLoader", "IOException ! file: " +f.getAbsolutePath());
		    		fileBin = null;
		    		e.printStackTrace();
		    	}
		    	finally
		    	{
		    		if (in != null)
		    		{
		    			try
		    			{
		    				in.close();
		    			}
		    			catch (IOException e)
		    			{
		    				e.printStackTrace();
		    			}
		    		}
		    	}
		    	

		    	// A failed read leaves fileBin null; nothing is decoded or cached then.
		    	if (fileBin == null)
		    	{
		    		return;
		    	}

		    	// Decoding runs on whatever was read.
		    	if (drm)
	    			{
		    			// This local named drm shadows the boolean field inside this block.
		    			AFAveDRMReader drm = new AFAveDRMReader(avePath, _pictureNameToLoad, userLogin);
	    				drm.setFileByte(fileBin);
	    				fileBin = drm.uncode();		    			
	    			}	
		    			
		    	// Hashtable refuses null values.
		    	files.put(_pictureNameToLoad, fileBin);
		    		
		    	_readyList.add(_pictureNameToLoad);
		    	
		    	//Warn OpenGL
				AFAvePlayerRenderer m = ((MainPlayerGL)mContext)._myRenderer;
				if (m!=null)
				{
					while (!_readyList.isEmpty())
					{
						String pNameLoaded=_readyList.remove(0);
						m._mytextManager.endLoadingPicture(pNameLoaded);
					}
					
				}
			}
			else
			{
				
				// An empty name logs nothing.
				if (files.get(_pictureNameToLoad)!=null)Log.i("AFAvePictureLoader", "No need to load : "+ _pictureNameToLoad);
			}
		
	}

}
