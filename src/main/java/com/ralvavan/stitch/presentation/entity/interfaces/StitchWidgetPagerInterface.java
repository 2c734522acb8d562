package com.ralvavan.stitch.presentation.entity.interfaces;

/**
 * Pager Stitch Widget interface
 */
public interface StitchWidgetPagerInterface extends StitchWidgetInterface {
}
