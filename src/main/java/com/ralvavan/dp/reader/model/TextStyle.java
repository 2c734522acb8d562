/*
 * Holds one named text style (font, size, color, alignment, spacing, scale) and renders it as
 * inline HTML style attributes, CSS declarations and an @font-face rule. Setters store raw values,
 * but setTextColor also keeps an Android int color in step with the string, and setTextFont
 * rebuilds the @font-face rule when it is given a path. The render methods multiply pixel values
 * by _textScale at call time, so changing the scale affects all later output without touching the
 * stored sizes. applyAlignmentOnSpan is a static helper that wraps a span's content in a paragraph
 * carrying a style's alignment.
 */
package com.ralvavan.dp.reader.model;

import android.graphics.Color;
import android.text.TextUtils;

public class TextStyle
{

	private String _fontFaceCssDeclaration = "";
    private String _fontPath;
    private String _name;
	private String _textFont;
	private float _textSize;

	/**
	 * String color written into CSS; _aveTextColor below is its Android int form, and setTextColor
	 * updates both together.
	 */
	private String _textColor = "#000000";
	private int _aveTextColor = Color.BLACK;

	private String _horizontalTextAlignment;
	private String _verticalTextAlignment;

	private String _textAlignment = "left";
	private float _characterSpacing = 0.0f;
	private float _lineSpacing = 0.0f;

	/**
	 * Multiplier applied to font size, letter spacing and line height only when HTML or CSS is
	 * generated.
	 */
	private double _textScale = 1.0;

    /**
     * Inserts a paragraph with the style's alignment inside the first span: for "<span
     * a>hi</span>" with left alignment the result is "<span a><p style="text-align:left;"
     * >hi</p></span>". The search for the closing tag starts two characters past the opening '>',
     * so the span needs content.
     */
    public static String applyAlignmentOnSpan(TextStyle textStyle, String start)
    {
        String startTag = "<p style=\"text-align:" + textStyle.getHTMLAlignement() + ";\"  >";

        int spanIndex = start.indexOf("<spa");
        int indexStart = start.indexOf('>', spanIndex + 1);
        int indexEnd = start.indexOf("</span", indexStart + 2);

        start = start.substring(0, indexStart + 1) + startTag + start.substring(indexStart + 1, indexEnd) + "</p>" + start.substring(indexEnd);

        return start;
    }
	
	public String getName()
    {
		return _name;
	}

	public void setName(String name)
    {
		this._name = name;
	}

	public String getTextFont()
    {
		return _textFont;
	}

	public void setTextFont(String textFont, String fontPath)
    {
		this._textFont = textFont;
        if (!TextUtils.isEmpty(fontPath))
        {
            this._fontPath = fontPath;
            buildFontFaceCssDeclaration(this._fontPath);
        }
	}

	public String getTextAlignment()
    {
		return _textAlignment;
	}

	public void setTextAlignment(String textAlignment)
    {
		this._textAlignment = textAlignment;
	}

    /**
     * Maps "justified" to the CSS value "justify"; any other alignment is passed through
     * unchanged.
     */
    public String getHTMLAlignement()
    {
        String compliantHtmlAlignment = _textAlignment;
        if(_textAlignment.contentEquals("justified")) {
            compliantHtmlAlignment = "justify";
        }
        return compliantHtmlAlignment;
    }

	public float getTextSize()
    {
		return _textSize;
	}

	public void setTextSize(float textSize)
    {
		this._textSize = textSize;
	}

	public float getLineSpacing()
    {
		return _lineSpacing;
	}

	public void setLineSpacing(float lineSpacing)
    {
		this._lineSpacing = lineSpacing;
	}

	public String getHorizontalTextAlignment()
    {
		return _horizontalTextAlignment;
	}

	public void setHorizontalTextAlignment(String horizontalTextAlignment)
    {
		this._horizontalTextAlignment = horizontalTextAlignment;
	}

	public String getVerticalTextAlignment()
    {
		return _verticalTextAlignment;
	}

	public void setVerticalTextAlignment(String verticalTextAlignment)
    {
		this._verticalTextAlignment = verticalTextAlignment;
	}

	@Override
	public String toString()
    {
		return "TextStyle [name=" + _name + ", textFont=" + _textFont + ", textAlignment=" + _textAlignment + ", textSize=" + _textSize + ", lineSpacing="
				+ _lineSpacing + "]";
	}

	/**
	 * Cuts text into pieces of n characters, with the last piece taking the remainder; "FF000080"
	 * with n of 2 gives FF, 00, 00, 80.
	 */
	private String[] splitEveryNthCharacter(String text, int n)
	{
	    int numberOfFragments = (int) Math.ceil((double) text.length() / n);
	    String[] result = new String[numberOfFragments];
	    int i, position;

	    for (i = 0, position = 0; i < result.length - 1; i++)
	    {
	         result[i] = text.substring(position, position + n);
	         position += n;
	    }

	    result[i] = text.substring(position);
	    return result;
	}

