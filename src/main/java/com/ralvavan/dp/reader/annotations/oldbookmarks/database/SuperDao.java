/*
 * Generic wrapper over an ORMLite Dao<T, V> that catches exceptions and returns a fallback value
 * instead of throwing. The constructor builds the Dao through DaoManager, and every other method
 * goes through that single field. The write methods only print their failures, while the queries
 * return an empty list, zero or null. The map-based queries build equality conditions joined by
 * AND, and some also take an optional order and row limit.
 */
package com.ralvavan.dp.reader.annotations.oldbookmarks.database;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class SuperDao<T, V> {

	/**
	 * Stays null if createDao failed; methods that catch Exception then return their fallback,
	 * while those that catch only SQLException let the NullPointerException through.
	 */
	private Dao<T, V> dao;

	public SuperDao(ConnectionSource connectionSource, Class<T> clazz) {
		try {
			dao = DaoManager.createDao(connectionSource, clazz);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	public ForeignCollection<?> getEmptyForeignCollection(String fieldName) {
		try {
			return dao.getEmptyForeignCollection(fieldName);
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}

	public void create(T newSubscription) {
		try {
			dao.create(newSubscription);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void createOrUpdate(T newSubscription) {
		try {
			dao.createOrUpdate(newSubscription);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void update(T subscription) {
		try {
			dao.update(subscription);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void refresh(T subscription) {
		try {
			dao.refresh(subscription);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void delete(T newSubscription) {
		try {
			dao.delete(newSubscription);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public List<T> queryEqual(String fieldName, Object value) {
		// The list is created before the try so that a failed query returns an empty list rather
		// than null.
		List<T> results = new ArrayList<T>();
		try {
			QueryBuilder<T, V> qb = dao.queryBuilder();
			qb.where().eq(fieldName, value);
			PreparedQuery<T> pq = qb.prepare();
			results = dao.query(pq);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return results;

	}

	/**
	 * Counts rows matching every map entry by equality, and an empty map counts all rows; for
	 * example, {"a":"1","b":"2"} counts rows where a = 1 AND b = 2, with the clause order
	 * following HashMap iteration.
	 */
	public long countQuery(HashMap<String, String> data) {
		long _results = 0;
		try {
			QueryBuilder<T, V> qb = dao.queryBuilder();
			if (!data.isEmpty()) {
				Where<T, V> where = qb.where();
				Iterator<String> iter = data.keySet().iterator();
				while (iter.hasNext()) {
					String key = iter.next();
					where.eq(key, data.get(key));
					// and() is added only when another key follows, so the last equality is never
					// left with a dangling AND.
					if (iter.hasNext()) {
						where.and();
					}
				}
			}
			PreparedQuery<T> pq = qb.prepare();
			_results = dao.countOf(pq);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return _results;
	}

	/**
	 * Returns null when the query fails, so callers must check for null before they iterate.
	 */
	public GenericRawResults<String[]> queryRaw(String query, String... data) {
		GenericRawResults<String[]> _grr = null;
		try {
			_grr = dao.queryRaw(query, data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return _grr;
	}
	
	public GenericRawResults<Object[]> queryRaw(String query, DataType[] types, String... data) {
		GenericRawResults<Object[]> _grr = null;
		try {
			_grr = dao.queryRaw(query, types, data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return _grr;
	}
	
	public GenericRawResults<T> queryRaw(String query,
			RawRowMapper<T> mapper, String... data) {
		GenericRawResults<T> _grr = null;
		try {
			_grr = dao.queryRaw(query, mapper, data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return _grr;
	}

	/**
	 * A null orderBy skips ordering, and a nbResults that is null, zero or negative applies no
	 * limit; the conditions are built as in countQuery, but the values may be any objects.
	 */
	public List<T> query(HashMap<String, Object> data, String orderBy,
			boolean asc, Long nbResults) {
		List<T> results = new ArrayList<T>();
		try {
			QueryBuilder<T, V> qb = dao.queryBuilder();

			if (!data.isEmpty()) {
				Where<T, V> where = qb.where();
				Iterator<String> iter = data.keySet().iterator();
				while (iter.hasNext()) {
					String key = iter.next();
					where.eq(key, data.get(key));
					if (iter.hasNext()) {
						where.and();
					}
				}
			}

			if (orderBy != null) {
				qb.orderBy(orderBy, asc);
			}

			if (nbResults != null && nbResults > 0) {
				qb.limit(nbResults);
			}

			PreparedQuery<T> pq = qb.prepare();
			results = dao.query(pq);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return results;

	}

	public List<T> query(HashMap<String, Object> data) {
		// Passing -1L and a null order gives an unordered query with no limit.
		return query(data, null, false, -1L);
	}

	public List<T> queryBetween(String columnName, Object lowValue,
			Object highValue, String orderBy, boolean asc, Long nbResults) {
		List<T> results = new ArrayList<T>();
		try {
			QueryBuilder<T, V> qb = dao.queryBuilder();
			// ORMLite between maps to SQL BETWEEN, so both bounds are inclusive.
			qb.where().between(columnName, lowValue, highValue);

			if (orderBy != null) {
				qb.orderBy(orderBy, asc);
			}

			if (nbResults != null && nbResults > 0) {
				qb.limit(nbResults);
			}

			PreparedQuery<T> pq = qb.prepare();
			results = dao.query(pq);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return results;
	}

	/**
	 * Returns null both when no row has this id and when the lookup fails.
	 */
	public T getItemWithId(V id) {
		T result = null;
		try {
			result = dao.queryForId(id);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return result;
	}

	public List<T> fetchAll() {
		// Pre-set to an empty list, so a failed fetch returns no rows instead of null.
		List<T> result = new ArrayList<T>();

		try {
			result = dao.queryForAll();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
