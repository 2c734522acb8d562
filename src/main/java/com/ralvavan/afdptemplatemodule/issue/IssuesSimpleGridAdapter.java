/*
 * RecyclerView adapter for a grid of issues, whose view holder declares fields for a cover image,
 * a title, a date and a status icon. As written it reports zero items and creates no holders, so
 * the grid binds nothing.
 */
package com.ralvavan.afdptemplatemodule.issue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

public class IssuesSimpleGridAdapter extends RecyclerView.Adapter<IssuesSimpleGridAdapter.IssueViewHolder> {

    @Override
    public IssuesSimpleGridAdapter.IssueViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindViewHolder(IssuesSimpleGridAdapter.IssueViewHolder holder, int position) {

    }

    @Override
    public int getItemCount() {
        return 0;
    }



    /**
     * The fields are package-private and are not assigned by the constructor.
     */
    public static class IssueViewHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView _issueCoverImage;
        TextView _titleText;
        TextView _dateText;
        ImageView _statusIcon;

        public IssueViewHolder (View view){
            super(view);
        }

    }
}
