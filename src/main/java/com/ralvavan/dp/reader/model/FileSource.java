/*
 * Records where a document's file comes from: a FileSourceType plus relative and absolute path
 * strings, set through the constructor or setters with no validation. clone returns a
 * field-by-field copy, and toString prints all three fields.
 */
package com.ralvavan.dp.reader.model;

import java.io.Serializable;

public class FileSource implements Cloneable, Serializable {
	private static final long serialVersionUID = 1L;

	private Constants.FileSourceType _type;
	private String _relativePath;
	private String _absoluteFilePath;

	public FileSource() {
		super();

	}

	public FileSource(Constants.FileSourceType type, String relativePath, String absoluteFilePath) {
		super();
		_type = type;
		_relativePath = relativePath;
		_absoluteFilePath = absoluteFilePath;
	}

	public Constants.FileSourceType getType() {
		return _type;
	}

	public void setType(Constants.FileSourceType type) {
		_type = type;
	}

	public String getAbsoluteFilePath() {
		return _absoluteFilePath;
	}

	public void setAbsoluteFilePath(String pAbsoluteFilePath) {
		_absoluteFilePath = pAbsoluteFilePath;
	}

	public String getRelativePath() {
		return _relativePath;
	}

	public void setRelativePath(String pRelativePath) {
		_relativePath = pRelativePath;
	}

	public Object clone() {
		FileSource clonedFileSource = null;
		try {
			clonedFileSource = (FileSource) super.clone();

		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		if (_type != null) {
			// Looking the type up by its own code returns the same constant for every
			// FileSourceType value, so the clone keeps the original type. The path strings stay
			// shared, and String objects are immutable.
			clonedFileSource._type = Constants.FileSourceType.getFileSourceType(_type.getFileSourceType());
		}
		return clonedFileSource;
	}

	public String toString() {

		StringBuilder builder = new StringBuilder();
		builder.append("[");
		builder.append("FileSource type:");
		builder.append(_type);
		builder.append(" absPath:");
		builder.append(_absoluteFilePath);
		builder.append(" relPath:");
		builder.append(_relativePath);
		builder.append("]");

		return builder.toString();
	}
}
