package com.ralvavan.utils;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Common collections utils methods
 * 
 *
 */
public final class CollectionsUtils {
	
	/**
	 * The test applied to each element by find and filter.
	 */
	public interface Predicate<T> {
		public boolean apply(T item);
	}
	
	private CollectionsUtils() {
		// Private constructor
	}
	
	/**
	 * Return the first item found in the collection that satisfies the predicate
	 * @param collection
	 * @param predicate
	 * 
	 * @return first item found in the collection that satisfies the predicate
	 */
	public static <T> T find(Collection<T> collection, Predicate<T> predicate) {
		// A null collection throws NullPointerException here, unlike filter, which accepts null.
		for (T item : collection) {
			if (predicate.apply(item)) {
				return item;
			}
		}
		// Null is returned both when nothing matches and when the matching item is itself null.
		return null;
	}
	
	/**
	 * Returns elements of the given collection that satisfy the predicate
	 * @param collection
	 * @param predicate
	 * 
	 * @return collection of elements that satisfy the predicate
	 */
	public static <T> Collection<T> filter(Collection<T> collection, Predicate<T> predicate) {
		Collection<T> result = new ArrayList<T>();
		// A null collection gives an empty list rather than null.
		if (collection != null) {
			for (T item : collection) {
				if (predicate.apply(item)) {
					result.add(item);
				}
			}
		}
		return result;
	}
	
	/**
	 * Return the elements of <code>c1</code> that are also present inside <code>c2</code>.
	 * 
	 * @param c1
	 * @param c2
	 * @return a collection of T
	 */
	public static <T> Collection<T> intersection(Collection<T> c1, Collection<T> c2) {
		// Order and duplicates follow c1. The cost is one c2.contains call per element, which is
		// linear per call when c2 is a list.
		Collection<T> results = new ArrayList<T>();
        for (T item2 : c1) {
        	if (c2.contains(item2)) {
        		results.add(item2);
        	}
        }
        return results;
	}
	
    /**
     * Return the elements in <code>collection1</code> that are not present inside <code>collection2</code>.
     * @param collection1
     * @param collection2
     * 
     * @return a collection of T
     */
	public static <T> Collection<T> exclude(Collection<T> collection1, Collection<T> collection2) {
		// Order and duplicates follow collection1. Neither argument may be null.
		Collection<T> results = new ArrayList<T>();
        for (T item1 : collection1) {
        	if (!collection2.contains(item1)) {
        		results.add(item1);
        	}
        }
        return results;
	}

	/**
	 * Return a list of item from the collection
	 * @param collection
	 * 
	 * @return a list of T
	 */
	public static <T> List<T> collectionToList(Collection<T> collection) {
		// The result is always a new list, and it is empty when the collection is null.
		ArrayList<T> result = new ArrayList<T>();
		if (collection != null) {
			result.addAll(collection);
		}
		return result;
	}
	
	/**
	 * Return a new map where the key-value will be reverse (reverse and not inverse)
	 * @param map
	 * 
	 * @return a new map where the key-value will be reverse (reverse and not inverse)
	 */
	public static <V,K> Map<V,K> reverseMap(Map<K,V> map) {
		// When two keys share the same value, only the last key in iteration order is kept. A
		// LinkedHashMap keeps the source's iteration order.
		Map<V,K> result = new LinkedHashMap<V,K>();
		for (Map.Entry<K, V> entry : map.entrySet()) {
			// Reverse
			result.put(entry.getValue(), entry.getKey());
		}
		return result;
	}

	/**
	 * Check if 2 lists of elements are null or empty or equal (note that if collection elements do not implement equals() the comparison may be wrong).
	 * @param collectionA
	 * @param collectionB
	 * 
	 * @return true if both lists are null or empty or have the same content
	 */
	public static <T> boolean equalsNullOrEmpty(Collection<T> collectionA, Collection<T> collectionB) {
		boolean collectionAIsNullOrEmpty = (collectionA == null || collectionA.isEmpty());
		boolean collectionBIsNullOrEmpty = (collectionB == null || collectionB.isEmpty());
		// Two null or empty collections count as equal. Otherwise the comparison uses
		// collectionA.equals, so the kind of collection matters: a List never equals a Set.
		return (collectionAIsNullOrEmpty && collectionBIsNullOrEmpty) || (collectionA != null && collectionA.equals(collectionB));
	}
	
	/**
	 * Sort map by values descending 
	 * 
	 * @param map map to sort
	 * @return sorted map
	 */
	public static <K, V extends Comparable<? super V>> Map<K, V> sortMap(Map<K, V> map) {
		// Entries are copied into pairs so the list can be sorted by value.
		List<Pair<K, V>> list = new ArrayList<Pair<K, V>>(map.size());

		for (Map.Entry<K, V> entry : map.entrySet()) {
			list.add(new Pair<K, V>(entry.getKey(), entry.getValue()));
		}

		// sort list elements in descending order
		Collections.sort(list, new Comparator<Pair<K, V>>() {
			@Override
			public int compare(Pair<K, V> first, Pair<K, V> second) {
				// Null values are sorted after all non-null values. Two nulls compare as equal.
				if (second.second == null) {
					return first.second == null ? 0 : 1;
				} else {
					if (first.second == null) {
						return -1;
					} else {
						// The arguments are swapped here, which gives descending order.
						return second.second.compareTo(first.second);
					}
				}
			}
		});

		// A LinkedHashMap keeps the sorted order when the result is iterated.
		Map<K, V> sortedMap = new LinkedHashMap<K, V>();
		for (Pair<K, V> pair : list) {
			sortedMap.put(pair.first, pair.second);
		}

		return sortedMap;
	}
	
