package com.ralvavan.dp.connection.callback;

public class CallbackUtils {

    /**
     * Calculate the flags to apply depending on parent callback flags and
     * apply it to the current callback flags `flags`.
     *
     * Flags that alter the distant webservice call (which should be just the
     * basic flags such as webservice and database
     *
     * @param flags the callback flag we need to call with the nested callback
     * @param parentFlags the flags received by the parents callback
     * @return the updated `flags` with parents rules applied
     */
    public static int getNestedFlags(int flags, int parentFlags) {
        // Cache wins when both flags are set: the nested call drops the webservice flag and keeps
        // the rest of its own flags.
        if ((parentFlags & Callback.FLAG_CACHE) == Callback.FLAG_CACHE) {
            // If we want to use the database, don't use the ws call
            return flags & (~Callback.FLAG_WEBSERVICE);
        } else if ((parentFlags & Callback.FLAG_WEBSERVICE) == Callback.FLAG_WEBSERVICE) {
            // If we want to use the ws call, don't use the cache
            return flags | Callback.FLAG_OPTION_IGNORE_OUTDATED_CACHE;
        }

        // With neither flag in the parent, the nested flags are returned unchanged.
        return flags;
    }

    /**
     * Nested callback with a intermediary step can have intermediary responses
     * but this can cause non-wanted inter-callbacks from parents nested callback.
     * Parents should be informed of the nested callback intermediary state and
     * without this check they could be identified as the last one from the nested
     * callback.
     *
     * To avoid this we have to convert final flags response values to
     * more-calls to ensure all parents and child callbacks are correctly
     * called.
     *
     * @param parentFlags the flags received by the parents callback
     * @param flags the callback flag we need to call with the nested callback
     * @return the updated `flags` with parents rules applied
     */
    public static int getNestedMoreCallFlag(int parentFlags, int flags) {
        // Only adds FLAG_MORE_CALLS; it never clears it, so a child that already signals more
        // calls keeps it.
        if ((parentFlags & Callback.FLAG_MORE_CALLS) == Callback.FLAG_MORE_CALLS) {
            return flags | Callback.FLAG_MORE_CALLS;
        }

        return flags;
    }
}
