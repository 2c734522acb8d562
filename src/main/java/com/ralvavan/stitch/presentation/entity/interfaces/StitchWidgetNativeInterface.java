package com.ralvavan.stitch.presentation.entity.interfaces;

/**
 * Native Stitch Widget interface
 */
public interface StitchWidgetNativeInterface extends StitchWidgetInterface {
}
