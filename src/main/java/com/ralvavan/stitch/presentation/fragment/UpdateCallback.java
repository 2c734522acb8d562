/*
 * Single-method callback asking an implementer to reload its content.
 */
package com.ralvavan.stitch.presentation.fragment;

public interface UpdateCallback {
    void update();
}
