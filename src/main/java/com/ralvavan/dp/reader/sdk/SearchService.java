/*
 * Service contract that gives one SearchEngine per reader identifier. Each engine searches and
 * looks up words either directly or through a listener, and reports indexing progress as a ratio
 * to its IndexationListeners. Global SearchListeners registered on the service receive the results
 * passed to dispatchSearchDone.
 */
package com.ralvavan.dp.reader.sdk;

import java.io.File;
import java.util.List;

/**
 * Search in the readers of the open document.
 */
public interface SearchService extends Service {

    interface SearchEngine {

        /**
         * The async forms take a listener instead of returning the lists that search and
         * wordsQuery return directly.
         */
        void asyncSearch(String textSearch, SearchListener listener);

        void asyncWordsQuery(String startingWith, WordsListener listener);

        boolean isCompletelyIndexed();

        void addIndexationListener(IndexationListener indexationListener);

        void removeIndexationListener(IndexationListener indexationListener);

        void dispatchIndexationProgress(float ratio);

        List<SearchResult> search(String textSearch);

        List<String> wordsQuery(String startingWith);
    }

    interface SearchResult {

        Location getLocation();

        String getSnippet();

        File getThumbnail();

        String getTitle();
    }

    interface SearchListener {

        void onSearchDone(SearchEngine searchEngine, String query, List<SearchResult> results);
    }

    interface WordsListener {

        void onWordsFound(List<String> words);
    }

    interface IndexationListener {

        void onIndexationProgress(float ratio);
    }

    SearchEngine getSearchEngineForReader(String readerId);

    void dispatchSearchDone(SearchEngine engine, String text, List<SearchResult> results);

    void addGlobalSearchListener(SearchListener listener);

    void removeGlobalSearchListener(SearchListener listener);
}
