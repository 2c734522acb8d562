/*
 * Describes a quiz layout element. The question, text style, background color, quiz ID and linked
 * layout element IDs are stored here. Answers, choices, scores and default text are forwarded to
 * an ILEElementQuizDescription that LEElementQuizDescriptionFactory builds from the element type.
 * The element type string is cached in _elementType and re-read from that delegate each time the
 * delegate is created or updated. A delegate exists only after the one-argument constructor or
 * setElementType, so one of those must run before any forwarding call.
 */
package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.TextStyle;
import com.ralvavan.dp.reader.model.layoutelements.elementquizdescription.ILEElementQuizDescription;
import com.ralvavan.dp.reader.model.layoutelements.elementquizdescription.LEElementQuizDescriptionFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LEElementQuizzDescription extends LayoutElementDescription
{

    private static final long serialVersionUID = 1L;

    private String _elementType;
    private String _question;
    private int _backgroundColor;

    private TextStyle _textStyle;

    private String _elementQuizId;
    private List<String> _layoutElementIds;

    /**
     * Type-specific delegate that receives the answer, choice, score and default-text calls; it
     * stays null after the no-argument constructor until setElementType runs.
     */
    private ILEElementQuizDescription _LEElementQuizDescription;

    public static final String NODE_ELEMENT_QUIZ = "elementQuizz";

    public static final String NODE_VALUE_ID = "id";
    public static final String NODE_VALUE_PATH = "path";
    public static final String NODE_VALUE_TYPE_ID = "typeId";

    public static final String NODE_VALUE_DEFAULT_TEXT = "defaultText";
    public static final String NODE_VALUE_BACKGROUND_COLOR = "backgroundColor";
    public static final String NODE_VALUE_CASE_SENSITIVE = "caseSensitive";
    public static final String NODE_VALUE_CHECK_ACCENTS = "checkAccents";
    public static final String NODE_VALUE_SCORE = "score";
    public static final String NODE_VALUE_ONE_ANSWER_ONLY = "oneAnswerOnly";

    public static final String NODE_ELEMENT_TYPE = "elementType";
    public static final String NODE_QUESTION = "question";

    public static final String NODE_FREETEXT = "freeText";
    public static final String NODE_MULTI_CHOICE = "multichoice";

    public static final String NODE_CHOICES = "choices";
    public static final String NODE_CHECKBOXES = "checkboxes";

    public static final String NODE_CHILD_CHOICE = "choice";
    public static final String NODE_CHILD_CHECKBOX = "checkbox";
    public static final String NODE_CHILD_OBJECT_REFERENCE = "objectReference";
    public static final String NODE_CHILD_FILE_SOURCE = "fileSource";
    public static final String NODE_CHILD_TEXT_STYLE = "textStyle";
    public static final String NODE_CHILD_CHECK_IMAGE = "checkImage";
    public static final String NODE_CHILD_UNCHECK_IMAGE = "uncheckImage";
    public static final String NODE_TEXT_CHOICE = "textChoice";

    /**
     * Leaves the delegate unset, so setElementType must be called before updateValue, the answer
     * methods or the choice, score and default-text getters.
     */
    public LEElementQuizzDescription()
    {
        _layoutElementIds = new ArrayList<String>();
    }

    /**
     * Also turns on user interaction through the inherited _userInteractionEnable flag. The stored
     * type is read back from the delegate after setElementType, so it holds whatever the delegate
     * reports rather than the raw argument.
     */
    public LEElementQuizzDescription(String elementType)
    {
        _userInteractionEnable = true;
        _LEElementQuizDescription = LEElementQuizDescriptionFactory.getInstance().createLEElementQuiz(elementType);
        _LEElementQuizDescription.setElementType(elementType);
        _elementType = _LEElementQuizDescription.getElementType();
        _layoutElementIds = new ArrayList<String>();
    }

    /**
     * The cached type is refreshed after the delegate handles the property, so an update that
     * changes the delegate's type is reflected by getElementType.
     */
    public void updateValue(String quizProperty, String value)
    {
        _LEElementQuizDescription.updateValue(quizProperty, value);
        _elementType = _LEElementQuizDescription.getElementType();
    }

    public void addAnswer(String idAnswer, String answer, boolean isCorrect)
    {
        _LEElementQuizDescription.addAnswer(idAnswer, answer, isCorrect);
    }

    public void removeAnswer(String idAnswer)
    {
        _LEElementQuizDescription.removeAnswer(idAnswer);
    }

    public boolean isCorrectAnswer(String answer)
    {
        return _LEElementQuizDescription.isCorrectAnswer(answer);
    }

    public List<String> getCorrectAnswer()
    {
        return _LEElementQuizDescription.getCorrectAnswer();
    }

    /**
     * Return the IDs of the current LayoutElements
     * 
     * @return list of layout element IDs
     */
    public List<String> getLayoutElementIds()
    {
        // Returns the live list, so callers that modify it modify this description.
        return _layoutElementIds;
    }

    /**
     * Add a LayoutElement ID
     * 
     * @param layoutElementId
     */
    public void addLayoutElementId(String layoutElementId)
    {
        _layoutElementIds.add(layoutElementId);
    }

    public String getElementQuizId()
    {
        return _elementQuizId;
    }

    public void setElementQuizId(String elementQuizId)
    {
        _elementQuizId = elementQuizId;
    }

    public String getElementType()
    {
        return _elementType;
    }

    /**
     * Builds a fresh delegate on every call, so answers and values given to the previous delegate
     * are not carried over; call it before adding answers.
     */
    public void setElementType(String elementType)
    {
        _LEElementQuizDescription = LEElementQuizDescriptionFactory.getInstance().createLEElementQuiz(elementType);
        _LEElementQuizDescription.setElementType(elementType);

        _elementType = _LEElementQuizDescription.getElementType();
    }


    public String getQuestion()
    {
        return _question;
    }

    public void setQuestion(String question)
    {
        _question = question;
    }

    public String getDefaultText()
    {
        return _LEElementQuizDescription.getDefaultText();
    }

    public List<String> getChoices()
    {
        return _LEElementQuizDescription.getChoices();
    }

    public Map<String, String> getIdValueChoices()
    {
        return _LEElementQuizDescription.getIdValueChoices();
    }

    public Map<String, Double> getScores()
    {
        return _LEElementQuizDescription.getScores();
    }

    public ILEElementQuizDescription getLEElementQuiz()
    {
        return _LEElementQuizDescription;
    }

    public TextStyle getTextStyle()
    {
        return _textStyle;
    }

    public void setTextStyle(TextStyle textStyle)
    {
        _textStyle = textStyle;
    }

    @Override
    public int getBackgroundColor()
    {
        return _backgroundColor;
    }

    @Override
    public void setBackgroundColor(int backgroundColor)
    {
        _backgroundColor = backgroundColor;
    }

}
