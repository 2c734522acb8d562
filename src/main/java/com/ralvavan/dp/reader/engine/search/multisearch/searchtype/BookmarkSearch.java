/*
 * Finds bookmarks whose page holds the searched text. findAnnotations loads non-deleted bookmark
 * annotations, limited to the unique issue when one is set, and keeps those for which the
 * centralized index reports a match on that issue and path. search turns these into one BOOKMARK
 * result per issue, carrying only the searched text, a fixed path and the issue id. fullSearch
 * keeps every matching bookmark and adds its dates, metadata, preview path and page from the
 * index.
 */
package com.ralvavan.dp.reader.engine.search.multisearch.searchtype;

import android.content.Context;

import com.ralvavan.dp.reader.engine.search.CentralizedIndexDB;
import com.ralvavan.dp.reader.engine.search.multisearch.searchresult.ISearchResult;
import com.ralvavan.dp.reader.engine.search.multisearch.searchresult.SearchResultFactory;
import com.ralvavan.dp.reader.model.annotations.AnnotationTypeEnum;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.utils.dao.ObjectCriteria;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookmarkSearch extends AnnotationSearch
{
    /**
     * Index of page texts, obtained for the app cache directory when the object is built;
     * findAnnotations opens and closes it around its loop.
     */
    private CentralizedIndexDB _centralizedIndexDB;

    public BookmarkSearch(Context context)
    {
        super(context);

        // Create a centralized database.
        _centralizedIndexDB = CentralizedIndexDB.getInstance(context, _context.getCacheDir().getAbsolutePath());
    }

    @Override
    public List<ISearchResult> search(String value)
    {
        List<ISearchResult> searchResultList = new ArrayList<ISearchResult>();

        // The quick branch returns at most one bookmark per issue, so this list holds one result
        // per issue with a match.
        List<IAnnotation> bookmarkList = findAnnotations(value, AnnotationTypeEnum.BOOKMARK, false);

        if(bookmarkList != null)
        {
            for (IAnnotation iAnnotation : bookmarkList)
            {
                Map<String, String> annotationResult = new HashMap<String, String>();
                annotationResult.put("ralvavan.Multi_SearchedText_SearchResult", value);
                // The path is fixed to "0/0/0" rather than taken from the annotation, so these
                // results name the issue but not the bookmark's page.
                annotationResult.put("ralvavan.Page_Path_SearchResult", "0/0/0");
                annotationResult.put("ralvavan.Page_IssueId_SearchResult", iAnnotation.getIssueId());

                // createSearchResult can give null or a partly filled result, and either is added
                // to the list as is.
                ISearchResult result = createSearchResult(annotationResult, SearchResultFactory.BOOKMARK_SEARCH_RESULT);
                searchResultList.add(result);
            }
        }

        return searchResultList;
    }

    @Override
    public List<ISearchResult> fullSearch(String value, int pageSize)
    {
        List<ISearchResult> searchResultList = new ArrayList<ISearchResult>();

        List<IAnnotation> bookmarkList = findAnnotations(value, AnnotationTypeEnum.BOOKMARK, true);

        if (bookmarkList != null)
        {
            for (IAnnotation iAnnotation : bookmarkList)
            {
                Map<String, String> informations = new HashMap<String, String>();
                informations.put("ralvavan.Multi_SearchedText_SearchResult", value);
                informations.put("ralvavan.Page_Path_SearchResult", iAnnotation.getPath());
                informations.put("ralvavan.Page_IssueId_SearchResult", iAnnotation.getIssueId());
                informations.put("ralvavan.Annotation_CreationDate_SearchResult", iAnnotation.getCreationDate().toString());
                informations.put("ralvavan.Annotation_ModificationDate_SearchResult", iAnnotation.getModificationDate().toString());
                informations.put("ralvavan.Annotation_Metadata_SearchResult", iAnnotation.getMetadata());

                // Queries the index a second time per bookmark, now for its preview and page
                // values; the returned map must hold the pdf path key, because that value is split
                // just below.
                Map<String, String> bookmarkInfo = _centralizedIndexDB.containsSearchedTextInPage(value, iAnnotation.getIssueId(), iAnnotation.getPath());

                // Creates bookmark's preview and pdf page paths.
                String[] bookmarkPath = bookmarkInfo.get("ralvavan.Bookmark_Pdf_Path_SearchResult").split(_uniqueIssueId);
                // The pdf path is split on _uniqueIssueId, which split treats as a regular
                // expression, and the piece after the id is cut at its first "/". Example: path
                // "a/ID7/p.pdf" with id "ID" gives ["a/", "7/p.pdf"], then "7", so the preview
                // becomes "a/ID7" plus the index's preview value. If the id is not in the path,
                // index 1 does not exist, and the exception is thrown outside the try and ends the
                // whole fullSearch.
                String[] pagePath = bookmarkPath[1].split("/");
                informations.put("ralvavan.Bookmark_Preview_SearchResult", bookmarkPath[0] + _uniqueIssueId + pagePath[0] + bookmarkInfo.get("ralvavan.Bookmark_Preview_SearchResult"));
                informations.put("ralvavan.Bookmark_Page_SearchResult", bookmarkInfo.get("ralvavan.Bookmark_Page_SearchResult"));

                try
                {
                    // A result that fails to build or fill is printed and skipped, so the list can
                    // be shorter than the bookmarks found.
                    ISearchResult result = _searchResultFactory.createSearchResult(SearchResultFactory.BOOKMARK_SEARCH_RESULT);
                    result.processSearchResult(informations);
                    searchResultList.add(result);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }

        return searchResultList;
    }

    @Override
    public List<IAnnotation> findAnnotations(String searchedValue, AnnotationTypeEnum annotationType, boolean fullSearch)
    {
        List<IAnnotation> bookmarkList = new ArrayList<IAnnotation>();

        final boolean isUniqueIssue = uniqueIssueExists();

        List<IAnnotation> annotationList = _annotationsEntities.getAnnotationRepository().find(new ObjectCriteria()
        {
            @Override
            public String getStringConditions()
            {
                // LIKE 'BOOKMARK#%' keeps only ids that start with that prefix. When a unique
                // issue is set, ref_id must also equal _uniqueIssueId, which is passed as the only
                // parameter; otherwise the parameter array stays null.
                String conditions = "deleted=0 AND id like 'BOOKMARK#%'";

                if (isUniqueIssue)
                {
                    conditions += " AND ref_id=?";
                }

                return conditions;
            }

            @Override
            public String[] getParams()
            {
                String[] params = null;

                if (isUniqueIssue)
                {
                    params = new String[]{_uniqueIssueId};

                }

                return params;
            }
        });

        if (annotationList != null)
        {
            // The index is opened once for the whole loop and closed after it, not once per
            // annotation.
            _centralizedIndexDB.openDatabase();

            for (IAnnotation annotation : annotationList)
            {
                if (annotation.getType() == AnnotationTypeEnum.BOOKMARK)
                {
                    Map<String, String> searchResult = _centralizedIndexDB.containsSearchedTextInPage(searchedValue, annotation.getIssueId(), annotation.getPath());

                    if (searchResult != null)
                    {
                        if (fullSearch)
                        {
                            bookmarkList.add(annotation);
                        }
                        else
                        {
                            // The quick branch keeps the first matching bookmark of each issue,
                            // found by a linear scan of those already kept. For example, three
                            // matches in issue A and one in issue B give two entries.
                            boolean isAlreadyIn = false;

                            for (IAnnotation annot : bookmarkList)
                            {
                                if (annotation.getIssueId().equals(annot.getIssueId()))
                                {
                                    isAlreadyIn = true;
                                    break;
                                }
                            }

                            if (!isAlreadyIn)
                            {
                                bookmarkList.add(annotation);
                            }
                        }
                    }
                }
            }

            _centralizedIndexDB.closeDatabase();
        }

        return bookmarkList;
    }
}
