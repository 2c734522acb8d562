package com.ralvavan.dp.reader.model.annotations;

/**
 * An item kept by id.
 */
public interface IItems {

    public String getId();
}
