/*
 * Builds and holds one Apache HttpClient set up for HTTP/1.1, UTF-8, timeouts, redirects and the
 * http and https schemes, and shares it through a lazily created instance. initClient reads every
 * setting from the public getters when the constructor calls it, so a subclass can override them
 * and install itself with setHttpManager. The execute overloads hand requests straight to that
 * client.
 */
package com.at;

import java.io.IOException;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRoute;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;

public class ATHttpManager {


    /**
     * Created on the first getHttpManager call unless setHttpManager has already installed one.
     */
    private static ATHttpManager HTTP_MANAGER = null;

    public static ATHttpManager getHttpManager() {
        if (HTTP_MANAGER == null)
            HTTP_MANAGER = new ATHttpManager();
        return HTTP_MANAGER;

    }

    public static void setHttpManager(ATHttpManager httpManager) {

        // Later getHttpManager calls return this; passing null makes the next call build a new
        // default instance.
        HTTP_MANAGER = httpManager;

    }

    private DefaultHttpClient sClient;

    public ATHttpManager() {
        initClient();

    }

    public DefaultHttpClient getHttpClient() {
        return sClient;
    }

    /**
     * Calling this again builds a new client and connection manager and replaces sClient.
     */
    public void initClient() {
        BasicHttpParams params = new BasicHttpParams();
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, getContentCharser());

        HttpConnectionParams.setStaleCheckingEnabled(params, getStaleCheckingEnabled());
        // The getters return seconds, converted here to milliseconds; the default 20 gives 20000
        // ms for both the connect and the read timeout.
        HttpConnectionParams.setConnectionTimeout(params, (getConnectionTimeOut()) * 1000);
        HttpConnectionParams.setSoTimeout(params, (getSocketTimeOut()) * 1000);
        HttpConnectionParams.setSocketBufferSize(params, getSocketBufferSize());

        HttpClientParams.setRedirecting(params, getRedirecting());

        SchemeRegistry schReg = new SchemeRegistry();
        schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

        // Allows up to 10 pooled connections at once to any single route.
        ConnManagerParams.setMaxConnectionsPerRoute(params, new ConnPerRoute() {

            @Override
            public int getMaxForRoute(HttpRoute route) {
                return 10;
            }
        });

        // The thread-safe pooling manager lets this single client serve requests from several
        // threads at once.
        ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(params, schReg);
        sClient = new DefaultHttpClient(manager, params);

    }

    public HttpResponse execute(HttpHead get) throws IOException {
        return sClient.execute(get);
    }

    public HttpResponse execute(HttpHost targetHost, HttpGet get) throws IOException {
        return sClient.execute(targetHost, get);
    }

    public HttpResponse execute(HttpGet get) throws IOException {
        return sClient.execute(get);
    }

    public HttpResponse execute(HttpPost post) throws IOException {
        return sClient.execute(post);
    }

    /**
     * A subclass override runs inside the superclass constructor, before the subclass's own fields
     * are initialized, so it should not depend on them.
     */
    public int getConnectionTimeOut() {
        return 20;
    }

    public String getContentCharser() {
        return "UTF-8";
    }

    public boolean getRedirecting() {
        return true;
    }

    public int getSocketBufferSize() {
        // 8192 bytes.
        return 8 * 1024;
    }

    public int getSocketTimeOut() {
        return 20;
    }

    /**
     * With stale checking off, the client does not probe a pooled connection before reusing it.
     */
    public boolean getStaleCheckingEnabled() {
        return false;
    }
}
