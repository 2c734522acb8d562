/*
 * Pass-through SimpleCipher: encrypt and decrypt return the very array they receive, unchanged.
 */
package com.ralvavan.framework.utils.security;

class NotCryptedFallbackCipher implements SimpleCipher {

    @Override
    public byte[] decrypt(byte[] someData) throws Exception {
        return someData;
    }

    @Override
    public byte[] encrypt(byte[] someData) throws Exception {
        return someData;
    }

}
