package com.ralvavan.dp.reader.model.actions;

/**
 * Action used to indicate that a quiz item has been pressed
 */
public class AveActionQuizEvent extends AveActionDescription
{
    /**
     * Identifier of the quiz button that was pressed; set once by the constructor and replaceable
     * through the setter.
     */
    private String _buttonQuizId;
    
    public AveActionQuizEvent(String buttonQuizId)
    {
        // Negative type code, as with the other locally built actions; the value is passed
        // unchanged to the superclass.
        super(-30);
        
        _buttonQuizId = buttonQuizId;
    }
    
    public String getButtonQuizId()
    {
        return _buttonQuizId;
    }
    
    public void setButtonQuizId(String buttonQuizId)
    {
        _buttonQuizId = buttonQuizId;
    }
}
