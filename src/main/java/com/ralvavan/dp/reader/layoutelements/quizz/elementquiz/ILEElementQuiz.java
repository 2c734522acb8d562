/*
 * Declares the calls a quiz question form answers to: building its views, checking, showing and
 * scoring answers, saving, restoring and resetting its state, and reacting to lifecycle, scale and
 * click events. The quiz passes itself when check results or scores are sent.
 */
package com.ralvavan.dp.reader.layoutelements.quizz.elementquiz;

import android.os.Handler;

import com.ralvavan.dp.reader.layoutelements.quizz.LEQuizz;

/**
 * One kind of question shown inside an {@link com.ralvavan.dp.reader.layoutelements.quizz.LEElementQuizz}
 * (multiple choice, text choice, checkboxes, free text), driven by the quiz's actions.
 */
public interface ILEElementQuiz
{
    void buildUI();

    void showAnswer();

    void checkAnswer();

    void resetState();

    void restoreState();

    void saveState();

    void sendCheckResult(LEQuizz quizz);

    void sendScoreToSubmit(LEQuizz quizz);

    void executeGenAction();

    void onPreload();

    void onStart();

    void setFactorScale(Handler handler, double factorScale);

    void onItemClick(int position);

    void onLayoutElementClick();
}
