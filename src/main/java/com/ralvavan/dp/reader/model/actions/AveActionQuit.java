/*
 * Quit action (code 816, name "quit") with one flag, false by default. shouldExitAll() reads it
 * and the shouldExitAll(boolean) overload sets it.
 */
package com.ralvavan.dp.reader.model.actions;

/**
 * An Action to quit
 */
public class AveActionQuit extends AveActionDescription
{
    private static final long serialVersionUID = 2233258189131558810L;
	
	private boolean _shouldExitAll;  

    public AveActionQuit()
    {
	super(ACTION_TYPE_QUIT);
	_shouldExitAll = false;
    }
    
    public boolean shouldExitAll()
    {
    	return _shouldExitAll;
    }
    
    public void shouldExitAll(boolean exitAll)
    {
    	_shouldExitAll = exitAll;
    }
}
