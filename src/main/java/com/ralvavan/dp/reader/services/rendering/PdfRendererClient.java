/*
 * Keeps one client per service class, which binds to a service implementing IPdfRenderer and
 * forwards page-render requests to it. getInstance creates and caches the client, and the
 * constructor binds at once. When the connection arrives, onServiceConnected wraps the binder,
 * passes it the key and document path from InputStreamFactory and runs any request queued while
 * unbound. getPageBitmap calls the renderer directly if connected, and otherwise rebinds and
 * queues one request. releaseInstance unbinds every client and clears the stored key and path.
 */
package com.ralvavan.dp.reader.services.rendering;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.ralvavan.utils.crypto.InputStreamFactory;
import com.ralvavan.utils.os.SingleThreadExecutor;
import com.ralvavan.utils.os.Task;

import java.util.HashMap;

public class PdfRendererClient {
    /**
     * The key and path are shared by all clients. onServiceConnected replaces them with
     * InputStreamFactory's values whenever that factory exists.
     */
    private static String _key = null;
    private static String _documentPath = null;
    private static Class<?> _service = null;
    /**
     * Holds one client per service class, keyed by the Class passed to getInstance.
     */
    private static HashMap<Class<?>, PdfRendererClient> _instances = new HashMap<>();

    IPdfRenderer _renderer = null;
    Context _context;
    SingleThreadExecutor _renderExecutor = new SingleThreadExecutor();
    /**
     * Holds at most one request made while unbound. It is cleared once it has been run, and at the
     * start of each getPageBitmap call.
     */
    AsyncRequest _pendingRequest;

    interface AsyncRequest {
        void process(IPdfRenderer renderer);
    }

    ServiceConnection _connection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // On disconnect, a queued request is run with a null renderer, which reports a null
            // path to its listener.
            _renderer = null;
            if (_pendingRequest != null) {
                _pendingRequest.process(_renderer);
                _pendingRequest = null;
            }
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Gives the object itself inside the same process, or a Proxy otherwise.
            _renderer = IPdfRenderer.Stub.asInterface(service);
            if (InputStreamFactory.getInstance() != null) {
                _key = InputStreamFactory.getInstance().getKey();
                _documentPath = InputStreamFactory.getInstance().getDocumentPath();
                // The remote side is initialized only when both values are non-empty. A
                // RemoteException is printed, and the queued request still runs afterwards.
                if (!TextUtils.isEmpty(_key) && !TextUtils.isEmpty(_documentPath)) {
                    try {
                        _renderer.initialize(_key, _documentPath);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }

            if (_pendingRequest != null) {
                // The queued request runs on _renderExecutor rather than inside the connection
                // callback.
                new Task<AsyncRequest, Object>(_pendingRequest) {

                    @Override
                    public Object doInBackground() {
                        // Checked again because a disconnect can clear _renderer before the task
                        // runs.
                        if (_renderer != null) {
                            _data.process(_renderer);
                        }
                        return null;
                    }

                    @Override
                    public void postExecute(Object result) {

                    }

                }.executeOnExecutor(_renderExecutor);
                // Cleared right after scheduling so that the same request is not run twice.
                _pendingRequest = null;
            }
        }
    };

    private PdfRendererClient(Context context, Class<?> clazz) {
        // Keeps the application context, so the binding does not depend on a shorter-lived
        // context.
        _context = context.getApplicationContext();
        // _service is static, so this sets the class that bindService binds for every client from
        // now on.
        _service = clazz;
        bindService();
    }

    /**
     * Stores the key and path statically, and onServiceConnected may later replace them with
     * InputStreamFactory's values.
     */
    public static void initialize(String key, String documentPath) {
        _key = key;
        _documentPath = documentPath;
    }

    /**
     * The first call for a class creates and binds a client. Later calls return the cached client
     * and ignore the context.
     */
    public static PdfRendererClient getInstance(Context context, Class clazz) {
        if (_instances != null) {
            PdfRendererClient inst = _instances.get(clazz);
            if (inst == null) {
                inst = new PdfRendererClient(context, clazz);
                _instances.put(clazz, inst);
            }
            return inst;
        } else {
            return null;
        }
    }

    public static PdfRendererClient getInstance(Context context) {
        return getInstance(context, PdfRendererService.class);
    }

    public static void init(Class<?> clazz) {
        _service = clazz;
    }

    /**
     * Unbinds every client and empties the cache, so the next getInstance binds afresh. The key
     * and path are reset as well.
     */
    public static void releaseInstance() {
        if (_instances != null) {
            for (PdfRendererClient i : _instances.values()) {
                i.releaseService();
            }
            _instances.clear();
        }
        _key = null;
        _documentPath = null;
    }

    private void bindService() {
        Intent intent = new Intent(_context, _service);
        // BIND_AUTO_CREATE starts the service if needed, and the binder arrives later through
        // _connection.
        _context.bindService(intent, _connection, Context.BIND_AUTO_CREATE);
    }

    private void releaseService() {
        _context.unbindService(_connection);
    }

    /**
     * Synchronized, so concurrent callers run one at a time. When connected, the call blocks until
     * the service replies.
     */
    public synchronized void getPageBitmap(final String pdfPath, final String outputPath, final int pageNumber, final int width, final int height, final RendererListener listener) {
        // Drops any earlier queued request, so only the latest call waits for the connection.
        _pendingRequest = null;
        if (_renderer != null) {
            try {
                _renderer.getPageBitmap(pdfPath, outputPath, pageNumber, width, height);
                // The listener gets outputPath once the remote call returns, while a
                // RemoteException goes to onException instead.
                listener.onRendered(outputPath);
            } catch (RemoteException e) {
                e.printStackTrace();
                listener.onException(e);
            }
        } else {
            // Rebinds while disconnected, and the request queued below runs when
            // onServiceConnected fires.
            bindService();
            _pendingRequest = new AsyncRequest() {

                @Override
                public void process(IPdfRenderer renderer) {
                    if (renderer != null) {
                        try {
                            _renderer.getPageBitmap(pdfPath, outputPath, pageNumber, width, height);
                            listener.onRendered(outputPath);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                            listener.onException(e);
                        }
                    } else {
                        // A null renderer is reported through onRendered with a null path, not
                        // through onException.
                        listener.onRendered((String) null);
                    }
                }

            };
        }

    }
}
