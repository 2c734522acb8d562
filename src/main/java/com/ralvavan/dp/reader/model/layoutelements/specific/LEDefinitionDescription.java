/*
 * Holds the data of one layout element: a word, its definition text, an optional image with a path
 * and a position, and a BayardType style, all set and read through plain accessors on top of
 * LayoutElementDescription. The nested ImagePosition enum turns integer codes into TOP or LEFT the
 * way BayardType decodes its own codes, with TOP as the fallback.
 */
package com.ralvavan.dp.reader.model.layoutelements.specific;

import android.util.Log;

import com.ralvavan.dp.reader.model.LayoutElementDescription;

public class LEDefinitionDescription extends LayoutElementDescription
{
	private static final long serialVersionUID = 6263026438866643229L;

    public enum ImagePosition
    {
		TOP(0),
		LEFT(1);
		
        private int _value;
        
        ImagePosition(int value)
        {
            this._value = value;
        }
        
        /**
         * Returns TOP for 0 and LEFT for 1. Any other value, such as 5, is logged and gives TOP,
         * so the result is never null.
         */
        public static ImagePosition decode(int encodedVal)
        {
        	ImagePosition result = null;

            switch (encodedVal)
            {
                case 0:
                	result = TOP;
                    break;
                case 1:
                	result = LEFT;
                    break;

                default:
                	Log.d("ImagePosition", "Couldn't determine position for xmlCode : " + encodedVal);
                	// Unknown codes fall back to TOP
                	result = TOP;
                    break;
            }

            return result;
        }
        
        public int getRawValue()
        {
            return _value;
        }
    }
    
	/**
	 * Stored apart from _imagePath, so an image can be switched off while its path stays recorded.
	 */
	private boolean _imageEnabled;

	private String _definition;

	private String _word;

	private String _imagePath;

	private ImagePosition _imagePosition;

	private BayardType _style;
	

	public String getWord()
    {
        return _word;
    }

	public void setWord(String word)
	{
		_word = word;
	}

	public String getDefinition()
	{
		return _definition;
	}

	public void setDefintion(String definition)
	{
		_definition = definition;
	}

	public String getImagePath()
	{
		return _imagePath;
	}

	public void setImagePath(String path)
	{
		_imagePath = path;
	}

	public ImagePosition getImagePosition()
	{
		return _imagePosition;
	}

	public void setImagePosition(ImagePosition position)
	{
		_imagePosition = position;
	}

	public boolean isImageEnabled()
	{
		return _imageEnabled;
	}

	public void setImageEnabled(boolean enabled)
	{
		_imageEnabled = enabled;
	}

	public BayardType getType()
	{
		return _style;
	}

	public void setType(BayardType style)
	{
		_style = style;
	}

}
