/*
 * Maps a quiz element type string, compared case-insensitively, to the matching ILEElementQuiz
 * implementation through one lazily created shared instance.
 */
package com.ralvavan.dp.reader.layoutelements.quizz.elementquiz;

import android.content.Context;

import com.ralvavan.dp.reader.layoutelements.quizz.LEElementQuizz;

public class LEElementQuizFactory
{
	
	private static LEElementQuizFactory _instance;
	
	private LEElementQuizFactory()
	{
	}
	
	public static LEElementQuizFactory getInstance()
	{
		// The instance is created on the first request and reused afterwards.
		if (_instance == null)
		{
			return (_instance = new LEElementQuizFactory());
		}
		else
		{
			return _instance;
		}
	}
	
	public com.ralvavan.dp.reader.layoutelements.quizz.elementquiz.ILEElementQuiz createLEElementQuiz(String layoutElementQuizType, Context context, LEElementQuizz parent)
	{
		// Both "multichoice" and "choices" produce LEMultiChoice; matching ignores case, so
		// "TextChoice" also matches below.
		if ((layoutElementQuizType.equalsIgnoreCase("multichoice")) || (layoutElementQuizType.equalsIgnoreCase("choices")))
		{
			return new LEMultiChoice(context, parent);
		}
		else 
			if (layoutElementQuizType.equalsIgnoreCase("textChoice"))
			{
				return new LETextChoice(context, parent);
			}
			else 
				if (layoutElementQuizType.equalsIgnoreCase("checkboxes"))
				{
					return new LECheckbox(context, parent);
				}
				else 
					if (layoutElementQuizType.equalsIgnoreCase("freeText"))
					{
						return new LEFreeText(context, parent);
					}
		
		// Any unrecognised type yields null.
		return null;
	}
}
