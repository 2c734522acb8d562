/*
 * Gives access to the annotation-related DynamoDB repositories and clears one user's data for an
 * application. Each repository is built lazily from the manager's client on first request and
 * reused afterwards. removeAll deletes the application cache record keyed appId#userId, then for
 * each reference cache matched on that id deletes every annotation under parent userId#refId
 * before deleting the cache entry itself.
 */
package com.ralvavan.dp.annotations.dynamodb;

import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.dp.reader.model.annotations.IAnnotationsEntities;
import com.ralvavan.dp.reader.model.annotations.IApplicationCaches;
import com.ralvavan.dp.reader.model.annotations.IReferenceCaches;
import com.ralvavan.utils.dao.IQueryCondition;
import com.ralvavan.utils.dao.IRepository;
import com.ralvavan.utils.dao.ObjectCriteria;
import com.ralvavan.utils.dao.QueryCondition;

import java.util.ArrayList;
import java.util.List;

public class DynamoAnnotationsEntities implements IAnnotationsEntities
{
	/**
	 * Source of the DynamoDB client; while it is null, every getter returns null and removeAll
	 * does nothing.
	 */
	DynamoDBManager _db;
	IRepository<IApplicationCaches> _applicationCachesIRepository;
	IRepository<IReferenceCaches> _referenceCachesRepository;
	IRepository<IAnnotation> _annotationRepository;

	public DynamoAnnotationsEntities(DynamoDBManager db)
	{
		_db = db;
	}
	
	@Override
	public IRepository<IApplicationCaches> getApplicationCachesRepository()
	{
		// Built on the first call and reused after that.
		if (_applicationCachesIRepository == null && _db!=null)
		{
			_applicationCachesIRepository = new DynamoApplicationCachesRepository(_db.ddb());
		}

		return _applicationCachesIRepository;
	}

	@Override
	public IRepository<IReferenceCaches> getReferenceCachesRepository()
	{
		if (_referenceCachesRepository == null && _db!=null)
		{
			_referenceCachesRepository = new DynamoReferenceCachesRepository(_db.ddb());
		}

		return _referenceCachesRepository;
	}

	@Override
	public IRepository<IAnnotation> getAnnotationRepository()
	{
		if (_annotationRepository == null && _db!=null)
		{
			_annotationRepository = new DynamoAnnotationRepository(_db.ddb());
		}

		return _annotationRepository;	
	}
	
	public void removeAll(String userId, String appId)
	{
		if (_db!=null)
		{
			// The application cache record is looked up by the combined id, e.g. "app1#u1" for app
			// "app1" and user "u1".
			IApplicationCaches appCaches =  getApplicationCachesRepository().findOneById(appId + "#" + userId);
			if (appCaches != null)
			{
				getApplicationCachesRepository().delete(appCaches);
			}

			// Reference caches are matched on the same appId#userId value through an "id" EQ
			// condition.
			List<IReferenceCaches> refCaches = getReferenceCachesRepository().find(new ObjectCriteria()
			{

				@Override
				public List<IQueryCondition> getConditions()
				{
					return new ArrayList<IQueryCondition>()
					{
						{
							add(new QueryCondition("id", "EQ", appId + "#" + userId));
						}
					};
				}
			});
			
			for (IReferenceCaches c : refCaches)
			{
				// Copied to a final local so the anonymous criteria class can read it.
				final String refId = c.getRefId();
				List<IAnnotation> items = getAnnotationRepository().find(new ObjectCriteria()
				{
	
					@Override
					public List<IQueryCondition> getConditions()
					{
						return new ArrayList<IQueryCondition>()
						{
							{
								// A reference's annotations sit under hash key userId#refId, so
								// this becomes a key query rather than a scan.
								add(new QueryCondition("parent", "EQ", userId + "#" + refId));
							}
						};
					}
				});
				
				for (IAnnotation i : items)
				{
					// Annotations are deleted one at a time, and the reference cache entry is
					// removed only after all of them.
					getAnnotationRepository().delete(i);
				}

				getReferenceCachesRepository().delete(c);	
			}
			
		}
		
	}

}
