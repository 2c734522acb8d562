/*
 * Keeps an ordered list of page indexes that callers append to, insert into and remove from;
 * getPageIndexesList returns the live list, so changes made through it affect this section.
 */
package com.ralvavan.dp.reader.model;

import java.util.LinkedList;
import java.util.List;

/**
 * Represents the section of the book
 * 
 */
public class Section {
	List<Integer> _pageIndexesList = new LinkedList<Integer>();

	public List<Integer> getPageIndexesList() {
		return _pageIndexesList;
	}

	/**
	 * A position outside the list throws IndexOutOfBoundsException.
	 */
	public Integer getPageIndexAtPosition(int position) {
	    return _pageIndexesList.get(position);
	}

	public void addPageIndexes(List<Integer> pageIndexes) {
		_pageIndexesList.addAll(pageIndexes);
	}

	public void addPageIndex(Integer pageIndex) {
		_pageIndexesList.add(pageIndex);
	}

	public void addPageIndex(int position, Integer pageIndex) {
	    _pageIndexesList.add(position, pageIndex);
	}

	public void removePageIndexes(List<Integer> pageIndexes) {
		_pageIndexesList.removeAll(pageIndexes);
	}

	/**
	 * Passing an int selects List.remove by position.
	 */
	public void removePageIndexAtPosition(int position) {
	    _pageIndexesList.remove(position);
	}

	/**
	 * Passing an Integer selects List.remove by value, which removes only the first equal index.
	 */
	public void removePageIndex(Integer pageIndex) {
		_pageIndexesList.remove(pageIndex);
	}
}
