/*
 * Adapts a list of AnnotationItems for display and filters it by a case-insensitive search over
 * each annotation's text, title and note. _originalList keeps the full list from construction,
 * while the inherited _dataItems holds the subset shown. performFiltering builds the matches, and
 * publishResults swaps them into _dataItems and refreshes the view.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.annotation;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Filter;
import android.widget.Filterable;

import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.utils.adapter.AFGenAdapter;

import java.util.ArrayList;
import java.util.List;

public class AnnotationItemAdapter extends AFGenAdapter<AnnotationItem>implements Filterable  {

	private AnnotationItemFilter _annotationItemFilter;
	private List<AnnotationItem> _originalList;
	/**
	 * The previous query, kept so a query that extends it can narrow the current results instead
	 * of the full list.
	 */
	private String _lastConstraint = "";
	
	public AnnotationItemAdapter(Context context, List<AnnotationItem> items, Class<?> clazz) {
		super(context, items, clazz);
		_originalList = items;
	}


	@Override
	public Filter getFilter() {
		// Created lazily; the same filter instance is reused afterwards.
		if (_annotationItemFilter == null) {
			_annotationItemFilter = new AnnotationItemFilter();
		}
		return _annotationItemFilter;
	}

	@Override
	public boolean isEmpty() {
		return super.isEmpty();
	}

	public class AnnotationItemFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {

			FilterResults filteredResults = new FilterResults();

			// Returns results with null values and a count of 0, so publishResults sets _dataItems
			// to null.
			if (_dataItems == null) {
				return filteredResults;
			}
			
			// An empty or null query restores the full original list.
			if (constraint == null || constraint.length() == 0) {
				List<AnnotationItem> tempDataItems = _originalList;
				filteredResults.values = tempDataItems;
				filteredResults.count = tempDataItems.size();
			}else{
				// A search that extends the previous one narrows the current results; any other
				// restarts from the original list because items dropped earlier may match again.
				if (_originalList != null && (TextUtils.isEmpty(_lastConstraint) || !constraint.toString().toUpperCase().startsWith(_lastConstraint.toUpperCase()))) {
					// The prefix test ignores case. For example, after "ab", "AbC" narrows the
					// current results, while "b" restarts from the full list.
					_dataItems = _originalList;
				}
				List<AnnotationItem> filteredDataList = new ArrayList<AnnotationItem>();
	
				for (AnnotationItem item : _dataItems) {
	
					IAnnotation annotation = item.getAnnotation();
					
					String text = annotation.getText();
					String title = annotation.getTitle();
					String note = annotation.getNote();
	
					// Each field is checked for emptiness before it is upper-cased, and a match in
					// any one field keeps the item. For example, "abc" matches the title "xABCy".
					if ((!TextUtils.isEmpty(text) && text.toUpperCase().contains(constraint.toString().toUpperCase())) ||
							(!TextUtils.isEmpty(title) && title.toUpperCase().contains(constraint.toString().toUpperCase())) ||
							(!TextUtils.isEmpty(note) && note.toUpperCase().contains(constraint.toString().toUpperCase()))) {
						filteredDataList.add(item);
					}
				}
	
				filteredResults.values = filteredDataList;
				filteredResults.count = filteredDataList.size();
			}

			// A null query is remembered as "", so the next non-empty query restarts from the
			// original list.
			_lastConstraint = constraint != null ? constraint.toString() : "";
			
			return filteredResults;
		}


		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			_dataItems = (List<AnnotationItem>) results.values;
			notifyDataSetChanged();
		}

	}
}
