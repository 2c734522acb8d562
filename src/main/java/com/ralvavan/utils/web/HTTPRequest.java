/*
 * Performs one blocking HTTP GET or POST request and keeps its outcome in fields for later
 * reading. A constructor stores the URL, method type and arguments, then init resets the result
 * state. connect calls initHttpConnection, which opens the connection and, for POST, writes the
 * form-encoded arguments as the request body. connect then reads the status code and, on 200, the
 * UTF-8 body. Failures are never thrown: each sets _error to one of the negative ERROR_ codes and
 * is logged, so callers check isSuccess and getError after connect returns.
 */
package com.ralvavan.utils.web;

import com.ralvavan.framework.utils.io.FileUtils;
import com.ralvavan.utils.Logger;
import com.ralvavan.utils.LoggerInterface;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

import org.apache.commons.io.IOUtils;

@SuppressFBWarnings(value = "REC_CATCH_EXCEPTION")
public class HTTPRequest {

    /**
     * _methodType stays null here, which initHttpConnection and getMethod both treat as GET, and
     * init supplies an empty argument map.
     */
    public HTTPRequest(String url) {
        _url = url;
        init();
    }

    public HTTPRequest(String url, AsyncHTTPRequest.HTTPRequestMethodType methodType, Map<String, ?> args) {
        _url = url;
        _methodType = methodType;
        _args = args;
        init();
    }

    protected HttpURLConnection _connection;
    protected boolean _isSuccess;
    protected int _error;
    protected String _url;
    protected Map<String, ?> _args;

    private HostnameVerifier _hostnameVerifier;

    private String _requestData;

    protected String _responseString;

    protected AsyncHTTPRequest.HTTPRequestMethodType _methodType;

    private static final String LOG_TAG = "HTTPRequest";

    private static final String ERROR_MESSAGE = "Error : ";

    public static final int REQUEST_TIME_OUT = 8000;

    public static final int NO_ERROR = 0;
    public static final int ERROR_UNKNOW = -1;
    public static final int ERROR_OPEN_CONNECTION = -4;
    public static final int ERROR_MALFORMED_URL = -3;
    public static final int ERROR_PARAMETER_POST = -2;
    public static final int ERROR_CONNECTION = -5;
    public static final int ERROR_TIMEOUT = -6;
    private int _responseCode;

    /**
     * Returns null rather than an empty string when no stream is given; otherwise reads the whole
     * stream as UTF-8.
     */
    private static String getStringFromStream(InputStream inputStream) throws IOException {
        String result = null;
        if (inputStream != null) {
            result = IOUtils.toString(inputStream, "UTF-8");
        }

        return result;
    }

    /**
     * Public, so calling it again clears the response, connection and error of an earlier run;
     * _args is kept when set and replaced by an empty map only when null, so the POST loop never
     * has to check for null.
     */
    public void init() {
        _responseString = null;
        _connection = null;
        _isSuccess = false;
        _error = NO_ERROR;

        _requestData = "";

        if (_args == null) {
            _args = new HashMap<String, Object>();
        }
    }

    public void setHostnameVerifier(HostnameVerifier pHostnameVerifier) {
        _hostnameVerifier = pHostnameVerifier;
    }

