/*
 * Base for quiz element descriptions: answers are registered by id with their text and a
 * correctness flag, and scores arrive afterwards as key/value pairs. Both feed the correct-answer
 * list and the score range. A score attaches to the answer added most recently, so each answer's
 * score key must follow its addAnswer call.
 */
package com.ralvavan.dp.reader.model.layoutelements.elementquizdescription;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public abstract class LEParentQuizDescription implements ILEElementQuizDescription
{
	/**
	 * Id of the last answer added; the next score key is stored under it.
	 */
	private String _tmpValue;
	protected String _elementType;
	/**
	 * Insertion-ordered, so choices and correct answers come out in the order the answers were
	 * added; adding an existing id replaces its answer but keeps its place.
	 */
	protected Map<String, Answer> _answers;
	protected Map<String, Double> _scores;
	protected double _minScore;
	protected double _maxScore;

	public LEParentQuizDescription(String elementType)
	{
		_elementType = elementType;
		_answers = new LinkedHashMap<String, Answer>();
		_scores = new LinkedHashMap<String, Double>();
		_minScore = 0;
		_maxScore = 0;
	}

	@Override
	public void updateValue(String key, String value)
	{
		if (key.equalsIgnoreCase("typeId"))
		{
			_elementType = value;
		}
		else if (key.equalsIgnoreCase("score") && !TextUtils.isEmpty(value))
		{
			// A non-numeric score throws NumberFormatException, and a score read before any answer
			// is added is stored under a null key.
			_scores.put(_tmpValue, Double.valueOf(value));
		}
	}

	@Override
	public void addAnswer(String id, String text, boolean isCorrectAnswer)
	{
		_tmpValue = id;
		_answers.put(id, new Answer(text, isCorrectAnswer));
	}

	@Override
	public void removeAnswer(String id)
	{
		// Drops the score as well, so the score range no longer counts a removed answer.
		_scores.remove(id);
		_answers.remove(id);
	}

	@Override
	public List<String> getCorrectAnswer()
	{
		List<String> ret = new ArrayList<String>();

		for (String key : _answers.keySet())
		{
			if (_answers.get(key).isAnswer())
			{
				ret.add(_answers.get(key).getValue());
			}
		}

		return ret;
	}

	@Override
	public boolean isCorrectAnswer(String id)
	{
		return _answers.containsKey(id) && _answers.get(id).isAnswer();
	}

	@Override
	public List<String> getChoices()
	{
		List<String> list = new ArrayList<String>();

		for (Answer item : _answers.values())
		{
			list.add(item.getValue());
		}

		return new LinkedList<String>(list);
	}

	@Override
	public Map<String, String> getIdValueChoices()
	{
		// A HashMap, so unlike getChoices this result keeps no answer order.
		Map<String, String> value = new HashMap<String, String>();

		for (Map.Entry<String, Answer> item : _answers.entrySet())
		{
			value.put(item.getKey(), item.getValue().getValue());
		}

		return value;
	}

	@Override
	public String getElementType()
	{
		return _elementType;
	}

	@Override
	public void setElementType(String type)
	{
		_elementType = type;
	}

	@Override
	public Map<String, Double> getScores()
	{
		return _scores;
	}

	@Override
	public double getMaxScore()
	{
		double max = 0;

		// Takes the highest score among correct answers and never goes below 0, e.g. correct a=2
		// and b=5 give 5, and a lone correct -1 gives 0.
		for (Map.Entry<String, Double> entry : _scores.entrySet())
		{
			if (isCorrectAnswer(entry.getKey()))
			{
				max = Math.max(max, entry.getValue());
			}
		}

		return max;
	}

	@Override
	public double getMinScore()
	{
		double min = 0;

		List<String> listGoodAnswers = getCorrectAnswer();

		// Takes the lowest score among keys not found in getCorrectAnswer and never goes above 0,
		// e.g. -1 and -4 give -4.
		for (Map.Entry<String, Double> entry : _scores.entrySet())
		{
			if (!listGoodAnswers.contains(entry.getKey()))
			{
				min = Math.min(min, entry.getValue());
			}
		}

		return min;
	}

	@Override
	public String getRealAnswerFromChoice(String userChoice)
	{
		// Default for types with no stored form of a choice; the drop-down description overrides
		// it.
		return "";
	}

	private static class Answer
	{
		private boolean _isAnswer;
		private String _value;

		Answer(String value, boolean isAnswer)
		{
			_isAnswer = isAnswer;
			_value = value;
		}

		public String getValue()
		{
			return _value;
		}

		public void setValue(String value)
		{
			_value = value;
		}

		public boolean isAnswer()
		{
			return _isAnswer;
		}

		public void setAnswer(boolean isAnswer)
		{
			_isAnswer = isAnswer;
		}
	}
}
