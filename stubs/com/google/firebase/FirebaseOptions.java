// Stand-in for Firebase's FirebaseOptions (com.google.firebase), which no registry serves here: the
// options of an app with no Firebase project behind it.
package com.google.firebase;

/**
 * Lacks the real class's other getters and its Builder.
 */
public final class FirebaseOptions {

    public String getGcmSenderId() {
        return null;
    }
}
