/*
 * Bridges the PDF library's security callback interface to RmsHandler, which owns the crypto
 * session, the permissions and the handler type. Decryption is buffered: startDecryptor returns a
 * ByteArrayOutputStream as the context, decryptData appends each chunk to it and returns null, and
 * finishDecryptor decrypts the collected bytes in one call. Encryption is split into two steps
 * that share the pendingData field: getEncryptedSize encrypts the whole input and stores the
 * ciphertext, then encryptData copies it into the caller's buffer. For Microsoft handlers the
 * plaintext carries a four-byte length prefix, added before encryption and removed after
 * decryption.
 */
package com.zaltero.sdk.rights;

import com.zaltero.sdk.pdf.RMSSecurityCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * The security callback
 */
class RmsCryptoCallback extends RMSSecurityCallback {

    /**
     * Supplies permissions, owner status, the handler type and the encrypt and decrypt operations;
     * every crypto call here goes through it.
     */
    private RmsHandler owner;

    public RmsCryptoCallback(RmsHandler owner) {
        this.owner = owner;
    }

    @Override
    public void release() {
    }

    @Override
    public Object createContext(String s, String s1, String s2) {
        // The returned context is a fixed value; none of the methods here read it.
        return 123;
    }

    @Override
    public boolean releaseContext(Object o) {
        return true;
    }

    @Override
    public int getUserPermissions(Object o, int i) {
        return owner.getUserPermissions();
    }

    @Override
    public boolean isOwner(Object o) {
        return owner.isOwner();
    }

    @Override
    public Object startDecryptor(Object o, int length, int decryptType) {
        return new ByteArrayOutputStream();
    }

    @Override
    public byte[] decryptData(Object o, byte[] bytes) {

        // Empty chunks are skipped, and every chunk yields null because output is produced only in
        // finishDecryptor.
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        ByteArrayOutputStream bos = (ByteArrayOutputStream) o;

        try {
            bos.write(bytes);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public byte[] finishDecryptor(Object o) {
        ByteArrayOutputStream bos = (ByteArrayOutputStream) o;
        byte[] encrypt = bos.toByteArray();

        // The whole buffered ciphertext is decrypted in one call; a null or empty result makes the
        // method return null after the stream is closed.
        byte[] plain = owner.decryptBytes(encrypt);
        try {
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (plain == null || plain.length == 0) {
            return null;
        }

        if (owner.getHandlerType() == RmsHandler.HANDLER_ZALTERO_RMS
                || owner.getHandlerType() == RmsHandler.HANDLER_ZALTERO_RMSV2) {
            return plain;
        }

        if (owner.getHandlerType() == RmsHandler.HANDLER_MICROSOFT_IRMS
                || owner.getHandlerType() == RmsHandler.HANDLER_MICROSOFT_IRMSV2) {
            // the first four bytes hold the length of the plain data
            byte[] lengthByts = new byte[4];
            lengthByts[0] = plain[0];
            lengthByts[1] = plain[1];
            lengthByts[2] = plain[2];
            lengthByts[3] = plain[3];

            int len = TextUtils2.bytesToInt(lengthByts);

            // Rejects a negative length or one longer than the bytes after the prefix. Example: 14
            // decrypted bytes leave 10 after the prefix; a length of 8 yields the first 8 of those
            // 10, a length of 10 returns all 10, and a length of 11 returns null.
            if (len < 0 || len > plain.length - 4) {
                return null;
            }

            byte[] raw = null;
            int rawLength = plain.length - 4;

            if (rawLength > 0) {
                raw = new byte[rawLength];
                System.arraycopy(plain, 4, raw, 0, raw.length);
            } else {
                // Exactly four decrypted bytes leave no data after the prefix.
                return null;
            }

            if (raw.length - len > 0) {
                byte[] result = new byte[len];
                System.arraycopy(raw, 0, result, 0, result.length);
                return result;
            } else {
                return raw;
            }
        }

        // Handler types other than the four constants produce no output.
        return null;
    }

    @Override
    public int getDecryptedSize(Object o, int i) {
        return i;
    }

    /**
     * Ciphertext made by getEncryptedSize and waiting for encryptData; it is cleared once copied,
     * so each encryption needs a new getEncryptedSize call first.
     */
    private byte[] pendingData;

    @Override
    public int getEncryptedSize(Object o, int i, int i1, byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return 0;
        }

        byte[] encrypt = null;

        if (owner.getHandlerType() == RmsHandler.HANDLER_MICROSOFT_IRMS
                || owner.getHandlerType() == RmsHandler.HANDLER_MICROSOFT_IRMSV2) {
            // Microsoft formats prepend the plaintext length as four bytes, the prefix that
            // finishDecryptor strips.
            byte[] buff = new byte[bytes.length + 4];
            byte[] byteLen = TextUtils2.intToBytes(bytes.length);
            buff[0] = byteLen[0];
            buff[1] = byteLen[1];
            buff[2] = byteLen[2];
            buff[3] = byteLen[3];
            System.arraycopy(bytes, 0, buff, 4, bytes.length);
            encrypt = owner.encryptBytes(buff);
        } else if (owner.getHandlerType() == RmsHandler.HANDLER_ZALTERO_RMS
                || owner.getHandlerType() == RmsHandler.HANDLER_ZALTERO_RMSV2) {
            encrypt = owner.encryptBytes(bytes);
        }

        // The returned size is the real ciphertext length, so the caller can size dest_buffer to
        // match before calling encryptData.
        pendingData = new byte[encrypt.length];
        System.arraycopy(encrypt, 0, pendingData, 0, encrypt.length);

        return encrypt.length;
    }

    @Override
    public boolean encryptData(Object o, int dataSize, int index, byte[] src_buffer, byte[] dest_buffer) {
        if (src_buffer == null || src_buffer.length == 0) {
            return false;
        }

        if (pendingData == null || pendingData.length == 0) {
            return false;
        }

        // The copy happens only when dest_buffer has exactly the stored length; otherwise false is
        // returned and pendingData is kept.
        if (dest_buffer.length == pendingData.length) {
            System.arraycopy(pendingData, 0, dest_buffer, 0, dest_buffer.length);
            pendingData = null;
            return true;
        }

        return false;
    }

    @Override
    public int getCipher(Object o) {
        return 0;
    }

    @Override
    public byte[] getEncryptKey(Object o) {
        return null;
    }

    @Override
    public int getSecurityType() {
        return 5;
    }
}
