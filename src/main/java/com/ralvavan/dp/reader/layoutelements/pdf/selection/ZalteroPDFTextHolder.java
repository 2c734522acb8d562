/*
 * Holds a page's text as a string, which may be built from an array of long code values, beside a
 * length and a second string given at construction. setWholeText(long[]) records where zero values
 * occur. check walks those recorded positions, so that overload must first have run with a
 * non-null array.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.selection;

import java.util.ArrayList;
import java.util.List;

public class ZalteroPDFTextHolder {
    private String _wholeText;
    private String _cutedText;
    private int _textLength;
    private int[] _generatedIndexes;
    private List<Integer> _faultyIndexes;

    public ZalteroPDFTextHolder(int textLength, String cutedText, String wholeText) {
        this._textLength = textLength;
        this._cutedText = cutedText;
        this._wholeText = wholeText;
    }

    public String getWholeText() {
        return _wholeText;
    }

    public void setWholeText(long[] datas) {
        // A null array leaves both the current text and the recorded zero positions unchanged.
        if(datas == null){
            return;
        }
        List<Integer> faultyIndexes = new ArrayList<Integer>();
        StringBuilder builder = new StringBuilder(datas.length);
        for (int i = 0; i < datas.length; i++) {
            if(datas[i] == 0){
                faultyIndexes.add(i);
            }

            builder.append((char)datas[i]);
        }

        this._wholeText = builder.toString();
        this._faultyIndexes = faultyIndexes;
    }

    public void setWholeText(String wholeText) {
        this._wholeText = wholeText;
    }

    public void check(){
        for (Integer integer : _faultyIndexes) {
            int index = integer;
            if(index > _wholeText.length()){
                continue;
            }

            _wholeText.charAt(index);
        }
    }
}
