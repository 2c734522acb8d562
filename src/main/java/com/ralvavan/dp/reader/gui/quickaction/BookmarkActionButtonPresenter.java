/*
 * Presenter that ties a single bookmark toggle button to the annotations manager and the reader
 * view. The constructor registers all listeners: a glasspane request loads every bookmark in the
 * background and shows them in a grid dialog, manager changes and page navigation refresh the
 * button's checked state, and a tap on the button toggles the bookmark of the current page. Most
 * refreshes go through isBookmarked, which reads the reader view's current page.
 */
package com.ralvavan.dp.reader.gui.quickaction;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.annotations.BookmarkItemView;
import com.ralvavan.dp.reader.engine.OnGlasspaneChangeRequest;
import com.ralvavan.dp.reader.engine.ReaderGlobalListener;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.AnnotationItem;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.AnnotationItemFactory;
import com.ralvavan.dp.reader.model.annotations.AnnotationTypeEnum;
import com.ralvavan.dp.reader.model.annotations.AnnotationsManager;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.dp.reader.sdk.AVEReaderContext;
import com.ralvavan.dp.reader.util.BookmarkUtil;
import com.ralvavan.events.DispatchListenersManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Presenter of the bookmark action button
 *
 */
public class BookmarkActionButtonPresenter {

	/** user interface view */
	private IActionButtonView _view;

	/** context */
	private AVEReaderContext _context;

	/** Reader view */
	private ReaderView _readerView;

	/** Notes description manager */
	private AnnotationsManager _manager;

	/** Task loading the bookmarks for the dialog, null when none is running */
	private AsyncTask<Object, Object, List<AnnotationItem>> _bookmarkTask = null;

	/** Opens the bookmarks dialog on the glasspane's request, until clearListeners removes it */
	private OnGlasspaneChangeRequest _onGlasspaneChangeRequest;

