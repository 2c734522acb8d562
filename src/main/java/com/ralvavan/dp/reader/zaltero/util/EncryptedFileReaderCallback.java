/*
 * Adapts EncryptedFileReader to the SDK's FileReaderCallback, so the SDK reads the file through
 * the decrypted-region mapping.
 */
package com.ralvavan.dp.reader.zaltero.util;

import com.zaltero.sdk.common.fxcrt.FileReaderCallback;

import java.io.FileNotFoundException;

public class EncryptedFileReaderCallback extends FileReaderCallback
{
    private final EncryptedFileReader encryptedFileReader;
    
    public EncryptedFileReaderCallback(final int encryptedOffset, final int encryptedSize, final byte[] decryptedData, final String filepath) throws FileNotFoundException
    {
        super();
        
        encryptedFileReader = new EncryptedFileReader(encryptedOffset, encryptedSize, decryptedData);
        // The file is opened here, so a missing path fails construction with
        // FileNotFoundException, and every later call delegates to the opened reader.
        encryptedFileReader.loadFile(filepath);
    }
    
    @Override
    public int getSize()
    {
        return encryptedFileReader.getSize();
    }

    @Override
    public boolean readBlock(byte[] dst, int offset, long size)
    {
        return encryptedFileReader.readBlock(dst, offset, size);
    }

    @Override
    public void release()
    {
        encryptedFileReader.release();
    }
}
