/*
 * Shows a swipeable pager of full-screen pictures, one item fragment per id passed in the intent,
 * opening on the id the caller marked as current. On API 21 and above it installs a shared-element
 * enter transition and postpones it under the current id; each item fragment gives its cover that
 * id as its transition name. A back press from any page other than the starting one finishes the
 * activity directly.
 */
package com.ralvavan.afdptemplatenextgen.detail.issue.picturepager;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.transition.Transition;
import android.transition.TransitionInflater;

import com.ralvavan.afdptemplatenextgen.R;
import com.ralvavan.dp.kioskwidgets.utils.TransitionUtils;

import java.util.ArrayList;
import java.util.List;

public class FullScreenPicturePagerActivity extends AppCompatActivity {

    /**
     * PICTURE_IDS holds a string ArrayList, and CURRENT_PICTURE_ID is also the argument key each
     * item fragment reads.
     */
    public static final String PICTURE_IDS = "pictureIds";
    public static final String CURRENT_PICTURE_ID = "currentPictureId";
    private ViewPager _pager;
    private PagerAdapter _pagerAdapter;
    /**
     * Stays 0 when no current id is given, and is -1 when the current id is not in the list;
     * onBackPressed compares it with the shown page.
     */
    private int _startPictureIndex;
    private List<String> _pictureIds;
    private String _currentPictureId;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen_picture_pager);

        // An empty default keeps isEmpty and getCount working when the intent carries no id list.
        _pictureIds = new ArrayList<>();

        _pager = (ViewPager) findViewById(R.id.pager);

        if (getIntent() != null) {
            if (getIntent().hasExtra(PICTURE_IDS)) {
                _pictureIds = getIntent().getStringArrayListExtra(PICTURE_IDS);
            }
            if (getIntent().hasExtra(CURRENT_PICTURE_ID)) {
                _currentPictureId = getIntent().getStringExtra(CURRENT_PICTURE_ID);
            }
        }

        _pagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
        _pager.setAdapter(_pagerAdapter);

        // With ids [a, b, c] and current id b, the index is 1 and the pager opens on the second
        // page.
        if (!_pictureIds.isEmpty() && !TextUtils.isEmpty(_currentPictureId)) {
            _startPictureIndex = _pictureIds.indexOf(_currentPictureId);
            _pager.setCurrentItem(_startPictureIndex);
        }

        setupTransitions();
    }

    private void setupTransitions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            final Transition transition = TransitionInflater.from(this).inflateTransition(R.transition.line_cover_transition);
            getWindow().setSharedElementEnterTransition(transition);

            TransitionUtils.safePostponeEnterTransition(this, _currentPictureId);
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed plays the shared-element return transition, and that would not match
        // once the shown picture differs from the one the user opened.
        if (_pager.getCurrentItem() != _startPictureIndex) {
            // Another item than the start one is shown: just finish
            finish();
        }
        else {
            super.onBackPressed();
        }
    }

    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {

        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The state adapter builds a new fragment for a position each time it needs one, and
            // pages off screen may be destroyed and rebuilt from their saved state.
            return FullScreenPictureItemFragment.newInstance(_pictureIds.get(position));
        }

        @Override
        public int getCount() {
            // An empty id list gives a pager with no pages.
            return _pictureIds.size();
        }
    }
}
