package com.ralvavan.dp.reader.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Class to get information on the document.
 */
public class AVEDocumentDescription {
	/**
	 * Title of the document
	 */
	private String _title;
	/**
	 * Author of the document
	 */
	private String _author;
	/**
	 * Book ID of the document
	 */
	private String _bookID;
	/**
	 * Publisher of the document
	 */
	private String _publisher;
	/**
	 * Creator of the document
	 */
	private String _creator;
	/**
	 * Contains the free text of the document
	 */
	private String _freeText;
	/**
	 * Languages of the document
	 */
	private List<String> _languages = new ArrayList<String>();
	/**
	 * Contains all the key words of the document
	 */
	private List<String> _keyWords = new ArrayList<String>();
	/**
	 * Contains the path of the document cover
	 */
	private String _coverPath;
	/**
	 * Contains the sum of the number of pages
	 */
	private int _sumPage;
	/**
	 * The page count
	 */
	private int _pageCount;
	
	/**
	 * Getter that returns the title.
	 *
	 * @return title of the document
	 */
	public String getTitle() {
		return _title;
	}

	/**
	 * Setter that update the title.
	 *
     * @param title of the document
	 */
	public void setTitle(String title) {
		this._title = title;
	}

	/**
	 * Getter that returns the author.
	 *
	 * @return author of the document
	 */
	public String getAuthor() {
		return _author;
	}

	/**
	 * Setter that update the author.
	 *
     * @param author of the document
	 */
	public void setAuthor(String author) {
		this._author = author;
	}

	/**
	 * Getter that returns the book ID.
	 *
	 * @return book ID of the document
	 */
	public String getBookID() {
		return _bookID;
	}

	/**
	 * Setter that update the book ID.
	 *
     * @param bookID of the document
	 */
	public void setBookID(String bookID) {
		this._bookID = bookID;
	}

	/**
	 * Getter that returns the publisher.
	 *
	 * @return publisher of the document
	 */
	public String getPublisher() {
		return _publisher;
	}

	/**
	 * Setter that update the publisher.
	 *
     * @param publisher of the document
	 */
	public void setPublisher(String publisher) {
		this._publisher = publisher;
	}
	
	/**
	 * Getter that returns the creator.
	 *
	 * @return creator of the document
	 */
	public String getCreator() {
		return _creator;
	}

	/**
	 * Setter that update the creator.
	 *
     * @param creator of the document
	 */
	public void setCreator(String creator) {
		this._creator = creator;
	}

	/**
	 * Getter that returns the free text.
	 *
	 * @return free text of the document
	 */
	public String getFreeText() {
		return _freeText;
	}

	/**
	 * Setter that update the free text.
	 *
     * @param freeText of the document
	 */
	public void setFreeText(String freeText) {
		this._freeText = freeText;
	}

	/**
	 * Getter that returns the languages.
	 *
	 * @return languages of the document
	 */
	public List<String> getLanguages() {
		// Returns the stored list itself, so changes made by the caller alter this description.
		return _languages;
	}

	/**
	 * Setter that update the languages.
	 * 
     * @param languages of the document
	 */
	public void setLanguages(List<String> languages) {
		// Keeps the reference it is given, so later changes to that list also show here.
		this._languages = languages;
	}

	/**
	 * Getter that returns the keywords.
	 * 
	 * @return keywords of the document
	 */
	public List<String> getKeyWords() {
		// Returns the stored list itself rather than a copy.
		return _keyWords;
	}

	/**
	 * Setter that update the keywords.
	 *
     * @param keyWords of the document
	 */
	public void setKeyWords(List<String> keyWords) {
		// Keeps the reference it is given, with no copy made.
		this._keyWords = keyWords;
	}

	/**
	 * Getter that returns the sumPage.
	 * 
	 * @return sum of page
	 */
	public int getSumPage() {
		return _sumPage;
	}

	/**
	 * Setter that update the sumPage.
	 *
     * @param sumPage of the document
	 */
	public void setSumPage(int sumPage) {
		this._sumPage = sumPage;
	}

	/**
	 * Getter that returns the page count.
	 * 
	 * @return the page count
	 */
	public int getPageCount() {
		return _pageCount;
	}

	/**
	 * Setter that update the page count.
	 *
     * @param pageCount of the document
	 */
	public void setPageCount(int pageCount) {
		_pageCount = pageCount;
	}

	/**
	 * Getter that returns the cover path.
	 * 
	 * @return cover path
	 */
	public String getCoverPath() {
		return _coverPath;
	}

	/**
	 * Setter that update the cover path.
	 *
     * @param coverPath of the document
	 */
	public void setCoverPath(String coverPath) {
		_coverPath = coverPath;
	}

	/**
	 * Convert this object into a string description.
     * @return a string description
	 */
	@Override
	public String toString() {
		// Prints every field, including the list contents, so it can be long when there is much
		// free text or many keywords.
		return "AVEDocumentDescription [title=" + _title + ", author="
				+ _author + ", bookID=" + _bookID + ", publisher=" + _publisher
				+ ", creator=" + _creator + ", freeText=" + _freeText
				+ ", languages=" + _languages + ", keyWords=" + _keyWords
				+ ", coverPath=" + _coverPath + ", sumPage=" + _sumPage
				+ ", pageCount=" + _pageCount + "]";
	}

}
