/*
 * Empty base type that glasspane event classes can extend.
 */
package com.ralvavan.dp.reader.model.events.glasspane;

/**
 * Base of the events about the glasspane of the reader.
 */
public class GlasspaneEvent
{
    public GlasspaneEvent()
    {
    }
}
