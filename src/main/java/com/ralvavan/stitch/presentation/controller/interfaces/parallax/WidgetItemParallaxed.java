/*
 * Declares one method taking a RecyclerView position and horizontal and vertical offsets.
 */
package com.ralvavan.stitch.presentation.controller.interfaces.parallax;

public interface WidgetItemParallaxed {
    
    void animateItemInRecyclerView(int position, int deltaX, int deltaY);
}
