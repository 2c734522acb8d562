// Part of a small replacement for the TinCanJava xAPI library (rusticisoftware.tincan), which no registry serves:
// the request, the answer and whether the LRS took it.
package rusticisoftware.tincan.lrsresponses;

import rusticisoftware.tincan.http.HTTPRequest;
import rusticisoftware.tincan.http.HTTPResponse;

public class LRSResponse {
    private HTTPRequest request;
    private HTTPResponse response;
    private Boolean success;
    private String errMsg;

    public HTTPRequest getRequest() {
        return request;
    }

    public void setRequest(HTTPRequest request) {
        this.request = request;
    }

    public HTTPResponse getResponse() {
        return response;
    }

    public void setResponse(HTTPResponse response) {
        this.response = response;
    }

    public Boolean getSuccess() {
        return success;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }
}
