/*
 * Describes a quiz question form's data. Answers are added and removed by id along with a
 * correctness flag. Choices are exposed both as a list and as an id-to-text map, and scores as a
 * map with minimum and maximum bounds.
 */
package com.ralvavan.dp.reader.model.layoutelements.elementquizdescription;

import java.util.List;
import java.util.Map;

/**
 * One question form of a quiz element (checkbox, drop down, free text): its choices, right
 * answers and scores.
 */
public interface ILEElementQuizDescription
{
	public String getElementType();

	public void setElementType(String type);

	public void updateValue(String key, String value);

	public void addAnswer(String id, String text, boolean isCorrectAnswer);

	public void removeAnswer(String id);

	public boolean isCorrectAnswer(String id);

	public List<String> getCorrectAnswer();

	public String getDefaultText();

	public List<String> getChoices();

	public Map<String, String> getIdValueChoices();

	public Map<String, Double> getScores();

	public double getMaxScore();

	public double getMinScore();

	public String getRealAnswerFromChoice(String userChoice);
}
