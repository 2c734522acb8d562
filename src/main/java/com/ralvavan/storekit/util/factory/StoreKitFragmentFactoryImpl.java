/*
 * Maps a model class and an id to a StoreKit detail fragment. create returns a fresh builder that
 * holds the id, class and locale until build. build compares the class with Issue, IssueKiosk,
 * Title, Category and Stitch and calls the matching create method. Each create method marks its
 * fragment as retained.
 */
package com.ralvavan.storekit.util.factory;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.stitch.presentation.entity.Stitch;
import com.ralvavan.stitch.presentation.fragment.StitchKioskFragment;
import com.ralvavan.storekit.controller.interfaces.detailview.StoreKitFragmentFactoryInterface;
import com.ralvavan.storekit.fragment.StoreKitCategoryFragment;
import com.ralvavan.storekit.fragment.StoreKitIssueFragment;
import com.ralvavan.storekit.fragment.StoreKitTitleFragment;

import java.io.Serializable;

public class StoreKitFragmentFactoryImpl implements StoreKitFragmentFactoryInterface {

    @Override
    public Builder create() {
        return new Builder() {

            // Each create call gives a new builder with its own fields, so builders share no
            // state; fields never set stay null.
            String _id;
            Serializable _clazz;
            String _locale;

            @Override
            public Builder setId(String id) {
                _id = id;
                return this;
            }

            @Override
            public Builder setClass(Serializable clazz) {
                _clazz = clazz;
                return this;
            }

            @Override
            public Builder setLocale(String locale) {
                _locale = locale;
                return this;
            }

            @Override
            public Fragment build() {
                Fragment fragment = null;

                // Matching uses equals on the stored value, so only these exact class objects
                // match; a subclass, a null class or any other value leaves the fragment null.
                if (Issue.class.equals(_clazz) || IssueKiosk.class.equals(_clazz)) {
                    fragment = createDetailIssueFragment(_id);
                } else if (Title.class.equals(_clazz)) {
                    fragment = createDetailTitleFragment(_id);
                } else if (Category.class.equals(_clazz)) {
                    fragment = createDetailCategoryFragment(_id);
                } else if (Stitch.class.equals(_clazz)) {
                    // The locale is read only on this branch; the other fragments ignore it.
                    fragment = createDetailStitchFragment(_id, _locale);
                }

                return fragment;
            }
        };
    }

    @Override
    public Fragment createDetailIssueFragment(String id) {
        Fragment fragment = StoreKitIssueFragment.newInstance(id);
        // A retained fragment instance is kept across activity recreation, such as a rotation,
        // instead of being rebuilt.
        fragment.setRetainInstance(true);
        return fragment;
    }

    @Override
    public Fragment createDetailTitleFragment(String id) {
        Fragment fragment = StoreKitTitleFragment.newInstance(id);
        fragment.setRetainInstance(true);
        return fragment;
    }

    @Override
    public Fragment createDetailCategoryFragment(String id) {
        Fragment fragment = StoreKitCategoryFragment.newInstance(id);
        fragment.setRetainInstance(true);
        return fragment;
    }

    @Override
    public Fragment createDetailStitchFragment(String id, @Nullable String locale) {
        Fragment fragment = StitchKioskFragment.newInstance(id, locale);
        fragment.setRetainInstance(true);
        return fragment;
    }
}
