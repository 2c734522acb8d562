package com.ralvavan.stitch.presentation.entity.enums;

/**
 * Lower-case names with a leading underscore, matching the values "_self" and "_blank".
 */
public enum StitchWidgetTarget {
    /** Render in the container of the widget */
    _self,
    /** Render in new Activity */
    _blank
}
