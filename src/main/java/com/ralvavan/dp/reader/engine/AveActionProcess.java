package com.ralvavan.dp.reader.engine;

import android.content.Context;
import android.view.View;

import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.sdk.AVEReaderContext;
import com.ralvavan.dp.reader.sdk.EventBusUtils;

/**
 * Base class for handlers of one kind of AVE action. beginProcess and endProcess do nothing by
 * default and are there to be overridden.
 */
abstract class AveActionProcess
{
    public void beginProcess(final Context context, final AveActionDescription action)
    {

    }

    public void endProcess(final Context context, final AveActionDescription action)
    {

    }

    /**
     * Implements the processing of ave actions in a derivated class.
     *
     * @param context context where the action is called.
     * @param element layout element which trigged the action.
     * @param action action to process
     */
    public abstract void process(Context context, LayoutElement<?> element, AveActionDescription action);

    /**
     * Process the given action having checked arguments and general behaviors associated to this action type
     * By default does the treatment defined in {@link #process(Context, LayoutElement, AveActionDescription)})
     *
     * @param context       context where the action is processed
     * @param sourceView    the view from which the action is called
     * @param layoutElement layoutElement from which the action is called
     * @param action        the action to process
     */
    public void process(Context context, View sourceView, LayoutElement<?> layoutElement, AveActionDescription action)
    {
        // The event is sent only when the context is a reader context. Any other context skips
        // straight to processing.
        if (context instanceof AVEReaderContext)
        {
            AVEReaderContext aveReaderContext = (AVEReaderContext)context;
            // event 1055: an action is about to be processed
            EventBusUtils.dispatchLEEvent(aveReaderContext, 1055, layoutElement.getLayoutElementDescription(), action);
        }

        // Always runs, after the optional event, so listeners see 1055 before the action takes
        // effect.
        process(context, layoutElement, action);
    }
}
