/*
 * Implements SimpleCipher with the Conceal Crypto library, using a 128-bit key held by a
 * SharedPreferences-backed keychain and one fixed entity for every call. The constructor throws if
 * native crypto is unavailable, and CipherUtils.initGlobalCipher catches that.
 */
package com.ralvavan.framework.utils.security;

import android.content.Context;
import android.support.annotation.NonNull;

import com.facebook.android.crypto.keychain.SharedPrefsBackedKeyChain;
import com.facebook.crypto.Crypto;
import com.facebook.crypto.CryptoConfig;
import com.facebook.crypto.Entity;
import com.facebook.crypto.util.SystemNativeCryptoLibrary;

@SuppressWarnings("Unused")
class ConcealCipher implements SimpleCipher {

    private static final String ENTITY_NAME = "DUNNO";

    private Crypto _crypto;
    private Entity _entity;

    ConcealCipher(@NonNull Context aContext) {
        _crypto = new Crypto(new SharedPrefsBackedKeyChain(aContext, CryptoConfig.KEY_128), new SystemNativeCryptoLibrary(), CryptoConfig.KEY_128);
        // Decryption must use the same entity that encryption used, so the name stays constant for
        // all data.
        _entity = Entity.create(ENTITY_NAME);

        // Check for whether the crypto functionality is available
        // This might fail if Android does not load libaries correctly.
        if (!_crypto.isAvailable()) {
            throw new RuntimeException("Crypto not supported");
        }
    }

    @Override
    public byte[] encrypt(byte[] someData) throws Exception {
        return _crypto.encrypt(someData, _entity);
    }

    @Override
    public byte[] decrypt(byte[] someData) throws Exception {
        return _crypto.decrypt(someData, _entity);
    }
}
