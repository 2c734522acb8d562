/*
 * Stand-in for the native library libsqliteX of the sqlite.org Android bindings, which can't be
 * had. IndexationManager, KioskSearchIntentService and ZaveStreamDownloadManager load it before
 * using org.sqlite.database.sqlite; the stand-in of those classes (stubs/org/sqlite) hands every
 * call on to the platform's android.database.sqlite, so the library only has to load: it declares
 * the JNI version it needs and registers no method.
 */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    (void) vm;
    (void) reserved;
    return JNI_VERSION_1_6;
}
