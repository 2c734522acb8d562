/*
 * Stand-in for the native library libdpconnect (class com.ralvavan.dp.connection.utils.DPConnect),
 * which can't be had. It gives what DPConnect's callers need against the local stand-in server:
 * - nGetCCKey: the AES key of the certificate shipped with the project (that certificate is
 *   encrypted with this stand-in key, not with any vendor key);
 * - nInitCCCrypto / nFreeCCCrypto: a context holding the certificate's serial number and domain;
 * - nEncodedDataWithString: the payload as URL-safe Base64 without padding, the same encoding the
 *   client uses itself from protocol version 11 on;
 * - nStringWithDataDictionary: encrypted ("crypt") responses are not supported; the stand-in
 *   server never sends them, so this returns null.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#define STAND_IN_CC_KEY "local-stand-in-certificate-key!!"

typedef struct {
    char *serial_number;
    char *domain;
} cccrypto_ctx;

static char *copy_string(JNIEnv *env, jstring value) {
    if (value == NULL) {
        return NULL;
    }
    const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
    char *copy = chars != NULL ? strdup(chars) : NULL;
    if (chars != NULL) {
        (*env)->ReleaseStringUTFChars(env, value, chars);
    }
    return copy;
}

JNIEXPORT jlong JNICALL
Java_com_ralvavan_dp_connection_utils_DPConnect_nInitCCCrypto(JNIEnv *env, jclass clazz, jstring serial, jstring domain) {
    cccrypto_ctx *ctx = calloc(1, sizeof(cccrypto_ctx));
    if (ctx == NULL) {
        return 0;
    }
    ctx->serial_number = copy_string(env, serial);
    ctx->domain = copy_string(env, domain);
    return (jlong) (intptr_t) ctx;
}

JNIEXPORT void JNICALL
Java_com_ralvavan_dp_connection_utils_DPConnect_nFreeCCCrypto(JNIEnv *env, jclass clazz, jlong handle) {
    cccrypto_ctx *ctx = (cccrypto_ctx *) (intptr_t) handle;
    if (ctx != NULL) {
        free(ctx->serial_number);
        free(ctx->domain);
        free(ctx);
    }
}

JNIEXPORT jstring JNICALL
Java_com_ralvavan_dp_connection_utils_DPConnect_nGetCCKey(JNIEnv *env, jclass clazz) {
    return (*env)->NewStringUTF(env, STAND_IN_CC_KEY);
}

JNIEXPORT jstring JNICALL
Java_com_ralvavan_dp_connection_utils_DPConnect_nEncodedDataWithString(JNIEnv *env, jclass clazz, jlong handle, jstring data) {
    static const char table[] = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_";
    if (data == NULL) {
        return NULL;
    }
    const char *in = (*env)->GetStringUTFChars(env, data, NULL);
    if (in == NULL) {
        return NULL;
    }
    size_t len = strlen(in);
    char *out = malloc(len / 3 * 4 + 5);
    if (out == NULL) {
        (*env)->ReleaseStringUTFChars(env, data, in);
        return NULL;
    }
    size_t o = 0;
    for (size_t i = 0; i < len; i += 3) {
        unsigned int n = ((unsigned char) in[i]) << 16;
        if (i + 1 < len) n |= ((unsigned char) in[i + 1]) << 8;
        if (i + 2 < len) n |= (unsigned char) in[i + 2];
        out[o++] = table[(n >> 18) & 63];
        out[o++] = table[(n >> 12) & 63];
        if (i + 1 < len) out[o++] = table[(n >> 6) & 63];
        if (i + 2 < len) out[o++] = table[n & 63];
    }
    out[o] = '\0';
    (*env)->ReleaseStringUTFChars(env, data, in);
    jstring result = (*env)->NewStringUTF(env, out);
    free(out);
    return result;
}

JNIEXPORT jstring JNICALL
Java_com_ralvavan_dp_connection_utils_DPConnect_nStringWithDataDictionary(JNIEnv *env, jclass clazz, jlong handle,
        jbyteArray cryptData, jbyteArray sealCrypted, jbyteArray sealEncKey) {
    return NULL;
}
