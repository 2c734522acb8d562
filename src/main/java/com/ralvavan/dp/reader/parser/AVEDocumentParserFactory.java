package com.ralvavan.dp.reader.parser;

import android.content.Context;
import android.support.annotation.Nullable;

import com.ralvavan.dp.reader.model.Constants;

/**
 * Factory for AVEDocumentParser.
 * Retrieve the correct AVEDocumentParser, depending on the requested {@link com.ralvavan.dp.reader.model.Constants.AVEDocumentType}.
 */
public class AVEDocumentParserFactory {

    /**
     * Lazily created singleton; releaseInstance drops it so the next getFactory call builds a
     * fresh one.
     */
    private static AVEDocumentParserFactory factory;

    public static synchronized AVEDocumentParserFactory getFactory() {
        if (factory == null) {
            factory = new AVEDocumentParserFactory();
        }
        return factory;
    }

    /**
     * Not synchronized, so a release racing with getFactory may leave a caller holding the old
     * instance; the factory keeps no state, so either instance works.
     */
    public static void releaseInstance() {
        factory = null;
    }

    private AVEDocumentParserFactory() {}

    /**
     * Retrieve the correct document parser, depending on the requested {@link Constants.AVEDocumentType}. <br/>
     * Currently supported: <code>AVEDocumentTypeReflow</code>,<code>AVEDocumentTypePdf</code>, <code>AVEDocumentTypeMag</code>.<br/>
     * @param ctx Application context.
     * @param type Type of the document to parse.
     * @param documentPath Path of the document to parse.
     * @param options (Optional) Options for the parser.
     * @return Correct implementation of document parser, depending on the document type.<br/>
     * <code>null</code> if the requested type is not supported yet.
     */
    public AVEDocumentParser getDocumentParser(Context ctx, Constants.AVEDocumentType type, String documentPath, @Nullable AVEDocumentParser.Options options) {
        // Stays null for any type not listed below, so callers must handle a null parser.
        AVEDocumentParser docParser = null;

        // Switching on a null type throws NullPointerException rather than returning null.
        switch (type) {
            case AVEDocumentTypeReflow:
                docParser = new AVEReflowDocumentParser(ctx, documentPath, options);
                break;
            case AVEDocumentTypePdf:
                docParser = new AVEPDFDocumentParser(ctx, documentPath, options);
                break;
            case AVEDocumentTypeMag:
                docParser = new AVEMagDocumentParser(ctx, documentPath, options);
                break;
            default:
                break;
        }

        return docParser;
    }
}
