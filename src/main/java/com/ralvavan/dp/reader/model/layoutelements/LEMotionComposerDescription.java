package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.actions.AveActionDescription;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Description for an <b>LEWebViewDescription</b> that contains all the attributes of the element.
 */
public class LEMotionComposerDescription extends LEWebViewDescription {

	/** Serial version UID. */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Shared by every instance; it only picks which composition or will-appear list "randomAction"
	 * returns.
	 */
	private static Random sRandomGenerator = new Random();

	/** The lists of <b>AveActions</b> launched when the webview appears. */
	private Map<String, List<AveActionDescription>> _willAppearActionLists = new HashMap<String, List<AveActionDescription>>();
	/**
	 * Keyed by composition name; getCompositionList reads it by exact name or picks one for
	 * "randomAction".
	 */
	private Map<String, List<AveActionDescription>> _compositionActionLists = new HashMap<String, List<AveActionDescription>>();

	private boolean _fade = false;

	/**
	 * Get the pageActionList with the name passed in parameter. Special key "randomAction" return randomly an actionList. 
	 * 
	 * @param name name of the list, or "randomAction"
	 * @return the matching list, or null
	 */
	public List<AveActionDescription> getCompositionList(String name) {
		List<AveActionDescription> currentActionList = null;

		// A null name throws here, since equals is called on the argument.
		if (!name.equals("randomAction")) {
			currentActionList = _compositionActionLists.get(name);
		} else if (_compositionActionLists.size() > 1) {
			String keys[] = new String[] {};
			keys = _compositionActionLists.keySet().toArray(keys);
			int listIndex = sRandomGenerator.nextInt(_compositionActionLists.size());
			currentActionList = _compositionActionLists.get(keys[listIndex]);
		} else if (_compositionActionLists.size() > 0) {
			String keys[] = new String[] {};
			keys = _compositionActionLists.keySet().toArray(keys);
			currentActionList = _compositionActionLists.get(keys[0]);
		}

		return currentActionList;
	}

	public void addCompositionActionList(String name, List<AveActionDescription> actionList) {
		_compositionActionLists.put(name, actionList);
	}

	public void removeCompositionActionList(String name) {
		_compositionActionLists.remove(name);
	}

	public Map<String, List<AveActionDescription>> getCompositionActionLists() {
		return _compositionActionLists;
	}

	/**
	 * Add the given action lists to the composition action lists.
	 * @param actionLists: Map<String,List<AveActionDescription>> - The lists to add.
	 */
	public void setCompositionActionLists(Map<String, List<AveActionDescription>> actionLists) {
		// Merges instead of replacing: keys already present stay unless overwritten by the
		// argument.
		_compositionActionLists.putAll(actionLists);
	}

	/**
	 * Get the pageActionList with the name passed in parameter. Special key "randomAction" return randomly an actionList.
	 * 
	 * @param name name of the list, or "randomAction"
	 * @return the matching list, or null
	 */
	public List<AveActionDescription> getWillAppearList(String name) {
		List<AveActionDescription> willAppearList = null;

		if (!name.equals("randomAction")) {
			willAppearList = _willAppearActionLists.get(name);
		} else if (_willAppearActionLists.size() > 0) {
			String keys[] = new String[] {};
			keys = _willAppearActionLists.keySet().toArray(keys);
			int listIndex = sRandomGenerator.nextInt(_willAppearActionLists.size());
			willAppearList = _willAppearActionLists.get(keys[listIndex]);
		}

		return willAppearList;
	}



	/**
	 * Get the actions of all the will-appear lists together.
	 * @return the combined actions, or null if there are no lists
	 */
	public List<AveActionDescription> getWillAppearActions() {
		// Actions are concatenated in HashMap key order, which is unspecified, so the combined
		// order is not stable across keys.
		if(_willAppearActionLists != null && _willAppearActionLists.size() > 0) {
				List<String> keysList = new ArrayList<String>(_willAppearActionLists.keySet());
				List<AveActionDescription> result = new ArrayList<>();
				for(String key : keysList) {
					// A null list stored under a key makes addAll throw.
					result.addAll(_willAppearActionLists.get(key));
				}
				return result;
			}
		return null;
	}

	public void addWillAppearActionList(String name, List<AveActionDescription> actionList) {
		_willAppearActionLists.put(name, actionList);
	}

	public void removeWillAppearActionList(String name) {
		_willAppearActionLists.remove(name);
	}

	public Map<String, List<AveActionDescription>> getWillAppearActionLists() {
		return _willAppearActionLists;
	}

	/**
	 * Add the given action lists to the will-appear action lists.
	 * @param actionLists: Map<String,List<AveActionDescription>> - The lists to add.
	 */
	public void setWillAppearActionLists(Map<String, List<AveActionDescription>> actionLists) {
		// Merges like setCompositionActionLists; removal needs removeWillAppearActionList.
		_willAppearActionLists.putAll(actionLists);
	}



	public boolean isFade() {
		return _fade;
	}

	public void setFade(boolean fade) {
		_fade = fade;
	}

}
