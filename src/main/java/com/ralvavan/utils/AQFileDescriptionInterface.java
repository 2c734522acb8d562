package com.ralvavan.utils;

import java.io.File;
import java.util.Date;

/**
 * Description of the content of file
 */
public interface AQFileDescriptionInterface {

	public File getFile();

	public void setFile(File file);

	public String getFileName();

	public void setFileName(String name);

	/**
	 * Size in bytes; implementations may compute it lazily, so reading it can touch the disk.
	 */
	public long getFileSize();

	public void setFileSize(long size);

	public Date getModificationDate();

	public void setModificationDate(Date date);

	/**
	 * If file is deleted return true. false otherwise
	 *
	 * @return boolean
	 */
	public boolean deleteFile();
}
