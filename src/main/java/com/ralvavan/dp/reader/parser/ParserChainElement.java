package com.ralvavan.dp.reader.parser;

/**
 * A parser that may run inside another one, handed the elements of its subtree.
 */
public interface ParserChainElement {

    /**
     * The parser that hands this one its elements, or null for the parser of the whole file.
     */
    public ParserChainElement getParentParser();

    /**
     * The parser of the whole file.
     */
    public ParserChainElement getRootParser();
}
