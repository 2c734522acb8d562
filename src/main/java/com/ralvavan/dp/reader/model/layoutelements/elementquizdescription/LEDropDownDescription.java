/*
 * Describes a drop-down or text-choice quiz element: it stores a default text and two matching
 * flags read from key/value pairs. It checks a picked or typed text against the correct answer
 * texts under those flags. isCorrectAnswer also records which correct text matched, and
 * getRealAnswerFromChoice returns that text instead of the user's spelling.
 */
package com.ralvavan.dp.reader.model.layoutelements.elementquizdescription;

import android.text.TextUtils;

import java.text.Normalizer;

public class LEDropDownDescription extends LEParentQuizDescription
{
	protected String _defaultText;
	protected boolean _hasCaseSensitive;
	protected boolean _hasCheckAccents;

	protected String _realAnswer;

	public LEDropDownDescription(String elementType)
	{
		super(elementType);
	}

	@Override
	public void updateValue(String key, String value)
	{
		super.updateValue(key, value);

		if (key.equalsIgnoreCase("defaultText"))
		{
			_defaultText = value;
		}
		else if (key.equalsIgnoreCase("caseSensitive"))
		{
			// An empty value keeps the current flag, false by default; 1 sets it and any other
			// number clears it, while a non-numeric value throws NumberFormatException.
			if (!TextUtils.isEmpty(value))
			{
				_hasCaseSensitive = Integer.parseInt(value) == 1;
			}
		}
		else if (key.equalsIgnoreCase("checkAccents"))
		{
			if (!TextUtils.isEmpty(value))
			{
				_hasCheckAccents = Integer.parseInt(value) == 1;
			}
		}
	}

	@Override
	public void setElementType(String type)
	{
		// Maps multiChoice and choices, ignoring case, to the multiChoice type and anything else,
		// null included, to textChoice; the typeId key in updateValue stores its raw value without
		// this mapping.
		if (type != null && (type.equalsIgnoreCase("multiChoice") || type.equalsIgnoreCase("choices")))
		{
			_elementType = LEElementQuizDescriptionFactory.ELEMENT_TYPE_MULTICHOICE;
		}
		else
		{
			_elementType = LEElementQuizDescriptionFactory.ELEMENT_TYPE_TEXTCHOICE;
		}
	}

	@Override
	public boolean isCorrectAnswer(String text)
	{
		boolean isRight = false;
		// Cleared on every call, so it never holds a match from an earlier check.
		_realAnswer = "";
		String temp = "";

		for (String item : getCorrectAnswer())
		{
			if (_hasCaseSensitive && _hasCheckAccents)
			{
				isRight = item.equals(text);
			}
			else if (_hasCaseSensitive && !_hasCheckAccents)
			{
				// NFD splits an accented letter into its base letter plus a combining mark, and
				// stripping non-ASCII drops the mark, e.g. "Été" becomes "Ete"; any other
				// non-ASCII character is dropped as well.
				String temp1 = Normalizer.normalize(item, Normalizer.Form.NFD);
				String temp2 = Normalizer.normalize(text, Normalizer.Form.NFD);

				isRight = temp1.replaceAll("[^\\p{ASCII}]", "").equals(temp2.replaceAll("[^\\p{ASCII}]", ""));
			}
			else if (!_hasCaseSensitive && _hasCheckAccents)
			{
				isRight = item.toLowerCase().equals(text.toLowerCase());
			}
			else
			{
				// Lowercasing before stripping makes "Été" and "ete" both end as "ete", so they
				// match.
				String temp1 = Normalizer.normalize(item.toLowerCase(), Normalizer.Form.NFD);
				String temp2 = Normalizer.normalize(text.toLowerCase(), Normalizer.Form.NFD);

				isRight = temp1.replaceAll("[^\\p{ASCII}]", "").equals(temp2.replaceAll("[^\\p{ASCII}]", ""));
			}

			// The loop stops at the first correct text that matches; an empty correct list returns
			// false.
			if (isRight)
			{
				temp = item;
				break;
			}
		}

		if (isRight)
		{
			_realAnswer = temp;
		}

		return isRight;
	}

	@Override
	public String getRealAnswerFromChoice(String userChoice)
	{
		return isCorrectAnswer(userChoice) ? _realAnswer : userChoice;
	}

	@Override
	public String getDefaultText()
	{
		return _defaultText;
	}

	public boolean hasCaseSensitive()
	{
		return _hasCaseSensitive;
	}

	public boolean hasCheckAccents()
	{
		return _hasCheckAccents;
	}
}
