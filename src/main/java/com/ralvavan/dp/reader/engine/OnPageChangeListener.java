/*
 * Gives the reader view, the article and page indices, whether the user chose the page, and the
 * direction.
 */
package com.ralvavan.dp.reader.engine;

/**
 * Told when a reader view selects another page.
 */
public interface OnPageChangeListener {

    public void onPageSelected(ReaderViewAbs readerView, int articleIndex, int pageIndex, boolean isPageSelectedByUser, ReaderViewAbs.NavigationDirection navigationDirection);
}
