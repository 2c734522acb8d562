/*
 * Declares a presenter that holds a model and a view, and accepts a list adapter.
 */
package com.ralvavan.mvc;

import android.widget.BaseAdapter;

/**
 * Presenter binding a model to a view.
 */
public interface IPresenter<M, V> {

    M getModel();

    void setModel(M model);

    V getView();

    void setView(V view);

    void setAdapter(BaseAdapter adapter);
}
