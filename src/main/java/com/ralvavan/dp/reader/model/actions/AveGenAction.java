package com.ralvavan.dp.reader.model.actions;

import java.io.Serializable;

/**
 * Generic action contain action name and action xml.
 * 
 */
public class AveGenAction extends AveActionDescription implements Serializable
{
    private static final long serialVersionUID = 609120917445598102L;
    
    private String _actionName = null;
    private String _actionXml = null;
    
    /**
     * Constructor.
     * @param actionName - action name
     */
    public AveGenAction(String actionName)
    {
        // Type code -1 marks a generic action identified by its name and XML.
        super(-1);
        
        _actionName = actionName;
    }
    
    /**
     * Copy constructor.
     * @param action - to copy
     */
    public AveGenAction(AveGenAction action)
    {
        // Lets the superclass copy its own state; the two strings below are then copied by
        // reference, which is fine because String is immutable.
        super(action);
        
        _actionName = action._actionName;
        _actionXml = action._actionXml;
    }

    /**
     * Show action description.
     */
    @Override
    public String toString()
    {
        return "(AveGenAction contentID: " + getContentID() + ", name: " + _actionName + ", xml: " + _actionXml + ")";
    }
    
    /**
     * Get action xml.
     * @return the actionXml
     */
    public String getActionXml()
    {
        return _actionXml;
    }

    /**
     * Set action xml.
     * 
     * @param actionXml the actionXml to set
     */
    public void setActionXml(String actionXml)
    {
        _actionXml = actionXml;
    }

    /**
     * Returns the name given to this instance instead of the inherited one; it may be null.
     */
    @Override
    public String getActionName()
    {
        return _actionName;
    }
    
    /**
     * Set action name.
     * 
     * @param actionName the actionName to set
     */
    public void setActionName(String actionName)
    {
        _actionName = actionName;
    }

}
