package com.ralvavan.utils.adapter;

import com.ralvavan.utils.observer.IObserver;

/**
 * Interface à implemente pour un item d'une liste
 * 
 */
public interface IGenItemObserver<T> extends IObserver<T> {

}
