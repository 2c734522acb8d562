/*
 * Holds a quiz outcome as a count of correct answers out of a number of questions. Both fields are
 * public and also reachable through plain getters and setters, with no checks on their values.
 */
package com.ralvavan.dp.reader.layoutelements.quizz.utils;

public class QuizAnswerResult {
    public int _correctAnswers;
    public int _nbOfQuestions;

    public QuizAnswerResult(int correctAnswers, int nbOfQuestions) {
        _correctAnswers = correctAnswers;
        _nbOfQuestions = nbOfQuestions;
    }

    public int getCorrectAnswers() {
        return _correctAnswers;
    }

    public void setCorrectAnswers(int correctAnswers) {
        _correctAnswers = correctAnswers;
    }

    public int getNbOfQuestions() {
        return _nbOfQuestions;
    }

    public void setNbOfQuestions(int nbOfQuestions) {
        _nbOfQuestions = nbOfQuestions;
    }
}
