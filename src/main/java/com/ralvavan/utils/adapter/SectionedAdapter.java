/*
 * Joins several adapters into one list, putting a header row before each section's rows. Every
 * method walks the sections in order, subtracting each section's size (its count plus one for the
 * header) until the position falls inside a section. Position 0 of a section is its header, built
 * by getHeaderView; the remaining positions go to that section's adapter, shifted down by one.
 */
package com.ralvavan.utils.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class SectionedAdapter extends BaseAdapter {

	private static int TYPE_SECTION_HEADER = 0;

	protected abstract View getHeaderView(String caption, int index, View convertView, ViewGroup parent);

	public SectionedAdapter() {
		super();
	}

	class Section {
		String _caption;
		Adapter _adapter;

		Section(String caption, Adapter adapter) {
			_caption = caption;
			_adapter = adapter;
		}
	}

	private List<Section> _sections = new ArrayList<SectionedAdapter.Section>();

	public void addSection(String caption, Adapter adapter) {
		_sections.add(new Section(caption, adapter));
	}

	public void clearSections() {
		_sections.clear();
	}

	@Override
	public Object getItem(int i) {
		// With sections A of 2 items and B of 3, position 0 returns section A itself, 1 and 2 give
		// A's items 0 and 1, 3 returns B, and 4 to 6 give B's items; 7 or more returns null.
		for (Section section : _sections) {
			if (i == 0)
				return section;
			int size = section._adapter.getCount() + 1;
			if (i < size)
				return section._adapter.getItem(i - 1);
			i -= size;
		}
		return null;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public int getCount() {
		int total = 0;
		for (Section section : _sections)
			total += section._adapter.getCount() + 1; // add one for header
		return total;
	}

	@Override
	public int getViewTypeCount() {
		int total = 1;
		for (Section section : _sections)
			total += section._adapter.getViewTypeCount();
		return total;
	}

	@Override
	public int getItemViewType(int position) {
		// Headers use type 0, and each section's types are shifted past those of earlier sections:
		// if A has 1 type and B has 2, A's rows get 1 and B's rows get 2 and 3, matching a
		// getViewTypeCount of 4.
		int type = 1;
		for (Section section : _sections) {
			if (position == 0)
				return TYPE_SECTION_HEADER;
			int size = section._adapter.getCount() + 1;

			if (position < size)
				return type + section._adapter.getItemViewType(position - 1);

			// otherwise jump into next section
			position -= size;
			type += section._adapter.getViewTypeCount();
		}
		return -1;
	}

	public boolean areAllItemsSelectable() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return (getItemViewType(position) != TYPE_SECTION_HEADER);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int sectionnum = 0;
		for (Section section : _sections) {
			if (position == 0)
				return getHeaderView(section._caption, sectionnum, convertView, parent);
			int size = section._adapter.getCount() + 1;

			if (position < size)
				return section._adapter.getView(position - 1, convertView, parent);

			position -= size;
			sectionnum++;
		}
		return null;
	}
}
