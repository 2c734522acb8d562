/*
 * Share listener for the reader; the public no-argument constructor lets the reader create it from
 * its class.
 */
package com.ralvavan.afdptemplatemodule.utils.share;

import com.ralvavan.dp.reader.engine.share.ReaderShareListener;

/**
 * The module's share handler of the reader, handed to the reader by class
 * (ReaderIntent.Builder.setShareListenerClass) and instantiated there.
 */
public class ModuleReaderShareImpl implements ReaderShareListener {

    public ModuleReaderShareImpl() {
    }
}