	public String getTextColor()
    {
		return _textColor;
	}

	public void setTextColor(String textColor)
    {
        // An empty or null color keeps the previous int color; otherwise Android parses the
        // string.
        int intTextColor = _aveTextColor;
        if (! TextUtils.isEmpty(textColor))
        {
            intTextColor = Color.parseColor(textColor);
        }

		// A nine-character value is read as #RRGGBBAA with alpha last: "#FF000080" becomes
		// "rgba(255, 0, 0, 0.5019608)" for CSS and Color.argb(128, 255, 0, 0), which replaces the
		// parsed int.
		if(textColor != null && textColor.length() == 9 && textColor.charAt(0) == '#')
		{
			String[] hex = splitEveryNthCharacter(textColor.substring(1), 2);
			int r = Integer.decode("#" + hex[0]);
			int g = Integer.decode("#" + hex[1]);
			int b = Integer.decode("#" + hex[2]);
			int a = Integer.decode("#" + hex[3]);

			textColor = "rgba("+ r + ", "+ g + ", "+ b + ", "+ (Integer.decode("#" + hex[3])/255f) + ")";
            intTextColor = Color.argb(a, r, g, b);
		}
		
		this._textColor = textColor;
        this._aveTextColor = intTextColor;
	}

    public int getIntTextColor()
    {
        return _aveTextColor;
    }

	public float getKern()
    {
		return _characterSpacing;
	}

	public void setKern(float kern)
    {
		this._characterSpacing = kern;
	}

    public String getFontPath()
    {
        return _fontPath;
    }

    public String toHtmlStyleAttibute()
    {
		String result = "";

		result += "style=\"font-family:'" + this._textFont + "', 'Arial', 'verdana'; ";
        // With size 16, line spacing 4 and scale 1.5 this writes font-size 24.0px and line-height
        // 30.0px, line height being size plus spacing before scaling.
        result += "font-size:" + this._textSize * _textScale + "px; ";
        result += "color:" + this._textColor + "; ";
        result += "letter-spacing:" + this._characterSpacing * _textScale + "px; ";
        result += "line-height:" + (this._textSize + this._lineSpacing) * _textScale + "px; ";
		result += "\"";

		return result;
	}

    /**
     * Same as the plain overload, but with the given text placed first inside the attribute and 5
     * extra units of line height added before scaling.
     */
    public String toHtmlStyleAttibute(String italic)
    {
		String result = "";

		result += "style=\"" + italic +" ";
        result += "font-family:'" + this._textFont + "', 'Arial', 'verdana'; ";
        result += "font-size:" + this._textSize * _textScale + "px; ";
        result += "color:" + this._textColor + "; ";
        result += "letter-spacing:" + this._characterSpacing * _textScale + "px; ";
        result += "line-height:" + (this._textSize + 5 + this._lineSpacing) * _textScale + "px; ";
        result += "\"";

		return result;
	}

    /**
     * Produces the same declarations as the italic overload without the style wrapper, plus
     * text-align taken raw from _textAlignment rather than through getHTMLAlignement.
     */
    public String toCSSAttibute(String italic)
    {
        String result = "";

        result += italic +" ";
        result += "font-family:'" + this._textFont + "', 'Arial', 'verdana'; ";
        result += "font-size:" + this._textSize * _textScale + "px; ";
        result += "color:" + this._textColor + "; ";
        result += "text-align:" + this._textAlignment + "; ";
        result += "letter-spacing:" + this._characterSpacing * _textScale + "px; ";
        result += "line-height:" + (this._textSize + 5 + this._lineSpacing) * _textScale + "px; ";

        return result;
    }

    /**
     * Uses the current _textFont as the family name, which is why setTextFont assigns the font
     * before calling this; the declaration stays empty until a non-empty path is given.
     */
    private void buildFontFaceCssDeclaration(String fontFacePath)
    {
        StringBuilder fontFaceBuilder = new StringBuilder();
        fontFaceBuilder.setLength(0);
        fontFaceBuilder.append(" @font-face {")
                .append(" font-family: \"")
                .append(_textFont)
                .append("\";")
                .append(" src: url(\"file://")
                .append(fontFacePath)
                .append("\"); } ");
        _fontFaceCssDeclaration = fontFaceBuilder.toString();
    }

    public String getFontFaceCSSDeclaration()
    {
        return _fontFaceCssDeclaration;
    }

    public double getTextScale()
    {
        return _textScale;
    }

    public void setTextScale(double textScale)
    {
        _textScale = textScale;
    }
}
