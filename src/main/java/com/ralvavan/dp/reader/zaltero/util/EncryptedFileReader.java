/*
 * Presents a file in which one encrypted region has been replaced in memory by decrypted bytes
 * that may differ in length. Reads use logical offsets. Bytes before the region come straight from
 * disk, bytes inside it are copied from decryptedData, and bytes after it are read from disk
 * shifted by the size difference. loadFile must be called before getSize, readBlock or release.
 */
package com.ralvavan.dp.reader.zaltero.util;

import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class EncryptedFileReader
{
    private RandomAccessFile file_ = null;
    private final int encryptedOffset;
    private final int encryptedSize;
    private final byte[] decryptedData;
    
    private final int plainDataOffsetAfterEncrypted;
    private final int overrideDiffSize;
    
    public static final String TAG = EncryptedFileReader.class.getSimpleName();

    public EncryptedFileReader(final int encryptedOffset, final int encryptedSize, final byte[] decryptedData)
    {
        this.encryptedOffset = encryptedOffset;
        this.encryptedSize = encryptedSize;
        this.decryptedData = decryptedData;
        
        // Example: encryptedOffset 100, encryptedSize 48 and 40 decrypted bytes give a logical end
        // of the region at 140 and a shift of 8.
        this.plainDataOffsetAfterEncrypted = encryptedOffset + decryptedData.length;
        this.overrideDiffSize = encryptedSize - decryptedData.length;
    }

    public void loadFile(final String filePath) throws FileNotFoundException
    {
        file_ = new RandomAccessFile(filePath, "r");
    }

    public int getSize()
    {
        try
        {
            // The logical size is the on-disk length minus the shift, and it is 0 if the length
            // can't be read.
            return (int) file_.length() - overrideDiffSize;
        } catch (IOException e)
        {
            Log.e(TAG, "Can't get file size", e);
        }

        return 0;
    }

    /**
     * The read is split according to where [offset, offset+size) falls relative to the logical
     * region [encryptedOffset, plainDataOffsetAfterEncrypted), and each piece is stitched into dst
     * at its relative position.
     */
    public boolean readBlock(byte[] dst, int offset, long size)
    {
        final long endPos = offset + size;

        if (offset < encryptedOffset)
        {
            // Reading area before encrypt zone
            if (endPos < encryptedOffset)
            {
                readFileBlock(dst, offset, (int) size);
            } else
            {
                // Reading across the start of encrypt zone
                int offsetBeforeEncryptZone = encryptedOffset - offset;
                
                readFileBlock(dst, offset, offsetBeforeEncryptZone);
                
                if (endPos < plainDataOffsetAfterEncrypted)
                {
                    readFileBlockInEncryptZone(dst, offsetBeforeEncryptZone, offset + offsetBeforeEncryptZone, (int)(size - offsetBeforeEncryptZone));
                }
                else
                {
                    readFileBlockInEncryptZone(dst, offsetBeforeEncryptZone, offset +  offsetBeforeEncryptZone, decryptedData.length);
                    
                    final byte[] endData = new byte[(int) size - (offsetBeforeEncryptZone + decryptedData.length)];
                    // Data after the region lives overrideDiffSize bytes further on disk, so the
                    // physical position adds the shift.
                    readFileBlock(endData, offset + offsetBeforeEncryptZone + decryptedData.length + overrideDiffSize, endData.length);
                    System.arraycopy(endData, 0, dst, offsetBeforeEncryptZone + decryptedData.length, endData.length);
                }
            }
            return true;
        }
        
        // Here the start lies within the decrypted region.
        if (offset < plainDataOffsetAfterEncrypted)
        {
            if (endPos < plainDataOffsetAfterEncrypted)
            {
                readFileBlockInEncryptZone(dst, 0, offset, (int) size);
            }
            else
            {
               int offsetSize = plainDataOffsetAfterEncrypted - offset;
               
               readFileBlockInEncryptZone(dst, 0, offset, offsetSize);
               final byte[] endData = new byte[(int) size - offsetSize];
               readFileBlock(endData, offset + offsetSize + overrideDiffSize, endData.length);
               System.arraycopy(endData, 0, dst, offsetSize, endData.length);
            }
            return true;
        }
        
        // The whole request lies after the region; with the example values, logical 150 reads disk
        // offset 158.
        readFileBlock(dst, offset + overrideDiffSize, (int) size);
                    
        return true;
    }

    private boolean readFileBlock(byte[] dst, int pos, int size)
    {
        try
        {
            file_.seek(pos);
            return file_.read(dst, 0, size) == size;
        } catch (Exception e)
        {
            Log.e(TAG, "Can't read file", e);
        }

        return false;
    }

    private void readFileBlockInEncryptZone(byte[] dst, int dbDataOffset, int pos, int size)
    {
        // The logical position is turned into an index into decryptedData, so pos 110 with
        // encryptedOffset 100 reads index 10.
        int decrypOffset = pos - encryptedOffset;
        
        System.arraycopy(decryptedData, decrypOffset, dst, dbDataOffset, size);
    }

    public void release()
    {
        try
        {
            file_.close();
        }
        catch (IOException e)
        {
        	Log.e(TAG, "Can't close file", e);
        }
    }
}
