/*
 * Holds the single file source of a map button image; the first non-null source set stays, and
 * later ones are ignored.
 */
package com.ralvavan.dp.reader.model.layoutelements.map;

import com.ralvavan.dp.reader.model.FileSource;

import java.io.Serializable;

public class MapImageButtonDescription implements Serializable
{

	private static final long serialVersionUID = 1L;

	private FileSource _fileSource;

	public FileSource getFileSource()
	{
		return _fileSource;
	}

	public void setFileSource(FileSource fileSource)
	{
		//a map button image has only one file source
		if(_fileSource == null)
			this._fileSource = fileSource;
	}

	@Override
	public String toString()
	{
		return "MapImageButtonDescription [_fileSource=" + _fileSource + "]";
	}

}
