/*
 * Quiz element that presents a set of answer choices as checkboxes, or as radio-style buttons when
 * only one answer is allowed. buildUI reads the description's images, mode and choice texts and
 * decodes the two bitmaps. executeGenAction must run after buildUI, because it hands those bitmaps
 * and texts to one click action per answer id. Checked state lives in the actions. The ids of
 * checked answers are tracked through updateCheck and persisted by saveState and restoreState.
 * Scoring, check results and the report string all walk the same insertion-ordered action map and
 * compare each answer text with the description's correct answers.
 */
package com.ralvavan.dp.reader.layoutelements.quizz.elementquiz;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;

import com.ralvavan.dp.reader.layoutelements.quizz.LEElementQuizz;
import com.ralvavan.dp.reader.layoutelements.quizz.LEQuizz;
import com.ralvavan.dp.reader.layoutelements.quizz.utils.QuizSubmitResult;
import com.ralvavan.dp.reader.model.actions.AveActionBindImageToCheckbox;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.layoutelements.elementquizdescription.LECheckboxDescription;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LECheckbox extends LEParentElementQuiz
{
    private String _checkImagePath;
    private String _uncheckImagePath;

    /**
     * Choice texts, matched by index to the layout element ids in executeGenAction.
     */
    private List<String> _answers;

    private boolean _oneAnswerOnly = false;

    private Bitmap _checkButton;
    private Bitmap _uncheckButton;

    /**
     * Actions keyed by content id, kept in creation order; the NoName numbering in
     * createTincanResponse depends on that order.
     */
    private Map<String, AveActionBindImageToCheckbox> _leImageButtonsListeners = new LinkedHashMap<String, AveActionBindImageToCheckbox>();

    /**
     * Set by restoreState so that executeGenAction restores the saved selection once the actions
     * exist.
     */
    private boolean _autoSave = false;

    /**
     * Updated as a side effect of getTotalScore, so it is only meaningful after that call.
     */
    private boolean _isCorrect = false;

    /**
     * Content ids of checked answers in the order they were checked; in one-answer mode it holds
     * at most one id.
     */
    private List<String> _checkAnswersId = new ArrayList<>();
    private List<String> _allAnswersId = new ArrayList<>();

    public LECheckbox(Context context, LEElementQuizz el)
    {
        super(context, el);
    }

    @Override
    public void buildUI()
    {
        LECheckboxDescription description = (LECheckboxDescription)_LEElementQuiz.getLayoutElementDescription().getLEElementQuiz();
        _checkImagePath = description.getCheckImagePath();
        _uncheckImagePath = description.getUncheckImagePath();
        _oneAnswerOnly = description.getOneAnswerOnly();
        _answers = _LEElementQuiz.getLayoutElementDescription().getLEElementQuiz().getChoices();
        _checkButton = getCheckBitmap();
        _uncheckButton = getUncheckBitmap();
    }

    /**
     * Uses the configured image when a path is given, otherwise the platform's unchecked radio
     * button or checkbox drawable, depending on the mode.
     */
    public Bitmap getUncheckBitmap()
    {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        Bitmap bitmap;
        if (!TextUtils.isEmpty(_uncheckImagePath))
        {
            bitmap = BitmapFactory.decodeFile(_uncheckImagePath, opts);
        }
        else
        {
            if (_oneAnswerOnly)
            {
                bitmap = BitmapFactory.decodeResource(_context.getResources(),
                                                      android.R.drawable.radiobutton_off_background);
            }
            else
            {
                bitmap = BitmapFactory.decodeResource(_context.getResources(),
                                                      android.R.drawable.checkbox_off_background);
            }
        }
        return bitmap;
    }

    public Bitmap getCheckBitmap()
    {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        Bitmap bitmap;
        if (!TextUtils.isEmpty(_checkImagePath))
        {
            bitmap = BitmapFactory.decodeFile(_checkImagePath, opts);
        }
        else
        {
            if (_oneAnswerOnly)
            {
                bitmap = BitmapFactory.decodeResource(_context.getResources(),
                                                      android.R.drawable.radiobutton_on_background);
            }
            else
            {
                bitmap = BitmapFactory.decodeResource(_context.getResources(),
                                                      android.R.drawable.checkbox_on_background);
            }
        }
        return bitmap;
    }

    /**
     * A checked correct answer adds only the positive part of its score, and a checked wrong
     * answer adds only the negative part. For example, scores of 2 on a correct answer and 1 on a
     * wrong one give 2 + min(0, 1) = 2. Unchecked answers count nothing.
     */
    private double getTotalScore()
    {
        double score = 0;
        int correctAnswer = 0;
        int wrongAnswer = 0;
        //Get the list of correct answers
        List<String> correctAnswers = _LEElementQuiz.getLayoutElementDescription().getCorrectAnswer();

        for (Map.Entry<String, AveActionBindImageToCheckbox> entry : _leImageButtonsListeners.entrySet())
        {
            AveActionBindImageToCheckbox action = entry.getValue();
            //If the action is checked or not
            if (action.isCheck())
            {
                //If the action has been done for the correct answer
                if (correctAnswers.contains(action.getAnswer()))
                {
                    //Increment the score
                    score = score + Math.max(0, action.getScore());
                    correctAnswer++;
                }
                else
                {
                    score = score + Math.min(0, action.getScore());
                    wrongAnswer++;
                }
            }
        }

        // The answer is correct only if no wrong choice is checked and the number of checked
        // correct choices equals the number of correct answers.
        _isCorrect = (wrongAnswer == 0) && (correctAnswer == correctAnswers.size());
        return score;
    }

    @Override
    public void showAnswer()
    {
        boolean alreadyAnswered = false;

        // Edition is lifted while the answer is shown, so the actions can toggle, and restored at
        // the end.
        boolean wasStopped = _stopEdition;
        if(_stopEdition)
            stopEdition(false);

        //Get the list of correct answers
        List<String> correctAnswers = _LEElementQuiz.getLayoutElementDescription().getCorrectAnswer();
        Map<String, String> idValueChoices = _LEElementQuiz.getLayoutElementDescription().getIdValueChoices();

        List<String> bestAnswer = new ArrayList<>();

        //In case of only one answer allowed, we have to find the correct answer
        if (_oneAnswerOnly)
        {
            //we store the maximum score
            double score = 0;
            Set<Map.Entry<String, Double>> setAnswerScore = _LEElementQuiz.getLayoutElementDescription().getScores().entrySet();
            for (Map.Entry<String, Double> a : setAnswerScore)
            {
                //Get the answer corresponding to the Id
                String value = idValueChoices.get(a.getKey());
                if (value != null)
                {
                    //Try to retrieve the score corresponding to this answer
                    if (correctAnswers.contains(value))
                    {
                        double tmpScore = a.getValue().doubleValue();
                        //If score is higher than our stored score, create a new list with current answer (only one is allowed)
                        if (tmpScore > score)
                        {
                            bestAnswer.clear();
                            bestAnswer.add(value);
                            score = tmpScore;
                        }
                        //If a score equal to the stored score is found, add the answer in the list (several answers are allowed at the same score)
                        else if (tmpScore == score)
                        {
                            bestAnswer.add(value);
                        }
                    }
                }
            }
        }

        AveActionBindImageToCheckbox defToCheck = null;

        for (Map.Entry<String, AveActionBindImageToCheckbox> entry : _leImageButtonsListeners.entrySet())
        {
            String listAnswer = entry.getValue().getAnswer();
            AveActionBindImageToCheckbox action = entry.getValue();

            //In case of only one answer allowed, if the current answer is one of the best answers
            if (_oneAnswerOnly && bestAnswer.contains(listAnswer))
            {
                // The default choice isn't check
                if (!action.isCheck())
                {
                    // If several best answers are unchecked, the last one in map order is the one
                    // that gets checked.
                    defToCheck = action;
                }
                else
                    alreadyAnswered = true;
            }
            //If the current answer is in the correct answer list
            else if (!_oneAnswerOnly && correctAnswers.contains(listAnswer))
            {
                // The default choice isn't check
                if (!action.isCheck())
                    _LEElementQuiz.performOnAveAction(action);
            }
            //Otherwise the answer isn't correct, uncheck it
            else
            {
                if (action.isCheck())
                    _LEElementQuiz.performOnAveAction(action);
            }
        }
        //If an only choice answer is allowed and the correct answer is found, check it
        if ((_oneAnswerOnly) && (!alreadyAnswered) && (defToCheck != null))
        {
            _LEElementQuiz.performOnAveAction(defToCheck);
        }

        if(wasStopped)
            stopEdition(true);
    }

    @Override
    public void checkAnswer()
    {
        List<String> correctAnswers = _LEElementQuiz.getLayoutElementDescription().getCorrectAnswer();
        for (Map.Entry<String, AveActionBindImageToCheckbox> entry : _leImageButtonsListeners.entrySet())
        {
            correctAnswers.contains(entry.getValue().getAnswer());
        }
    }

    @Override
    public void resetState()
    {
        boolean wasStopped = _stopEdition;
        if(_stopEdition)
            stopEdition(false);

        //For each answer, if it is checked, perform again the action to uncheck it
        for (Map.Entry<String, AveActionBindImageToCheckbox> entry : _leImageButtonsListeners.entrySet())
        {
            //If the current answer is checked
            if (entry.getValue().isCheck())
            {
                // The reset flag is set only for this one toggle and cleared straight after.
                entry.getValue().setResetAction(true);
                _LEElementQuiz.performOnAveAction(entry.getValue());
                entry.getValue().setResetAction(false);
            }
        }

        if(wasStopped)
            stopEdition(true);
    }

    @Override
    public void restoreState()
    {
        //Restore the state again once the actions are generated
        _autoSave = true;
        //if the action has saved the current state
        String answerList = loadState();

        if (_leImageButtonsListeners.size() >= 0)
        {
            // An empty saved state means nothing was checked, so every checked answer is toggled
            // off.
            if (TextUtils.isEmpty(answerList))
            {
                //For each answer, if it is checked, perform again the action to uncheck it
                for (Map.Entry<String, AveActionBindImageToCheckbox> entry : _leImageButtonsListeners.entrySet())
                {
                    //If the current answer is checked
                    if (entry.getValue().isCheck())
                    {
                        _LEElementQuiz.performOnAveAction(entry.getValue());
                    }
                }
            }
            else
            {
                //Temporary array to get the answer to add
                List<String> array = new ArrayList<String>(Arrays.asList(answerList.split("ralvavanSeparator")));

                for (Map.Entry<String, AveActionBindImageToCheckbox> entry : _leImageButtonsListeners.entrySet())
                {
                    AveActionBindImageToCheckbox action = entry.getValue();
                    //If the answer is in the recorded answerList, check it
                    if (array.contains(action.getContentID()))
                    {
                        if (!action.isCheck())
                            _LEElementQuiz.performOnAveAction(action);
                    }
                    else
                    {
                        if (action.isCheck())
                            _LEElementQuiz.performOnAveAction(action);
                    }
                }
            }
        }
    }

    @Override
    public void saveState()
    {
        // Every id is followed by the separator. An empty list saves an empty string, which
        // restoreState reads as no answers checked.
        String toSaved = "";
        for (String answer : _checkAnswersId)
        {
            toSaved += answer + "ralvavanSeparator";
        }
        saveState(toSaved);
    }

    @Override
    public void sendCheckResult(LEQuizz leQuizz)
    {
        int correctAnswer = 0;
        int wrongAnswer = 0;
        //Get the list of correct answer response
        List<String> correctAnswers = _LEElementQuiz.getLayoutElementDescription().getCorrectAnswer();
        for (Map.Entry<String, AveActionBindImageToCheckbox> entry : _leImageButtonsListeners.entrySet())
        {
            AveActionBindImageToCheckbox action = entry.getValue();
            //If the action is checked or not
            if (action.isCheck() && correctAnswers.contains(action.getAnswer()))
            {
                    correctAnswer ++;
            }
            else if (action.isCheck() && !correctAnswers.contains(action.getAnswer())){
                wrongAnswer ++;
            }
        }
        // Passes the number of checked correct answers and the total number checked. For example,
        // two correct and one wrong checked gives (2, 3).
        leQuizz.setCheckResult(correctAnswer, correctAnswer + wrongAnswer);
    }

    public String createTincanResponse()
    {
        String currentAnswerName = "";
        // Incremented before each entry is used, so countSeparation - 1 is the entry's 1-based
        // position in the map. The first entry gets NoName1.
        int countSeparation = 1;
        String resultName = "";
        //Collect the names of the checked answers, separated by commas
        for (Map.Entry<String, AveActionBindImageToCheckbox> entry : _leImageButtonsListeners.entrySet())
        {
            AveActionBindImageToCheckbox action = entry.getValue();
            currentAnswerName = action.getAnswer();
            boolean check = action.isCheck();
            countSeparation += 1;
            //If the current answer is checked
            if (check)
            {
                if (!TextUtils.isEmpty(resultName))
                    resultName += ",";

                if (!TextUtils.isEmpty(currentAnswerName)) {
                    resultName += currentAnswerName;
                } else {
                    resultName += "NoName" + (countSeparation - 1);
                }
            }
        }
        return resultName;
    }

    @Override
    public void sendScoreToSubmit(LEQuizz leQuizz)
    {
        QuizSubmitResult result = new QuizSubmitResult();
        // getTotalScore must run before _isCorrect is read on the next line, because it is what
        // sets that field.
        result.setScore(getTotalScore());
        result.setIsCorrect(_isCorrect);
        result.setRequireScore(true);
        result.setQuestion(_LEElementQuiz.getLayoutElementDescription().getQuestion());
        result.setDisplayName(_LEElementQuiz.getLayoutElementDescription().getDisplayName());
        result.setMaxScore(_LEElementQuiz.getLayoutElementDescription().getLEElementQuiz().getMaxScore());
        result.setMinScore(_LEElementQuiz.getLayoutElementDescription().getLEElementQuiz().getMinScore());
        result.setResultsNames(createTincanResponse());
        result.setObjectId(_LEElementQuiz.createElementIdentifier());
        // Counts as completed when at least one answer is checked, since every checked answer adds
        // a non-empty name.
        result.setIsCompleted(!TextUtils.isEmpty(result.getResultsNames()));

        result.setInteractionPattern(buildInteractionPattern(_LEElementQuiz.getLayoutElementDescription().getElementType()));

        leQuizz.addScoreToSubmit(result);

    }

    @Override
    public void executeGenAction()
    {
        //Create and perform one checkbox action per answer
        Map<String, Double> answerScoreMap = _LEElementQuiz.getLayoutElementDescription().getScores();

        // Ids, choice texts and scores are matched by index. Each id needs a choice at the same
        // index and a score entry.
        _allAnswersId = _LEElementQuiz.getLayoutElementDescription().getLayoutElementIds();

        for (int i = 0; i < _allAnswersId.size(); i++)
        {
            AveActionBindImageToCheckbox action = new AveActionBindImageToCheckbox();
            action.setTriggerType(AveActionDescription.TriggerType.Click);
            action.setContentId(_allAnswersId.get(i));
            action.setCheckboxId(_LEElementQuiz.getElementQuizId());
            action.setCheckImage(_checkButton);
            action.setUncheckImage(_uncheckButton);
            action.setAnswer(_answers.get(i));
            action.setScore(answerScoreMap.get(_allAnswersId.get(i)).doubleValue());

            _leImageButtonsListeners.put(action.getContentID(), action);
            // Each action is performed once as soon as it is created.
            _LEElementQuiz.performOnAveAction(action);
        }

        if (_autoSave)
        {
            restoreState();
        }

        // Re-applies an active edition lock to the newly created actions.
        if(_stopEdition)
            stopEdition(_stopEdition);

    }

    public void updateCheck(String answer, boolean check)
    {
        // Choosing a new answer in one-answer mode replaces the stored id. If a different answer
        // was checked before, its action is marked updated and performed again.
        if(_oneAnswerOnly && check)
        {
            String lastAnswer = "";
            if(!_checkAnswersId.isEmpty()) {
                lastAnswer = _checkAnswersId.get(0);
            }
            _checkAnswersId.clear();
            _checkAnswersId.add(answer);
            AveActionBindImageToCheckbox lastAction = _leImageButtonsListeners.get(lastAnswer);
            if(!lastAnswer.equals(answer) && lastAction != null) {
                lastAction.setIsUpdated(true);
                _LEElementQuiz.performOnAveAction(lastAction);
            }
        }
        else if (!_oneAnswerOnly && check)
        {
            // Appends without checking for duplicates.
            _checkAnswersId.add(answer);
        }
        else if(!check)
        {
            // Removes only the first occurrence of the id.
            _checkAnswersId.remove(answer);
        }

    }

    public boolean canBeUncheck(String answer)
    {
        // False only in one-answer mode for the answer already checked, so a radio choice cannot
        // be cleared by clicking it again.
        return !(_checkAnswersId.contains(answer) && _oneAnswerOnly);
    }

    /**
     * Sets the inherited lock and pushes it to every action, so the actions and this element
     * agree.
     */
    private void stopEdition(boolean status){
        _stopEdition = status;
        for (Map.Entry<String, AveActionBindImageToCheckbox> entry : _leImageButtonsListeners.entrySet()) {
            entry.getValue().setStopEdition(status);
        }
    }

    @Override
    public void onPreload()
    {

    }

    @Override
    public void onStart()
    {

    }

    @Override
    public void setFactorScale(Handler handler, double factorScale)
    {

    }
}
