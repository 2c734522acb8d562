/*
 * Feeds a RecyclerView with reflow article cells. Each row is inflated from a layout whose root
 * must be a ReflowArticleCellView, and binding hands the article at that position to updateView.
 * The adapter keeps its own list, which loadDatas replaces wholesale.
 */
package com.ralvavan.dp.reader.reflownextgen;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.reflownextgen.dto.ReflowArticleDTO;

import java.util.ArrayList;
import java.util.List;

public class ReflowArticleCellViewAdapter extends RecyclerView.Adapter<ReflowArticleCellViewAdapter.ReflowArticleCellViewHolder> {

    private Context _context;
    /**
     * loadDatas copies the caller's items into this list, so later structural changes to the
     * caller's list are not seen until the next loadDatas.
     */
    private List<ReflowArticleDTO> _articles;

    public ReflowArticleCellViewAdapter(Context context){
        this._context = context;
        _articles = new ArrayList<>();
    }

    @Override
    public ReflowArticleCellViewAdapter.ReflowArticleCellViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The cast throws ClassCastException if the layout root is another view type; attachToRoot
        // is false because RecyclerView attaches the row itself.
        ReflowArticleCellView view =  (ReflowArticleCellView) LayoutInflater.from(_context).inflate(R.layout.afdpreader_reflow_nextgen_article_cellview, viewGroup, false);
        return new ReflowArticleCellViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ReflowArticleCellViewAdapter.ReflowArticleCellViewHolder reflowArticleCellViewHolder, int i) {
        ((ReflowArticleCellView)reflowArticleCellViewHolder.itemView).updateView(_articles.get(i));
    }

    @Override
    public int getItemCount() {
        return _articles.size();
    }

    public void loadDatas(List<ReflowArticleDTO> articles){
        _articles.clear();
        _articles.addAll(articles);
        // This is a full refresh with no item-level notifications, so every visible row is
        // rebound.
        notifyDataSetChanged();
    }

    /**
     * Holds no view references of its own; binding reaches the cell through itemView.
     */
    public static class ReflowArticleCellViewHolder extends RecyclerView.ViewHolder {

        public ReflowArticleCellViewHolder(View itemView) {
            super(itemView);
        }
    }
}
