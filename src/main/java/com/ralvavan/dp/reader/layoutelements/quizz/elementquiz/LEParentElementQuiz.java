/*
 * Base for quiz element variants, holding the context, the owning quiz element, its text style and
 * a flag that stops further editing. Answer strings are loaded and saved through QuizUtils under
 * the description's ID; after each call the matching load or save touch flag on the element is
 * reset to false, so the flag applies to one call only. buildInteractionPattern turns the
 * description's choices and correct answers into a map chosen by interaction type. The click
 * handlers are empty defaults for subclasses.
 */
package com.ralvavan.dp.reader.layoutelements.quizz.elementquiz;

import android.content.Context;

import com.ralvavan.dp.reader.layoutelements.quizz.LEElementQuizz;
import com.ralvavan.dp.reader.layoutelements.quizz.utils.QuizUtils;
import com.ralvavan.dp.reader.model.TextStyle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

abstract public class LEParentElementQuiz implements ILEElementQuiz {
	protected Context _context;
	/**
	 * Set once by stopEdition and never cleared here; subclasses check it before opening editing
	 * UI.
	 */
	protected boolean _stopEdition;
	protected LEElementQuizz _LEElementQuiz;
	protected TextStyle _textStyle;


	public LEParentElementQuiz(Context context, LEElementQuizz LEElementQuiz) {
		this._context = context;
		this._LEElementQuiz = LEElementQuiz;
		this._textStyle = this._LEElementQuiz.getLayoutElementDescription().getTextStyle();
		this._stopEdition = false;
	}

	public void stopEdition() {
		this._stopEdition = true;
	}

	@Override
	public void onLayoutElementClick() {
	}

	protected String loadState() {
		// The element's current load touch flag is passed, then cleared.
		String responses = QuizUtils.getInstance(this._context).loadElementQuiz(this._LEElementQuiz.getLayoutElementDescription().getID(), this._LEElementQuiz.isLoadTouch());
		this._LEElementQuiz.setLoadTouch(false);
		return responses;
	}

	protected void saveState(String response) {
		QuizUtils.getInstance(this._context).saveElementQuiz(this._LEElementQuiz.getLayoutElementDescription().getID(), response, this._LEElementQuiz.isSaveTouch());
		this._LEElementQuiz.setSaveTouch(false);
	}

	@Override
	public void onItemClick(int position) {

	}

	protected Map<String, Object> buildInteractionPattern(String type){
		Map<String, Object> interaction = new HashMap<String, Object>();

		String idElement = this._LEElementQuiz.getElementQuizId();
		List<String> choices = this._LEElementQuiz.getLayoutElementDescription().getChoices();
		List<String> correctAnswer = this._LEElementQuiz.getLayoutElementDescription().getCorrectAnswer();

		// Type names match case-insensitively; any unknown type yields a map holding only the
		// "other" type source.
		if(type.equalsIgnoreCase("multichoice") || type.equalsIgnoreCase("choices") || type.equalsIgnoreCase("checkboxes")){
			//Build choice interactions
			interaction = buildInteractionForChoices(idElement, choices, correctAnswer);
		}
		else if(type.equalsIgnoreCase("textChoice") ) {
			//Build fill-in interactions
			interaction = buildInteractionForFillIn(idElement, choices, correctAnswer);
		}
		else{
			//Build other interactions
			interaction.put("EDUCATION_INTERACTION_TYPE_SOURCE", "EDUCATION_INTERACTION_OTHER");
		}

		return interaction;

	}

	private Map<String, Object> buildInteractionForChoices(String idElement, List<String> choices, List<String> correctAnswers){

		Map<String, Object> interaction = new HashMap<String, Object>();
		// LinkedHashMap keeps the choices in their listed order, e.g. element "q" with choices [a,
		// b] gives {"q-0": "a", "q-1": "b"}.
		Map<String, String> choiceInteraction = new LinkedHashMap<String, String>();
		List<String> idenficiers = new ArrayList<String>();

		// The response pattern is a new list holding the correct answers, not the description's
		// own list.
		idenficiers.addAll(correctAnswers);

		int nbChoice = 0;
		String idChoice; // [element_id]-[index] : test-1
		for(String choice : choices){
			idChoice = idElement + "-" + nbChoice;
			choiceInteraction.put(idChoice, choice);
			nbChoice++;
		}

		interaction.put("EDUCATION_INTERACTION_TYPE_SOURCE", "EDUCATION_INTERACTION_MULTICHOICES");
		interaction.put("choices", choiceInteraction);
		interaction.put("responsePattern", idenficiers);

		return interaction;

	}

	private Map<String, Object> buildInteractionForFillIn(String idElement, List<String> choices, List<String> correctAnswers){

		Map<String, Object> interaction = new HashMap<String, Object>();
		List<String> idenficiers = new ArrayList<String>();

		// With null or empty correct answers the response pattern is an empty list; fill-in maps
		// carry no choices entry.
		if(correctAnswers != null && correctAnswers.size() > 0)
			idenficiers.addAll(correctAnswers);

		interaction.put("EDUCATION_INTERACTION_TYPE_SOURCE", "EDUCATION_INTERACTION_FILLIN");
		interaction.put("responsePattern", idenficiers);

		return interaction;

	}
}
