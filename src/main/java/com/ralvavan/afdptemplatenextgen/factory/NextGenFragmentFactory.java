/*
 * Supplies the store's detail screens with NextGen fragment classes for issues, titles, categories
 * and stitch kiosks. Each of the four overrides builds its fragment through that class's static
 * newInstance with the given id and marks it as retained before returning it, so the fragment
 * instance is kept across activity re-creation such as a rotation.
 */
package com.ralvavan.afdptemplatenextgen.factory;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.ralvavan.afdptemplatenextgen.detail.category.NextGenCategoryDetailFragment;
import com.ralvavan.afdptemplatenextgen.detail.issue.NextGenIssueDetailFragment;
import com.ralvavan.afdptemplatenextgen.detail.title.NextGenTitleDetailFragment;
import com.ralvavan.afdptemplatenextgen.store.NextGenStitchKioskFragment;
import com.ralvavan.storekit.util.factory.StoreKitFragmentFactoryImpl;

public class NextGenFragmentFactory extends StoreKitFragmentFactoryImpl {

    @Override
    public Fragment createDetailIssueFragment(String productId) {
        final Fragment fragment = NextGenIssueDetailFragment.newInstance(productId);
        // Retaining keeps this fragment object and its fields when the hosting activity is
        // re-created; only its views are rebuilt.
        fragment.setRetainInstance(true);
        return fragment;
    }

    @Override
    public Fragment createDetailTitleFragment(String titleId) {
        final Fragment fragment = NextGenTitleDetailFragment.newInstance(titleId);
        fragment.setRetainInstance(true);
        return fragment;
    }

    @Override
    public Fragment createDetailCategoryFragment(String categoryId) {
        final Fragment fragment = NextGenCategoryDetailFragment.newInstance(categoryId);
        fragment.setRetainInstance(true);
        return fragment;
    }

    @Override
    public Fragment createDetailStitchFragment(String bundleName, @Nullable String uuid) {
        final Fragment fragment = NextGenStitchKioskFragment.newInstance(bundleName, uuid);
        fragment.setRetainInstance(true);
        return fragment;
    }
}
