/*
 * Holds a list of article IDs and turns it into JSON with Gson. JsonArticleInfo wraps one ID, and
 * JsonBookmarkInfo keeps the list in contents.
 */
package com.ralvavan.dp.reader.reflownextgen.dto;

import com.google.gson.Gson;

import java.util.List;

/**
 * JSON JsonBookmarkInfo
 */
public class JsonBookmarkInfo
{
	public static class JsonArticleInfo
	{
		private String	articleId;

		public JsonArticleInfo(String articleId)
		{
			this.articleId = articleId;
		}

		public String getArticleId()
		{
			return articleId;
		}

		public void setArticleId(String articleId)
		{
			this.articleId = articleId;
		}
	}

	private List<JsonArticleInfo>	contents;

	/**
	 * Parse {@link JsonBookmarkInfo} in json string
	 * 
	 * @param bookmarkInfo
	 *            {@link JsonBookmarkInfo}
	 * @return json string
	 */
	public static String parseObject(JsonBookmarkInfo bookmarkInfo)
	{
		// Gson writes fields by their names, so one article "a1" gives
		// {"contents":[{"articleId":"a1"}]}. A null contents is left out, giving {}.
		Gson gson = new Gson();
		return gson.toJson(bookmarkInfo);
	}

	public List<JsonArticleInfo> getContents()
	{
		return contents;
	}

	public void setContents(List<JsonArticleInfo> contents)
	{
		this.contents = contents;
	}

}
