package com.ralvavan.storekit.controller.interfaces;

import com.ralvavan.stitch.presentation.entity.StitchWidgetList;
import com.ralvavan.storekit.listener.WidgetStitchControllerListener;

/**
 * Interface describing the contract of the Controller
 * linked to the WidgetStitchList
 * 
 *
 */
public interface WidgetStitchListControllerInterface {


    	/**
     * Instruct the controller to retrieve
     * the StitchListInterface using the given
     * StitchWidgetList to get the category &
     * the maximum of displayed items
     * @param issueList
     * @param listener
     */
    public void loadStitchList(StitchWidgetList issueList, WidgetStitchControllerListener listener);

	/**
     * Instruct the controller to retrieve
     * the StitchListInterface using the given
     * categoryId
     * @param categoryId
     * @param listener
     */
	public void loadStitchListWithId(String categoryId, WidgetStitchControllerListener listener);

    /**
     * Instruct the controller to prohibit
     * the processing of the loadStitchList with the given
     * id as soon as possible
     * @param categoryId
     */
    public void stopLoading(String categoryId);



}
