/*
 * Asked during an indexation whether to stop, and where to send its progress.
 */
package com.ralvavan.dp.reader.services.search.listeners;

import android.os.ResultReceiver;

/**
 * Lets an indexation know when to stop for a more urgent request, and where to send its
 * progress.
 */
public interface PriorityListener {

    public boolean stopIndexation();

    public ResultReceiver getResultReceiver();
}
