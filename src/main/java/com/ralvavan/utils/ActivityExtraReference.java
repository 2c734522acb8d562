package com.ralvavan.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Workaround to set extra objectsin Intent, because sometimes, object are big, and thus the busdle size overflow.
 *
 *
 * TODO: it is a very bad idea to use this.
 *
 */
public class ActivityExtraReference {

    /**
     * One array per class key; a new put for the same class replaces the earlier entry.
     */
    private Map<Class<?>, Object[]> _references;

    private ActivityExtraReference() {
        _references = new HashMap<Class<?>, Object[]>();
    }

    /**
     * Holder idiom: the single instance is built on first use of the holder class.
     */
    public static ActivityExtraReference getInstance() {
        return ActivityExtraReferenceHolder.sInstance;
    }

    private static class ActivityExtraReferenceHolder {
        private static ActivityExtraReference sInstance = new ActivityExtraReference();
    }

    public void putExtra(Class<?> key, Object extra) {
        _references.put(key, new Object[]{extra});
    }

    public void putExtras(Class<?> key, Object... extras) {
        _references.put(key, extras);
    }

    public Object getExtra(Class<?> key) {
        // Reading consumes the entry, so a second get for the same key returns null.
        Object[] result = _references.remove(key);
        return result != null ? result[0] : null;
    }

    public Object[] getExtras(Class<?> key) {
        return _references.remove(key);
    }

    /**
     * Leaves the entry in place; call deleteExtra later or it stays referenced.
     */
    public Object getExtraWithoutDelete(Class<?> key) {
        Object[] result = _references.get(key);
        return result != null ? result[0] : null;
    }

    public void deleteExtra(Class<?> key) {
        _references.remove(key);
    }

}
