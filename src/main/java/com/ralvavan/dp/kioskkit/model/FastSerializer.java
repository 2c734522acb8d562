/*
 * Converts objects to bytes and back through one shared FST configuration, with ZavePart
 * registered when the class loads. A null input gives null. Any failure prints its stack trace and
 * returns null instead of throwing.
 */
package com.ralvavan.dp.kioskkit.model;

import com.ralvavan.framework.utils.io.FileUtils;
import com.ralvavan.utils.zave.ZavePart;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.nustaq.serialization.FSTConfiguration;
import org.nustaq.serialization.FSTObjectInput;
import org.nustaq.serialization.FSTObjectOutput;

public class FastSerializer {

	/**
	 * Shared by every call. The one-argument overloads pass Object.class as the class hint.
	 */
	private static FSTConfiguration conf = FSTConfiguration.createDefaultConfiguration();

	static {
		conf.registerClass(ZavePart.class);
	}

	public static byte[] toByteArray(Object data) {
		return toByteArray(data, Object.class);
	}
	
	public static byte[] toByteArray(Object data, Class clazz) {
		byte[] result = null;
		if (data != null) {
			ByteArrayOutputStream ostream = new ByteArrayOutputStream();
			FSTObjectOutput objectOutput = conf.getObjectOutput(ostream);
			try {
				objectOutput.writeObject(data, clazz);
				objectOutput.flush();
				// The bytes are read only after flush, so that buffered output has reached the
				// stream.
				result = ostream.toByteArray();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				FileUtils.closeQuietly(ostream);
			}
		}

		return result;
	}

	public static Object fromByteArray(byte[] data) {
		return fromByteArray(data, Object.class);
	}
	
	public static Object fromByteArray(byte[] data, Class clazz) {
		Object result = null;
		if (data != null) {
			ByteArrayInputStream istream = new ByteArrayInputStream(data);
			FSTObjectInput objectInput = conf.getObjectInput(istream);
			try {
				// Any exception during reading leaves the result as null.
				result = objectInput.readObject(clazz);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				FileUtils.closeQuietly(istream);
			}
		}

		return result;
	}
}
