package com.ralvavan.dp.reader.model.gallery;

import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEImageDescription;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 
 * Gallery.
 * 
 */
public class AVEGallery implements Serializable {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Insertion order is the display order until sortImagesBy reorders it in place.
	 */
	private List<LEImageDescription> _imageCollection = new ArrayList<LEImageDescription>();
	private AVEGalleryDescription _galleryDescription;
	/**
	 * Truncated to int on each update, so a scale of 2.7 is stored as 2.
	 */
	private int _maxGalleryScale;
	private List<AVEGallerySort> _sorts = new ArrayList<AVEGallerySort>();
	private String _path;
	private String _sortingType = "";
	
	/**
	 * Constructor.
	 * @param path
	 */
	public AVEGallery(String path) {
		setPath(path);
	}
	
	/**
	 * Gets the image collection.
	 * @return
	 */
	public List<LEImageDescription> getImageCollection() {
		return _imageCollection;
	}
	
	/**
	 * Sets the image collection.
	 * @param imageCollection
	 */
	public void setImageCollection(List<LEImageDescription> imageCollection) {
		// Appends rather than replaces, so existing images stay and the max scale keeps counting
		// them.
		for (LEImageDescription le : imageCollection) {
			addImageDescription(le);
		}
	}

	/**
	 * Gets the Gallery Description.
	 * @return
	 */
	public AVEGalleryDescription getGalleryDescription() {
		return _galleryDescription;
	}
	
	/**
	 * Gallery Description.
	 * @param alleryDescription
	 */
	public void setGalleryDescription(AVEGalleryDescription alleryDescription) {
		this._galleryDescription = alleryDescription;
	}
	
	/**
	 * Adds an image description.
	 * @param imageDescription
	 */
	public void addImageDescription(LEImageDescription imageDescription) {
		if (_imageCollection.add(imageDescription))
		{
			// Running maximum: scales 1.5, 3.2, 2.0 leave 3 stored, starting from the default 0.
			_maxGalleryScale = (int) (imageDescription.getGalleryScale() > _maxGalleryScale ? imageDescription.getGalleryScale() : _maxGalleryScale); 
		}
	}	

	/**
	 * Adds a sort.
	 * @param sort
	 */
	public void addSort(AVEGallerySort sort) {
		_sorts.add(sort);
	}
	
	/**
	 * Returns all layoutElementDescription in a arraylist.
	 * @return
	 */
	public List<LayoutElementDescription> getAllLayoutElementDescription() {
		List<LayoutElementDescription> list = new ArrayList<LayoutElementDescription>();
		
		for (LEImageDescription le : _imageCollection) {
			list.add(le);
		}
		
		return list;
	}
	
	/**
	 * Gets the position of the image in the imageCollection by its displayName.
	 * @param displayName
	 * @return Position of the image in imageCollection if find, 0 if not.
	 */
	public int getPositionOf(String displayName) {
		int i;
		// Returns 0 both for the first image and for no match, so callers cannot tell them apart.
		for (i = 0; i < _imageCollection.size(); i++) {
			// Throws if any image before the match has a null display name.
			if (_imageCollection.get(i).getDisplayName().equals(displayName)) {
				break;
			}
		}
		return i < _imageCollection.size() ? i : 0;
	}
	
	/**
	 * Gets the sorts.
	 * @return
	 */
	public List<AVEGallerySort> getSorts() {
		return _sorts;
	}
	/**
	 * Gets the sort named.
	 * @param name
	 * @return
	 */
	public AVEGallerySort getSortNamed(String name) {
		int i;
		for (i = 0; i < _sorts.size(); i++) {
			// Comparing from the argument side makes a null name throw but lets sorts with null
			// names be skipped.
			if (name.equals(_sorts.get(i).getName()))
				break;
		}
		return i < _sorts.size() ? _sorts.get(i) : null;
	}
	/**
	 * Gets the group of.
	 * @param dataCompared
	 * @return
	 */
	public AVEGalleryGroup getGroupOf(String dataCompared) {
		// Group index counts changes of the compared value between neighbours, so it only means
		// something after sortImagesBy on the same type.
		int currentGroup = 0;
		
		int i;
		for (i = 0; i < _imageCollection.size(); i++) {
			// Example: values A, A, B, C and a search for C gives index 2.
			if (i > 0)
				if (!getDataCompared(_imageCollection.get(i)).equals(getDataCompared(_imageCollection.get(i-1)))) 
					currentGroup++;
			if (dataCompared.equals(getDataCompared(_imageCollection.get(i)))) {
				break;
			}
		}
		// Wraps round the groups, e.g. index 5 with 3 groups picks group 2; throws if there are no
		// groups.
		return _galleryDescription.getGroups().get(currentGroup % _galleryDescription.getGroups().size());
	}
	/**
	 * Gets the data compared.
	 * @param image
	 * @return
	 */
	public String getDataCompared(LEImageDescription image) {
		String dataCompared = null;
		
		if (_sortingType.equals("author") ) {
			dataCompared = image.getDataAuthor();
		} else if (_sortingType.equals("date") && image.getDataDate() != null) {
			// Uses the year only, so all images from one year form one group.
			dataCompared = ""+image.getDataYear();
		} else if (_sortingType.equals("title")) {
			dataCompared = image.getDataTitle();
		}
	
		// Null when the sorting type is unknown or the data is missing; getGroupOf then throws on
		// the equals call.
		return dataCompared;
		
	}
	
	/**
	 * Sorts by.
	 * @param sortBy
	 */
	public void sortImagesBy(String sortBy) {
		// Kept so getDataCompared and getGroupOf use the same key as the order they work on.
		_sortingType = sortBy;
		
		Collections.sort(_imageCollection, new Comparator<LEImageDescription>() {
			public int compare(LEImageDescription lhs, LEImageDescription rhs) {
				// Treats null items and missing values as equal to anything, so such items keep
				// their relative place in the stable sort.
				if (lhs != null && rhs != null) {
					if (_sortingType.equals("author") && lhs.getDataAuthor() != null && rhs.getDataAuthor() != null ) {
						return lhs.getDataAuthor().compareToIgnoreCase(rhs.getDataAuthor());
					} else if (_sortingType.equals("date") && lhs.getDataDate() != null && rhs.getDataDate() != null) {
						return lhs.getDataDate().compareTo(rhs.getDataDate());
					} else if (_sortingType.equals("title") && lhs.getDataTitle() != null  && rhs.getDataTitle() != null) {
						return lhs.getDataTitle().compareToIgnoreCase(rhs.getDataTitle());
					}
				}
				return 0;
			}
		});

	} 
	
	public float getMaxGalleryScale()
	{
		return _maxGalleryScale;
	}
	
	/**
	 * Gets the path.
	 * @return
	 */
	public String getPath() {
		return _path;
	}
	/**
	 * Sets the path.
	 * @param path
	 */
	public void setPath(String path) {
		_path = path;
	}
}
