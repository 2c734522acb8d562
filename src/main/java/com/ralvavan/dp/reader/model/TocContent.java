/*
 * Builds one node of a table-of-contents tree: each node holds display text, a reading location
 * and child nodes kept in insertion order. Lookups by id walk the tree depth-first, visiting a
 * parent before its children, and getLocation resolves a branch to the location of its first leaf.
 * The file path given to the constructor is the directory prefix for preview images.
 */
package com.ralvavan.dp.reader.model;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ralvavan.dp.reader.model.locations.ReaderLocation;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TocContent {

	private String _tocId;
	private String _title;
	private String _subTitle;
	private String _author;
	private String _preview;
	private List<ReaderLocation> _locations = new ArrayList<ReaderLocation>();
	private ReaderLocation _location;
	private List<TocContent> _children = new ArrayList<TocContent>();
	private String _filePath;

	public TocContent(String filePath)
	{
		this._filePath = filePath;
	}
	
	public String getTocId() {
		return _tocId;
	}

	public void setTocId(String tocId) {
		this._tocId = tocId;
	}

	public String getTitle() {
		return _title;
	}

	public void setTitle(String title) {
		this._title = title;
	}

	public String getSubTitle() {
		return _subTitle;
	}

	public void setSubTitle(String _subTitle) {
		this._subTitle = _subTitle;
	}

	public String getAuthor() {
		return _author;
	}

	public void setAuthor(String author) {
		this._author = author;
	}

	public String getPreview() {
		return _preview;
	}

	/**
	 * An empty or null preview leaves the earlier value; otherwise the path is joined, so "/book"
	 * and "cover.jpg" give "/book/cover.jpg" with a "/" separator.
	 */
	public void setPreview(String preview) {
		if (!TextUtils.isEmpty(preview))
			this._preview =  _filePath + File.separator + preview;
	}

	/**
	 * Creates the location object from its type string first, since the value can only be set on
	 * an existing object.
	 */
	public void setReaderLocation(String location, String locationType)
    {
        _location = ReaderLocation.createReaderLocationFromInteger(locationType);
        _location.setLocation(location);
	}

	public void setReaderLocation(ReaderLocation location)
    {
        _location = location;

	}

	public List<ReaderLocation> getLocations() {
		return _locations;
	}

	public void setLocations(List<ReaderLocation> locations) {
		this._locations = locations;
	}

	public void addChildToc(TocContent tocContent) {
		_children.add(tocContent);
	}

	public TocContent getChild(String title) {

		TocContent tocContent = null;

		if (getTitle().equals(title)) {
			tocContent = this;
			return tocContent;
		}

		for (int i = 0; i < _children.size(); i++) {
			if (tocContent != null)
				break;

		}
		return null;
	}

	/**
	 * Returns the first match in pre-order, this node included, or null when no node in the
	 * subtree has the id.
	 */
	public TocContent getChildFromId(@NonNull String id)
	{
		if (getTocId() != null && getTocId().equals(id))
			return this;

		if (getChildren() != null && !getChildren().isEmpty())
		{
			TocContent result = null;
			for (TocContent currentToc : getChildren())
			{
				result = currentToc.getChildFromId(id);
				if (result != null)
						break;

			}
			return result;
		}
		return null;
	}

	/**
	 * Appends every node in the subtree whose id matches to the caller's list, in pre-order, so
	 * nodes sharing an id all appear.
	 */
	public void getChildrenFromId(@NonNull String tocId, @NonNull List<TocContent> result)
	{
		if (getTocId() != null && getTocId().equals(tocId))
			result.add(this);

		if (getChildren() != null && !getChildren().isEmpty())
		{
			for (TocContent currentToc : getChildren())
			{
				currentToc.getChildrenFromId(tocId, result);
			}
		}
	}

	public List<TocContent> getChildren() {
		return _children;
	}

	@Override
	public String toString() {

		StringBuilder builder = new StringBuilder();
		for (TocContent child : _children) {
			builder.append("\n" + child.toString());
		}
		return "TocContent [title=" + _title + ", _childs=\n" + builder + "]";
	}

	/**
	 * A leaf returns its own location; a node with children follows its first child down, so a
	 * chapter resolves to its first leaf. getDefaultLocation returns this node's own location
	 * instead.
	 */
	public ReaderLocation getLocation() {

		if (_children != null && _children.size() == 0)
			return _location;

		    return _children.get(0).getLocation();
	}
	
	public ReaderLocation getDefaultLocation() {
		return _location;
	}

	/**
	 * True only for a node with no text, no children and a location of the
	 * page-position-without-section type; the location must be set, since it is dereferenced.
	 */
	public boolean isNull()
    {
		return (TextUtils.isEmpty(_title) && TextUtils.isEmpty(_subTitle)
                && TextUtils.isEmpty(_author) && TextUtils.isEmpty(_preview)
                && (_location.getLocationType() == ReaderLocation.LOCATION_TYPE_PAGE_POSITION_NO_SECTION)
                && _children.size() == 0);
	}
}
