/*
 * Callback through which an observer is handed the model it watches.
 */
package com.ralvavan.utils.observer;

/**
 * Observer of an {@link IObservable} model.
 */
public interface IObserver<T> {

    void updateModel(T model);
}
