/*
 * Stores reader annotations in DynamoDB through the mapper: the repository turns generic
 * ObjectCriteria into table queries or scans, and the nested Annotation and Items beans define how
 * each field maps to a table attribute. Items builds the hash key as one "parent" string from the
 * user and issue ids, uses the item id as range key, and declares modification_date as the range
 * key of a local index. Annotation adds type, color and selection points, each kept both in an
 * in-memory form and in a form the mapper can store. Save and delete pass every entity through
 * AnnotationMapper first, so the mapper is handed an Annotation bean.
 */
package com.ralvavan.dp.annotations.dynamodb;

import android.graphics.Color;
import android.graphics.PointF;
import android.text.TextUtils;

import com.amazonaws.AmazonServiceException;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBIgnore;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBIndexRangeKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapper;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBQueryExpression;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBRangeKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBScanExpression;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;
import com.amazonaws.services.dynamodbv2.AmazonDynamoDBClient;
import com.amazonaws.services.dynamodbv2.model.AttributeValue;
import com.amazonaws.services.dynamodbv2.model.Condition;
import com.ralvavan.dp.reader.model.annotations.AnnotationTypeEnum;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.dp.reader.model.annotations.IItems;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;
import com.ralvavan.utils.dao.IMapper;
import com.ralvavan.utils.dao.IQueryCondition;
import com.ralvavan.utils.dao.IRepository;
import com.ralvavan.utils.dao.ObjectCriteria;
import com.ralvavan.utils.dao.QueryCondition;
import com.ralvavan.utils.graphics.AQColorUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DynamoAnnotationRepository
        implements IRepository<IAnnotation>
{
	private static final String HASH_KEY = "parent";
	private static final String RANGE_KEY = "item_id";
	
	/**
	 * Converter shared by save and delete, so any IAnnotation implementation becomes a mappable
	 * Annotation bean.
	 */
	AnnotationMapper _annotationMapper = new AnnotationMapper();
	DynamoDBMapper _mapper;
	
	public DynamoAnnotationRepository(AmazonDynamoDBClient ddb)
	{
		// Every read and write below goes through this mapper over the given client.
		_mapper = new DynamoDBMapper(ddb);
		
	}
	
	/**
	 * Runs a caller-built query as given and copies the mapper's result into a plain list.
	 */
	public List<IAnnotation> find(DynamoDBQueryExpression<Annotation> queryExpression)
	{
		
		return new ArrayList<IAnnotation>(_mapper.query(Annotation.class, queryExpression));
	}

	@Override
	public List<IAnnotation> find(ObjectCriteria criteria)
	{
		// With no conditions there is no key to query on, so the whole table is scanned instead.
		if (criteria == null || criteria.getConditions().size() == 0)
		{
			return getAll();
		}
		
		List<IQueryCondition> conditions = criteria.getConditions();

		DynamoDBQueryExpression<Annotation> queryExpression = new DynamoDBQueryExpression<Annotation>();

		for (IQueryCondition condition : conditions)
		{
			// A fresh bean and Condition are made per condition; only a bean holding a parent
			// value is kept, so if several parent conditions appear, the last one wins.
			Annotation a = new Annotation();
			Condition cond = new Condition();
			
			if (condition.getAttributeName().equals(HASH_KEY))
			{
				// setParent splits the value into user and issue ids and getParent rebuilds it, so
				// "u1#i9" round-trips; a value without exactly one "#" leaves both ids unset, and
				// with them null the key reads "null#null".
				a.setParent(condition.getValue().toString());
				queryExpression.withHashKeyValues(a);
			}
			else if (condition.getAttributeName().equals("id"))
			{
				// The "id" criterion is the item id, so it becomes a string condition on the range
				// key using the caller's comparator, such as "EQ".
				cond.withComparisonOperator(condition.getComparator()).withAttributeValueList(new AttributeValue().withS(condition.getValue().toString()));
				queryExpression.withRangeKeyCondition(RANGE_KEY, cond);
			}
			else if (condition.getAttributeName().equals("modification_date"))
			{
				cond.withComparisonOperator(condition.getComparator()).withAttributeValueList(new AttributeValue().withN(condition.getValue().toString()));
				// Reads on the local index are made eventually consistent here; the index name
				// must match the one declared on getModificationDate.
				queryExpression.setConsistentRead(false);
				// Using the index makes modification_date the range key for this query, compared
				// as a number.
				queryExpression.withIndexName("modification_date-index").withRangeKeyCondition(condition.getAttributeName(), cond);
			}
			else
			{
				// Any other attribute becomes a filter applied to the query results; String values
				// are sent as S and all others as N through toString, so a Long 5 becomes the
				// number "5".
				if (condition.getValue() instanceof String)
					cond.withComparisonOperator(condition.getComparator()).withAttributeValueList(new AttributeValue().withS(condition.getValue().toString()));
				else
					cond.withComparisonOperator(condition.getComparator()).withAttributeValueList(new AttributeValue().withN(condition.getValue().toString()));
				
				queryExpression.withQueryFilterEntry(condition.getAttributeName(), cond);
			}	
		}

		return new ArrayList<IAnnotation>(_mapper.query(Annotation.class, queryExpression));
	}

	@Override
	public List<IAnnotation> getAll()
	{
		// A scan with no filter condition returns every item in the table.
		DynamoDBScanExpression scanExpression = new DynamoDBScanExpression();
		try
		{
			return new ArrayList<IAnnotation>(_mapper.scan(Annotation.class, scanExpression));
		}
		catch (AmazonServiceException e)
		{
			// On a service error the stack trace is printed and null is returned, so callers must
			// check for null rather than an empty list.
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public boolean save(IAnnotation entity)
	{
		// An entity that is already an Annotation is saved as the same object; any other is copied
		// first.
		_mapper.save(_annotationMapper.convert(entity));
		
		return false;
	}

	@Override
	public boolean delete(IAnnotation entity)
	{
		// Delete needs both keys, which the converted bean supplies from its user, issue and item
		// ids.
		_mapper.delete(_annotationMapper.convert(entity));
		
		return false;
	}

	/**
	 * Only the item id is known and there is no parent, so this scans the table with a filter on
	 * the item id.
	 */
	@Override
	public IAnnotation findOneById(String id)
	{
		DynamoDBScanExpression scanExpression = new DynamoDBScanExpression();
		// The filter is applied during the scan; an item id stored under several parents can match
		// more than once.
		scanExpression.addFilterCondition(RANGE_KEY, new Condition().withComparisonOperator("EQ").withAttributeValueList(new AttributeValue().withS(id)));
		List<IAnnotation> result = new ArrayList<IAnnotation>(_mapper.scan(Annotation.class, scanExpression));

		// Only the first match is returned, or null when none is found.
		return (result.size() > 0) ? result.get(0) : null;
	}

	@Override
	public IAnnotation create()
	{
		// Returns an unsaved bean with default fields; callers fill it and pass it to save.
		return new Annotation();
	}
	
	@DynamoDBTable(tableName = "Annotations")
	public static class Annotation extends Items implements IAnnotation
	{
		/**
		 * setType and setTypeDB keep _type and _typeDB in step.
		 */
		private AnnotationTypeEnum _type;
		private int _color;
		/**
		 * One-byte array backing the "type" attribute.
		 */
		private byte[] _typeDB = new byte[] { 0 };
		/**
		 * Stored color string; setColor and setRgba keep it in step with _color.
		 */
		private String _rgba = "#00000000";
		private String _text;
		private Set<String> _attachments = new HashSet<String>();
		/**
		 * Begin and end points, read and written through the four coordinate accessors.
		 */
		private PointF[] _positions = new PointF[] { new PointF(), new PointF() };
		
		@DynamoDBIgnore
		@Override
		public AnnotationTypeEnum getType()
		{
			return _type;
		}

		@Override
		public void setType(AnnotationTypeEnum type)
		{	
			_type = type;
			// The enum value is narrowed to a byte, so only values from -128 to 127 are stored
			// unchanged.
			_typeDB[0] = (byte)(type.getValue());
		}
		
		@DynamoDBIgnore
		@Override
		public int getColor()
		{
			return _color;
		}

		@Override
		public void setColor(int color)
		{
			_color = color;
			// %08X prints the converted value as eight upper-case hex digits with leading zeros,
			// so a converted value of 255 gives "#000000FF".
			_rgba = String.format("#%08X", (AQColorUtils.ARGToRGBA(_color) & 0xFFFFFFFF));
		}
		
		@DynamoDBAttribute(attributeName = "type")
		public byte[] getTypeDB()
		{
			return _typeDB;
		}

		public void setTypeDB(byte[] typeDB)
		{
			_typeDB = typeDB;
			
			if (_typeDB != null)
			{
				// Only the first byte is read; a null array keeps the previous _type.
				_type = AnnotationTypeEnum.fromInt(_typeDB[0]);
			}
		}
		
		@DynamoDBAttribute(attributeName = "rgba")
		public String getRgba()
		{
			return _rgba;
		}

		public void setRgba(String rgba)
		{	
			int argb = 0; 
			try 
			{
				// Null or empty input leaves argb at 0, so the color becomes 0.
				if (!TextUtils.isEmpty(rgba))
				{
					// Color.parseColor expects a leading "#", so "FF0000FF" is read as
					// "#FF0000FF".
					if (!rgba.startsWith("#"))
						rgba = "#" + rgba;
					
					argb = AQColorUtils.RGBAToARGB(Color.parseColor(rgba));
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			_color = argb;
			_rgba = rgba;
		}
		
		@DynamoDBIgnore
		@Override
		public PointF[] getSelectionPoints()
		{
			return _positions;
		}

		@Override
		public void setSelectionPoints(PointF[] selectPoints)
		{
			// Only pairs are accepted; any other length is ignored and the old points stay.
			if (selectPoints.length == 2)
			{
				// System.arraycopy copies references, so later coordinate setters change the
				// caller's PointF objects.
				System.arraycopy(selectPoints, 0, _positions, 0, selectPoints.length);
			}
		}
		
		@DynamoDBAttribute(attributeName = "begin_x")
		public float getBeginX()
		{
			// The mapper stores each coordinate as its own float attribute and writes them back
			// one by one through the setters, which change the existing points in place.
			return _positions[0].x;
		}
		
		public void setBeginX(float beginX)
		{	
			_positions[0].x = beginX;
		}
		
		@DynamoDBAttribute(attributeName = "begin_y")
		public float getBeginY()
		{
			return _positions[0].y;
		}
		
		public void setBeginY(float beginY)
		{	
			_positions[0].y = beginY;
		}
		
		@DynamoDBAttribute(attributeName = "end_x")
		public float getEndX()
		{
			return _positions[1].x;
		}
		
		public void setEndX(float endX)
		{	
			_positions[1].x = endX;
		}
		
		@DynamoDBAttribute(attributeName = "end_y")
		public float getEndY()
		{
			return _positions[1].y;
		}
		
		public void setEndY(float endY)
		{	
			_positions[1].y = endY;
		}
		
		@DynamoDBAttribute(attributeName = "selected_text")
		@Override
		public String getText()
		{
			return _text;
		}

		@Override
		public void setText(String text)
		{
			_text = text;
		}
	}

	/**
	 * Base bean for the Items table holding the keys and fields shared by stored items; Annotation
	 * inherits all of these properties.
	 */
	@DynamoDBTable(tableName = "Items")
	public static class Items implements IItems
	{
		protected String _userId;
		protected String _issueId;
		protected String _id;
		/**
		 * Dates default to 0, so the getters return null only after a setter is given null.
		 */
		private Long _modificationDate = Long.valueOf(0);
		private Long _creationDate = Long.valueOf(0);
		private String _note;
		private String _reference;
		private String _title;
		protected String _parent;
		private String _locationType;
		private String _locationId;
		private String _readerId;
		/**
		 * Cache filled on the first getLocation call.
		 */
		private ReaderLocation _readerLocation = null;
		private Boolean _isDeleted;
		private Long _deleteDate = Long.valueOf(0);
		private String _metadata;

		@DynamoDBHashKey(attributeName = "parent")
		public String getParent()
		{
			// The stored hash key is computed on each call, e.g. user "u1" and issue "i9" give
			// "u1#i9".
			return (_userId + "#" + _issueId);
		}

		// Expects "<userId>#<issueId>"; anything else is ignored
		public void setParent(String parent)
		{
			if (!TextUtils.isEmpty(parent))
			{
				// "a#b#c" splits into three parts and "abc" into one, so both are ignored.
				String s[] = parent.split("#");
				if (s.length == 2)
				{
					_userId = s[0];
					_issueId = s[1];
				}
			}
	
		}
		
		@DynamoDBIgnore
		@Override
		public String getUserId()
		{
			return _userId;
		}

		@Override
		public void setUserId(String userId)
		{
			_userId = userId;
		}
		
		@DynamoDBIgnore
		@Override
		public String getIssueId()
		{
			return _issueId;
		}

		@Override
		public void setIssueId(String issueId)
		{
			_issueId = issueId;
		}
		
		@DynamoDBRangeKey(attributeName = "item_id")
		@Override
		public String getId()
		{
			return _id;
		}

		@Override
		public void setId(String id)
		{	
			_id = id;
		}

		@DynamoDBAttribute(attributeName = "creation_date")
		@Override
		public Long getCreationDate()
		{
			return _creationDate;
		}

		@Override
		public void setCreationDate(Long creationDate)
		{
			_creationDate = creationDate;
		}

		/**
		 * Range key of the local index that find switches to for modification_date conditions.
		 */
		@DynamoDBIndexRangeKey(attributeName = "modification_date", localSecondaryIndexName = "modification_date-index")
		@Override
		public Long getModificationDate()
		{
			return _modificationDate;
		}
		
		@Override
		public void setModificationDate(Long modificationDate)
		{
			_modificationDate = modificationDate;
			
			// Once an item is deleted, its delete date follows each new modification date.
			if (isDeleted())
			{
				_deleteDate = _modificationDate;
			}
		}

		@DynamoDBAttribute(attributeName = "note")
		@Override
		public String getNote()
		{
			return _note;
		}

		@Override
		public void setNote(String note)
		{
			_note = note;
		}

		@DynamoDBAttribute(attributeName = "reference")
		@Override
		public String getPath()
		{
			return _reference;
		}

		@Override
		public void setPath(String path)
		{
			_reference = path;
		}

		@DynamoDBAttribute(attributeName = "title")
		@Override
		public String getTitle()
		{
			return _title;
		}
	
		@Override
		public void setTitle(String title)
		{
			_title = title;
		}

		@DynamoDBAttribute(attributeName = "location_type")
		@Override
		public String getLocationType()
		{
			return _locationType;
		}
	
		@Override
		public void setLocationType(String locationType)
		{
			_locationType = locationType;
		}

		@DynamoDBAttribute(attributeName = "location_id")
		@Override
		public String getLocationId()
		{
			return _locationId;
		}
	
		@Override
		public void setLocationId(String locationId)
		{
			_locationId = locationId;
		}

		@DynamoDBAttribute(attributeName = "readerId")
		@Override
		public String getReaderId()
		{
			return _readerId;
		}
	
		@Override
		public void setReaderId(String readerId)
		{
			_readerId = readerId;
		}
		
		@Override
		public boolean equals(Object o)
		{
			// Identity is checked first; after that any IItems with an equal item id counts as
			// equal, whatever its parent.
			boolean result = super.equals(o);
			if (!result)
			{
				if (o instanceof IItems)
				{
					result = getId().equals(((IItems) o).getId());
				}	
			}
			return result;
		}
		
		@DynamoDBAttribute(attributeName = "delete_date")
		public Long getDeleteDate()
		{
			return _deleteDate;
		}
		
		public void setDeleteDate(Long deleteDate)
		{
			_deleteDate = deleteDate;
		}

		@DynamoDBIgnore
		@Override
		public boolean isDeleted()
		{
			// An item counts as deleted only when its delete date is positive; null or 0 means not
			// deleted.
			return (_deleteDate != null) ? (_deleteDate > 0) : false;
		}

		@Override
		public void isDeleted(boolean deleted)
		{
			// Marking deleted copies the current modification date: with 1000 the delete date is
			// 1000 and isDeleted is true, but with 0 the item stays not deleted, so set the
			// modification date first.
			if (deleted) 
				_deleteDate = _modificationDate;
			else 
				_deleteDate = Long.valueOf(0);
		}

		@DynamoDBAttribute(attributeName = "metadata")
		@Override
		public String getMetadata()
		{
			return _metadata;
		}

		@Override
		public void setMetadata(String metadata)
		{
			_metadata = metadata;
		}

		@DynamoDBIgnore
		@Override
		public ReaderLocation getLocation()
		{
			// Built once and cached; later changes to the location fields do not rebuild it.
			if (_readerLocation == null)
			{
				// A typed location needs all three of location id, type and reader id; otherwise
				// the reference path gives a location of type 0, and with neither, null is
				// returned.
				if (!TextUtils.isEmpty(_locationId) && !TextUtils.isEmpty(_locationType) && !TextUtils.isEmpty(_readerId))
				{
					_readerLocation = ReaderLocation.createReaderLocationFromInteger(_locationType);	
					_readerLocation.setLocation(_locationId);
					_readerLocation.setReaderId(_readerId);
				}
				else if (!TextUtils.isEmpty(_reference))
				{
					_readerLocation = ReaderLocation.createReaderLocationFromInteger(0);
					_readerLocation.setLocation(_reference);
				}
			}
	
			return _readerLocation;
		}
	}

	/**
	 * Mapper bean keyed by cercle_name and ref_id, with the annotations' modification date stored
	 * as an index range key under "modification_date".
	 */
	public class CercleCaches
	{
		private String _cercleName;
		private String _refId;
		private long _bookmarksModificationDate;
		private long _annotationsModificationDate;
		
		@DynamoDBHashKey(attributeName = "cercle_name")
		public String getCercleName()
		{
			return _cercleName;
		}

		public void setCercleName(String cercleName)
		{
			_cercleName = cercleName;
		}

		@DynamoDBRangeKey(attributeName = "ref_id")
		public String getRefId()
		{
			return _refId;
		}

		public void setRefId(String refId)
		{
			_refId = refId;
		}

		@DynamoDBAttribute(attributeName = "bookmarks_modification_date")
		public long getBookmarksModificationDate()
		{
			return _bookmarksModificationDate;
		}

		public void setBookmarksModificationDate(long bookmarksModificationDate)
		{
			_bookmarksModificationDate = bookmarksModificationDate;
		}

		@DynamoDBIndexRangeKey(attributeName = "modification_date")
		public long getAnnotationsModificationDate()
		{
			return _annotationsModificationDate;
		}

		public void setAnnotationsModificationDate(long annotationsModificationDate)
		{
			_annotationsModificationDate = annotationsModificationDate;
		}
	}
	
	/**
	 * An instance that is already an Annotation is returned as the same object. Any other
	 * IAnnotation is copied into a new one, but its text and rgba are not copied.
	 */
	static class AnnotationMapper implements IMapper<IAnnotation, Annotation>
	{
		@Override
		public Annotation convert(IAnnotation from)
		{ 
			Annotation to = null;
			if (from instanceof Annotation)
			{
				to = (Annotation)from; 
			}
			else
			{
				to = new Annotation();
				// The copy goes through setters, so setType and setColor also fill the stored
				// typeDB and rgba forms of the new bean.
				to.setUserId(from.getUserId());
				to.setIssueId(from.getIssueId());
				to.setId(from.getId());
				to.setTitle(from.getTitle());
				to.setNote(from.getNote());
				to.setPath(from.getPath());
				to.setLocationId(from.getLocationId());
				to.setLocationType(from.getLocationType());
				to.setReaderId(from.getReaderId());
				to.setPath(from.getPath());
				
				to.setSelectionPoints(from.getSelectionPoints());
				to.setType(from.getType());
				to.setColor(from.getColor());
				to.setCreationDate(from.getCreationDate());
				to.setModificationDate(from.getModificationDate());
				to.setNote(from.getNote());
				to.setTitle(from.getTitle());
			}

			return to;
		}
		
	}
}
