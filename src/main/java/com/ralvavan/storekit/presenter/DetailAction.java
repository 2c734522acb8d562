/*
 * Opens the detail activity for a widget whose type has a class registered in WidgetTypeMapper. It
 * passes the widget reference and that class as extras and applies a fade transition. A type with
 * no registered class is reported as unprocessed and nothing starts.
 */
package com.ralvavan.storekit.presenter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

import com.ralvavan.stitch.presentation.entity.interfaces.StitchDefaultActionProcessor;
import com.ralvavan.stitch.presentation.entity.interfaces.StitchWidgetInterface;
import com.ralvavan.storekit.StoreKit;

public class DetailAction extends StitchDefaultActionProcessor {
    @Override
    protected boolean executeSpec(Context context, StitchWidgetInterface swi) {

        // canProcess only checks the mapper, so the widget itself must be non-null here.
        boolean processed = canProcess(swi);
        if (processed) {

            Intent intent = StoreKit.getInstance().getIntentFactory().getDetailActivityIntent(context);

            intent.putExtra("EXTRA_ITEM_ID", swi.getReference());
            // The Class object travels as a Serializable extra, which the receiving activity reads
            // back to choose its view.
            intent.putExtra("EXTRA_ITEM_CLASS", WidgetTypeMapper.getClass(swi.getType()));

            ((AppCompatActivity) context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            // The cast above requires the context to be an AppCompatActivity; any other Context
            // type fails there before startActivity.
            context.startActivity(intent);
        }

        return processed;
    }

    private boolean canProcess(StitchWidgetInterface swi) {
        return WidgetTypeMapper.getClass(swi.getType()) != null;
    }
}
