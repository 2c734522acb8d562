package com.ralvavan.dp.reader.model.stats;

import android.content.Context;
import android.text.TextUtils;

import com.ralvavan.tasks.SimpleProgress;
import com.ralvavan.tasks.Task;

import java.util.HashMap;

/**
 * Statistics operation that is generic whatever stat type.
 *
 */
public abstract class StatOperation extends Task<String, SimpleProgress, Boolean>
{	
	/**
	 * Used in place of the user id when the event has an empty or null user id.
	 */
	protected final String ANONYMOUS_USER_IDENTIFIER  = "anonymous";
	/**
	 * The {@link StatEvent} to set
	 */
	protected StatEvent currentEvent;
	/**
	 * The type of this operation
	 */
	protected int currentStatsType;
	/**
	 * The statistics settings for this type 
	 */
	protected StatSettings currentSettings;
	/**
	 * The restored data this operation was created from
	 */
	protected HashMap<String, Object> restoredEvent;

    /**
     * The {@link Context}
     */
    protected Context _context;

    /**
     * Builds an operation from data saved by restoredData. The event and settings stay null, so
     * subclasses must rebuild them from the map.
     */
    public StatOperation(Context context, int currentStatsType, HashMap<String, Object> restoredEvent)
    {
    	super();
    	this.currentStatsType = currentStatsType;
    	this.restoredEvent = restoredEvent;
    	_context = context;
    }
    
    /**
     * Builds a fresh operation. The user id placeholder is handled before the type and settings
     * are stored.
     */
    public StatOperation(Context context, StatEvent currentEvent, int currentStatsType, StatSettings statsSettings)
    {
    	super();
    	this.currentEvent = currentEvent;

        // substitute the user id placeholder in the stats info
        initStatInfo(currentEvent);
    	
        this.currentStatsType = currentStatsType;
        this.currentSettings = statsSettings;
        
        _context = context;
    }

    /**
     * Does nothing for a null event. For example, a user id of "" becomes "anonymous" for the "%u"
     * placeholder.
     */
    private void initStatInfo(StatEvent currentEvent)
    {
        if (currentEvent != null)
        {
            String userId =  ((TextUtils.isEmpty(currentEvent.getUserId())) ? ANONYMOUS_USER_IDENTIFIER : currentEvent.getUserId());

            if (!TextUtils.isEmpty(currentEvent.getStatsInfo()))
            {
                currentEvent.setStatsInfo(currentEvent.getStatsInfo().replace("%u", userId));
            }
        }
    }
    
    /**
     * Can restore if the current thread instance doesn't exist.
     * @return False by default
     */
    public boolean restoreIfNoService()
    {
    	return false;
    }
    
    /**
     * 
     * This methods can be callled by the queue to temporary store information about this task. 
     * @return A map holding the stats type by default
     */
    public HashMap<String, Object> restoredData()
    {
    	HashMap<String, Object> restoredData = new HashMap<String, Object>();
    	// The key "statsType" must match the one read by StatOperationFactory.create when the
    	// operation is rebuilt.
    	restoredData.put("statsType", currentStatsType);
    	return restoredData;
    }
    
    public void release()
    {
    	
    }
}
