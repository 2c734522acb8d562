/*
 * Mutable range of page text together with its string; isForward and the absolute start and end
 * indexes describe its order, and copy either fills a given excerpt or makes a new one.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.selection;

/**
 * A run of page text between two char indexes, both inclusive, with the text it holds.
 */
public interface TextExcerpt {

    int getStartIndex();

    void setStartIndex(int startIndex);

    int getEndIndex();

    void setEndIndex(int endIndex);

    int getAbsoluteStartIndex();

    int getAbsoluteEndIndex();

    int getLength();

    boolean isForward();

    String getExcerpt();

    void setExcerpt(String value);

    boolean isValid();

    TextExcerpt copy(TextExcerpt dest);

    TextExcerpt copy();
}
