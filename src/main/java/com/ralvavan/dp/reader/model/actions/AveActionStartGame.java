/*
 * Stores a time left and a score for an action built with the constant 812, and supplies a fixed
 * XML fragment through IAveActionXML.
 */
package com.ralvavan.dp.reader.model.actions;

public class AveActionStartGame extends AveActionDescription implements IAveActionXML
{
    private static final long serialVersionUID = 1L;

    private int _timeLeft;
    private int _score;

    public AveActionStartGame()
    {
        super(812);
    }

    public int getTimeLeft()
    {
        return _timeLeft;
    }

    public void setTimeLeft(int timeLeft)
    {
        _timeLeft = timeLeft;
    }

    public int getScore()
    {
        return _score;
    }

    public void setScore(int score)
    {
        _score = score;
    }

    @Override
    public String toString()
    {
        return "(AveActionStartGame contentID:" + getContentID() + " timeLeft:" + _timeLeft + " score:" + _score + ")";
    }

    @Override
    public String getXML()
    {
        // The XML is the same for every instance; time left, score and content id do not appear in
        // it.
        return "<action targetId='self' name='start' />";
    }

}
