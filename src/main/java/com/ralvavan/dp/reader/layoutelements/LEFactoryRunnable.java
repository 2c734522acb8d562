/*
 * Single-method builder that creates one kind of layout element from a Context.
 */
package com.ralvavan.dp.reader.layoutelements;

import android.content.Context;

/**
 * Builds one kind of layout element for the {@link LayoutElementFactory}.
 */
public interface LEFactoryRunnable
{
    LayoutElement<?> create(Context context);
}
