/*
 * Searches notes and highlights whose text, title or note contains the searched value.
 * findAnnotations runs one LIKE query over the annotation repository and then filters by type:
 * full search keeps the requested type, and quick search keeps the first note or highlight of each
 * issue. search maps the quick list to NOTE results that carry only the searched text, a fixed
 * path and the issue id. fullSearch runs two typed searches, builds HIGHLIGHT results and then
 * NOTE results, and sorts them together by creation day.
 */
package com.ralvavan.dp.reader.engine.search.multisearch.searchtype;

import android.content.Context;

import com.ralvavan.dp.reader.engine.search.multisearch.searchresult.AnnotationSearchResult;
import com.ralvavan.dp.reader.engine.search.multisearch.searchresult.ISearchResult;
import com.ralvavan.dp.reader.engine.search.multisearch.searchresult.SearchResultFactory;
import com.ralvavan.dp.reader.model.annotations.AnnotationTypeEnum;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.utils.dao.ObjectCriteria;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NoteSearch extends AnnotationSearch
{
    public NoteSearch(Context context)
    {
        super(context);
    }

    @Override
    public List<ISearchResult> search(String value)
    {
        List<ISearchResult> searchResultList = new ArrayList<ISearchResult>();

        // A null type works here because the quick branch of findAnnotations tests for notes and
        // highlights itself and never reads the type.
        List<IAnnotation> annotationList = findAnnotations(value, null, false);

        if(annotationList != null)
        {
            for (IAnnotation iAnnotation : annotationList)
            {
                Map<String, String> annotationResult = new HashMap<String, String>();
                annotationResult.put("ralvavan.Multi_SearchedText_SearchResult", value);
                // Highlights found here also become NOTE results, because every quick hit uses the
                // same result type.
                annotationResult.put("ralvavan.Page_Path_SearchResult", "0/0/0");
                annotationResult.put("ralvavan.Page_IssueId_SearchResult", iAnnotation.getIssueId());

                // A null from createSearchResult is added to the list as is.
                ISearchResult result = createSearchResult(annotationResult, SearchResultFactory.NOTE_SEARCH_RESULT);
                searchResultList.add(result);
            }
        }

        return searchResultList;
    }

    @Override
    public List<ISearchResult> fullSearch(String value, int pageSize)
    {
        List<ISearchResult> searchResultList = new ArrayList<ISearchResult>();

        // Each typed call runs the same repository query again and filters to one type afterwards.
        List<IAnnotation> noteList = findAnnotations(value, AnnotationTypeEnum.NOTE, true);

        List<IAnnotation> highlightList = findAnnotations(value, AnnotationTypeEnum.HIGHLIGHT, true);

        // Highlights are added before notes. Collections.sort is stable, so among annotation
        // results created on the same day, highlights stay ahead of notes in the order they were
        // found.
        if(highlightList != null)
        {
            for (IAnnotation iAnnotation : highlightList)
            {
                Map<String, String> informations = new HashMap<String, String>();
                informations.put("ralvavan.Multi_SearchedText_SearchResult", value);
                informations.put("ralvavan.Page_IssueId_SearchResult", iAnnotation.getIssueId());
                informations.put("ralvavan.Page_Path_SearchResult", iAnnotation.getPath());
                informations.put("ralvavan.Highlight_Text_SearchResult", iAnnotation.getText());
                informations.put("ralvavan.Highlight_Color_SearchResult", Integer.toString(iAnnotation.getColor()));
                // Dates are stored through toString, and the comparator below reads them back with
                // Long.valueOf, so the two must stay in step.
                informations.put("ralvavan.Annotation_CreationDate_SearchResult", iAnnotation.getCreationDate().toString());
                informations.put("ralvavan.Annotation_ModificationDate_SearchResult", iAnnotation.getModificationDate().toString());
                informations.put("ralvavan.Annotation_Metadata_SearchResult", iAnnotation.getMetadata());

                try
                {
                    // A result that fails to build is printed and left out, and the loop goes on
                    // with the next annotation.
                    ISearchResult result = _searchResultFactory.createSearchResult(SearchResultFactory.HIGHLIGHT_SEARCH_RESULT);
                    result.processSearchResult(informations);
                    searchResultList.add(result);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }

        if(noteList != null)
        {
            for (IAnnotation iAnnotation : noteList)
            {
                Map<String, String> informations = new HashMap<String, String>();
                informations.put("ralvavan.Multi_SearchedText_SearchResult", value);
                informations.put("ralvavan.Page_IssueId_SearchResult", iAnnotation.getIssueId());
                informations.put("ralvavan.Page_Path_SearchResult", iAnnotation.getPath());
                informations.put("ralvavan.Note_Title_SearchResult", iAnnotation.getTitle());
                informations.put("ralvavan.Note_Note_SearchResult", iAnnotation.getNote());
                informations.put("ralvavan.Annotation_CreationDate_SearchResult", iAnnotation.getCreationDate().toString());
                informations.put("ralvavan.Annotation_ModificationDate_SearchResult", iAnnotation.getModificationDate().toString());
                informations.put("ralvavan.Annotation_Metadata_SearchResult", iAnnotation.getMetadata());

                try
                {
                    ISearchResult result = _searchResultFactory.createSearchResult(SearchResultFactory.NOTE_SEARCH_RESULT);
                    result.processSearchResult(informations);
                    searchResultList.add(result);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }

        // Results are ordered by creation day in text form "yyyy/MM/dd", so years compare before
        // months. For example, "2019/12/01" sorts before "2020/01/05". Within the same day the
        // order is arbitrary. The fixed 1 for results that are not annotation results breaks the
        // comparator contract, and a sort can throw on it. Dates must parse as epoch milliseconds,
        // or Long.valueOf throws.
        Collections.sort(searchResultList, new Comparator<ISearchResult>()
        {
            @Override
            public int compare(ISearchResult searchResultFirst, ISearchResult searchResultSecond)
            {
                int sort = 1;

                if (searchResultFirst instanceof AnnotationSearchResult && searchResultSecond instanceof AnnotationSearchResult)
                {
                    Map<String, String> informationsFirst = searchResultFirst.getInformations();
                    Map<String, String> informationsSecond = searchResultSecond.getInformations();
                    // Each comparison calls getInformations on both results and makes two new
                    // formatters. SimpleDateFormat uses the default time zone, so a creation value
                    // of 0 gives "1970/01/01" only where that zone is UTC or later.
                    String creationDateFirst = new SimpleDateFormat("yyyy/MM/dd").format(new Date(Long.valueOf(informationsFirst.get("ralvavan.Annotation_CreationDate_SearchResult"))));
                    String creationDateSecond = new SimpleDateFormat("yyyy/MM/dd").format(new Date(Long.valueOf(informationsSecond.get("ralvavan.Annotation_CreationDate_SearchResult"))));

                    sort = creationDateFirst.compareTo(creationDateSecond);
                }

                return sort;
            }
        });

        return searchResultList;
    }

    @Override
    public List<IAnnotation> findAnnotations(final String searchedValue, final AnnotationTypeEnum annotationType, final boolean fullSearch)
    {
        // Stays null when the repository returns null, a case the callers check; otherwise it is a
        // list, possibly empty.
        List<IAnnotation> noteList = null;

        final boolean isUniqueIssue = uniqueIssueExists();

        // The searched text is matched anywhere in the text, title or note.
        final String likePattern = "%" + searchedValue + "%";

        // The value is bound as a parameter, but any % or _ inside it still acts as a LIKE
        // wildcard; for example, "5%" matches "50 pages".
        List<IAnnotation> annotationList = _annotationsEntities.getAnnotationRepository().find(new ObjectCriteria()
        {
            @Override
            public String getStringConditions()
            {
                String conditions = "deleted=0 AND (text LIKE ? OR title LIKE ? OR note LIKE ?)";

                if (isUniqueIssue)
                {
                    conditions += " AND ref_id=?";
                }

                // GROUP BY id keeps each annotation. The quick search keeps one note or highlight
                // per issue below. The ref_id filter must come before GROUP BY in the SQL, which
                // is why it is added first.
                conditions += " GROUP BY id";

                return conditions;
            }

            @Override
            public String[] getParams()
            {
                // Parameters follow the placeholder order: the pattern three times, for text,
                // title and note, then _uniqueIssueId when the ref_id clause is present.
                String[] params = new String[]{likePattern, likePattern, likePattern};

                if (isUniqueIssue)
                {
                    params = new String[]{likePattern, likePattern, likePattern, _uniqueIssueId};

                }

                return params;
            }
        });

        if (annotationList != null)
        {
            noteList = new ArrayList<IAnnotation>();
            // Holds the issue ids already kept by the quick branch. Set.add returns false for a
            // repeat, so only the first note or highlight of each issue passes; for example, notes
            // in issues A, A and B give two entries.
            Set<String> issueIds = new HashSet<String>();

            for (IAnnotation iAnnotation : annotationList)
            {
                if(fullSearch)
                {
                    // Full search keeps only annotations of the given type, and other types in the
                    // query result are dropped.
                    if(iAnnotation.getType() == annotationType)
                    {
                        noteList.add(iAnnotation);
                    }
                }
                else if((iAnnotation.getType() == AnnotationTypeEnum.NOTE || iAnnotation.getType() == AnnotationTypeEnum.HIGHLIGHT) && issueIds.add(iAnnotation.getIssueId()))
                {
                    noteList.add(iAnnotation);
                }
            }
        }

        return noteList;
    }
}
