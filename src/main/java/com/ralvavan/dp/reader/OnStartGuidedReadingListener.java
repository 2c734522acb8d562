/*
 * One callback that carries the ReadingMotion the guided reading starts with.
 */
package com.ralvavan.dp.reader;

import com.ralvavan.dp.reader.model.ReadingMotion;

/**
 * Told through the DispatchListenersManager when a guided reading starts.
 */
public interface OnStartGuidedReadingListener
{
    void OnStartGuidedReading(ReadingMotion readingMotion);
}
