/*
 * Two choices: leave this view only, or leave the reader.
 */
package com.ralvavan.dp.reader.engine.endofreading;

/**
 * Told what the reader chose on the end of reading view.
 */
public interface EndOfReadingViewListener {

    public void quitView();

    public void quitReader();
}
