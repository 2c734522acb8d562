/*
 * Names the four phases of an animated show or hide cycle.
 */
package com.ralvavan.utils;

/**
 * Display state of a bar or panel that is shown and hidden with an animation.
 */
public enum DisplayStateType {
    ADDING, ADDED, REMOVING, REMOVED
}
