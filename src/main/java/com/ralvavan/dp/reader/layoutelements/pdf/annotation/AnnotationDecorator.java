/*
 * Wraps an inner annotation of type T and adds one layer of behaviour on top of it, so annotations
 * form a chain of decorators that ends in a base annotation. Most getters and setters pass down
 * the chain. Setters also store the value locally, while getters prefer the inner annotation and
 * use the local field only when there is none. The type lookups has, get, getDecorator and remove
 * walk the chain from the outermost layer inward and stop at the first instance of the class. The
 * location id, location type and reader id stay on this layer and feed getLocation only when there
 * is no inner annotation.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.annotation;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.text.TextUtils;

import com.ralvavan.dp.reader.layoutelements.pdf.selection.AnnotationDrawOptions;
import com.ralvavan.dp.reader.model.annotations.AnnotationTypeEnum;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;

import java.util.ArrayList;
import java.util.List;

public abstract class AnnotationDecorator<T extends Annotation> implements Annotation {
	protected String _refId;
	protected String _userId;
	protected String _annotationId;
	protected long _modificationDate;
	protected String _id;
	protected long _creationDate = System.currentTimeMillis();
	protected T _annotation;
	protected ReaderLocation _readerLocation;
	/**
	 * The setter pushes this flag down the chain, but isUIThreadComputingAllowed reads only this
	 * layer's own copy.
	 */
	protected boolean _allowUIThreadComputing;
	
	/**
	 * Type is held per layer: the constructor copies it into the inner annotation once, but
	 * setType changes only this layer.
	 */
	protected AnnotationTypeEnum _type;
	
	private boolean _isDeleted;
	private String _path;
	private String _metadata;
	protected AnnotationDrawOptions _option;
	
	/**
	 * These three fields are never forwarded; getLocation reads them only when this decorator has
	 * no inner annotation.
	 */
	private String _locationId;
	private String _locationType;
	private String _readerId;

	/**
	 * A null annotation makes this decorator a standalone leaf that answers from its own fields. A
	 * non-null one has its type overwritten with this decorator's type, while its own UI-thread
	 * flag is left as it was.
	 */
	public AnnotationDecorator(T annotation, AnnotationDrawOptions option, AnnotationTypeEnum type) {
		_annotation = annotation;
		if (_annotation != null) {
			_annotation.setType(type);
		}
		_type = type;
		_option = option;
		_allowUIThreadComputing = false;
	}

	@Override
	public String getUserId() {
		if (_annotation != null) {
			return _annotation.getUserId();
		}
		return _userId;
	}

	@Override
	public void setUserId(String userId) {
		if (_annotation != null) {
			_annotation.setUserId(userId);
		}
		_userId = userId;
	}

	@Override
	public String getIssueId() {
		if (_annotation != null) {
			return _annotation.getIssueId();
		}
		return _refId;
	}

	@Override
	public void setIssueId(String refId) {
		if (_annotation != null) {
			_annotation.setIssueId(refId);
		}
		_refId = refId;
	}

	@Override
	public boolean has(Class clazz) {
		if (clazz.isInstance(this)) {
			return true;
		}else{
			return _annotation != null && _annotation.has(clazz);
		}
	}
	
	@Override
	public void draw(Canvas canvas) {
		if (_annotation != null) {
			_annotation.draw(canvas);
		}
	}

	@Override
	public List<AnnotationDecorator> getDecorationList() {
		List<AnnotationDecorator> list = null;
		
		if (_annotation != null) {
			list = _annotation.getDecorationList();
		}
		
		if (list == null) {
			list = new ArrayList<AnnotationDecorator>();
		}
		
		list.add(this);
		
		return list;
	}
	
	public AnnotationDrawOptions getDrawOption() {
		return _option;
	}


	@Override
	public final String getId() {
		if (_annotation != null) {
			return _annotation.getId();
		}
		return _id;
	}

	@Override
	public void setId(String id) {
		if (_annotation != null) {
			_annotation.setId(id);
		}
		_id = id;
	}

	/**
	 * The original's id wins; _annotationId is used only when the chain yields no original.
	 */
	public String getAnnotationId() {
		if (getOriginal() != null) {
			return getOriginal().getId();
		}
		return _annotationId;
	}

	public void setAnnotationId(String _annotationId) {
		this._annotationId = _annotationId;
	}

	/**
	 * Unlike the constructor, this does not copy this decorator's type into the new inner
	 * annotation.
	 */
	public void setAnnotation(T annotation) {
		this._annotation = annotation;
	}

	@Override
	public Annotation getOriginal() {
		if (_annotation != null) {
			return _annotation.getOriginal();
		}
		return null;
	}

	@Override
	public <A extends AnnotationDecorator> A getDecorator(Class<A> annotationClass) {
		if (annotationClass.isInstance(this)) {
			return (A) this;
		}else if(_annotation != null) {
			return _annotation.getDecorator(annotationClass);
		}
		return null;
	}

	public T getDecoratedAnnotation() {
		return _annotation;
	}

	@Override
	public <A extends Annotation> A get(Class<A> clazz) {
		if (clazz.isInstance(this)) {
			return (A) this;
		}
		if (_annotation != null) {
			return _annotation.get(clazz);
		}
		return null;
	}

	@Override
	public Annotation remove(Class<? extends AnnotationDecorator> clazz) {
		if (clazz.isInstance(this)) {
			return _annotation;
		}else if (_annotation == null) {
			return this;
		}else{
			try {
				_annotation = (T) _annotation.remove(clazz);
			} catch (ClassCastException e) {
				e.printStackTrace();
			}
			return this;
		}
	}

	@Override
	public void allowUIThreadComputing(boolean allow) {
		if (_annotation != null) {
			_annotation.allowUIThreadComputing(allow);
		}
		_allowUIThreadComputing = allow;
	}

	@Override
	public boolean isUIThreadComputingAllowed() {
		return _allowUIThreadComputing;
	}

	@Override
	public boolean isValid() {
		if (_annotation != null) {
			return _annotation.isValid();
		}
		// A decorator with no inner annotation counts as valid.
		return true;
	}

	@Override
	public PointF[] getPositions() {
		if (_annotation != null) {
			return _annotation.getPositions();
		}
		return null;
	}

	@Override
	public PointF[] getSelectionPoints() {
		if (_annotation != null) {
			return _annotation.getSelectionPoints();
		}
		return null;
	}

	@Override
	public void setSelectionPoints(PointF[] selectionPoints) {
		if (_annotation != null) {
			_annotation.setSelectionPoints(selectionPoints);
		}
	}

	@Override
	public Long getModificationDate() {
		if (_annotation != null) {
			return _annotation.getModificationDate();
		}
		// -1 means there is no inner annotation to read the date from.
		return -1L;
	}

	@Override
	public void setModificationDate(Long date) {
		if (_annotation != null) {
			_annotation.setModificationDate(date);
		}
		_modificationDate = date;
	}

	@Override
	public Long getCreationDate() {
		if (_annotation != null) {
			return _annotation.getCreationDate();
		}
		return -1L;
	}

	@Override
	public void setCreationDate(Long date) {
		if (_annotation != null) {
			_annotation.setCreationDate(date);
		}
		_creationDate = date;
	}

	@Override
	public boolean isDeleted() {
		if (_annotation != null) {
			return _annotation.isDeleted();
		} 
		return false;
	}

	@Override
	public void isDeleted(boolean isDeleted) {
		if (_annotation != null) {
			_annotation.isDeleted(isDeleted);
		} 
		_isDeleted = isDeleted;
	}

	@Override
	public String getPath() {
		if (_annotation != null) {
			return _annotation.getPath();
		}
		return _path;
	}

	@Override
	public void setPath(String path) {
		if (_annotation != null) {
			_annotation.setPath(path);
		}else{
			//On reset le readerLocation si le chemin est changé
			if (_path == null || !_path.equals(path)) {
				_readerLocation = null;
			}
		}
		
		_path = path;
	}

	@Override
	public String getMetadata() {
		if (_annotation != null) {
			return _annotation.getMetadata();
		}
		return _metadata;
	}

	@Override
	public void setMetadata(String metadata) {
		if (_annotation != null) {
			_annotation.setMetadata(metadata);
		}
		_metadata = metadata;
	}

	/**
	 * On determine si le contenu est le même donc si on écrase l'autre
	 * @param o - l'objet à comparer
	 * @return  - vrai si les 2 objets ont le même id
	 */
	@Override
	public boolean equals(Object o) {
		boolean result = super.equals(o);
		
		//On test si l'objet est le même que celui en cours
		if (!result && o instanceof IAnnotation) {
			
			//On récupère l'id de l'objet
			String id = getId();
			if (!TextUtils.isEmpty(id)) {
				result = id.equals(((IAnnotation)o).getId());
			}
		}
		
		return result;
	}

	@Override
	public AnnotationTypeEnum getType() {
		return _type;
	}

	@Override
	public void setType(AnnotationTypeEnum type) {
		_type = type;
	}

	@Override
	public int getColor() {
		return getDrawOption().getPaint().getColor();
	}

	@Override
	public void setColor(int color) {
		getDrawOption().getPaint().setColor(color);
	}

	@Override
	public ReaderLocation getLocation() {
		if (_annotation != null) {
			return _annotation.getLocation();
		}
		
		//S'il n'y a pas de location, on la crée à partir des éléments disponibles et on stocke le résultat
		if (_readerLocation == null) {
			
			//Si on a les éléments d'une location, on les récupère
			if (!TextUtils.isEmpty(_locationId) && !TextUtils.isEmpty(_locationType) && !TextUtils.isEmpty(_readerId) ) {
				_readerLocation = ReaderLocation.createReaderLocationFromInteger(_locationType);
				_readerLocation.setLocation(_locationId);
				_readerLocation.setReaderId(_readerId);
			}else if(!TextUtils.isEmpty(_path)) {
				_readerLocation = ReaderLocation.createReaderLocationFromInteger(0);
				_readerLocation.setLocation(_path);
			}

		}
		
		return _readerLocation;
	}

	@Override
	public String getNote() {
		if (_annotation != null) {
			return _annotation.getNote();
		}
		return null;
	}

	@Override
	public void setNote(String note) {
		if (_annotation != null) {
			_annotation.setNote(note);
		}
	}

	@Override
	public String getTitle() {
		if (_annotation != null) {
			return _annotation.getTitle();
		}
		return null;
	}

	@Override
	public void setTitle(String title) {
		if (_annotation != null) {
			_annotation.setTitle(title);
		}
	}

	@Override
	public String getText() {
		if (_annotation != null) {
			return _annotation.getText();
		}
		return null;
	}

	@Override
	public void setText(String text) {
		if (_annotation != null) {
			_annotation.setText(text);
		}
	}

	@Override
	public String getLocationType() {
		return _locationType;
	}

	@Override
	public void setLocationType(String locationType) {
		_locationType = locationType;
	}

	@Override
	public String getLocationId() {
		return _locationId;
	}

	@Override
	public void setLocationId(String locationId) {
		_locationId = locationId;
	}

	@Override
	public String getReaderId() {
		return _readerId;
	}

	@Override
	public void setReaderId(String readerId) {
		_readerId = readerId;
	}
}
