/*
 * Marks a page view that GenPagerAdapter can hand its model item.
 */
package com.ralvavan.utils.widgets.viewpager;

import com.ralvavan.utils.adapter.IGenItemObserver;

public interface PagerItemListener<T> extends IGenItemObserver<T> {

}
