package com.ralvavan.dp.reader.model.actions.motioncomposer;

public class MotionComposerAction
{
    
    //indexes for js callbacks
    public static final int CALL_ACTION_CALLBACK_TYPE = 0;
    public static final int READY_TO_DISPLAY_CALLBACK_TYPE = 1;
    public static final int PLAY_CALLBACK_TYPE = 2;
    public static final int PAUSE_CALLBACK_TYPE = 3;
    public static final int GO_TO_CALLBACK_TYPE = 4;
    public static final int TOGGLE_CALLBACK_TYPE = 5;
    

    /**
     * Overwritten by the constructor, so this -1 is never seen.
     */
    protected int _typeAction = -1;

    /**
     * Empty by default; readyToDisplay and callAction leave it empty, and MCActionGoTo builds its
     * own.
     */
    protected String _jsAction = "";
    
    public MotionComposerAction(int typeAction)
    {
        this._typeAction = typeAction;
    }

    /**
     * Return the type index of the action
     * @return
     */
    public int getTypeAction()
    {
        return _typeAction;
    }

    /**
     * Return the corresponding js action.
     * @return
     */ 
    public String getJSAction()
    {
        return _jsAction;
    }

    /**
     * Set the corresponding js action.
     * @param jsAction
     */ 
    public void setJSAction(String jsAction)
    {
        this._jsAction = jsAction;
    }

}
