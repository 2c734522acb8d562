/*
 * Provides per-reader document search. getSearchEngineForReader creates one engine per reader id
 * on first request, caches it, and refuses readers whose type maps to 2. Each engine picks its
 * backend once, at construction: the document's prebuilt local index database if it has one,
 * otherwise a ZaveIndex (search is switched on in the document first if it was off). The async
 * methods run the synchronous queries on a new thread and post the results back on the UI thread,
 * where global listeners hear of a search before the caller's own listener does.
 * onReaderContextFinish detaches every engine's progress relay and empties the cache.
 */
package com.ralvavan.dp.reader.sdk;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.engine.search.LocalIndexDB;
import com.ralvavan.dp.reader.engine.search.ZaveIndex;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.Reader;
import com.ralvavan.dp.reader.widget.ReaderSearchResultReceiver;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchServiceImpl implements SearchService {

	protected ReaderView _engine;

	protected AVEDocument _doc;

	protected ReaderActivity _container;

	/**
	 * Cache of engines keyed by reader id. Only getSearchEngineForReader fills it, and only
	 * onReaderContextFinish clears it.
	 */
	protected Map<String, SearchEngineImpl> _engines = new HashMap<String, SearchEngineImpl>();

	/**
	 * Notified through dispatchSearchDone each time an asyncSearch completes, ahead of that call's
	 * own listener.
	 */
	protected List<SearchListener> _globalSearchListeners = new ArrayList<SearchService.SearchListener>();

	/**
	 * The document comes from the reader view when the activity has one, and from the activity
	 * otherwise.
	 */
	SearchServiceImpl(ReaderActivity container) {
		_container = container;
		_engine = container.getReaderView();
		if (_engine != null) {
			_doc = _engine.getAveDocument();
		} else {
			_doc = _container.getAveDocument();
		}
	}

	@Nullable
	@Override
	public SearchEngine getSearchEngineForReader(@NonNull String readerId) {
		// A cached engine is returned at once, without checking the reader list again.
		SearchEngineImpl engine = _engines.get(readerId);
		if (engine != null) {
			return engine;
		}

		List<Reader> readers = _container.getReaders();

		// reader type 2 is not searchable
		for (Reader r : readers) {
			// Returns null when no reader has this id or it maps to type 2. Nothing is cached in
			// that case, so the next call scans the readers again.
			if (r.getId().equals(readerId) && ReaderUtils.getReaderType(r.getType()) != 2) {
				engine = new SearchEngineImpl();
				_engines.put(readerId, engine);
				return engine;
			}
		}
		return null;
	}

	class SearchEngineImpl implements SearchEngine {

		protected LocalIndexDB _local;
		protected ZaveIndex _index;

		protected List<IndexationListener> _indexListeners = new ArrayList<IndexationListener>();

		/**
		 * Read once when the engine is created. If it is null, no receiver progress reaches this
		 * engine's listeners.
		 */
		protected ReaderSearchResultReceiver _receiver = _container.getReaderSearchResultReceiver();

		/**
		 * Registered with the receiver, this relay copies each progress ratio to every listener
		 * added on this engine.
		 */
		protected IndexationListener _progressDispatcher = new IndexationListener() {

			@Override
			public void onIndexationProgress(float ratio) {
				for (IndexationListener listener : _indexListeners) {
					listener.onIndexationProgress(ratio);
				}
			}
		};

		SearchEngineImpl() {
			if (_receiver != null)
				_receiver.addIndexationListener(_progressDispatcher);

			// Each branch sets exactly one of _local and _index, and the other stays null for the
			// engine's lifetime; later methods rely on this.
			if (_doc.hasZaveSearchIndexDB()) {
				_local = new LocalIndexDB(_container, _doc);
				_local.openDatabase();
			} else if (_doc.canSearch()) {
				_index = new ZaveIndex(_container, _doc);
				_index.open();
			} else {
				// For a document not yet searchable, search is enabled and the document is told
				// whether the index needs it centralized, both before the index is opened.
				_doc.setEnableSearch(true);
				_index = new ZaveIndex(_container, _doc);
				_doc.willBeCentralizedInDB(_index.haveToCentralizedDoc());
				_index.open();
			}
		}

		@Override
		public void asyncSearch(@NonNull final String textSearch, @NonNull final SearchListener listener) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					List<SearchResult> results;
					// An IllegalStateException (backend not ready) becomes a null result so the
					// listener is still called. Any other exception ends the thread and no
					// listener is notified.
					try {
						results = search(textSearch);
					} catch (IllegalStateException e) {
						results = null;
					}
					notifySearchListener(listener, textSearch, results);
				}
			}).start();
		}

		@Override
		public void asyncWordsQuery(@NonNull final String startingWith, @NonNull final WordsListener listener) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					List<String> results;
					try {
						results = wordsQuery(startingWith);
					} catch (IllegalStateException e) {
						results = null;
					}
					notifyWordsListener(listener, results);
				}
			}).start();
		}

		@Override
		public boolean isCompletelyIndexed() {
			// The local database counts as fully indexed whenever it is present.
			if (_local != null)
				return true;

			// _index is non-null here because the constructor always sets one backend.
			return _index.isAlreadyIndexed();
		}

		@Override
		public void addIndexationListener(@NonNull IndexationListener indexationListener) {
			_indexListeners.add(indexationListener);
		}

		@Override
		public void removeIndexationListener(@NonNull IndexationListener indexationListener) {
			_indexListeners.remove(indexationListener);
		}

		/**
		 * Same fan-out as _progressDispatcher, so callers can push progress in directly.
		 */
		@Override
		public void dispatchIndexationProgress(float ratio) {
			for (IndexationListener listener : _indexListeners) {
				listener.onIndexationProgress(ratio);
			}
		}

		@Nullable
		@Override
		public List<SearchResult> search(@NonNull final String textSearch) {
			List<com.ralvavan.dp.reader.engine.search.SearchResult> results;
			// The local database wins; the index is used only when it is complete. Otherwise this
			// throws, and the async path turns that into a null result.
			if (_local != null) {
				results = _local.search(textSearch);
			} else if (_index != null && isCompletelyIndexed()) {
				results = _index.search(textSearch, null);
			} else {
				throw new IllegalStateException("Zave not completely indexed");
			}
			// The static searched-text state in ZaveIndex is reset after every query, whichever
			// backend ran it.
			ZaveIndex.setSearchedText("");
			// An empty result becomes null, so callers must treat null as no hits. For example,
			// three engine results become three wrapped results in the same order.
			if (results != null && !results.isEmpty()) {
				List<SearchService.SearchResult> ret = new ArrayList<SearchService.SearchResult>();
				for (com.ralvavan.dp.reader.engine.search.SearchResult result : results) {
					ret.add(new SearchResultImpl(result));
				}
				return ret;
			} else {
				return null;
			}
		}

		@Nullable
		@Override
		public List<String> wordsQuery(@NonNull final String startingWith) {
			List<String> ret;
			if (_local != null) {
				ret = _local.queryIndexedWordsStartingWith(startingWith);
			} else if (_index != null && isCompletelyIndexed()) {
				ret = _index.queryIndexedWordsStartingWith(startingWith);
			} else {
				throw new IllegalStateException("Zave not completely indexed");
			}
			// Same rule as search: an empty word list is returned as null.
			if (ret != null && !ret.isEmpty()) {
				return ret;
			} else {
				return null;
			}
		}

		void notifySearchListener(@NonNull final SearchListener listener, @NonNull final String textSearch,
				@Nullable final List<SearchResult> results) {
			// Both notifications run on the UI thread, global listeners first and then the
			// caller's.
			_container.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					dispatchSearchDone(SearchEngineImpl.this, textSearch, results);
					listener.onSearchDone(SearchEngineImpl.this, textSearch, results);
				}
			});
		}

		void notifyWordsListener(@NonNull final WordsListener listener, @Nullable final List<String> results) {
			_container.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					listener.onWordsFound(results);
				}
			});
		}

		/**
		 * Does not remove the engine from the cache; onReaderContextFinish does that after calling
		 * this.
		 */
		void cleanUp() {
			_indexListeners.clear();
			if (_receiver != null)
				_receiver.removeIndexationListener(_progressDispatcher);
		}
	}

	class SearchResultImpl implements SearchResult {

		com.ralvavan.dp.reader.engine.search.SearchResult _target;
		Location _loc;

		SearchResultImpl(com.ralvavan.dp.reader.engine.search.SearchResult result) {
			_target = result;
			// The location is converted once, here, while getTitle looks its page up again on
			// every call.
			_loc = LocationUtils.fromReaderLocation(_target.getLocation());
		}

		@NonNull
		@Override
		public Location getLocation() {
			return _loc;
		}

		@NonNull
		@Override
		public String getSnippet() {
			return _target.getSnippet();
		}

		@Nullable
		@Override
		public File getThumbnail() {
			// A null or empty preview path gives null rather than a File.
			return TextUtils.isEmpty(_target.getPreviewPath()) ? null : new File(_target.getPreviewPath());
		}

		@Nullable
		@Override
		public String getTitle() {
			// Null when the document finds no page for this location.
			Page page = _doc.getPageForLocation(_container, _target.getLocation());
			return (page != null) ? page.getName() : null;
		}
	}

	@Override
	public void dispatchSearchDone(@NonNull SearchEngine engine, @NonNull String text, @Nullable List<SearchResult> results) {
		for (SearchListener l : _globalSearchListeners) {
			l.onSearchDone(engine, text, results);
		}
	}

	@Override
	public void addGlobalSearchListener(@NonNull SearchListener listener) {
		_globalSearchListeners.add(listener);
	}

	@Override
	public void removeGlobalSearchListener(@NonNull SearchListener listener) {
		_globalSearchListeners.remove(listener);
	}

	@Override
	public void onReaderContextFinish() {
		// Each engine is cleaned up before the cache is cleared, so later requests build fresh
		// engines.
		for (SearchEngineImpl engineImpl : _engines.values()){
			engineImpl.cleanUp();
		}
		_engines.clear();
	}
}
