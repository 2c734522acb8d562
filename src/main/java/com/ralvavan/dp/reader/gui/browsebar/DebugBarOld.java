package com.ralvavan.dp.reader.gui.browsebar;

import android.content.Context;

import com.ralvavan.dp.reader.glasspane.DebugBar;

/**
 * Debug view subclass that adds only a constructor taking a context.
 */
public class DebugBarOld extends DebugBar.DebugView {
    
    public DebugBarOld(Context context) {
        super(context);
    }
}
