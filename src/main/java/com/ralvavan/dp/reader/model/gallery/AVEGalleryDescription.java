package com.ralvavan.dp.reader.model.gallery;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * AVEGalleryDescription.
 * 
 */
public class AVEGalleryDescription implements Serializable {

	private static final long serialVersionUID = 1L;
	private String _backgroundImage;
	private int _sliderWidth;
	private String _sliderImageLeft;
	private String _sliderImageRight;
	private String _sliderImageCursor;
	private String _imageSortButton;
	private String _imageDetailButton;
	private String _fullScreenButtonImage;
	private String _imageGalleryButton;
	private String _imageQuitButton;
	private List<AVEGalleryGroup> _groups = new ArrayList<AVEGalleryGroup>();
	private int _groupsHeight;
	private String _folder;
	private int _backgroundColor;
	private int _textColorSortButton;
	private int _fullScreenBackgroundColor;
	private int _fullScreenCaptionColor;
	private String _fullscreenCaptionCSS;
	
	/**
	 * Constructor.
	 */
	public AVEGalleryDescription() {
		super();
	}
	
	/**
	 * Gets the backgroundImage.
	 * @return
	 */
	public String getBackgroundImage() {
		return _backgroundImage;
	}
	/**
	 * Sets the backgroundImage.
	 * @param backgroundImage
	 */
	public void setBackgroundImage(String backgroundImage) {
		_backgroundImage = backgroundImage;
	}
	/**
	 * Gets the sliderWidth.
	 * @return
	 */
	public int getSliderWidth() {
		return _sliderWidth;
	}
	/**
	 * Sets the sliderWidth.
	 * @param sliderWidth
	 */
	public void setSliderWidth(int sliderWidth) {
		_sliderWidth = sliderWidth;
	}
	/**
	 * Gets the sliderImageLeft.
	 * @return
	 */
	public String getSliderImageLeft() {
		return _sliderImageLeft;
	}
	/**
	 * Sets the sliderImageLeft.
	 * @param sliderImageLeft
	 */
	public void setSliderImageLeft(String sliderImageLeft) {
		_sliderImageLeft = sliderImageLeft;
	}
	/**
	 * Gets the sliderImageRight.
	 * @return
	 */
	public String getSliderImageRight() {
		return _sliderImageRight;
	}
	/**
	 * Sets the sliderImageRight.
	 * @param sliderImageRight
	 */
	public void setSliderImageRight(String sliderImageRight) {
		_sliderImageRight = sliderImageRight;
	}
	/**
	 * Gets the sliderImageCursor.
	 * @return
	 */
	public String getSliderImageCursor() {
		return _sliderImageCursor;
	}
	/**
	 * Sets the sliderImageCursor.
	 * @param sliderImageCursor
	 */
	public void setSliderImageCursor(String sliderImageCursor) {
		_sliderImageCursor = sliderImageCursor;
	}
	/**
	 * Gets the image sort button.
	 * @return _imageSortButton
	 */
	public String getImageSortButton() {
		return _imageSortButton;
	}
	/**
	 * Sets the image sort button.
	 * @param _imageSortButton
	 */
	public void setImageSortButton(String _imageSortButton) {
		this._imageSortButton = _imageSortButton;
	}	
	/**
	 * Gets the image fullscreen button.
	 * @return _fullScreenButtonImage
	 */
	public String getFullScreenButtonImage() {
		return _fullScreenButtonImage;
	}
	/**
	 * Sets the image fullscreen button.
	 * @param fullScreenButtonImage
	 */
	public void setFullScreenButtonImage(String fullScreenButtonImage) {
		this._fullScreenButtonImage = fullScreenButtonImage;
	}	
	/**
	 * Gets the image detail button.
	 * @return _imageDetailButton
	 */
	public String getImageDetailButton() {
		return _imageDetailButton;
	}
	/**
	 * Sets the image detail button.
	 * @param imageDetailButton
	 */
	public void setImageDetailButton(String imageDetailButton) {
		this._imageDetailButton = imageDetailButton;
	}
	/**
	 * Gets the imageGalleryButton.
	 * @return
	 */
	public String getImageGalleryButton() {
		return _imageGalleryButton;
	}
	/**
	 * Sets the imageGalleryButton.
	 * @param imageGalleryButton
	 */
	public void setImageGalleryButton(String imageGalleryButton) {
		_imageGalleryButton = imageGalleryButton;
	}
	/**
	 * Gets the imageQuitButton.
	 * @return
	 */
	public String getImageQuitButton() {
		return _imageQuitButton;
	}
	/**
	 * Sets the imageQuitButton.
	 * @param imageQuitButton
	 */
	public void setImageQuitButton(String imageQuitButton) {
		_imageQuitButton = imageQuitButton;
	}
	/**
	 * Gets the groups.
	 * @return
	 */
	public List<AVEGalleryGroup> getGroups() {
		return _groups;
	}
	/**
	 * Sets the groups.
	 * @param groups
	 */
	public void setGroups(List<AVEGalleryGroup> groups) {
		_groups = groups;
	}
	/**
	 * Gets the groupsHeight.
	 * @return
	 */
	public int getGroupsHeight() {
		return _groupsHeight;
	}
	/**
	 * Sets the groupsHeight.
	 * @param groupsHeight
	 */
	public void setGroupsHeight(int groupsHeight) {
		_groupsHeight = groupsHeight;
	}
	/**
	 * Adds a AVE group.
	 * @param aveg
	 */
	public void addAveGroup(AVEGalleryGroup aveg) {
		_groups.add(aveg);
	}	
	/**
	 * Gets folder.
	 * @return
	 */
	public String getFolder() {
		return _folder;
	}
	/**
	 * Sets folder.
	 * @param folder
	 */
	public void setFolder(String folder) {
		_folder = folder;
	}
	/**
	 * Gets backgroundColor.
	 * @return
	 */
	public int getBackgroundColor() {
		return _backgroundColor;
	}
	/**
	 * Sets _backgroundColor.
	 * @param backgroundColor
	 */
	public void setBackgroundColor(int backgroundColor) {
		_backgroundColor = backgroundColor;
	}
	/**
	 * Gets text color sort button.
	 * @return
	 */
	public int getTextColorSortButton() {
		return _textColorSortButton;
	}
	/**
	 * Sets _textColorSortButton.
	 * @param textColorSortButton
	 */
	public void setTextColorSortButton(int textColorSortButton) {
		_textColorSortButton = textColorSortButton;
	}
	/**
	 * Gets background color of the fullscreen.
	 * @return
	 */
	public int getFullScreenBackgroundColor() {
		return _fullScreenBackgroundColor;
	}
	public void setFullScreenBackgroundColor(int fullScreenBackgroundColor) {
		this._fullScreenBackgroundColor = fullScreenBackgroundColor;
	}
	/**
	 * Gets the caption color in fullscreen.
	 * @return
	 */
	public int getFullScreenCaptionColor() {
		return _fullScreenCaptionColor;
	}
	public void setFullScreenCaptionColor(int fullScreenCaptionColor) {
		this._fullScreenCaptionColor = fullScreenCaptionColor;
	}
	/**
	 * Gets the fullscreen caption css.
	 * @return
	 */
	public String getFullscreenCaptionCSS() {
		return _fullscreenCaptionCSS;
	}
	public void setFullscreenCaptionCSS(String fullscreenCaptionCSS) {
		this._fullscreenCaptionCSS = fullscreenCaptionCSS;
	}
	
	
}
