/*
 * Listener interface through which the comic navigation model reports each page or scene change as
 * an event.
 */
package com.ralvavan.playerscreen.screenview.comicnavigation;

import java.util.EventListener;

/**
 * Told each time the navigation model moves to another page or scene.
 */
public interface AFOnComicNavigationListener extends EventListener
{
	void onComicNavigationChanged(AFComicNavigationChangedEvent event);
}
