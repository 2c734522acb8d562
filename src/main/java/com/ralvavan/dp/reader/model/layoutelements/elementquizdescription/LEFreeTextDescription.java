package com.ralvavan.dp.reader.model.layoutelements.elementquizdescription;

import java.util.List;

/**
 * Free-text question: there is no answer list, and every input counts as correct.
 */
public class LEFreeTextDescription extends LEParentQuizDescription
{
	protected String _defaultText;

	public LEFreeTextDescription(String elementType)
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
	}

	/**
	 * Callers get null here, not an empty list.
	 */
	@Override
	public List<String> getChoices()
	{
		return null;
	}

	@Override
	public void addAnswer(String text, String id, boolean isCorrectAnswer)
	{
		// no answer for free text
	}

	@Override
	public void removeAnswer(String text)
	{
		// no answer for free text
	}

	/**
	 * Returns null, so the inherited getMinScore would throw NullPointerException if any score
	 * was stored.
	 */
	@Override
	public List<String> getCorrectAnswer()
	{
		// no answer for free text
		return null;
	}

	@Override
	public boolean isCorrectAnswer(String text)
	{
		return true;
	}

	@Override
	public String getDefaultText()
	{
		return _defaultText;
	}
}
