/*
 * Reads checkbox settings from key/value pairs on top of the shared answers and scores. When
 * several answers may be ticked, it computes the score range by summing scores.
 */
package com.ralvavan.dp.reader.model.layoutelements.elementquizdescription;

import java.util.Map;

public class LECheckboxDescription extends LEParentQuizDescription
{
	private boolean _oneAnswerOnly = false;
	private boolean _isCheckImage;

	private String _checkImagePath;
	private String _uncheckImagePath;

	public LECheckboxDescription(String elementType)
	{
		super(elementType);
	}

	@Override
	public void updateValue(String key, String value)
	{
		super.updateValue(key, value);

		if (key.equals("oneAnswerOnly"))
		{
			// Only 1 sets the flag, and nothing clears it afterwards; a non-numeric value throws
			// NumberFormatException.
			if (Integer.parseInt(value) == 1)
			{
				_oneAnswerOnly = true;
			}
		}
		else if (key.equals("checkImage") || key.equals("uncheckImage"))
		{
			// Sets which image the next path key fills, so the image key must come before its
			// path: 0 means the uncheck image, any other number the check image.
			if (Integer.parseInt(value) == 0)
			{
				_isCheckImage = false;
			}
			else
			{
				_isCheckImage = true;
			}
		}
		else if (key.equals("path"))
		{
			if (_isCheckImage)
			{
				_checkImagePath = value;
			}
			else
			{
				_uncheckImagePath = value;
			}
		}
	}

	@Override
	public double getMaxScore()
	{
		double max = 0;

		if (_oneAnswerOnly)
		{
			max = super.getMaxScore();
		}
		else
		{
			// Adds every positive score of a correct answer, e.g. a=2 and b=3 give 5, while a
			// correct answer scored -1 adds nothing.
			for (Map.Entry<String, Double> entry : _scores.entrySet())
			{
				if (isCorrectAnswer(entry.getKey()))
				{
					max += Math.max(0, entry.getValue());
				}
			}
		}

		return max;
	}

	@Override
	public double getMinScore()
	{
		double min = 0;

		if (_oneAnswerOnly)
		{
			min = super.getMinScore();
		}
		else
		{
			// Adds the negative scores of keys not found in getCorrectAnswer, e.g. -1 and -2 give
			// -3.
			for (Map.Entry<String, Double> entry : _scores.entrySet())
			{
				if (!getCorrectAnswer().contains(entry.getKey()))
				{
					min += Math.min(0, entry.getValue());
				}
			}
		}

		return min;
	}

	public String getCheckImagePath()
	{
		return _checkImagePath;
	}

	public String getUncheckImagePath()
	{
		return _uncheckImagePath;
	}

	public boolean getOneAnswerOnly()
	{
		return _oneAnswerOnly;
	}

	@Override
	public String getDefaultText()
	{
		return null;
	}
}
