package com.ralvavan.dp.reader.reflow;

import android.app.Activity;

/**
 * Sharing of the reflow view done by the application: the class named in ExtraCustomShare, built
 * with its no-argument constructor.
 */
public interface CustomShare
{
    /**
     * @param mediaType the kind of content shared
     * @param json      the content, as the reflow page gives it
     * @return true when the share is done here and the default share must not run
     */
    boolean onShareEvent(Activity activity, String mediaType, String json);
}
