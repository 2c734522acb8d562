/*
 * Models a folder of clippings that holds child clips and nested directories, rebuilt recursively
 * from Gson maps. Its accessors sort the child list in place first, so readers see directories
 * ordered by name, then clips ordered by date.
 */
package com.ralvavan.dp.kioskwidgets.clippings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ClippingDirectory extends ClippingFile
{

	private List<ClippingFile> _files;
	private boolean _isMainDirectory;

	public ClippingDirectory(String pPath)
	{
		super(ClippingFileType.FILETYPE_DIRECTORY);
		setFilePath(pPath);
		_files = new ArrayList<ClippingFile>();
	}

	/**
	 * Each child map goes back through ClippingFile.buildFromStringMap, so nested directories
	 * rebuild recursively. _isMainDirectory is not read and stays false.
	 */
	public static ClippingFile buildFromStringMap(Map<String, Object> rootMap)
	{
		String directoryFilePath = (String) rootMap.get("_filePath");
		if (directoryFilePath == null)
			return null;

		ClippingDirectory clippingDirectory = new ClippingDirectory(directoryFilePath);
		clippingDirectory.setFileName((String) rootMap.get("_fileName"));
		clippingDirectory.setFiles(new ArrayList<ClippingFile>());

		if (rootMap.get("_files") != null)
		{
			for (Map map : (List<Map>) rootMap.get("_files"))
			{
				if (map != null)
					clippingDirectory.addFile(ClippingFile.buildFromStringMap(map));
			}
		}

		return clippingDirectory;
	}

	public List<ClippingFile> getFiles()
	{
		// Returns the live sorted list, so changes made by a caller alter this directory.
		Collections.sort(_files);

		return _files;
	}

	public void setFiles(List<ClippingFile> files)
	{
		this._files = files;
		Collections.sort(this._files);
	}

	public void addFiles(List<ClippingFile> files)
	{
		Collections.sort(_files);

		this._files.addAll(files);
	}

	public void addFile(ClippingFile file)
	{
		// Sorting happens before the add, so the new entry sits at the end until the next sorting
		// call.
		Collections.sort(_files);

		this._files.add(file);
	}

	public void removeFile(ClippingFile file)
	{
		Collections.sort(_files);

		this._files.remove(file);
	}

	public List<ClippingDirectory> getDirectories()
	{
		Collections.sort(_files);

		List<ClippingDirectory> directories = new ArrayList<ClippingDirectory>();

		for (ClippingFile file : _files)
		{
			if (file.getFileType().equals(ClippingFileType.FILETYPE_DIRECTORY))
				directories.add((ClippingDirectory) file);
		}

		return directories;
	}

	public boolean isMainDirectory()
	{
		return _isMainDirectory;
	}

	public void setMainDirectory(boolean _isMainDirectory)
	{
		this._isMainDirectory = _isMainDirectory;
	}

	@Override
	public int compareTo(ClippingFile another)
	{
		if (getFileType().equals(another.getFileType()))
		{
			// Directories order by file name, case-sensitively through String.compareTo.
			return getFileName().compareTo(((ClippingDirectory) another).getFileName());
		}
		return super.compareTo(another);
	}

	@Override
	public boolean equals(Object o)
	{
		if (o instanceof ClippingDirectory)
		{
			ClippingDirectory directory = (ClippingDirectory) o;
			// super.equals is identity. Otherwise the paths must match ignoring case, and both
			// must agree on being the main directory.
			return super.equals(o) || (directory.getFilePath().equalsIgnoreCase(getFilePath()) && directory.isMainDirectory() == isMainDirectory());
		}

		return super.equals(o);
	}
}
