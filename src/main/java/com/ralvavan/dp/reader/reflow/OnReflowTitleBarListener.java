package com.ralvavan.dp.reader.reflow;

/**
 * Listener of the reflow title bar, handed to the ReflowManager with the popup listener.
 */
public interface OnReflowTitleBarListener
{
}
