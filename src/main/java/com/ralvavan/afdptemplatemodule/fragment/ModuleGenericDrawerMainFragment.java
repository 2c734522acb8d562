/*
 * Base fragment that notifies its host activity each time it is attached.
 */
package com.ralvavan.afdptemplatemodule.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;

/**
 * Base of the fragments shown as a drawer section of the home screen: the hosting activity is told
 * when the section is attached.
 */
public class ModuleGenericDrawerMainFragment extends Fragment {

    /**
     * Implemented by the activity hosting the drawer sections.
     */
    public interface OnFragmentChangedListener {
        void onFragmentAttached();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement OnFragmentChangedListener is skipped without error. The
        // call comes after super.onAttach, once the fragment is attached.
        if (context instanceof OnFragmentChangedListener) {
            ((OnFragmentChangedListener) context).onFragmentAttached();
        }
    }
}
