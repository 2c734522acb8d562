/*
 * Contract of the controller that sets up the library; it reports the result through the listener
 * instead of returning one.
 */
package com.ralvavan.afdptemplatenextgen.controller.interfaces;

import com.ralvavan.afdptemplatenextgen.controller.LibraryInitController;

/**
 * Decides which view the library opens with (titles, issues or error).
 */
public interface LibraryInitControllerInterface
{
    void initializeLibrary(LibraryInitController.OnLibraryInitializedListener listener);
}
