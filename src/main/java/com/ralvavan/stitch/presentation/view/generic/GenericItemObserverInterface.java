package com.ralvavan.stitch.presentation.view.generic;

import com.ralvavan.utils.observer.IObserver;

/**
 * Observer of an item model of type M.
 */
public interface GenericItemObserverInterface<M> extends IObserver<M> {
}
