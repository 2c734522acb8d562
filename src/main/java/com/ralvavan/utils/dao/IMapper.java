/*
 * Declares a one-way conversion from an F object to a T object.
 */
package com.ralvavan.utils.dao;

/**
 * Converts an object of one model to another.
 */
public interface IMapper<F, T> {

    T convert(F from);
}
