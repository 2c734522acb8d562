/*
 * Keeps the clipping list of one folder as a JSON array in a hidden file inside that folder, using
 * Gson. Each public operation reads the whole array, changes it in memory and writes the whole
 * array back. readPersistance first creates the folder and an empty array file if they are
 * missing, then turns each parsed map into a ClippingFile.
 */
package com.ralvavan.dp.kioskwidgets.clippings;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ClippingDAO
{

	public static final String PERSISTANCE_FILE = ".clippingPersistance";
	public static final String ClippingDAOTag = "clippingDAO";

	public ClippingDAO()
	{
	}

	/**
	 * Appends with no duplicate check, so saving the same clip twice stores it twice. The result
	 * is true in every case, because saveJsonFile catches and prints write errors.
	 */
	public static boolean saveFile(Context context, ClippingFile fileToSave, String filePath)
	{
		List<ClippingFile> files = readPersistance(context, filePath);
		
		files.add(fileToSave);

		Gson gson = new Gson();
		String json = gson.toJson(files);
		saveJsonFile(filePath + File.separator + PERSISTANCE_FILE, context, json);

		return true;
	}
	
	/**
	 * Replaces the stored array with exactly filesToSave.
	 */
	public static boolean saveFiles(Context context, List<ClippingFile> filesToSave, String filePath)
	{
		Gson gson = new Gson();
		String json = gson.toJson(filesToSave);
		saveJsonFile(filePath + File.separator + PERSISTANCE_FILE, context, json);

		return true;
	}

	public static void createGsonFile(Context pContext, String basePath)
	{
		File base = new File(basePath);
		if ( !base.exists() || !base.isDirectory() )
			base.mkdirs();

		File gsonFile = new File(basePath + File.separator + PERSISTANCE_FILE);
		// Only a missing file is seeded, so an existing list is not overwritten here. Gson writes
		// the empty list as "[]", which readPersistance parses to an empty list.
		if (!gsonFile.exists() || gsonFile.isDirectory())
		{
			try
			{
				gsonFile.createNewFile();

				Gson gson = new Gson();
				List<ClippingDirectory> list = new ArrayList<ClippingDirectory>();
				String json = gson.toJson(list);
				saveJsonFile(basePath + File.separator + PERSISTANCE_FILE, pContext, json);
			}
			catch (IOException ioe)
			{
				Log.e(ClippingDAOTag, "Create Gson File Failed!");
			}
		}

	}
	
	private static void saveJsonFile(String path, Context pContext, String json)
	{
		try
		{
			File file = new File(path);
			if (!file.exists())
				file.createNewFile();

			// append=false truncates, so the file holds only the new JSON; getBytes uses the
			// platform default charset.
			FileOutputStream fos = new FileOutputStream(file, false);
			fos.write(json.getBytes());
			fos.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public static List<ClippingFile> readPersistance(Context pContext, String basePath)
	{
		createGsonFile(pContext, basePath);

		BufferedReader bufferedReader = null;
		InputStreamReader reader = null;
		StringBuilder builder = new StringBuilder();
		try
		{
			File file = new File(basePath + File.separator + PERSISTANCE_FILE);
			if (file.exists())
			{
				FileInputStream fileStream = new FileInputStream(file);
				reader = new InputStreamReader(fileStream);
				bufferedReader = new BufferedReader(reader);
				String line;
				// Lines are joined without separators, which does not affect JSON parsing.
				while ((line = bufferedReader.readLine()) != null)
				{
					builder.append(line);
				}
			}
			if (reader != null)
				reader.close();
		}
		catch (IOException ioe)
		{

		}
		String persist = builder.toString();
		
		Gson gson = new Gson();
		// Parsed into raw maps and lists. Empty content yields null, which is handled as an empty
		// list. Entries whose _fileType is unknown come back from buildFromStringMap as null and
		// are still added.
		List<Map> list = gson.fromJson(persist, List.class);
		List<ClippingFile> clippingFiles = new ArrayList<ClippingFile>();
		if (list == null)
			clippingFiles = new ArrayList<ClippingFile>();
		else
		{
			for (Map map : list)
			{
				if (map != null)
					clippingFiles.add(ClippingFile.buildFromStringMap(map));
			}
		}

		return clippingFiles;
	}

	public static void removeFile(Context context, ClippingFile fileToRemove, String basePath)
	{
		List<ClippingFile> files = readPersistance(context, basePath);
		List<ClippingFile> filesToRemove = new ArrayList<ClippingFile>();
		
		for (ClippingFile file : files)
		{
			// Every entry equal to fileToRemove is collected, so duplicates are removed together;
			// the remaining list is then written back whole.
			if (file.equals(fileToRemove))
				filesToRemove.add(file);
		}
		
		files.removeAll(filesToRemove);
		saveFiles(context, files, basePath);
		filesToRemove.clear();
	}
}
