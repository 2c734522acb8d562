package com.ralvavan.dp.reader.engine;

import com.ralvavan.dp.reader.model.layoutelements.states.LayoutElementState;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Class dedicated to addData to the Reader engine for
 * the opening of a document.
 *
 */
public class DocumentHistoryEntry implements Serializable
{
	/**
	 * Fixed so that stored or passed entries stay readable after the class changes. Change it only
	 * on purpose, since it breaks existing serialized entries.
	 */
	private static final long serialVersionUID = 2446526449534945206L;
    /*
     * Path of the document to be played.
     */
    private String _docPath;
    
    /*
     *  The HashMap contains the states (values) of
     *  the LayoutElements (keys), which must be played.
     */
    private HashMap<String, LayoutElementState> _leStates;
    
	/*
	 * Glasspane bars model indexes list (Table 0 : MENU, TOC, etc...)
	 */
	private String[] _glasspaneBars;


	/*
	 * Start timestamp of the session currently replayed.
	 */
	private long _sessionStartTimestamp;
	
    /**
     * Starts with an empty state map, no glasspane bars, and a timestamp of -1, which stands for
     * "no replayed session".
     */
    public DocumentHistoryEntry()
    {
        super();
        _leStates = new HashMap<String, LayoutElementState>();
		_glasspaneBars = null;
		_sessionStartTimestamp = -1;
    }
    
    /**
     * return the path of the document to be played.
     * @return  document path.
     */
    public String getDocumentPath()
    {
        return _docPath;
    }

    /**
     * addData the document path of the document
     * contained in the entry.
     * @param docPath
     */
    public void setDocumentPath(String docPath)
    {
        _docPath = docPath;
    }

    /**
     * Returns a HashMap containing all the LayoutElementState
     * which belongs to the document associated with this entry.
     * Each state can be found with its id (LayoutElementType_AELayoutType padded by 0 to 9)
     * 
     * @return   Document state HashMap.
     */
    public HashMap<String, LayoutElementState> getLEStates()
    {
       // Returns the live map, not a copy; callers' changes affect this entry.
       return _leStates;
    }
    
	/**
	 * Associate an id with its layoutelement state in the entry.
	 * 
	 * @param id  id of the layoutelement.
	 * @param state  value of the state.
	 */
    public void addLEState(String id, LayoutElementState state)
    {
        // Null states are dropped silently. A duplicate id replaces the earlier state.
        if(state != null)
        {
    		_leStates.put(id, state);
        }
    }
    
    
	/**
	 * Associate a list of glasspane bars model with the entry (List of glasspane bars index used in navigation)
	 *  
	 * @param glasspaneBars    list of glasspane bars indexes in the navigation list of the reader.
	 */
	public void addGlasspaneBars(String [] glasspaneBars)
	{
		// Stores the array reference as given; null clears the bars.
		_glasspaneBars = glasspaneBars;
	}
    
    /**
     * Get list of glasspane bars models for the entry.
     * 
     * @return    List of glasspane bars indexes to be used by the reader.
     */
    public String [] getGlasspaneBars()
    {
    	return _glasspaneBars;
    }

	/**
	 * Get start timestamp of the session replayed.
	 * @return
	 */
	public long getSessionStartTimestamp()
	{
		return _sessionStartTimestamp;
	}

	/**
	 * Set start timestamp of the current replayed session.
	 * @param timestamp
	 */
	public void setSessionStartTimestamp(long timestamp)
	{
		_sessionStartTimestamp = timestamp;
	}
}