	/**
	 * Utility method to get a boolean value from a Map
	 * @param map
	 * @param key
	 * @param defaultValue if the key haven't been found
	 * @return
	 */
	public static boolean optBooleanFromMap(@Nullable Map<String, Object> map, @NonNull String key, boolean defaultValue) {
        // Any non-null value is converted through toString, and only "true" (in any case) gives
        // true. Other text gives false, not the default value.
        return map != null && map.containsKey(key) && map.get(key) != null ? Boolean.parseBoolean(map.get(key).toString()) : defaultValue;
    }
	
	/**
	 * Utility method to get a int value from a Map
	 * @param map
	 * @param key
	 * @param defaultInt if the key haven't been found
	 * @return
	 */
	public static int optIntFromMap(@Nullable Map<String, Object> map, @NonNull String key, int defaultInt) {
        int toRet = defaultInt;
        // A value that does not parse falls back to defaultInt. So does a float string such as
        // "1.5".
        if (map != null && map.containsKey(key) && map.get(key) != null) {
            try {
                toRet = Integer.parseInt(map.get(key).toString());
            } catch (NumberFormatException e) {
            	// WARNING : do nothing
            }
        }
        return toRet;
    }
	
	/**
	 * Utility method to get a float value from a Map
	 * @param map
	 * @param key
	 * @param defaultFloat if the key haven't been found
	 * @return
	 */
	public static float optFloatFromMap(@Nullable Map<String, Object> map, @NonNull String key, float defaultFloat) {
        // A value that does not parse falls back to defaultFloat.
        float toRet = defaultFloat;
        if (map != null && map.containsKey(key) && map.get(key) != null) {
            try {
                toRet = Float.parseFloat(map.get(key).toString());
            } catch (NumberFormatException e) {
            	// WARNING : do nothing
            }
        }
        return toRet;
    }
	
	/**
	 * Utility method to get a String value from a Map
	 * @param map
	 * @param key
	 * @param defaultString if the key haven't been found
	 * @return
	 */
	public static String optStringFromMap(@Nullable Map<String, Object> map, @NonNull String key, @Nullable String defaultString) {
        // The value is converted through toString, so a value that is not a String still comes
        // back as text.
        return map != null && map.containsKey(key) && map.get(key) != null ? map.get(key).toString() : defaultString;
    }
	
	/**
	 * Utility method to get a Long value from a Map
	 * @param map
	 * @param key
	 * @param defaultLong if the key haven't been found
	 * @return
	 */
	public static long optLongFromMap(@Nullable Map<String, Object> map, @NonNull String key, long defaultLong) {
        // A value that does not parse falls back to defaultLong.
        long toRet = defaultLong;
        if (map != null && map.containsKey(key) && map.get(key) != null) {
            try {
                toRet = Long.parseLong(map.get(key).toString());
            } catch (NumberFormatException e) {
                // WARNING : do nothing
            }
        }
        return toRet;
    }
	
	/**
	 * Utility method to get an HashMap from a Map
	 * @param map
	 * @param key
	 * @param defaultHashMap if the key haven't been found
	 * @return
	 */
	@SuppressWarnings("unchecked")
    public static HashMap<String, Object> optHashMapFromMap(@Nullable Map<String, Object> map, @NonNull String key, @Nullable HashMap<String, Object> defaultHashMap) {
        // Only a real HashMap is accepted. Other Map implementations, such as a TreeMap, give the
        // default.
        return map != null && map.containsKey(key) && map.get(key) != null && map.get(key) instanceof HashMap ?
            (HashMap<String, Object>)map.get(key) : defaultHashMap;
    }

    /**
     * Utility method to get a list of HashMap<String, Object>
     * @return
     */
    @SuppressWarnings("unchecked")
    public static List<HashMap<String, Object>> optHashMapListFromMap(@Nullable Map<String, Object> map, @NonNull String key, @Nullable List<HashMap<String, Object>> defaultList) {
        // Only the List type is checked, not its elements, so a wrong element type fails later
        // when the elements are read.
        return map != null && map.containsKey(key) && map.get(key) != null && map.get(key) instanceof List ?
            (List<HashMap<String, Object>>)map.get(key) : defaultList;
    }

    /**
     * Utility method to get a list of Map<String, Object>
     * @return
     */
    @SuppressWarnings("unchecked")
    public static List<Map<String, Object>> optMapListFromMap(@Nullable Map<String, Object> map, @NonNull String key, @Nullable List<Map<String, Object>> defaultList) {
        // The element type is not checked, so a cast failure shows up only when an element is
        // used.
        return map != null && map.containsKey(key) && map.get(key) != null && map.get(key) instanceof List ?
            (List<Map<String, Object>>)map.get(key) : defaultList;
    }

    /**
     * Utility method to get a list from a Map
     * @return
     */
    @SuppressWarnings("unchecked")
    public static List<Object> optListFromMap(@Nullable Map<String, Object> map, @NonNull String key, @Nullable List<Object> defaultList) {
        // The stored list is returned as it is, so changes made to it affect the source map.
        return map != null && map.containsKey(key) && map.get(key) != null && map.get(key) instanceof List ?
            (List<Object>)map.get(key) : defaultList;
    }

    /**
     * Utility method to get a list of String
     * @return
     */
    @SuppressWarnings("unchecked")
    public static List<String> optStringListFromMap(@Nullable Map<String, Object> map, @NonNull String key, @Nullable List<String> defaultList) {
        // The elements are not checked to be Strings.
        return map != null && map.containsKey(key) && map.get(key) != null && map.get(key) instanceof List ?
            (List<String>)map.get(key) : defaultList;
    }

}
