/*
 * Three kinds: a default one, one for pages and one for articles.
 */
package com.ralvavan.dp.reader.engine.navigation;

/**
 * What a {@link Pager} pages through.
 */
public enum PagerType {
    Default, PagerPages, PagerArticle
}
