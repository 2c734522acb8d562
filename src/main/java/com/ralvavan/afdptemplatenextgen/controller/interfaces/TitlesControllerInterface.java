package com.ralvavan.afdptemplatenextgen.controller.interfaces;

import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.List;

/**
 * Base contract for listing titles, extended by the library controller.
 */
public interface TitlesControllerInterface
{
    public interface TitleControllerListener
    {
        /**
         * get all accessible titles for the current user
         *
         * @param titles list of titles
         * @param limit max issue number of displayed elements for one page
         * @param error connection error
         */
        void onAllTitlesGot(List<Title> titles, int limit, ConnectionError error);
    }


    /**
     * get all accessible titles for the current user
     *
     * @param listener listener receiving the titles
     */
    void getAllTitles(final TitleControllerListener listener);
}
