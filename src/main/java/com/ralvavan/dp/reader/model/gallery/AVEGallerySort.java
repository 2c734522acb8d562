package com.ralvavan.dp.reader.model.gallery;

import java.io.Serializable;

/**
 * AVEGallerySort.
 */
public class AVEGallerySort implements Serializable {

	/**
	 * Plain holder for a named sort and its group, read by name through AVEGallery.getSortNamed.
	 */
	private static final long serialVersionUID = 1L;
	
	private String _name;
	private String _group;
	private String _sort;
	
	/**
	 * Constructor.
	 */
	public AVEGallerySort() { }
	
	/**
	 * Gets the name.
	 * @return
	 */
	public String getName() {
		return _name;
	}
	/**
	 * Sets the name.
	 * @param name
	 */
	public void setName(String name) {
		_name = name;
	}
	/**
	 * Gets the group 
	 * @return
	 */
	public String getGroup() {
		return _group;
	}
	/**
	 * Sets the group 
	 * @param group
	 */
	public void setGroup(String group) {
		_group = group;
	}
    @Override
    public String toString() {
        return "AVEGallerySort [_name=" + _name + ", _group=" + _group
                + ", _sort=" + _sort + "]";
    }
	/**
	 * Gets the sort 
	 * @return _sort
	 */
	public String getSort() {
		return _sort;
	}
	/**
	 * Sets the sort
	 * @param _sort
	 */
	public void setSort(String _sort) {
		this._sort = _sort;
	}
}
