/*
 * Maps keys of type T to lists of AveActionDescription. A caller can look up one list by key or,
 * with the key "randomAction", get one registered list chosen at random. All instances share one
 * static Random. Lists are stored by reference, and adding under an existing key replaces the
 * earlier list.
 */
package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class LEActionConcentratorDescription<T> extends LayoutElementDescription
{
    private static final long serialVersionUID = 1L;
    private static Random sRandomGenerator;

    static
    {
        sRandomGenerator = new Random();
    }
    private Map<T, List<AveActionDescription>> _aveActionsLists;

    public LEActionConcentratorDescription()
    {
        super();
        _aveActionsLists = new HashMap<T, List<AveActionDescription>>();
    }

    public List<AveActionDescription> getAveActionsList(T key)
    {
        // The key is compared against a String, so the random branch runs only when the key equals
        // "randomAction", which in practice means T is String. A null key throws
        // NullPointerException here.
        if (!key.equals("randomAction")) {
            return _aveActionsLists.get(key);
        }
        else {
            // pick one of the registered lists at random
            if (_aveActionsLists.size() > 0) {
                // The key set is copied into a list so an index can be drawn: with three
                // registered lists, nextInt(3) yields 0, 1 or 2, so each list is equally likely.
                // With no lists the method falls through and returns null, as a plain lookup of an
                // unknown key does.
                T randomKey = new ArrayList<T>(_aveActionsLists.keySet()).get(sRandomGenerator
                        .nextInt(_aveActionsLists.size()));
                return _aveActionsLists.get(randomKey);
            }
        }
        return null;
    }

    public void addAveActionsList(T key, List<AveActionDescription> aveActionsList)
    {
        _aveActionsLists.put(key, aveActionsList);
    }

    public void removeActionList(T key)
    {
        _aveActionsLists.remove(key);
    }

    /**
     * Returns the live map, so changes the caller makes alter this description.
     */
    public Map<T, List<AveActionDescription>> getAveActionsLists()
    {
        return _aveActionsLists;
    }

    public void addAveActionsLists(Map<T, List<AveActionDescription>> lists)
    {
        // Entries from lists overwrite any existing lists under the same keys.
        _aveActionsLists.putAll(lists);
    }

}
