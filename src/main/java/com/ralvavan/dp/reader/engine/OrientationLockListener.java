/*
 * Two callbacks: one when the orientation is locked and one when it is freed.
 */
package com.ralvavan.dp.reader.engine;

/**
 * Told when an element locks or frees the screen orientation.
 */
public interface OrientationLockListener {

    public void onOrientationLocked();

    public void onOrientationUnlocked();
}
