package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Description for an <b>LEMultiTriggerDescription</b> that contains all the
 * attributes of the element.
 * This layout element contain a map, that specify several key value. When all the values in a map are equal of true,
 * it execute command.
 * This layout show button, and it's can be setup to be on/off button, (true : when all values are in true)
 * 
 */
public class LEMultiTriggerDescription extends LayoutElementDescription
{
    /** Serial version UID. */
    private static final long serialVersionUID = 1L;
    
    //Key : name of value
    //Value : state of triggers
    private Map<String, Boolean> _triggers;
    /**
     * Initial states kept for initTriggers, which restores _triggers from this map.
     */
    private Map<String, Boolean> _triggersDefault;
    private List<AveActionDescription> _triggeredAction;
    /**
     * Cached result of "every trigger is true"; it lets setTriggerValue skip a full scan when a
     * true value is written while all were already true.
     */
    private boolean _isTriggersValueAtTrue;

    public LEMultiTriggerDescription()
    {
		super();
		_triggers = new LinkedHashMap<String, Boolean>();
		_triggersDefault = new LinkedHashMap<String, Boolean>();
		_triggeredAction = new ArrayList<>();
		_isTriggersValueAtTrue = true;
	}
    
    public Map<String, Boolean> getTriggers() {
		return _triggers;
	}
    
    public void addTrigger(String trigger, Boolean intialState) {
    	_triggers.put(trigger, intialState);	
    	_triggersDefault.put(trigger, intialState);
    	// Only lowers the cache; a single false initial state keeps it false until a scan finds
    	// all true.
    	_isTriggersValueAtTrue = _isTriggersValueAtTrue && intialState;
	}

	public List<AveActionDescription> getTriggeredAction() {
		return _triggeredAction;
	}
	
	public void setTriggeredAction(List<AveActionDescription> triggereadAction) {
		_triggeredAction = triggereadAction;
	}

	public void addTriggeredAction(AveActionDescription triggereadAction) {
		_triggeredAction.add(triggereadAction);
	}
	
	public boolean setTriggerValue(String valueName, boolean value) {
		_triggers.put(valueName, value);
		// Setting false, or any value while not all were true, needs a full rescan; setting true
		// when all were true cannot change the outcome.
		if(!value || !_isTriggersValueAtTrue) {
			return canExecuteTrigerredAction();
		}
		return true;
	}
	
	/**
	 * The index follows insertion order of the LinkedHashMap; an index outside 0..size-1 throws.
	 */
	public boolean setTriggerValue(int index, boolean value) {
		List<String> names = new ArrayList<String>(_triggers.keySet());
		_triggers.put(names.get(index), value);
		if(!value || !_isTriggersValueAtTrue) {
			return canExecuteTrigerredAction();
		}
		return true;
	}
	
	public boolean canExecuteTrigerredAction() {
		Iterator<Map.Entry<String, Boolean>> iterator = _triggers.entrySet()
				.iterator();
		boolean result = true;
		// Stops at the first false; an empty map yields true. A null value stored for a key throws
		// on unboxing.
		while (iterator.hasNext() && result) {
			result = iterator.next().getValue();
		}
		_isTriggersValueAtTrue = result;
		return result;
	}
	
	private void copyFirstMapInSecondMap(Map<String, Boolean> fromMap, Map<String, Boolean> toMap) {
		toMap.clear();
		for (Map.Entry<String, Boolean> elem : fromMap.entrySet()) {
			toMap.put(elem.getKey(), elem.getValue());
		}
	}
	
	public boolean initTriggers() {
		copyFirstMapInSecondMap(_triggersDefault, _triggers);
		return canExecuteTrigerredAction();
	}
	
	public boolean setTriggersValue(boolean value) {
		Map<String, Boolean> copieMap = new LinkedHashMap<>();
		for (Map.Entry<String, Boolean> elem : _triggers.entrySet()) {
			copieMap.put(elem.getKey(), value);
		}
		_triggers = copieMap;
		// The cache is set directly, which is correct even for an empty map only when value is
		// true.
		_isTriggersValueAtTrue = value;
		return _isTriggersValueAtTrue;
	}
	
	public void initTriggersFromPersistance(String persistence) {
		// Null or empty input resets to defaults; any other string is read as "/"-separated
		// booleans in key order.
		if(persistence == null || persistence.equals(""))
		{
			initTriggers();
		}
		else
		{
			String[] pers = persistence.split("/");
			Map<String, Boolean> copieMap = new LinkedHashMap<>();
			
			Iterator<Map.Entry<String, Boolean>> iterator = _triggers.entrySet().iterator();
			int i = 0;
			// Extra tokens are ignored, and keys past the last token are dropped from _triggers.
			// Boolean.valueOf gives false for anything but "true" in any case. The cache is
			// recomputed after the copy.
			while (iterator.hasNext() && i<pers.length) {
              copieMap.put(iterator.next().getKey(), Boolean.valueOf(pers[i]));
              i++;
            }
			_triggers = copieMap;
			canExecuteTrigerredAction();
		}
	}

	public String getTriggersDataForPersistance() {
		StringBuilder builder = new StringBuilder();
		
		for (Map.Entry<String, Boolean> elem : _triggers.entrySet()) {
			// Example: two triggers true then false give "true/false/"; split drops the trailing
			// empty token when reading it back.
			builder.append(elem.getValue());
			builder.append("/");
		}
		return builder.toString();
	}

}
