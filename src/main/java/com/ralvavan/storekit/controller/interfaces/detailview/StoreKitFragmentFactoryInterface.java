/*
 * Creates the fragments for detail screens. Four direct methods build a title, category, issue or
 * stitch fragment from an id. Alternatively, create() returns a chainable Builder: set the id,
 * locale and class, then call build().
 */
package com.ralvavan.storekit.controller.interfaces.detailview;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import java.io.Serializable;

public interface StoreKitFragmentFactoryInterface {

    public Builder create();


    public Fragment createDetailTitleFragment(String titleId);

    public Fragment createDetailCategoryFragment(String categoryId);

    public Fragment createDetailIssueFragment(String issueId);

    public Fragment createDetailStitchFragment(String id, @Nullable String clazz);

    public interface Builder {
        public Builder setId(String id);

        public Builder setLocale(String local);

        public Builder setClass(Serializable clazz);

        public Fragment build();
    }
}