	/**
	 * Default Constructor of the presenter
	 * @param ctx reader context
	 * @param manager annotations manager
	 * @param readerView reader view
	 * @param bookmarkView bookmark button view
	 */
	public BookmarkActionButtonPresenter(final AVEReaderContext ctx, AnnotationsManager manager, ReaderView readerView, IActionButtonView bookmarkView) {
		_context = ctx;
		_view = bookmarkView;
		_readerView = readerView;
		_manager = manager;

		// The listener is assigned to the field inside the call so that clearListeners can later
		// remove this same instance.
		DispatchListenersManager.getInstance().addListener(OnGlasspaneChangeRequest.class, _onGlasspaneChangeRequest = new OnGlasspaneChangeRequest() {

			@Override
			public void requestToggleFeatureWithAnimation(int featureId, Object dataToFeaturize) {

			}

			@Override
			public void requestFeatureVisibility(int featureId, boolean visible, boolean animated, Object dataToFeaturize) {

				// feature 6 opens the bookmarks grid
				if (visible == true && featureId == 6) {
					// A request that arrives while a load is running is ignored; the field is
					// reset to null in onPostExecute so that later requests can start a new load.
					if (_bookmarkTask == null) {
						_bookmarkTask = new AsyncTask<Object, Object, List<AnnotationItem>>() {

							@Override
							protected List<AnnotationItem> doInBackground(Object... params) {
								// Runs off the UI thread and builds one AnnotationItem per
								// bookmark, in the order the manager returns them.
								List<AnnotationItem> items = new ArrayList<AnnotationItem>();
								for (IAnnotation item : _manager.getBookmarks()) {
									AnnotationItem annotationItem =
											AnnotationItemFactory.create(_readerView.getContext(), _readerView.getAveDocument(), item);
									items.add(annotationItem);
								}
								return items;
							}

							@Override
							protected void onPostExecute(List<AnnotationItem> result) {

								final BookmarkItemViewAdapter bookmarkItemViewAdapter =
										new BookmarkItemViewAdapter(ctx, _manager, result, BookmarkItemView.class);

								// onPostExecute runs on the UI thread, so the dialog's views are
								// inflated and shown here.
								View bookmarkGridView = View.inflate(ctx, R.layout.afdpreader_layout_bookmarks_dialog, null);
								final GridView _gridBookmark = (GridView) bookmarkGridView.findViewById(R.id.list_bookmarks);
								// When the result list is empty the grid shows the empty-bookmarks
								// layout instead.
								_gridBookmark.setEmptyView(bookmarkGridView.findViewById(R.id.empty_bookmarks_layout));
								AlertDialog.Builder builder = new AlertDialog.Builder(_context);
								builder.setView(bookmarkGridView);
								// The dialog is created before the click listener so that the
								// listener can capture it as a final variable and dismiss it.
								final AlertDialog dialog = builder.create();

								_gridBookmark.setOnItemClickListener(new AdapterView.OnItemClickListener() {

									@Override
									public void onItemClick(AdapterView<?> parent, View itemView, int pos, long id) {
										// Reads the annotation from the adapter's item at the
										// clicked position, then jumps to its location before
										// closing the dialog.
										IAnnotation annot = ((AnnotationItem) parent.getAdapter().getItem(pos)).getAnnotation();
										_readerView.goToLocation(annot.getLocation());
										dialog.dismiss();
									}
								});

								_gridBookmark.setAdapter(bookmarkItemViewAdapter);
								bookmarkItemViewAdapter.notifyDataSetChanged();

								dialog.show();

								// Cleared only after the dialog is shown, so a second request made
								// in the meantime is still ignored.
								_bookmarkTask = null;
							}
						};
						_bookmarkTask.execute();
					}
				}
			}

			@Override
			public void requestDesiredGroup(int desiredGroup) {
			}
		});

		_manager.addModificationListener(new AnnotationsManager.AnnotationsModificationListener() {

			@Override
			public void onLoaded() {
				_view.checked(isBookmarked());
			}

			@Override
			public void onAnnotationUpdated(IAnnotation object, AnnotationsManager.ModificationType modiftype) {
				int message = -1;
				// Only bookmark changes update the button; note changes are ignored here. Only New
				// and Deleted changes show a toast, and any other modification type updates the
				// button silently.
				if (object.getType() == AnnotationTypeEnum.BOOKMARK) {
					_view.checked(isBookmarked());
					_view.show();
					if (modiftype == AnnotationsManager.ModificationType.Deleted)
						message = R.string.afdpreader_unbookmark_this_page;
					else if (modiftype == AnnotationsManager.ModificationType.New)
						message = R.string.afdpreader_bookmark_this_page;
				}

				if (message != -1)
					Toast.makeText(_readerView.getContext(), message, Toast.LENGTH_SHORT).show();
			}
		});

		_readerView.getGlobalListener().addOnGoToPageInArticleListener(new ReaderGlobalListener.OnGoToPageInArticleListener() {

			@Override
			public void onGoToPageInArticle(LayoutContainer layoutContainer, int fromRelPage, int toRelPage) {
				// After a page turn within an article the button is shown only when the new page
				// is bookmarked. An unbookmarked page just updates the checked state.
				boolean checked = isBookmarked();
				_view.checked(isBookmarked());
				if (checked)
					_view.show();
			}
		});

		_readerView.getGlobalListener().addOnLayoutContainerAnimationEnded(new ReaderGlobalListener.OnLayoutContainerAnimationEndedListener() {

			@Override
			public void onAnimationEnded(LayoutContainer layoutContainer) {
				// Refreshes the checked state when a layout container animation ends, without
				// showing the button.
				_view.checked(isBookmarked());
			}
		});

		_view.addInteractionListener(new IActionButtonView.InteractionListener() {

			/**
			 * Listener on the click button
			 */
			@Override
			public void onToggle() {
				// Toggles using the current page's location list. Any change this makes to the
				// manager comes back through the modification listener above, which updates the
				// button.
				BookmarkUtil.toogleBookmarks(_manager, _readerView.getCurrentPage().getLocationList(), _context,
						_readerView);
			}

			/**
			 * Listener on the change orientation
			 */
			@Override
			public void onConfigurationChanged() {
				// Update checked button and show it
				_readerView.postDelayed(new Runnable() {

					@Override
					public void run() {
						// Re-reads the bookmark state 500 ms after the configuration change and
						// shows the button only when the page is bookmarked.
						boolean checked = isBookmarked();
						_view.checked(checked);
						if (checked) {
							_view.show();
						}
					}
				}, 500);
			}

		});
	}

	/**
	 * Removes the glasspane request listener from the dispatcher, which outlives the reader screen
	 */
	public void clearListeners() {
		// Only the glasspane listener is removed. The manager, global-listener and view listeners
		// registered in the constructor stay attached.
		DispatchListenersManager.getInstance().removeListener(OnGlasspaneChangeRequest.class, _onGlasspaneChangeRequest);
	}

	public boolean isBookmarked() {
		// Requires the reader view to have a current page. Returns what the manager reports for
		// that page's locations.
		return _manager.isBookmarkedLocations(_readerView.getCurrentPage().getLocations());
	}
}
