package com.ralvavan.dp.reader;

import android.app.Activity;

/**
 * Class named in the reader intent (ExtraOnBackPressedListener), built by the reader with its
 * no-argument constructor and asked first when back is pressed.
 */
public interface OnReaderBackPressed
{
    /**
     * @return true when the press is handled and the reader must not close
     */
    boolean onReaderBackPressed(Activity readerActivity);
}
