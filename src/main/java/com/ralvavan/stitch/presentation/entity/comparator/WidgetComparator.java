/*
 * Sorts widgets in ascending order of getOrder by subtracting the second value from the first; for
 * example, orders 2 and 5 give -3, so the widget with order 2 sorts first.
 */
package com.ralvavan.stitch.presentation.entity.comparator;

import com.ralvavan.stitch.presentation.entity.StitchWidget;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Order comparator of widgets. Based on getOrder().
 */
public class WidgetComparator implements Comparator<StitchWidget>, Serializable {

    private static final long serialVersionUID = -5115902936582084151L;

    @Override
    public int compare(StitchWidget w1, StitchWidget w2) {
        return w1.getOrder() - w2.getOrder();
    }
}