    /**
     * Blocking call that opens a fresh connection each time and disconnects it in finally, so
     * getURLConnection afterwards returns a disconnected connection.
     */
    public void connect() {
        _isSuccess = false;
        _error = NO_ERROR;
        InputStream inputStream = null;

        initHttpConnection();

        // Any setup error, such as ERROR_MALFORMED_URL, skips the request entirely and leaves that
        // code in _error.
        if (_error == NO_ERROR) {
            try {
                // getResponseCode sends the request, including any POST body already written, and
                // waits for the status line.
                _responseCode = _connection.getResponseCode();
                // For GET the body stream is opened before the status check, and getInputStream
                // throws IOException on an error status, so a GET answered with 404 ends as
                // ERROR_CONNECTION while a POST answered with 404 ends as ERROR_UNKNOW.
                if (_methodType == AsyncHTTPRequest.HTTPRequestMethodType.GET) {
                    inputStream = _connection.getInputStream();
                }

                if (_responseCode == 200) {

                    if (inputStream == null) {
                        inputStream = _connection.getInputStream();
                    }
                    _responseString = getStringFromStream(new BufferedInputStream(inputStream));
                    _isSuccess = true;
                } else {
                    _error = ERROR_UNKNOW;
                }
            } catch (SocketTimeoutException e) {
                _error = ERROR_TIMEOUT;
                Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, ERROR_MESSAGE + ERROR_TIMEOUT, e);
            } catch (IOException e) {
                _error = ERROR_CONNECTION;
                Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, ERROR_MESSAGE + ERROR_CONNECTION, e);
            } catch (Exception e) {
                _error = ERROR_CONNECTION;
                Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, ERROR_MESSAGE + ERROR_CONNECTION, e);
            } finally {
                _connection.disconnect();
                FileUtils.closeQuietly(inputStream);
            }
        }
    }

    /**
     * Leaves _connection opened and configured but not yet sent; failures are reported only
     * through _error, which connect checks before using the connection.
     */
    @SuppressFBWarnings("DM_DEFAULT_ENCODING")
    protected void initHttpConnection() {
        URL urlConnect;
        try {
            urlConnect = new URL(_url);
            _connection = (HttpURLConnection) urlConnect.openConnection();
            // The verifier is applied only to HTTPS connections; plain HTTP connections ignore it.
            if (_hostnameVerifier != null && _connection instanceof HttpsURLConnection) {
                ((HttpsURLConnection) _connection).setHostnameVerifier(_hostnameVerifier);
            }
            // Only the connect timeout is set here, to 8000 ms; no read timeout is set in this
            // method.
            _connection.setConnectTimeout(REQUEST_TIME_OUT);

            if (_methodType == AsyncHTTPRequest.HTTPRequestMethodType.POST) {

                _connection.setRequestMethod("POST");
                // setDoOutput must be set before getOutputStream so that a request body can be
                // written.
                _connection.setDoOutput(true);

                OutputStream out = null;
                try {
                    out = _connection.getOutputStream();

                    StringBuilder sb = new StringBuilder();

                    // List values are sent as repeated "key[]" parameters
                    for (String keyarg : _args.keySet()) {
                        // For args {id=7, tag=[a, b]} the body becomes
                        // &id=7&tag%5B%5D=a&tag%5B%5D=b, in map iteration order; keys are appended
                        // as they are, values are URL-encoded, and null values are skipped.
                        Object value = _args.get(keyarg);

                        if (value != null) {
                            if (value instanceof List<?>) {
                                for (String v : (List<String>) value) {
                                    sb.append("&").append(keyarg).append("%5B%5D").append("=").append(URLEncoder.encode(String.valueOf(v), "UTF-8"));
                                }
                            } else {
                                sb.append("&").append(keyarg).append("=").append(URLEncoder.encode(String.valueOf(value), "UTF-8"));
                            }

                        }
                    }

                    // Keeps the exact body text for getRequestData, even when the write that
                    // follows fails.
                    _requestData = sb.toString();
                    out.write(sb.toString().getBytes());
                } catch (SocketTimeoutException e) {
                    _error = ERROR_TIMEOUT;
                    Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, ERROR_MESSAGE + ERROR_TIMEOUT, e);
                } catch (IOException e) {
                    _error = ERROR_PARAMETER_POST;
                    Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, ERROR_MESSAGE + ERROR_PARAMETER_POST, e);
                } finally {
                    // A flush or close failure replaces any earlier error code with
                    // ERROR_PARAMETER_POST.
                    try {
                        if (out != null) {
                            out.flush();
                            out.close();
                        }
                    } catch (Exception e) {
                        _error = ERROR_PARAMETER_POST;
                        Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, ERROR_MESSAGE + ERROR_PARAMETER_POST, e);
                    }
                }
            } else {
                _connection.setRequestMethod("GET");
            }

        } catch (MalformedURLException e) {
            // MalformedURLException is an IOException, so this catch must precede the IOException
            // one to keep its own code.
            _error = ERROR_MALFORMED_URL;
            Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, ERROR_MESSAGE + ERROR_MALFORMED_URL, e);
        } catch (IOException e) {
            _error = ERROR_OPEN_CONNECTION;
            Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, ERROR_MESSAGE + ERROR_OPEN_CONNECTION, e);
        } catch (Exception e) {
            _error = ERROR_OPEN_CONNECTION;
            Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, ERROR_MESSAGE + ERROR_OPEN_CONNECTION, e);
        }

    }

    public boolean isSuccess() {
        return _isSuccess;
    }

    public int getError() {
        return _error;
    }

    public String getResponseResult() {
        return _responseString;
    }

    public String getRequestData() {
        return _requestData;
    }

    public String getURL() {
        return _url;
    }

    /**
     * A null _methodType is reported as GET, matching how initHttpConnection sends it.
     */
    public String getMethod() {
        String result = "POST";
        switch (_methodType == null ? AsyncHTTPRequest.HTTPRequestMethodType.GET : _methodType) {
            case GET: {
                result = "GET";
                break;
            }
            case POST: {
                result = "POST";
                break;
            }

            default:
                break;
        }
        return result;
    }

    public HttpURLConnection getURLConnection() {
        return _connection;
    }

    /**
     * Zero until a connect reaches the server; neither init nor connect resets it, so it holds the
     * status of the last call that got one.
     */
    public int getHttpResponseCode() {
        return _responseCode;
    }
}
