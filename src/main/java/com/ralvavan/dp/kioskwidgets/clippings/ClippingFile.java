/*
 * Base type for clipping entries. It holds the type, path and name shared by clips and
 * directories, orders directories before clips, and turns a Gson map back into the matching
 * subclass.
 */
package com.ralvavan.dp.kioskwidgets.clippings;

import java.io.Serializable;
import java.util.Map;

public class ClippingFile implements Comparable<ClippingFile>, Serializable
{

	public enum ClippingFileType
	{
		/**
		 * Each type name equals the constant's own name, which is how Gson writes an enum field,
		 * so a stored _fileType string matches getTypeName on read.
		 */
		FILETYPE_DIRECTORY("FILETYPE_DIRECTORY"),
		FILETYPE_CLIP("FILETYPE_CLIP");
		
		public String _typeName;
		ClippingFileType(String typeName)
		{
			_typeName = typeName;
		}
		
		public String getTypeName()
		{
			return _typeName;
		}
	};

	public final static String PATH = "path";

	private ClippingFileType _fileType;
	private String _filePath;
	private String _fileName;

	public ClippingFile(ClippingFileType fileType)
	{
		_filePath = "";
		_fileName = "";

		setFileType(fileType);
	}
	
	public static ClippingFile buildFromStringMap(Map<String, Object> rootMap)
	{
		// Dispatch on the stored file type
		String fileType = (String)rootMap.get("_fileType");
		// Returns null for a missing or unknown type.
		if (fileType != null && fileType.equals(ClippingFileType.FILETYPE_CLIP.getTypeName()))
			return ClippingClip.buildFromStringMap(rootMap);

		if (fileType != null && fileType.equals(ClippingFileType.FILETYPE_DIRECTORY.getTypeName()))
			return ClippingDirectory.buildFromStringMap(rootMap);
		
		return null;
	}
	
	public ClippingFileType getFileType()
	{
		return _fileType;
	}

	public void setFileType(ClippingFileType type)
	{
		this._fileType = type;
	}

	public String getFilePath()
	{
		return _filePath;
	}

	public void setFilePath(String path)
	{
		this._filePath = path;
	}

	public String getFileName()
	{
		return _fileName;
	}

	public void setFileName(String name)
	{
		this._fileName = name;
	}
	
	@Override
	public int compareTo(ClippingFile another)
	{
		// Entries of the same type tie at 0 here; the subclasses override this to order by name or
		// by date.
		if (getFileType().equals(another.getFileType()))
			return 0;
		
		if (getFileType().equals(ClippingFileType.FILETYPE_DIRECTORY))
			return -1;
		
		return 1;
	}
}
