/*
 * Drives a ViewPager with fragments: instantiateItem and destroyItem queue attach, add, remove and
 * detach steps on one shared transaction, and finishUpdate commits them together, so a whole page
 * change reaches the fragment manager at once. setPrimaryItem moves the menu and user-visible
 * hints to the current page, and _fragments tracks the live pages by position for getFragments.
 * Subclasses supply only each page's tag and fragment.
 */
package com.ralvavan.afdptemplatenextgen.store;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter of fragments kept under a tag of their own: on each page, the fragment already held
 * by the fragment manager under the page's tag is handed to {@link #getItem(Fragment, int)}, which
 * reuses it or returns a new one. Pages leaving the pager are detached, not destroyed.
 */
public abstract class StitchPagerFragmentAdapter extends PagerAdapter {

    private final FragmentManager _fragmentManager;

    /**
     * Opened by the first instantiate or destroy of an update pass and cleared by finishUpdate;
     * null between passes.
     */
    private FragmentTransaction _currentTransaction;

    private Fragment _currentPrimaryItem;

    /**
     * Position to fragment for the pages currently instantiated; an entry goes away when its page
     * is destroyed.
     */
    private final SparseArray<Fragment> _fragments = new SparseArray<>();

    public StitchPagerFragmentAdapter(FragmentManager fragmentManager) {
        _fragmentManager = fragmentManager;
    }

    /**
     * @return the tag the fragment of this page is kept under
     */
    public abstract String getItemTag(int position);

    /**
     * @param existingFragment the fragment found under the page's tag, or null
     * @return the fragment to show on this page
     */
    public abstract Fragment getItem(Fragment existingFragment, int position);

    /**
     * @return the fragments of the pages currently instantiated
     */
    public List<Fragment> getFragments() {
        // Returns a new list in ascending position order, since SparseArray keeps its keys sorted;
        // later page changes don't alter it.
        List<Fragment> fragments = new ArrayList<>(_fragments.size());
        for (int i = 0; i < _fragments.size(); i++) {
            fragments.add(_fragments.valueAt(i));
        }
        return fragments;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (_currentTransaction == null) {
            _currentTransaction = _fragmentManager.beginTransaction();
        }

        String tag = getItemTag(position);
        Fragment existing = _fragmentManager.findFragmentByTag(tag);
        Fragment fragment = getItem(existing, position);
        // When the subclass returns the very instance found, it was detached when its page left,
        // so attach brings its view back. Otherwise any fragment under the tag is removed first,
        // so two fragments never share a tag, and the new one is added into the container.
        if (existing != null && fragment == existing) {
            _currentTransaction.attach(fragment);
        } else {
            if (existing != null) {
                _currentTransaction.remove(existing);
            }
            _currentTransaction.add(container.getId(), fragment, tag);
        }

        // Only the primary page keeps its menu and visible hint; a new page stays hidden until
        // setPrimaryItem picks it.
        if (fragment != _currentPrimaryItem) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }
        _fragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (_currentTransaction == null) {
            _currentTransaction = _fragmentManager.beginTransaction();
        }
        // Detach drops the view but keeps the fragment and its state in the manager under its tag,
        // ready for instantiateItem to attach again.
        _currentTransaction.detach((Fragment) object);
        // Checked by identity, so a fragment placed at the same position by a later
        // instantiateItem is not dropped.
        if (_fragments.get(position) == object) {
            _fragments.remove(position);
        }
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        // The old primary is hidden before the new one is shown; a null object hides the old one
        // and leaves no primary.
        if (fragment != _currentPrimaryItem) {
            if (_currentPrimaryItem != null) {
                _currentPrimaryItem.setMenuVisibility(false);
                _currentPrimaryItem.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            _currentPrimaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (_currentTransaction != null) {
            // commitNow runs the queued steps at once, so the fragment views exist when the pager
            // next calls isViewFromObject; allowing state loss keeps the commit from throwing
            // after the activity has saved its state.
            _currentTransaction.commitNowAllowingStateLoss();
            _currentTransaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Matched by identity with the fragment's root view, which exists only after the
        // transaction has run.
        return ((Fragment) object).getView() == view;
    }
}
