package com.ralvavan.dp.kioskwidgets.reporting.packet;

import android.content.Context;

import com.ralvavan.utils.adapter.AFGenAdapter;
import com.ralvavan.utils.adapter.IGenItemObserver;

import java.util.List;

/**
 * A {@link AFGenAdapter} whose item view class is bound to the item type.
 */
public class AFGenHardTypedAdapter<T> extends AFGenAdapter<T>
{

    /**
     * Constructor.
     * 
     * @param context the context.
     */
    public <C extends IGenItemObserver<T>> AFGenHardTypedAdapter(Context context, List<T> list, Class<C> cls)
    {
        super(context, list, cls);
    }

}
