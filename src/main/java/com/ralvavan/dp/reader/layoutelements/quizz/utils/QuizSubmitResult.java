package com.ralvavan.dp.reader.layoutelements.quizz.utils;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Result of one submitted answer, kept for tincan reporting.
 */
public class QuizSubmitResult {

    /**
     * Interaction pattern for tincan's module (For example: [true], [true,false], [qi,ham])
     */
    private Map<String, Object> _interactionPattern = new HashMap<String, Object>();

    /**
     * The score of the answer (For example: 1.0)
     */
    private double _score = 0.0;

    /**
     * The min score of the answer (For example: 0.0)
     */
    private double _minScore = 0.0;

    /**
     * The max score of the answer (For example: 1.0)
     */
    private double _maxScore = 0.0;

    /**
     * If the answer was good (For example: true)
     */
    private boolean _isCorrect = true;

    /**
     * true is the quiz question is completed, otherwise false
     */
    private boolean _isCompleted = false;

    /**
     * question of the answer
     */
    private String _question;

    /**
     * objectid of the answer (For example : urn:id.pf.tincan:pdf:493:toc:0:qstid:questionSample)
     */
    private String _objectId;

    /**
     * Name of the object for display
     */
    private String _displayName = null;

    /**
     * the result detail of the answer (example : 'Good', 'false') Can contain several results
     */
    private String _resultsNames = null;

    /**
     * _requireScore indicate if the question require scoring (if it's an exam)
     */
    private boolean _requireScore = false;

    /**
     * @return the interaction pattern of the answer
     */
    public Map<String, Object> getInteractionPattern() {
        return _interactionPattern;
    }

    /**
     * Set the interaction pattern of the answer
     *
     * @param pInteractionPattern the interaction pattern (For example: [true])
     */
    public void setInteractionPattern(Map<String, Object> pInteractionPattern) {
        this._interactionPattern = pInteractionPattern;
    }

    /**
     * @return the score of the answer
     */
    public double getScore() {
        return _score;
    }

    /**
     * Set the score of the answer
     *
     * @param pScore the score of the answer
     */
    public void setScore(double pScore) {
        this._score = pScore;
    }

    /**
     * @return the min score of the answer
     */
    public double getMinScore() {
        return _minScore;
    }

    /**
     * Set the min score of the answer
     *
     * @param pMinScore the min score of the answer
     */
    public void setMinScore(double pMinScore) {
        this._minScore = pMinScore;
    }

    /**
     * @return the max score of the answer
     */
    public double getMaxScore() {
        return _maxScore;
    }

    /**
     * Set the max score of the answer
     *
     * @param pMaxScore the max score of the answer
     */
    public void setMaxScore(double pMaxScore) {
        this._maxScore = pMaxScore;
    }

    /**
     * @return true if the answer was good, otherwise false
     */
    public boolean isCorrect() {
        return _isCorrect;
    }

    /**
     * Set if the answer was good
     *
     * @param pIsCorrect if the answer was good
     */
    public void setIsCorrect(boolean pIsCorrect) {
        this._isCorrect = pIsCorrect;
    }

    /**
     * @return true is the quiz question is completed, otherwise false
     */
    public boolean isCompleted() {
        return _isCompleted;
    }

    /**
     * Set if the quiz question is completed
     *
     * @param pIsCompleted true is the question is completed, otherwise false
     */
    public void setIsCompleted(boolean pIsCompleted) {
        this._isCompleted = pIsCompleted;
    }

    /**
     * @return the question of the quiz
     */
    public String getQuestion() {
        return _question;
    }

    /**
     * Set the question of the quiz
     *
     * @param pQuestion the question of the quiz
     */
    public void setQuestion(String pQuestion) {
        this._question = pQuestion;
    }

    /**
     * @return the identifier of the object
     */
    public String getObjectId() {
        return _objectId;
    }

    /**
     * Set the identifier of the object
     *
     * @param pObjectId the identifier of the object
     */
    public void setObjectId(String pObjectId) {
        this._objectId = pObjectId;
    }

    /**
     * @return the displayName of the object
     */
    public String getDisplayName() {
        return _displayName;
    }

    /**
     * Set the displayName of the object
     *
     * @param pDisplayName the displayName of the object
     */
    public void setDisplayName(String pDisplayName) {
        this._displayName = pDisplayName;
    }

    /**
     * @return the require score option
     */
    public boolean requireScore() {
        return _requireScore;
    }

    /**
     * set the require score option
     *
     * @param pRequireScore true if the question requires scoring
     */
    public void setRequireScore(boolean pRequireScore) {
        this._requireScore = pRequireScore;
    }

    /**
     * Set the result from user. The result can contain several results
     *
     * @param pResultsNames the result from user.
     */
    public void setResultsNames(String pResultsNames) {
        _resultsNames = pResultsNames;
    }

    /**
     * @return the result from user. A result can have several results
     */
    public String getResultsNames() {
        return _resultsNames;
    }

    /**
     * Equality looks only at the display name and the result names; score, id, question and flags
     * are ignored. hashCode is not overridden to match.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof QuizSubmitResult) {

            QuizSubmitResult submitResult = (QuizSubmitResult) obj;

            boolean areObjectsNamesEqual = false;
            // A null and an empty name count as equal, because TextUtils.isEmpty is true for both.
            if ((!TextUtils.isEmpty(_displayName) && !TextUtils.isEmpty(submitResult._displayName) && _displayName.contentEquals(submitResult._displayName))
                    || (TextUtils.isEmpty(_displayName) && TextUtils.isEmpty(submitResult._displayName))) {
                areObjectsNamesEqual = true;
            }

            boolean isUserResultEqual = false;
            // Same rule as for the names: both empty or null counts as equal, otherwise the
            // content must match exactly.
            if ((!TextUtils.isEmpty(_resultsNames) && !TextUtils.isEmpty(submitResult._resultsNames) && _resultsNames.contentEquals(submitResult._resultsNames))
                    || (TextUtils.isEmpty(_resultsNames) && TextUtils.isEmpty(submitResult._resultsNames))) {
                isUserResultEqual = true;
            }

            return areObjectsNamesEqual && isUserResultEqual;
        } else {
            return false;
        }
    }

    @Override
    public String toString() {
        // Throws if the interaction pattern was set to null through the setter.
        return ("Result=" + getScore()
                + ", isCorrect=" + isCorrect()
                + ", Question=" + getQuestion()
                + ", DisplayName=" + getDisplayName()
                + ", MaxScore=" + getMaxScore()
                + ", MinScore=" + getMinScore()
                + ", UserResult=" + getResultsNames()
                + ", ID=" + getObjectId()
                + ", isCompleted=" + isCompleted()
                + ", \nTincan : " + getInteractionPattern().toString()
        );
    }
}
