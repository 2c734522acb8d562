/*
 * Single callback receiving the strip whose flip has completed.
 */
package com.ralvavan.dp.reader.layoutelements.slice;

/**
 * Told when a strip of a slice game has finished flipping.
 */
public interface StripAnimationListener
{
    void onStripFlipped(PartialImageView strip);
}
