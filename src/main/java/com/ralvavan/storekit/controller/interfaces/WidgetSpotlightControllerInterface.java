package com.ralvavan.storekit.controller.interfaces;

import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.utils.service.error.ConnectionError;

/**
 * Interface describing the contract of the WidgetSpotlight controller
 *
 */
public interface WidgetSpotlightControllerInterface {

    /**
     * Listener for the WidgetSpotlight controller
     */
    public interface WidgetSpotlightControllerListener{
        /**
         * Both getIssueKiosk and getFirstIssueKioskFromCategory report through this one callback.
         */
        public void onIssueKioskGot(IssueKiosk issueKiosk, ConnectionError error);

    }

    /**
     * Instruct the controller to retrieve
     * the IssueKiosk
     * @param id
     * @param listener
     */
    public void getIssueKiosk(String id, WidgetSpotlightControllerListener listener);

    /**
     * Instruct the controller to get the first IssueKiosk of the category
     * given by the categoryId in param
     * @param categoryId
     * @param listener
     */
    public void getFirstIssueKioskFromCategory(String categoryId, WidgetSpotlightControllerListener listener);

}
