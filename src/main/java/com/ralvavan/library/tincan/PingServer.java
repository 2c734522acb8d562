package com.ralvavan.library.tincan;

import android.support.annotation.StringRes;

import com.ralvavan.library.tincanlibrary.R;

import java.net.MalformedURLException;

import rusticisoftware.tincan.RemoteLRS;
import rusticisoftware.tincan.TCAPIVersion;
import rusticisoftware.tincan.http.HTTPRequest;
import rusticisoftware.tincan.lrsresponses.StatementLRSResponse;

public class PingServer {

    /**
     * Test the the connection to tincan server
     *
     * @param URL tincan URL
     * @param LOGIN tincan login
     * @param PASSWORD tincan password
     * @return string resource id describing whether the tincan connection works
     */
    @StringRes
    public int pingForStringID(String URL, String LOGIN, String PASSWORD){

        StatementLRSResponse response;
        RemoteLRS remoteLRS = createRemoteLRS(URL, LOGIN, PASSWORD);
        int resultStringID = R.string.connection_failed;

        try {
            // Null method makes pingServer send a PUT; any exception, including a failed request,
            // leaves connection_failed as the result.
            response = pingServer(remoteLRS, null);
            if (response.getSuccess()) {
                resultStringID = R.string.request_send_successful;
            }
        } catch (Exception e){
            e.printStackTrace();
        }

        return resultStringID;
    }

    /**
     * Test the the connection to tincan server
     *
     * @param URL tincan URL
     * @param LOGIN tincan login
     * @param PASSWORD tincan password
     * @return true if tincan connection works, false otherwise
     */
    public boolean ping(String URL, String LOGIN, String PASSWORD){

        StatementLRSResponse response;
        RemoteLRS remoteLRS = createRemoteLRS(URL, LOGIN, PASSWORD);
        boolean result = false;

        try {
            // Any exception thrown by the request is swallowed, so false means either a failing
            // status or no answer at all.
            response = pingServer(remoteLRS, null);
            result = response.getSuccess();
        } catch (Exception e){
            e.printStackTrace();
        }

        return result;
    }


    /**
     * Ping the tincan server, in order to know if the package could be sent
     *
     * @param lrs RemoteLRS used to create the sync request
     * @param method Method used to send the data. If null, default is "PUT".
     * @return Response from the sync request
     */
    public StatementLRSResponse pingServer(RemoteLRS lrs, String method) throws Exception {
        StatementLRSResponse lrsResponse = new StatementLRSResponse();

        // A fresh request with no body; only resource, content type and method are set before it
        // is sent through the LRS.
        lrsResponse.setRequest(new HTTPRequest());
        lrsResponse.getRequest().setResource("statements");
        lrsResponse.getRequest().setContentType("application/json");

        if (method == null) {
            lrsResponse.getRequest().setMethod("PUT");
        } else {
            lrsResponse.getRequest().setMethod(method);
        }

        lrsResponse.setResponse(lrs.makeSyncRequest(lrsResponse.getRequest()));

        // Any status from 200 to 400 inclusive counts as reachable, so a 400 still counts as
        // success and only statuses outside that range fail; the explicit cases give the same
        // result as the default range check.
        switch (lrsResponse.getResponse().getStatus()) {
            case 204:
                lrsResponse.setSuccess(true);
                break;

            case 200:
                lrsResponse.setSuccess(true);
                break;

            case 400:
                lrsResponse.setSuccess(true);
                break;

            default:
                if (lrsResponse.getResponse().getStatus() >= 200 && lrsResponse.getResponse().getStatus() <= 400) {
                    lrsResponse.setSuccess(true);
                } else {
                    lrsResponse.setSuccess(false);
                }
                break;
        }
        return lrsResponse;
    }

    /**
     * Creates a RemoteLRS
     *
     * @param URL tincan URL
     * @param LOGIN tincan login
     * @param PASSWORD tincan password
     * @return a RemoteLRS
     */
    private RemoteLRS createRemoteLRS(String URL, String LOGIN, String PASSWORD){
        RemoteLRS lrs;

        // The endpoint is set inside the try, so a MalformedURLException is only printed and the
        // LRS is still returned without a usable endpoint; the later request then fails and the
        // ping reports failure.
        lrs = new RemoteLRS(TCAPIVersion.V100);
        try {
            lrs.setEndpoint(URL);
            lrs.setUsername(LOGIN);
            lrs.setPassword(PASSWORD);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        return lrs;
    }
}
