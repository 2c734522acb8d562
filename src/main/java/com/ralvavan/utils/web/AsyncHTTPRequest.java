/*
 * Runs one HTTPRequest off the main thread through AsyncTask and reports the outcome to listeners
 * on the main thread. doInBackground builds and connects the request from the stored URL, method
 * and arguments; onPostExecute then routes it to the success or failure dispatcher according to
 * isSuccess. Both dispatchers notify the single listener slot first and then each listener in the
 * list in insertion order, passing the tag along.
 */
package com.ralvavan.utils.web;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class AsyncHTTPRequest extends AsyncTask<Void, Void, HTTPRequest> {

    public enum HTTPRequestMethodType {
        GET, POST
    }

    protected String _url;
    protected HTTPRequestMethodType _methodType;
    /**
     * The arguments feed both the HTTPRequest built in doInBackground and the query string built
     * by getURLRequest.
     */
    protected Map<String, ? extends Object> _args;
    protected Object _tag;
    protected boolean _isHTTPS;
    protected AsyncHTTPRequestListener _asyncHTTPRequestListener;
    protected List<AsyncHTTPRequestListener> _asyncHTTPRequestListeners;


    public AsyncHTTPRequest(String url, HTTPRequestMethodType methodType, Map<String, ? extends Object> args, Object tag) {
        // Requests made through this constructor are not flagged as HTTPS.
        this(url, methodType, args, tag, false);
    }

    public AsyncHTTPRequest(String url, HTTPRequestMethodType methodType, Map<String, ? extends Object> args, Object tag, boolean isHTTPS) {
        super();

        this._url = url;
        this._methodType = methodType;
        this._args = args;
        this._tag = tag;
        this._isHTTPS = isHTTPS;
    }

    public Object getTag() {
        return _tag;
    }

    public void setTag(Object mTag) {
        this._tag = mTag;
    }

    @Override
    protected HTTPRequest doInBackground(Void... params) {
        HTTPRequest httpRequest = new HTTPRequest(_url, _methodType, _args);
        if (_isHTTPS) {
            // Only when the HTTPS flag is set is the platform default hostname verifier attached
            // before connecting.
            httpRequest.setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
        }

        // connect is called on the AsyncTask worker thread, and the request object itself is
        // returned so onPostExecute can read its outcome.
        httpRequest.connect();
        return httpRequest;
    }

    @Override
    protected void onPostExecute(HTTPRequest result) {
        super.onPostExecute(result);

        // onPostExecute runs on the main thread, so listener callbacks may touch views.
        if (result.isSuccess()) {
            performHTTPRequestSucceed(_tag, result);
        } else {
            performHTTPRequestFailed(_tag, result);
        }
    }

    /**
     * Builds a GET-style URL: with url "u" and args {a=1, b=2} it gives "u?a=1&b=2". Keys follow
     * the map's iteration order, values are appended in their string form, and a null or empty map
     * returns the URL unchanged.
     */
    public String getURLRequest() {
        String toret = _url;

        if (_args != null && !_args.isEmpty()) {
            toret += "?";
            int i = 0;
            for (String key : _args.keySet()) {
                if (i != 0) {
                    toret += "&";
                }
                toret += key + "=" + _args.get(key);
                i++;
            }
        }

        return toret;
    }

    public AsyncHTTPRequestListener getAsyncHTTPRequestListener() {
        return _asyncHTTPRequestListener;
    }

    public void setAsyncHTTPRequestListener(AsyncHTTPRequestListener mAsyncHTTPRequestListener) {
        this._asyncHTTPRequestListener = mAsyncHTTPRequestListener;
    }

    /**
     * Null listeners are ignored, the list is created on first use, and adding the same listener
     * twice makes it fire twice.
     */
    public void addAsyncHTTPRequestListener(AsyncHTTPRequestListener mAsyncHTTPRequestListener) {
        if (mAsyncHTTPRequestListener != null) {
            if (this._asyncHTTPRequestListeners == null) {
                this._asyncHTTPRequestListeners = new ArrayList<AsyncHTTPRequestListener>();
            }
            this._asyncHTTPRequestListeners.add(
                    mAsyncHTTPRequestListener);
        }
    }

    public void removeAsyncHTTPRequestListener(AsyncHTTPRequestListener mAsyncHTTPRequestListener) {
        if (mAsyncHTTPRequestListener != null) {
            if (this._asyncHTTPRequestListeners != null) {
                // ArrayList.remove drops only the first matching entry.
                this._asyncHTTPRequestListeners.remove(mAsyncHTTPRequestListener);
            }
        }
    }

    public void performHTTPRequestSucceed(Object tag, HTTPRequest httpRequest) {
        if (this._asyncHTTPRequestListener != null) {
            this._asyncHTTPRequestListener.onHTTPRequestSucceed(tag, httpRequest);
        }
        if (this._asyncHTTPRequestListeners != null && !this._asyncHTTPRequestListeners.isEmpty()) {
            // A listener that adds or removes listeners inside its callback changes the list
            // during iteration, which the iterator may reject with
            // ConcurrentModificationException.
            Iterator<AsyncHTTPRequestListener> iterator = this._asyncHTTPRequestListeners.iterator();
            while (iterator.hasNext()) {
                AsyncHTTPRequestListener asyncHTTPRequestListener = iterator.next();
                asyncHTTPRequestListener.onHTTPRequestSucceed(tag, httpRequest);
            }
        }
    }

    public void performHTTPRequestFailed(Object tag, HTTPRequest httpRequest) {
        if (this._asyncHTTPRequestListener != null) {
            this._asyncHTTPRequestListener.onHTTPRequestFailed(tag, httpRequest);
        }
        if (this._asyncHTTPRequestListeners != null && !this._asyncHTTPRequestListeners.isEmpty()) {
            Iterator<AsyncHTTPRequestListener> iterator = this._asyncHTTPRequestListeners.iterator();
            while (iterator.hasNext()) {
                AsyncHTTPRequestListener asyncHTTPRequestListener = iterator.next();
                asyncHTTPRequestListener.onHTTPRequestFailed(tag, httpRequest);
            }
        }
    }

    public static interface AsyncHTTPRequestListener {
        public void onHTTPRequestSucceed(Object tag, HTTPRequest httpRequest);

        public void onHTTPRequestFailed(Object tag, HTTPRequest httpRequest);
    }

}
