/*
 * Tracks a selected span of page text as a start index, an end index and the selected string. The
 * start index is the anchor and the end index follows the drag, so the two may be reversed. The
 * absolute getters, contains and getLength build on those raw indexes, while isValid accepts only
 * a non-negative, ordered span.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.selection;

public class ZalteroTextExcerpt implements TextExcerpt{
    private int _startIndex;
    private int _endIndex;
    private String _value;

    private boolean _forward = true;
    private int[] _initValue;

    public ZalteroTextExcerpt() {
        this._startIndex = -1;
        this._endIndex  = -1;
        this._initValue = new int[]{-1, -1};
    }

    /**
     * assertValidOrder runs before the initial indexes are saved. So (5, 2, s) is stored as start
     * 2, end 5, and (3, -1, s) as start -1, end 3.
     */
    public ZalteroTextExcerpt(int startIndex, int endIndex, String value) {
        this._startIndex = startIndex;
        this._endIndex = endIndex;
        this._value = value;
        assertValidOrder();
        this._initValue = new int[]{this._startIndex, this._endIndex};
    }

    @Override
    public int getAbsoluteStartIndex() {
        // Gives the smaller of the two indexes whatever their order, e.g. 2 for start 7, end 2;
        // getAbsoluteEndIndex gives the larger.
        return this._startIndex > this._endIndex ? this._endIndex : this._startIndex;
    }

    @Override
    public int getAbsoluteEndIndex() {
        return this._startIndex < this._endIndex ? this._endIndex : this._startIndex;
    }

    @Override
    public int getStartIndex() {
        return _startIndex;
    }

    @Override
    public void setStartIndex(int startIndex) {
        // Saves only the first start index set after construction or reset, so later calls move
        // the start but keep that first value.
        if(this._initValue[0] < 0){
            this._initValue[0] = startIndex;
        }
        this._startIndex = startIndex;
    }

    /**
     * Both bounds are inclusive, so the span 2..5 contains 2 and 5.
     */
    public boolean contains(int index){
        return index >= getAbsoluteStartIndex() && index <= getAbsoluteEndIndex();
    }

    @Override
    public int getEndIndex() {
        return _endIndex;
    }

    @Override
    public void setEndIndex(int endIndex) {
        this._endIndex = endIndex;
    }

    public void reset() {
        this._startIndex = -1;
        this._endIndex = -1;
        this._initValue[0] = -1;
        this._initValue[1] = -1;
    }

    /***
     * Invert indexes if we should
     * or apply their respective value
     */
    private void assertValidOrder() {
        // Swaps when the end lies before the start, and also when the end is -1. (-1, -1)
        // therefore stays unchanged.
        if(this._endIndex >= this._startIndex && this._endIndex != -1){
            return;
        }
        int value = this._endIndex;
        this._endIndex = this._startIndex;
        this._startIndex = value;
    }

    @Override
    public int getLength() {
        // Inclusive count from the raw indexes: start 2, end 5 gives 4. A reversed pair such as
        // start 5, end 2 gives -2.
        return getEndIndex() - getStartIndex() + 1;
    }

    @Override
    public boolean isForward() {
        return _forward;
    }

    /***
     * Will the given index implies we have to change direction?
     * @param index
     * @return true if we have to, false otherwise
     */
    public boolean willChangeDirection(int index) {
        // With _forward true, which is how it starts, this is true only for an index before the
        // start, e.g. 3 when start is 5.
        return ((index < _startIndex && _forward) || (index >= _startIndex && !_forward));
    }


    @Override
    public String getExcerpt() {
        return _value;
    }

    @Override
    public void setExcerpt(String value) {
        this._value = value;
    }

    /**
     * Copies only the two indexes and the string; dest keeps its own direction flag, and on a
     * fresh dest setStartIndex saves the start.
     */
    @Override
    public TextExcerpt copy(TextExcerpt dest) {
        if(dest == null){
            dest = new ZalteroTextExcerpt();
        }

        dest.setStartIndex(this._startIndex);
        dest.setEndIndex(this._endIndex);
        dest.setExcerpt(this._value);

        return dest;
    }

    @Override
    public TextExcerpt copy() {
        return copy(new ZalteroTextExcerpt());
    }

    @Override
    public boolean isValid(){
        return this._startIndex >= 0 && this._endIndex >= this._startIndex;
    }

    @Override
    public boolean equals(Object o) {
        if(o == this){
            return true;
        }

        if(!(o instanceof ZalteroTextExcerpt)){
            return false;
        }

        ZalteroTextExcerpt eo = (ZalteroTextExcerpt) o;

        // The string is not compared, so two excerpts with the same indexes but different text are
        // equal.
        if(eo.getLength() != getLength()){
            return false;
        }

        if(eo.getEndIndex() != getEndIndex()){
            return false;
        }

        if(eo.getStartIndex() != getStartIndex()){
            return false;
        }

        return true;
    }
}
