/*
 * Gives the channel number and its new colour as an int.
 */
package com.ralvavan.dp.reader.engine;

/**
 * Told when the colour of a colour channel changes.
 */
public interface OnColorChannelModified {

    public void onColorChannelModified(int channel, int color);
}
