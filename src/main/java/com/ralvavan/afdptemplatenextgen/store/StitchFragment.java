/*
 * Store screen that holds a ViewPager with sliding tabs. When a resource flag is set, a category
 * navigation page sits at index 0, followed by one NextGenStitchKioskFragment for each stitch id
 * read from resources. Tab titles start as the ids and are replaced by stitch names as the kiosk
 * fragments report them through onStitchNameGot. Page changes are passed to the kiosk fragments
 * registered as OnStitchPagerChangeListener, so video is shown only on the selected page. Pager
 * positions and stitch indexes differ by one when the category page is present, and
 * getPositionInTermsOfCategory converts between them. onCreateView must run before onViewCreated
 * builds the pager, because the adapter reads _context and _stitchIdArray.
 */
package com.ralvavan.afdptemplatenextgen.store;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.afdptemplatemodule.ModuleKiosk;
import com.ralvavan.afdptemplatemodule.fragment.ModuleGenericDrawerMainFragment;
import com.ralvavan.afdptemplatenextgen.R;
import com.ralvavan.afdptemplatenextgen.categoriesnavigation.NextGenCatNavigationFragment;
import com.ralvavan.stitch.presentation.fragment.StitchKioskFragment;
import com.ralvavan.stitch.presentation.fragment.UpdateCallback;
import com.ralvavan.storekit.util.slidingtab.SlidingTabLayout;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class StitchFragment extends ModuleGenericDrawerMainFragment implements StitchKioskFragment.StitchNameListener, UpdateCallback {


    /**
     * Interface to implement to listen when the selected page changes. Mostly for video display
     */
    interface OnStitchPagerChangeListener {
        /**
         * Receives the stitch key of the newly selected page; it is not called when the category
         * page is selected.
         */
        void onStitchPagerChanged(String stitchKey);

        /**
         * The key is null when the category page is selected.
         */
        void onHideVideoControls(@Nullable String stitchKey);
    }


    /**
     * Set when the adapter creates the category page and read when instance state is saved.
     */
    private NextGenCatNavigationFragment _storeKitCategoryNavigationFragment;

    private SlidingTabLayout _slidingTabLayout;

    private ViewPager _viewPager;

    /**
     * Never empty after onCreateView, because a "" placeholder is added if the resource array has
     * no items.
     */
    private List<String> _stitchIdArray;

    /**
     * Filled by the adapter's getItem and set to null in onDestroyView; the null checks make page
     * callbacks do nothing after that.
     */
    private List<OnStitchPagerChangeListener> _stitchPagerChangeListenerList;

    private TabsAdapter _adapter;

    private FragmentManager _fragmentManager;

    private View _inflatedView;

    /**
     * Restored category id, passed to a newly created category fragment so its selection survives
     * re-creation.
     */
    private String _currentCategoryID;
    private Context _context;

    /**
     * Read from resources on every call, so the adapter, the page widths and the position
     * conversion all follow the same flag.
     */
    public static boolean isCategoryViewEnable(Context context) {
        return context.getResources().getBoolean(R.bool.afsmt_category_list_enable);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaced again in onCreateView, so each new view starts with an empty listener list.
        _stitchPagerChangeListenerList = new ArrayList<>();


        if (savedInstanceState == null) {
            _currentCategoryID = null;
        } else {
            _currentCategoryID = savedInstanceState.getString("currentCatId", null);
        }


        _fragmentManager = getChildFragmentManager();

    }

    @Override
    public void update() {
        // Nothing is forwarded before setUpPager has created the adapter.
        if(_adapter != null) {
            for (Fragment fragment : _adapter.getFragments()) {
                if(fragment instanceof UpdateCallback) {
                    ((UpdateCallback) fragment).update();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Announces the current page again so that, after a return, only that page's banners show
        // video. This relies on onViewCreated having set _viewPager.
        notifyStitchPagerChanged(_viewPager.getCurrentItem());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _inflatedView = inflater.inflate(R.layout.store_layout, container, false);
        // The adapter constructor reads _context, so it has to be set here, before setUpPager
        // runs.
        _context = container.getContext();
        _stitchPagerChangeListenerList = new ArrayList<>();


        _stitchIdArray = new ArrayList<>(Arrays.asList(_context.getResources().getStringArray(R.array.afsmt_store_model_id_array)));

        if (_stitchIdArray.isEmpty()) {
            // Keeps one stitch page when the resource array is empty.
            _stitchIdArray.add("");
        }
        return _inflatedView;
    }


    public void updatePagePosition() {
        if (_viewPager != null) {
            // Page 1 is the first stitch page when categories are shown, and the second stitch
            // page otherwise.
            _viewPager.setCurrentItem(1);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        setUpPager();
        // Tab colours need the tab layout that setUpPager looks up, so the order of these two
        // calls matters.
        setUpTabColor();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (_storeKitCategoryNavigationFragment != null && (_storeKitCategoryNavigationFragment.getCurrentCategoryId() != null)) {
            // Same key that onCreate reads back.
            outState.putString("currentCatId",_storeKitCategoryNavigationFragment.getCurrentCategoryId());
        }
    }

    protected void setUpPager() {
        int currenTabItem;
        if (isCategoryViewEnable(getActivity())) {
            // Opens on the first stitch page rather than on the category page.
            currenTabItem = 1;
        } else {
            currenTabItem = 0;
        }
        _viewPager = (ViewPager) _inflatedView.findViewById(R.id.viewpager);
        _adapter = new TabsAdapter(_fragmentManager);
        _viewPager.setAdapter(_adapter);
        _viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Notifies first so the new page enables its video, then sends the hide call,
                // which disables controls on every other page.
                notifyStitchPagerChanged(position);
                hideVideoControls(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        _slidingTabLayout = (SlidingTabLayout) _inflatedView.findViewById(R.id.sliding_tabs);
        _slidingTabLayout.setCustomTabTextColor(ModuleKiosk.getInstance().getKioskTheme().getPrimaryOppositeColor());
        // Called after the adapter is set, so the tabs are built from the adapter's titles.
        _slidingTabLayout.setViewPager(_viewPager);

        _viewPager.setCurrentItem(currenTabItem);
    }

    private void notifyStitchPagerChanged(final int position) {
        // Position 0 with categories shown is the category page and has no stitch key. Example:
        // categories on, ids [a, b], position 2 maps to index 1, so "b" is sent.
        if (_stitchPagerChangeListenerList != null && (position != 0 || !isCategoryViewEnable(getActivity()))) {
            for (OnStitchPagerChangeListener onStitchPagerChangeListener : _stitchPagerChangeListenerList) {
                onStitchPagerChangeListener.onStitchPagerChanged(_stitchIdArray.get(getPositionInTermsOfCategory(position)));
            }
        }
    }

    private void hideVideoControls(final int position) {
        if (_stitchPagerChangeListenerList != null) {
            for (OnStitchPagerChangeListener onStitchPagerChangeListener : _stitchPagerChangeListenerList) {
                String stitchKey = null;
                // Leaving the key null on the category page makes every listener disable and hide
                // its controls.
                if (position != 0 || !isCategoryViewEnable(getActivity()))
                    stitchKey = _stitchIdArray.get(getPositionInTermsOfCategory(position));
                onStitchPagerChangeListener.onHideVideoControls(stitchKey);
            }
        }
    }

    /**
     * tabs holds the fixed page keys: an optional category label, then the stitch ids. tabNameList
     * starts as a copy of it, and its entries are replaced with display names.
     */
    public class TabsAdapter extends StitchPagerFragmentAdapter {
        private static final String TAG = "TabsAdapter";

        List<String> tabNameList;
        protected Activity activity;
        protected List<String> tabs;

        public TabsAdapter(FragmentManager fm) {
            super(fm);
            tabs = new ArrayList<>();
            tabNameList = new ArrayList<>();
            // Quantity 2 picks the plural form; its first letter is upper-cased, so "categories"
            // becomes "Categories".
            String categoriesName = _context.getResources().getQuantityString(R.plurals.category, 2);
            if (isCategoryViewEnable(getActivity())) {
                categoriesName = categoriesName.substring(0, 1).toUpperCase() + categoriesName.substring(1);
                tabs.add(categoriesName);
            }

            tabs.addAll(_stitchIdArray);
            tabNameList.addAll(tabs);
        }

        @Override
        public String getItemTag(int position) {
            // Host id, tab key and position together give distinct tags across StitchFragment
            // instances and duplicate keys.
            return TAG + StitchFragment.this.getId() + tabs.get(position) + position;
        }

        @Override
        public int getCount() {
            return tabs.size();
        }


        @Override
        public CharSequence getPageTitle(int position) {
            CharSequence pageTitle = tabs.get(position);
            // Falls back to the key when the name list is shorter than the position.
            if( tabNameList.size() > position){
                pageTitle = tabNameList.get(position);
            }
            return pageTitle;
        }

        @Override
        public Fragment getItem(Fragment existingFragment, int position) {


            // Reuses the existing fragment when it already has the right type, and creates a new
            // one otherwise.
            Fragment fragment = existingFragment;
            if (position == 0 && isCategoryViewEnable(getActivity())) {
                if (fragment == null || !(fragment instanceof NextGenCatNavigationFragment)) {
                    fragment = NextGenCatNavigationFragment.newInstance(_currentCategoryID);
                    _storeKitCategoryNavigationFragment = (NextGenCatNavigationFragment) fragment;
                }
            } else {
                int correctPos = getPositionInTermsOfCategory(position);
                if (fragment == null || !(fragment instanceof NextGenStitchKioskFragment)) {
                    fragment = NextGenStitchKioskFragment.newInstance(_stitchIdArray.get(correctPos), false);
                }else{
                    // Reports the reused fragment's known name through onStitchNameGot. The title
                    // only changes if the tabNameList entry still matches a stitch id, because
                    // indexOfStitch returns -1 for anything else.
                    onStitchNameGot(tabNameList.get(position), ((NextGenStitchKioskFragment)fragment).getStitchName(), null);
                }
                ((NextGenStitchKioskFragment) fragment).setStitchNameListener(StitchFragment.this);

                // contains stops repeated getItem calls from registering a fragment twice. On
                // first registration the fragment gets its own key, which turns its video views on
                // until a page change says otherwise.
                if (_stitchPagerChangeListenerList != null && !_stitchPagerChangeListenerList.contains(fragment)) {
                    _stitchPagerChangeListenerList.add(((NextGenStitchKioskFragment) fragment));
                    ((NextGenStitchKioskFragment) fragment).onStitchPagerChanged(_stitchIdArray.get(correctPos));
                }
            }


            return fragment;
        }


        @Override
        public float getPageWidth(int position) {
            // The category page takes the fraction of the width read as a float from a dimen
            // resource; stitch pages take the full width.
            if (position == 0 && isCategoryViewEnable(getActivity())) {
                TypedValue pixelDensityModifier = new TypedValue();
                _context.getResources().getValue(R.dimen.storekit_category_navigation_percent_width, pixelDensityModifier, true);
                return pixelDensityModifier.getFloat();
            } else {
                return 1f;
            }
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
            // Saved adapter state is deliberately not restored
        }
    }

    protected void setUpTabColor() {
        // Indicator and divider use the same theme colour for every tab.
        _slidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {

            @Override
            public int getIndicatorColor(int position) {
                return ModuleKiosk.getInstance().getKioskTheme().getPrimaryOppositeColor();
            }

            @Override
            public int getDividerColor(int position) {
                return ModuleKiosk.getInstance().getKioskTheme().getPrimaryOppositeColor();
            }
        });

    }

    @Override
    public void onStitchNameGot(String stitchId, String stitchName, ConnectionError connectionError) {
        // Ignores callbacks that arrive after the fragment is detached, and callbacks carrying a
        // failed connection result.
        if (getActivity() != null && (connectionError == null || ConnectionError.isSuccess(connectionError))) {

            int previousCurrentIndex = _viewPager.getCurrentItem();

            int index = indexOfStitch(stitchId);
            // Example: categories on, ids [a, b], stitchId "B" gives index 1 (the match ignores
            // case) and position 2. An unknown id stays at -1 and fails the check below.
            int correctPosition = index + ((index >= 0 && isCategoryViewEnable(getActivity())) ? 1 : 0);
            // Position 0 may be renamed only when there is no category page.
            if (correctPosition > 0 || (correctPosition >= 0 && !isCategoryViewEnable(getActivity()))) {
                _adapter.tabNameList.remove(correctPosition);
                _adapter.tabNameList.add(correctPosition, stitchName);

                // Rebuilds the tab strip with the new title, applies the text colour again, and
                // then restores the page that was current before.
                _adapter.notifyDataSetChanged();
                _slidingTabLayout.setCustomTabTextColor(ModuleKiosk.getInstance().getKioskTheme().getPrimaryOppositeColor());
                _slidingTabLayout.setViewPager(_viewPager);

                _viewPager.setCurrentItem(previousCurrentIndex);
            }
        }
    }

    /**
     * Get the position in the stitch array for a pager position. If the category view is enabled,
     * it occupies the first page, so the stitch position is position - 1.
     * @param position the pager position
     * @return the position in the stitch array
     */
    private int getPositionInTermsOfCategory(final int position) {
        return position - (isCategoryViewEnable(getActivity()) ? 1 : 0);
    }


    public int indexOfStitch(String stitchId) {
        // Linear search that ignores case; returns -1 when the id is missing or the list is null.
        int index = -1;
        if (_stitchIdArray != null) {
            index = 0;
            Iterator<String> it = _stitchIdArray.iterator();
            while (it.hasNext()) {
                String tmpStitchId = it.next();
                if (tmpStitchId.equalsIgnoreCase(stitchId)) {
                    return index;
                }
                index++;
            }
        }
        return -1;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (_stitchPagerChangeListenerList != null) {
            _stitchPagerChangeListenerList.clear();
            // A null list makes later pager callbacks and getItem skip listener registration.
            _stitchPagerChangeListenerList = null;
        }

        // Detaches the adapter and drops the views; the next onCreateView and onViewCreated
        // rebuild them.
        _viewPager.setAdapter(null);
        _viewPager = null;
        _slidingTabLayout = null;
        _inflatedView = null;
    }

}
