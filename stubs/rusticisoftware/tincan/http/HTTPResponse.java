// Part of a small replacement for the TinCanJava xAPI library (rusticisoftware.tincan), which no registry serves:
// the LRS's answer to one request.
package rusticisoftware.tincan.http;

import java.nio.charset.StandardCharsets;

public class HTTPResponse {
    private final int status;
    private final String statusMsg;
    private final byte[] content;

    public HTTPResponse(int status, String statusMsg, byte[] content) {
        this.status = status;
        this.statusMsg = statusMsg;
        this.content = content == null ? new byte[0] : content;
    }

    public int getStatus() {
        return status;
    }

    public String getStatusMsg() {
        return statusMsg;
    }

    public String getContent() {
        return new String(content, StandardCharsets.UTF_8);
    }
}
