/*
 * A single callback with no arguments, sent once the animation ends.
 */
package com.ralvavan.dp.reader.engine.navigation;

/**
 * Told when the guided reading animation has ended.
 */
public interface GuidedReadingEndOfAnimationListener {
    public void animationEnded();
}
