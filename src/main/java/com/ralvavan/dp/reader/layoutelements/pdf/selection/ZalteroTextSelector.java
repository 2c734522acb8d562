/*
 * Builds and extends text selections on a PDF page by turning a touch point into a character
 * index, then growing a TextExcerpt to whole words or to single characters. The index comes from
 * an ordered list of finders, where the first non-negative answer wins. Every polisher then runs
 * in order on the adjusted excerpt, and its text is re-read from the document helper. One finder
 * (hit-test by point) and one polisher (keeps start and end ordered) are installed at
 * construction; added ones are appended after them. When extending, the passed excerpt is changed
 * in place and returned.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.selection;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

public class ZalteroTextSelector implements PDFTextSelector {

    private List<SelectionPolisher> _polishers;
    private List<SelectionFinder> _finders;
    private PDFTextHelper _zalteroDocument;
    private DisplayContext _context;

    public ZalteroTextSelector(PDFTextHelper zalteroDocument, DisplayContext context) {
        this._zalteroDocument = zalteroDocument;
        this._context = context;
        this.init();
    }

    private void init() {
        this._polishers = new ArrayList<SelectionPolisher>();
        // The default polisher stops a drag from crossing the anchor. Example: with start 10 and
        // end 7 going FORWARD, end becomes 10; going BACKWARD with start 12 and end 9, start
        // becomes 9.
        this._polishers.add(new SelectionPolisher() {
            @Override
            public void polish(SelectStrategy strategy, TextExcerpt excerpt, SelectionDirection direction, PDFTextHelper zalteroDocument) {
                if (excerpt == null) {
                    return;
                }
                if (direction == SelectionDirection.FORWARD && excerpt.getEndIndex() < excerpt.getStartIndex()) {
                    excerpt.setEndIndex(excerpt.getStartIndex());
                }
                if (direction == SelectionDirection.BACKWARD && excerpt.getStartIndex() > excerpt.getEndIndex()) {
                    excerpt.setStartIndex(excerpt.getEndIndex());
                }
            }
        });
        this._finders = new ArrayList<SelectionFinder>();
        this._finders.add(new SelectionFinder() {
            @Override
            public int getIndex(TextExcerpt excerpt, PointF point, SelectionDirection direction, PDFTextHelper zalteroDocument) {
                // Hit-tests the point directly, ignoring the excerpt and direction.
                return zalteroDocument.getCharIndex(new PointF(point.x, point.y));
            }
        });
    }

    /**
     * Appended after the default clamp, so it sees indices that are already ordered.
     */
    public void addPolisher(SelectionPolisher polisher) {
        this._polishers.add(polisher);
    }

    /**
     * Consulted only when every earlier finder, the default hit-test included, returns a negative
     * index.
     */
    public void addFinder(SelectionFinder finder) {
        this._finders.add(finder);
    }

    @Override
    public TextExcerpt select(SelectStrategy strategy, PointF point, TextExcerpt old, SelectionDirection direction) {
        int findIndex = this.getIndex(old, point, direction, this._zalteroDocument);

        // A negative index means no character was found under the point, so the previous
        // selection, possibly null, is returned unchanged.
        if (findIndex < 0) {
            return old;
        }

        TextExcerpt excerpt = null;
        // In WORD mode a fresh selection is the word at the index; extending moves only the end
        // (FORWARD) or the start (BACKWARD) to the new word's boundary.
        if (strategy == SelectStrategy.WORD) {
            if (old == null) {
                excerpt = this._zalteroDocument.getWord(findIndex);
            } else {
                TextExcerpt newWord = this._zalteroDocument.getWord(findIndex);
                if (newWord == null) {
                    return old;
                }
                if (direction == SelectionDirection.FORWARD) {
                    old.setEndIndex(newWord.getEndIndex());
                } else {
                    old.setStartIndex(newWord.getStartIndex());
                }
                excerpt = old;
            }
        } else {
            if (old == null) {
                // A fresh character selection starts and ends at the same index, with one
                // character of text.
                excerpt = new ZalteroTextExcerpt(findIndex, findIndex, this._zalteroDocument.getText(findIndex, 1));
            } else {
                if (direction == SelectionDirection.FORWARD) {
                    old.setEndIndex(findIndex);
                } else {
                    old.setStartIndex(findIndex);
                }
                excerpt = old;
            }
        }

        // getWord can give null for a fresh word selection; that null is passed to the caller.
        if (excerpt == null) {
            return null;
        }
        polish(strategy, excerpt, direction, this._zalteroDocument);
        // The text is re-read after polishing, so it matches the clamped indices rather than the
        // raw ones.
        excerpt.setExcerpt(this._zalteroDocument.getText(excerpt.getStartIndex(), excerpt.getLength()));

        return excerpt;
    }

    @Override
    public void polish(SelectStrategy strategy, TextExcerpt excerpt, SelectionDirection direction, PDFTextHelper zalteroDocument) {
        for (SelectionPolisher polisher : this._polishers) {
            polisher.polish(strategy, excerpt, direction, zalteroDocument);
        }
    }

    /**
     * Starts a new selection with no previous excerpt.
     */
    public TextExcerpt select(SelectStrategy strategy, PointF point, SelectionDirection direction) {
        return this.select(strategy, point, null, direction);
    }

    public DisplayContext getContext() {
        return this._context;
    }

    @Override
    public void setContext(DisplayContext context) {
        this._context = context;
    }

    @Override
    public int getIndex(TextExcerpt excerpt, PointF point, SelectionDirection direction, PDFTextHelper zalteroDocument) {
        // Finders are tried in insertion order; the result is -1 when none finds a character.
        for (SelectionFinder finder : this._finders) {
            int index = finder.getIndex(excerpt, point, direction, zalteroDocument);
            if (index >= 0) {
                return index;
            }
        }
        return -1;
    }
}
