package com.ralvavan.dp.reader.reflownextgen.listener;

/**
 * Listener to react on native requests from the webview
 */
public interface OnNativeRequestListener
{

	/**
	 * Open a document at specify pdf path.
	 * 
	 * @param pdfPath
	 *            path of pdf
	 */
	void onGoToPdf(String pdfPath);

	/**
	 * Add a bookmark with params for bookmarks
	 * 
	 * @param paramsForBooks
	 */
	void onAddBookmark(String paramsForBooks);

	/**
	 * Delete bookmark.
	 * 
	 * @param bookmarkId
	 *            id of bookmark for deleting
	 */
	void onDeleteBookmark(String bookmarkId);

	/**
	 * Get all bookmark of current sections for display red bookmark label.
	 */
	void onGetBookmarks();

	/**
	 * Set the flag on whether the webview is at an article
	 * 
	 * @param uuid
	 *            the article uuid
	 * @param at
	 *            whether the webview is at an article
	 */
	void isAtArticle(String uuid, boolean at);

}
