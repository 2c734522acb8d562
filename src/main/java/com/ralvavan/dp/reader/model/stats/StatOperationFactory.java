package com.ralvavan.dp.reader.model.stats;

import android.content.Context;
import android.util.SparseArray;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Instantiate a {@link StatOperation}
 */
public abstract class StatOperationFactory implements Serializable
{	
	/**
	 * Registered factories by stats type
	 */
	static protected SparseArray<StatOperationFactory> _factories;
	
	/**
	 * Creates the registry lazily, so register and create work in any order. The check is not
	 * synchronized.
	 */
	static void checkFactories()
	{
		if (_factories == null)
		{
			_factories = new SparseArray<StatOperationFactory>();
		}
	}
	
	/**
	 * Create the {@link StatOperation}
	 * @param context
	 * @param statsType
	 * @param event
	 * @param settings
	 * @return
	 */
	protected abstract StatOperation createOperation (Context context, int statsType, StatEvent event, StatSettings settings);
	/**
	 * Create the {@link StatOperation}
	 */
	protected abstract StatOperation createOperation (Context context, int statsType, HashMap<String, Object> restoredData);

	public abstract int getStatType ();
	/**
	 * Create the {@link StatOperation}
	 * @param context
	 * @param statsType
	 * @param event
	 * @param settings
	 * @return
	 */
	public static StatOperation create (Context context, int statsType, StatEvent event, StatSettings settings)
	{
		// Returns null when no factory is registered for the type, so callers must handle null.
		checkFactories();
		
		StatOperation operation = null;

		if (_factories.indexOfKey(statsType) >= 0)
		{
			operation = _factories.get(statsType).createOperation(context, statsType, event, settings);
		}
		
		return operation;
	}
	
	/**
	 * Create the {@link StatOperation}
	 */
	public static StatOperation create(Context context, HashMap<String, Object> restoredData)
	{
		checkFactories();
		
		StatOperation operation = null;
		
		// Restore the stats type
		int statsType = (Integer) restoredData.get("statsType");
		if (_factories.indexOfKey(statsType) >= 0)
		{
			operation = _factories.get(statsType).createOperation(context, statsType, restoredData);
		}
		
		return operation;
	}
	
	/**
	 * Register the {@link StatOperationFactory}
	 * @param statsType
	 * @param factory
	 */
	public static void register (int statsType, StatOperationFactory factory)
	{
		checkFactories();
		
		// Registering a type a second time replaces the earlier factory.
		_factories.put(statsType, factory);
	}
	
	/**
	 * 
	 * Get the register factory for this type
	 * @param statsType
	 * @return the {@link StatOperationFactory} registered Register with this {@link StatOperationFactory}
	 */
	public StatOperationFactory getFactory (int statsType)
	{
		// This is an instance method, yet it reads the shared static registry. It returns null for
		// an unregistered type.
		checkFactories();
		
		StatOperationFactory factory = null;
		if (_factories.indexOfKey(statsType) >= 0)
		{
			factory = _factories.get(statsType);
		}
		
		return factory;
	}
}
