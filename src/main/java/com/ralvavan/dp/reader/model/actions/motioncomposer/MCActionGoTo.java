/*
 * Builds a JavaScript goTo call for the motion composer from slide, state and optional scene
 * indexes plus a pause flag; it overrides getJSAction, so a string passed to setJSAction is not
 * used.
 */
package com.ralvavan.dp.reader.model.actions.motioncomposer;

public class MCActionGoTo extends MotionComposerAction
{
    /**
     * All three indexes start at -1; only the scene index changes the form of the generated call.
     */
    private int _slideIndex = -1;
    private int _stateIndex = -1;
    private int _sceneIndex = -1;
    private boolean _andPause = false;
    
    public MCActionGoTo(int typeAction)
    {
        super(typeAction);
    }

    public int getSlideIndex()
    {
        return _slideIndex;
    }

    public void setSlideIndex(int slideIndex)
    {
        this._slideIndex = slideIndex;
    }

    public int getStateIndex()
    {
        return _stateIndex;
    }

    public void setStateIndex(int stateIndex)
    {
        this._stateIndex = stateIndex;
    }

    public boolean isAndPause()
    {
        return _andPause;
    }

    public void setAndPause(boolean andPause)
    {
        this._andPause = andPause;
    }
    
    @Override
    public String getJSAction()
    {
        // A scene index of 0 or more becomes the first argument: scene 2, slide 1, state 0 and
        // pause true give mc.goTo(2,1,0,true); while scene -1 gives mc.goTo(1,0,true);.
        return (_sceneIndex > -1 ? "mc.goTo(" + _sceneIndex + "," + _slideIndex + "," + _stateIndex + "," + String.valueOf(_andPause) + ");" : "mc.goTo(" + _slideIndex + "," + _stateIndex + "," + String.valueOf(_andPause) + ");");
    }

    /**
     * Return the scene index.
     * @return
     */
    public int getSceneIndex()
    {
        return _sceneIndex;
    }

    /**
     * Set the scene index.
     * @param sceneIndex
     */ 
    public void setSceneIndex(int sceneIndex)
    {
        this._sceneIndex = sceneIndex;
    }

}
