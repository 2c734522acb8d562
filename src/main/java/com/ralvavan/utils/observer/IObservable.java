/*
 * Contract for a model that keeps a set of observers and tells them when it changes.
 */
package com.ralvavan.utils.observer;

/**
 * Model telling its observers when it changes.
 */
public interface IObservable {

    void addObserver(IObserver observer);

    void removeObserver(IObserver observer);

    void notifyObservers();
}
