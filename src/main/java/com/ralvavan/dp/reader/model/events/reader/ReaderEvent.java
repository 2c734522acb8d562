/*
 * Empty base class with no state; reader events extend it.
 */
package com.ralvavan.dp.reader.model.events.reader;

/**
 * Base of the events the reader posts on the application bus.
 */
public class ReaderEvent
{
    public ReaderEvent()
    {
    }
}
