/*
 * Process-wide client for DocumentsIndexManagerService. The constructor binds to the service, and
 * once connected, createIndex and deleteIndex call the ISearch proxy directly. Calls made before
 * that are chained into _pendingRequest, which the connection callback runs with the new proxy. A
 * disconnect clears the proxy and rebinds, up to a limit.
 */
package com.ralvavan.dp.reader.services.search;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

public class DocumentsIndexMangerClient {

    private ISearch _search;
    Context _context;

    private static DocumentsIndexMangerClient _instance;
    AsyncRequest _pendingRequest;
    /**
     * Consecutive disconnects since the last connection; reset to 0 on connect.
     */
    int _retryConnection = 0;

    private DocumentsIndexMangerClient(Context context) {
        this._context = context;
        bindService();
    }

    ServiceConnection _connection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            _search = null;
            // Rebinds for the first three disconnects in a row: counts 0, 1 and 2 trigger a
            // rebind, and at 3 none is made.
            if (_retryConnection < 3) {
                bindService();
            }
            _retryConnection++;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            _retryConnection = 0;
            _search = ISearch.Stub.asInterface(service);
            // The whole chain runs here on the connection callback with the fresh proxy, oldest
            // request first.
            if (_pendingRequest != null) {
                _pendingRequest.process(_search);
            }
        }

    };

    /**
     * The context passed on the first call is kept and bound with; contexts passed later are
     * ignored until release clears the instance.
     */
    public static DocumentsIndexMangerClient getInstance(Context context) {
        if (_instance == null) {
            _instance = new DocumentsIndexMangerClient(context);
        }
        return _instance;
    }

    private void bindService() {
        if (!isBound()) {
            Intent i = new Intent(_context, DocumentsIndexManagerService.class);
            _context.bindService(i, _connection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * If unbinding throws, the error is ignored and the instance is kept.
     */
    public void release() {
        try {
            _context.unbindService(_connection);
            _instance = null;
        } catch (Exception e) {}
    }

    /**
     * True only while connected, not while a bind is still pending.
     */
    public boolean isBound() {
        return _search != null;
    }

    public void createIndex(final String documentPath) {

        try {
            if (_search != null) {
                _search.createIndex(documentPath);
            }
            else {
                // Pending requests are chained, so every createIndex or deleteIndex made before
                // the connection runs in call order once it exists.
                final AsyncRequest previous = _pendingRequest;
                _pendingRequest = new AsyncRequest() {

                    @Override
                    public void process(ISearch search) {
                        if (previous != null) {
                            previous.process(search);
                        }
                        try {
                            search.createIndex(documentPath);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                };
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }

    public void deleteIndex(final String documentPath) {

        try {
            if (_search != null) {
                _search.deleteIndex(documentPath);
            }
            else {
                final AsyncRequest previous = _pendingRequest;
                _pendingRequest = new AsyncRequest() {

                    @Override
                    public void process(ISearch search) {
                        if (previous != null) {
                            previous.process(search);
                        }
                        try {
                            search.deleteIndex(documentPath);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                };
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }

    interface AsyncRequest {
        public void process(ISearch search);
    }

}
