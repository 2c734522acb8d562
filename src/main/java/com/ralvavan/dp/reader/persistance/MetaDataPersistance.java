/*
 * Holds book metadata (title, author, collection and so on) for each folder path and keeps it in
 * that folder's Persistor file. Instances, persistors and metadata maps sit in static maps keyed
 * by path, so each path has one shared state. getInstance(path) creates and loads an instance on
 * first use and records it as the last one used. Changes made through setData and addMetaData stay
 * in memory until save() merges them into the stored entry and writes the file. release() drops
 * the instances and the metadata maps.
 */
package com.ralvavan.dp.reader.persistance;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class MetaDataPersistance
{
    /**
     * The static maps below are keyed by the same path, and an instance reads and writes only the
     * entries for its own _boundPath.
     */
    private static Map<String, MetaDataPersistance> _instances = new ConcurrentHashMap<String, MetaDataPersistance>();
    private static MetaDataPersistance _lastInstance;

    private static Map<String, Persistor> _persistors = new ConcurrentHashMap<String, Persistor>();
    private static Map<String, Map<String, String>> _metaDatas = new ConcurrentHashMap<String, Map<String, String>>();

    private String _boundPath;

    private static final String ENTRY_KEY_METADATA = "com.ralvavan.dp.reader.persistance.ReaderPersistance.metadata";

    public static final String TITLE = "Title";
    public static final String AUTHOR = "Author";
    public static final String COLLECTION = "Collection";
    public static final String PUBLISHER = "Publisher";
    public static final String DESCRIPTION = "Description";
    public static final String DOWNLOAD_ZAVE_URL = "ZaveUrl";
    public static final String DECRYPT_KEY = "Key";

    /**
     * The order matters: load() expects the Persistor and the empty LinkedHashMap for this path to
     * be in place already. Each new instance also replaces any Persistor left in the map for this
     * path.
     */
    private MetaDataPersistance(String path)
    {
        this._boundPath = path;

        _persistors.put(path, new Persistor(path));

        _metaDatas.put(path, new LinkedHashMap<String, String>());

        load();
    }

    public static MetaDataPersistance getInstance(String path)
    {
        if (TextUtils.isEmpty(path))
            return null;

        // Only the first call for a path builds and loads an instance; later calls return it as it
        // is.
        if (!_instances.containsKey(path))
            _instances.put(path, new MetaDataPersistance(path));

        _lastInstance = _instances.get(path);

        return _lastInstance;
    }

    /**
     * Returns the instance of the most recent getInstance(path) call, or null before any such
     * call or after release().
     */
    public static MetaDataPersistance getInstance()
    {
        return _lastInstance;
    }

    private static void saveAll()
    {
        for (Map.Entry<String, MetaDataPersistance> persistance : _instances.entrySet())
            persistance.getValue().save(persistance.getKey());
    }

    public static void release()
    {
        _metaDatas.clear();
        _instances.clear();
        _lastInstance = null;
    }

    /**
     * Only keys with non-null values are merged, so the seven placeholder keys added by
     * initMetaDataMap never overwrite stored values. Keys in the stored map that are not in memory
     * are kept. Nothing is written if no Persistor or no metadata map exists for the path.
     */
    public void save(String path)
    {
        Persistor persistor = _persistors.get(path);
        Map<String, String> metaDatas = _metaDatas.get(path);

        if (persistor != null)
        {
            Map<String, String> metaMap = persistor.getEntry(ENTRY_KEY_METADATA);
            metaMap = metaMap != null ? metaMap : new HashMap<String, String>();

            if (metaDatas != null){
                for (String key : metaDatas.keySet())
                {
                    if (metaDatas.get(key) != null)
                        metaMap.put(key, metaDatas.get(key));

                }

                persistor.addEntry(ENTRY_KEY_METADATA, metaMap);
                // This writes every entry in the Persistor's file, not only the metadata entry.
                persistor.save();
            }
        }
    }

    public void save()
    {
        save(_boundPath);
    }

    private void load()
    {
        Map<String, String> metaDatas = _metaDatas.get(_boundPath);
        Persistor persistor = _persistors.get(_boundPath);

        // The seven keys are put in first. A LinkedHashMap keeps a key's first position when the
        // key is put again, so stored values fill those slots and the display order stays fixed.
        initMetaDataMap();

        if (persistor != null)
        {
            Map<String, String> metaMap = persistor.getEntry(ENTRY_KEY_METADATA);

            if (metaMap != null)
            {
                for (String key : metaMap.keySet())
                {
                    // Stored keys outside the seven are added after them, in the order the stored
                    // map gives them.
                    metaDatas.put(key, metaMap.get(key));
                }
            }
        }
    }

    private void initMetaDataMap()
    {
        Map<String, String> map = _metaDatas.get(_boundPath);
        //init metadata map in order to keep the add order for UI
        map.put(MetaDataPersistance.TITLE, null);
        map.put(MetaDataPersistance.AUTHOR, null);
        map.put(MetaDataPersistance.COLLECTION, null);
        map.put(MetaDataPersistance.PUBLISHER, null);
        map.put(MetaDataPersistance.DESCRIPTION, null);
        map.put(MetaDataPersistance.DECRYPT_KEY, null);
        map.put(MetaDataPersistance.DOWNLOAD_ZAVE_URL, null);
    }

    public Map<String, String> getData()
    {
        // This returns the live map, so a caller's changes are included in the next save().
        return _metaDatas.get(_boundPath);
    }

    public void setData(Map<String, String> metaData)
    {
        Map<String, String> metaDatas = _metaDatas.get(_boundPath);
        if (metaData != null)
        {
            // Values are merged key by key, so existing keys not in metaData keep their values.
            for (String key : metaData.keySet())
                metaDatas.put(key, metaData.get(key));
        }
    }

    public void addMetaData(final String key, final String metaData)
    {
        Map<String, String> metasMap = _metaDatas.get(_boundPath);
        metasMap.put(key, metaData);
    }

    /**
     * Joins the list with " - ": ["A", "B", "C"] gives "A - B - C". A null list stores "", and a
     * null key stores nothing.
     */
    public void addMetaData(final String key, final List<String> authors)
    {
        Map<String, String> metasMap = _metaDatas.get(_boundPath);

        if (key != null)
        {
            StringBuilder stringBuilder = new StringBuilder();

            if (authors != null)
            {
                for (int i = 0; i < authors.size(); i++)
                {
                    if (i > 0)
                    {
                        stringBuilder.append(" - " + authors.get(i));
                    }
                    else
                    {
                        stringBuilder.append(authors.get(i));
                    }
                }
            }

            metasMap.put(key, stringBuilder.toString());
        }
    }

}
