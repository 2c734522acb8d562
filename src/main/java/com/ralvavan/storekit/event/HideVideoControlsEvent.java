package com.ralvavan.storekit.event;

/**
 * Bus event posted when the video controls of the store widgets have to be hidden (e.g. while the
 * navigation drawer moves).
 */
public class HideVideoControlsEvent {
}
