package com.ralvavan.zip;

import com.ralvavan.utils.Logger;
import com.ralvavan.utils.LoggerInterface.Priority;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;

import org.apache.commons.io.IOUtils;

public class UnzipUtils
{
	private static final String LOG_TAG = "UnzipUtils";

	/**
	 * Copies the stream into the file using NIO channels.
	 * 
	 * @param source
	 * @param dest
	 * @throws IOException
	 */
	public static void copyFileFromNIOMethod(InputStream source, File dest) throws IOException
	{

		// A dest that already exists is overwritten from its start, since FileOutputStream
		// truncates it.
		if (!dest.exists())
		{
			dest.createNewFile();
		}

		// Closing the channel obtained from FileOutputStream also closes that stream, which is why
		// the stream itself is not closed here.
		FileChannel destChannel = null;
		ReadableByteChannel srcChannel = null;
		try
		{
			srcChannel = Channels.newChannel(source);
			@SuppressWarnings("resource")
			FileOutputStream os = new FileOutputStream(dest);
			destChannel = os.getChannel();
			fastChannelCopy(srcChannel, destChannel);
		}
		finally
		{
			if (srcChannel != null)
			{
				// Closing the source channel also closes the caller's InputStream.
				srcChannel.close();
			}
			if (destChannel != null)
			{
				destChannel.close();
			}
		}

	}

	/**
	 * Copies everything from one channel to the other through a direct buffer.
	 * 
	 * @param src
	 * @param dest
	 * @throws IOException
	 */
	public static void fastChannelCopy(final ReadableByteChannel src, final WritableByteChannel dest) throws IOException
	{
		final ByteBuffer buffer = ByteBuffer.allocateDirect(4096);
		// compact keeps bytes a partial write left behind, so none are lost between reads.
		while (src.read(buffer) != -1)
		{
			// prepare the buffer to be drained
			buffer.flip();
			// write to the channel, may block
			dest.write(buffer);
			// If partial transfer, shift remainder down
			// If buffer is empty, same as doing clear()
			buffer.compact();
		}
		// EOF will leave buffer in fill state
		buffer.flip();
		// make sure the buffer is fully drained.
		while (buffer.hasRemaining())
		{
			dest.write(buffer);
		}
	}

	/**
	 * Same contract as the NIO copy, but close failures are only logged while copy errors still
	 * propagate.
	 */
	public static void copyFileFromApacheMethod(InputStream source, File dest) throws IOException
	{

		if (!dest.exists())
		{
			dest.createNewFile();
		}

		BufferedInputStream is = null;
		BufferedOutputStream os = null;

		try
		{
			is = new BufferedInputStream(source);
			os = new BufferedOutputStream(new FileOutputStream(dest));
			IOUtils.copy(is, os);
			os.flush();
		}
		finally
		{
			if (os != null)
			{
				try
				{
					os.close();
				}
				catch (Exception e)
				{
					Logger.getInstance().log(Priority.ERROR, LOG_TAG, "Error : ", e);
				}
			}
			if (is != null)
			{
				try
				{
					is.close();
				}
				catch (Exception e)
				{
					Logger.getInstance().log(Priority.ERROR, LOG_TAG, "Error : ", e);
				}
			}
		}
	}
}
