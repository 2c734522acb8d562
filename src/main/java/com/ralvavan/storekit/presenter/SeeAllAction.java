/*
 * Opens the "see all" activity for a grid widget. It runs only when the widget is a
 * StitchWidgetGrid, the grid shows a see-all button, and its type has a class registered in
 * WidgetTypeMapper. It passes the reference and mapped class as extras, with a fade transition.
 */
package com.ralvavan.storekit.presenter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

import com.ralvavan.stitch.presentation.entity.StitchWidgetGrid;
import com.ralvavan.stitch.presentation.entity.interfaces.StitchDefaultActionProcessor;
import com.ralvavan.stitch.presentation.entity.interfaces.StitchWidgetInterface;
import com.ralvavan.storekit.StoreKit;

public class SeeAllAction extends StitchDefaultActionProcessor {

    @Override
    protected boolean executeSpec(Context context, StitchWidgetInterface swi) {

        boolean processed = canProcess(swi);
        if (processed) {

            Intent intent = StoreKit.getInstance().getIntentFactory().getSeeAllActivityIntent(context);

            // Same extra keys as DetailAction, so both target activities read the item id and
            // class the same way.
            intent.putExtra("EXTRA_ITEM_ID", swi.getReference());
            intent.putExtra("EXTRA_ITEM_CLASS", WidgetTypeMapper.getClass(swi.getType()));

            ((AppCompatActivity) context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            context.startActivity(intent);
        }

        return processed;
    }

    /**
     * Protected, so a subclass can widen or narrow which widgets qualify.
     */
    protected boolean canProcess(StitchWidgetInterface swi) {
        // For example, a grid without a see-all button returns false even when its type is mapped;
        // a non-grid widget fails at the instanceof check, before the cast.
        return swi instanceof StitchWidgetGrid && ((StitchWidgetGrid) swi).hasSeeAllButton() && WidgetTypeMapper.getClass(swi.getType()) !=
                null;
    }
}
