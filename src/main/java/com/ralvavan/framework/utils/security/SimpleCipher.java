/*
 * Two-method contract for encrypting byte arrays; both directions may throw any exception, so
 * callers must handle Exception.
 */
package com.ralvavan.framework.utils.security;

/**
 * Encrypts and decrypts small data.
 */
public interface SimpleCipher {

    byte[] encrypt(byte[] data) throws Exception;

    byte[] decrypt(byte[] data) throws Exception;
}
