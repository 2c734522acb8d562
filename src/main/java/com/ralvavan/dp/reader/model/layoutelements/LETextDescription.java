/*
 * Holds a text element's content in three separately set forms (raw, plain and styled HTML)
 * together with a text style. No conversion between the forms happens here, so each has to be set
 * on its own.
 */
package com.ralvavan.dp.reader.model.layoutelements;

import android.graphics.Color;

import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.TextStyle;

public class LETextDescription extends LayoutElementDescription {

    private static final long serialVersionUID = 1L;

    private String _brutContent;
    private String _contentText;
    private String _htmlContentWithStyle;
    private TextStyle _textStyle;

    public LETextDescription() {
        super();
        // Runs after the superclass constructor, so a text element starts with a transparent
        // background whatever default the superclass assigned.
        _backgroundColor = Color.TRANSPARENT;
    }

    public String getBrutContent() {
        return _brutContent;
    }

    public void setBrutContent(String brutContent) {
        this._brutContent = brutContent;
    }

    public String getHTMLContentWithStyle() {
        return _htmlContentWithStyle;
    }

    public void setHTMLContentWithStyle(String htmlContentWithStyle) {
        this._htmlContentWithStyle = htmlContentWithStyle;
    }

    public String getContentText() {
        return _contentText;
    }

    public void setContentText(String contentText) {
        this._contentText = contentText;
    }

    public TextStyle getTextStyle() {
        return _textStyle;
    }

    public void setTextStyle(TextStyle textStyle) {
        this._textStyle = textStyle;
    }
}
