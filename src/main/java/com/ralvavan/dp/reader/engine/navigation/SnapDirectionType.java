/*
 * Four sides, plus NONE when a cell comes in from no side.
 */
package com.ralvavan.dp.reader.engine.navigation;

/**
 * The side a pager cell comes in from.
 */
public enum SnapDirectionType {
    LEFT, RIGHT, TOP, BOTTOM, NONE
}
