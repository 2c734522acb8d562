package com.ralvavan.dp.reader.model.actions;

import android.util.Log;

/**
 * This is an action used to tell AVE to jump to an article. An article id and a page
 * index are here to tell AVE to go to a specific page from the specific article.
 */
public class AveActionGoToArticle extends AveActionDescription
{
    /**
     * Jump target. Either a single page id, a scene id, or an article id with a page index.
     */
    private static final long serialVersionUID = 6621L;
    private String articleId;
    private int pageIndex;
    private int sceneId;
    private String singlePageId;

    /**
     * Constructor, set the default type for this AveActionDescription
     */
    public AveActionGoToArticle()
    {
	super(ACTION_TYPE_GOTOARTICLE);
	articleId = null;
	// -1 means not set, both for pageIndex and for sceneId.
	pageIndex = -1;
	sceneId = -1;
    }

    /**
     * Get the article ID
     * @return The article ID, or null
     */
    public String getArticleID()
    {
	if (singlePageId != null)
	{
	    Log.e("AveActionGoToArticle", "illegal state error : singlePageId is define, you should use it instead of article id.");
	    return null;
	}
	if (sceneId != -1)
	{
	    Log.e("AveActionGoToArticle", "illegal state error : sceneId is define, you should use it instead of page index.");
	    return null;
	}
	return articleId;
    }

    /**
     * Set the article ID
     * @param articleId, The article ID
     */
    public void setArticleId(String articleId)
    {
	this.articleId = articleId;
    }

    /**
     * Get the page index to know which page we should go to
     * @return The page index, or -1
     */
    public int getPageIndex()
    {
	if (singlePageId != null)
	{
	    Log.e("AveActionGoToArticle", "illegal state error : singlePageId is define, you should use it instead of page index.");
	    return -1;
	}
	if (sceneId != -1)
	{
	    Log.e("AveActionGoToArticle", "illegal state error : sceneId is define, you should use it instead of page index.");
	    return -1;
	}
	return pageIndex;
    }

    /**
     * Set the page index to know which page we should go to
     * @param pageIndex, The page index
     */
    public void setPageIndex(int pageIndex)
    {
	this.pageIndex = pageIndex;
    }

    /**
     * Get the sceneId, if any
     * @return The sceneId, if not defined, {@code -1}
     */
    public int getSceneId()
    {
	return sceneId;
    }

    /**
     * Set the sceneId
     * @param sceneId The sceneId
     */
    public void setSceneId(final int sceneId)
    {
	this.sceneId = sceneId;
    }

    public String getSinglePageId()
    {
	return singlePageId;
    }

    public void setSinglePageId(String singlePageId)
    {
	this.singlePageId = singlePageId;
    }

    /**
     * Prints the raw fields without the state checks the getters apply.
     */
    public String toString()
    {
	return "(AveActionGoToArticle articleId=" + articleId + ", pageIndex=" + pageIndex + ")";
    }
}
