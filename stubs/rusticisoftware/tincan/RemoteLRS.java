// Part of a small replacement for the TinCanJava xAPI library (rusticisoftware.tincan), which no registry serves:
// an LRS reached over HTTP at its endpoint, with basic authentication.
package rusticisoftware.tincan;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import rusticisoftware.tincan.http.HTTPRequest;
import rusticisoftware.tincan.http.HTTPResponse;
import rusticisoftware.tincan.lrsresponses.StatementLRSResponse;

public class RemoteLRS {

    private final TCAPIVersion version;
    private URL endpoint;
    private String username;
    private String password;
    private String auth;

    public RemoteLRS(TCAPIVersion version) {
        this.version = version;
    }

    public TCAPIVersion getVersion() {
        return version;
    }

    public void setEndpoint(String endpoint) throws MalformedURLException {
        if (endpoint != null && !endpoint.endsWith("/")) {
            endpoint = endpoint + "/";
        }
        this.endpoint = new URL(endpoint);
    }

    public URL getEndpoint() {
        return endpoint;
    }

    public void setUsername(String username) {
        this.username = username;
        updateAuth();
    }

    public void setPassword(String password) {
        this.password = password;
        updateAuth();
    }

    public void setAuth(String auth) {
        this.auth = auth;
    }

    public String getAuth() {
        return auth;
    }

    private void updateAuth() {
        if (username != null && password != null) {
            auth = "Basic " + Base64.encodeToString((username + ":" + password).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        }
    }

    /**
     * Sends the statement: a PUT under its id when it has one, a POST otherwise. The LRS took it
     * when it answers 200 or 204.
     */
    public StatementLRSResponse saveStatement(Statement statement) {
        StatementLRSResponse lrsResponse = new StatementLRSResponse();
        HTTPRequest request = new HTTPRequest();
        request.setResource("statements");
        request.setContentType("application/json");
        if (statement.getId() == null) {
            request.setMethod("POST");
        } else {
            request.setMethod("PUT");
            request.getQueryParams().put("statementId", statement.getId().toString());
        }
        request.setContent(statement.toJSON(version, false).getBytes(StandardCharsets.UTF_8));
        lrsResponse.setRequest(request);
        try {
            HTTPResponse response = makeSyncRequest(request);
            lrsResponse.setResponse(response);
            // Unlike TinCanJava, which on a 200 answer to a POST reads the id the LRS assigned
            // from the response body and sets it on the statement, this stub leaves the
            // statement's id null after a POST.
            lrsResponse.setSuccess(response.getStatus() == 200 || response.getStatus() == 204);
            if (!lrsResponse.getSuccess()) {
                lrsResponse.setErrMsg(response.getStatus() + " " + response.getStatusMsg());
            }
        } catch (IOException e) {
            lrsResponse.setSuccess(false);
            lrsResponse.setErrMsg(e.getMessage());
        }
        lrsResponse.setContent(statement);
        return lrsResponse;
    }

    public HTTPResponse makeSyncRequest(HTTPRequest request) throws IOException {
        if (endpoint == null) {
            throw new IOException("No LRS endpoint");
        }
        StringBuilder url = new StringBuilder(endpoint.toString()).append(request.getResource() == null ? "" : request.getResource());
        char separator = '?';
        for (Map.Entry<String, String> param : request.getQueryParams().entrySet()) {
            url.append(separator).append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(param.getValue(), "UTF-8"));
            separator = '&';
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
        try {
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod(request.getMethod() == null ? "GET" : request.getMethod());
            connection.setRequestProperty("X-Experience-API-Version", version.toString());
            if (auth != null) {
                connection.setRequestProperty("Authorization", auth);
            }
            if (request.getContentType() != null) {
                connection.setRequestProperty("Content-Type", request.getContentType());
            }
            for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            byte[] content = request.getContent();
            if (content != null || "PUT".equals(request.getMethod()) || "POST".equals(request.getMethod())) {
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                out.write(content == null ? new byte[0] : content);
                out.close();
            }
            int status = connection.getResponseCode();
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
                in.close();
            }
            return new HTTPResponse(status, connection.getResponseMessage(), body.toByteArray());
        } finally {
            connection.disconnect();
        }
    }
}
