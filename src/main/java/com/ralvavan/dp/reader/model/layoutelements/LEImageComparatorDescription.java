package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.LayoutElementDescription;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Image Description for the Image Comparator layout element
 * Can hold several images for comparing
 */
public class LEImageComparatorDescription extends LayoutElementDescription {

	private static final long serialVersionUID = -6092942476888014845L;

	/**
	 * Inner (non-static) class, so each Image holds a reference to its enclosing description and
	 * serializes it along with itself.
	 */
	public class Image implements Serializable {
		private static final long serialVersionUID = -8283846302104170693L;
		FileSource _image;
		FileSource _thumbnail;
		
		public FileSource getImage() {
			return _image;
		}
		public void setImage(FileSource image) {
			_image = image;
		}
		public FileSource getThumbnail() {
			return _thumbnail;
		}
		public void setThumbnail(FileSource thumbnail) {
			_thumbnail = thumbnail;
		}
	}
	
	private boolean _isFullScreenable = false;
	private boolean _isCaptionShown = false;
	private String _beforeCaption = "";
	private String _afterCaption = "";
	/**
	 * Both lists start empty and are never reassigned, so the null checks in the add methods
	 * always pass.
	 */
	private List<Image> _beforeImages = new ArrayList<Image>();
	private List<Image> _afterImages = new ArrayList<Image>();
	
	//getters/setters
	public boolean isFullScreenable() {
		return _isFullScreenable;
	}
	public void setFullScreenable(boolean isFullScreenable) {
		_isFullScreenable = isFullScreenable;
	}
	
	public boolean isCaptionShown() {
		return _isCaptionShown;
	}
	public void setCaptionShown(boolean isCaptionShown) {
		_isCaptionShown = isCaptionShown;
	}
	
	public String getBeforeCaption() {
		return _beforeCaption;
	}
	public void setBeforeCaption(String beforeCaption) {
		_beforeCaption = beforeCaption;
	}
	
	public String getAfterCaption() {
		return _afterCaption;
	}
	public void setAfterCaption(String afterCaption) {
		_afterCaption = afterCaption;
	}
	
	/**
	 * Returns the live list; changes made by the caller show up in this description.
	 */
	public List<Image> getBeforeImages() {
		return _beforeImages;
	}
	/**
	 * Copies the elements into the existing list instead of keeping the caller's list, so later
	 * changes to the argument do not leak in. Passing the list returned by getBeforeImages keeps it
	 * as it is. A null argument throws from addAll after the list has already been cleared.
	 */
	public void setBeforeImages(List<Image> imagesBefore) {
		if (imagesBefore == _beforeImages) {
			return;
		}
		_beforeImages.clear();
		_beforeImages.addAll(imagesBefore);
	}
	public void addBeforeImage(Image image) {
		if (_beforeImages != null) {
			_beforeImages.add(image);
		}
	}
	
	public List<Image> getAfterImages() {
		return _afterImages;
	}
	/**
	 * Same copy-in behaviour as setBeforeImages; passing the list returned by getAfterImages keeps
	 * it as it is.
	 */
	public void setAfterImages(List<Image> _imagesAfter) {
		if (_imagesAfter == _afterImages) {
			return;
		}
		_afterImages.clear();
		_afterImages.addAll(_imagesAfter);
	}

	public void addAfterImage(Image image) {
		if (_afterImages != null) {
			_afterImages.add(image);
		}
	}
}
