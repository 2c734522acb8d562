/*
 * Abstract fragment that inflates a layout containing a RecyclerView and keeps a reference to it,
 * while each subclass supplies the issues to show through getData.
 */
package com.ralvavan.afdptemplatemodule.issue;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.afdptemplatemodule.R;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;

import java.util.List;

/**
 * This fragment is a simple grid of issue.
 */
public abstract class IssuesSimpleGridFragment extends Fragment {

    /**
     * Assigned in onCreateView, so it is null before the view exists.
     */
    RecyclerView _issuesRecyclerView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_issues_simple_grid, container, false);

        // The layout must contain a RecyclerView with this id; the cast expects that type.
        _issuesRecyclerView = (RecyclerView) view.findViewById(R.id.issues_recyclerview);


        return view;
    }

    /**
     * Retrieve the content data to be displayed.
     * @return the issues to display
     */
    public abstract List<IssueKiosk> getData();




}
