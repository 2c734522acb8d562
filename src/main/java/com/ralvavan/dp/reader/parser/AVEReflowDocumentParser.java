/*
 * Subclass of AVEDocumentParser that hands its context, XML path and options unchanged to the base
 * constructor and overrides the three position getters, so the article and page-in-article indexes
 * are always -1 and the current page is always null.
 */
package com.ralvavan.dp.reader.parser;

import android.content.Context;

import com.ralvavan.dp.reader.model.Page;

/**
 * Parser of a reflow document. The reflow reader shows its document from its own files, so this
 * parser reads no page: it gives an empty document.
 */
public class AVEReflowDocumentParser extends AVEDocumentParser {

    public AVEReflowDocumentParser(Context context, String aaveDocumentXMLPath, Options options) {
        super(context, aaveDocumentXMLPath, options);
    }

    @Override
    public int getCurrentArticleIndex() {
        return -1;
    }

    @Override
    public int getCurrentPageInArticleIndex() {
        return -1;
    }

    @Override
    public Page getCurrentPage() {
        return null;
    }
}
