package com.ralvavan.stitch.presentation.service.tracking;

import android.support.annotation.NonNull;

/**
 * Tracking implementation interface.<br>
 * Every time a global event is trigerd inside application (like purchase, StitchManage click...) this method is called with model containing all these interaction informations as {@link GlobalStitchEvent}.
 */
public interface ITracking {

    /**
     * Method called every time GlobalStitchEvents are occured on running application, whatever are the purposes (Stitch, Purchase, Download...)
     * This methods is called in the main thread
     *
     * @param event {@link GlobalStitchEvent}, describing logscat of event that is currently trigreed in the running appllcation.
     * @see {@link GlobalStitchEvent}
     */
    void onTrackEvent(@NonNull GlobalStitchEvent event);

}
