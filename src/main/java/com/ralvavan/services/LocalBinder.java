/*
 * Binder that returns the service to local clients and holds it weakly, so getService yields null
 * once it is collected.
 */
package com.ralvavan.services;

import android.os.Binder;

import java.lang.ref.WeakReference;

/**
 * Binder for internal usage.
 */
public class LocalBinder<S> extends Binder {
    private WeakReference<S> _service;

    public LocalBinder(S service) {
        super();
        _service = new WeakReference<S>(service);
    }

    public S getService() {
        return _service.get();
    }
}
