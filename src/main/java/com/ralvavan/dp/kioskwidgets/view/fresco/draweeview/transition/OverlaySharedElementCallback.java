/*
 * Carries a GradientOverlayDraweeView's overlay alpha across an activity shared-element
 * transition. When the snapshot is captured, it is wrapped in a Bundle together with the alpha.
 * When the snapshot view is rebuilt, that alpha becomes the view's tag. onSharedElementStart saves
 * each shared element's current alpha in endOverlayAlpha and applies the snapshot's alpha;
 * onSharedElementEnd restores the saved values by position. Start must run before End, since End
 * reads the list Start fills.
 */
package com.ralvavan.dp.kioskwidgets.view.fresco.draweeview.transition;

import android.annotation.TargetApi;
import android.app.SharedElementCallback;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import com.ralvavan.dp.kioskwidgets.view.fresco.draweeview.GradientOverlayDraweeView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@TargetApi(21)
public class OverlaySharedElementCallback extends SharedElementCallback {

    private static final String BUNDLE_SNAPSHOT_SUPER_PARCEL = "sharedElement:snapshot:superparcel";
    private static final String BUNDLE_SNAPSHOT_OVERLAY_ALPHA = "sharedElement:snapshot:overlayalpha";

    /**
     * One entry per element/snapshot pair visited, in order; null marks an element left untouched.
     */
    private List<Integer> endOverlayAlpha = new ArrayList<>();

    @Override
    public Parcelable onCaptureSharedElementSnapshot(View sharedElement,
                                                     Matrix viewToGlobalMatrix,
                                                     RectF screenBounds) {
        Parcelable superParcelable = super.onCaptureSharedElementSnapshot(sharedElement, viewToGlobalMatrix, screenBounds);
        // Other views keep the framework's snapshot unchanged.
        if (!(sharedElement instanceof GradientOverlayDraweeView)) {
            return superParcelable;
        }

        Bundle bundle = new Bundle();
        bundle.putParcelable(BUNDLE_SNAPSHOT_SUPER_PARCEL, superParcelable);
        int alpha = ((GradientOverlayDraweeView) sharedElement).getOverlayAlpha();
        bundle.putInt(BUNDLE_SNAPSHOT_OVERLAY_ALPHA, alpha);
        return bundle;
    }

    @Override
    public View onCreateSnapshotView(Context context, Parcelable snapshot) {
        if (!(snapshot instanceof Bundle)) {
            return super.onCreateSnapshotView(context, snapshot);
        }

        Bundle bundle = (Bundle) snapshot;
        Parcelable superSnapshotParcelable = bundle.getParcelable(BUNDLE_SNAPSHOT_SUPER_PARCEL);
        // A Bundle without the wrapped parcel was not built here, so it goes to the base class as
        // it is.
        if (superSnapshotParcelable == null) {
            return super.onCreateSnapshotView(context, snapshot);
        }

        View view = super.onCreateSnapshotView(context, superSnapshotParcelable);
        // -1 is the "absent" marker, so an alpha of -1 would not be applied.
        int alpha = bundle.getInt(BUNDLE_SNAPSHOT_OVERLAY_ALPHA, -1);
        if (alpha != -1) {
            // The tag carries the alpha to onSharedElementStart, where it is read from the
            // snapshot view.
            view.setTag(alpha);
        }
        return view;
    }

    @Override
    public void onSharedElementStart(List<String> sharedElementNames,
                                     List<View> sharedElements,
                                     List<View> sharedElementSnapshots) {
        super.onSharedElementStart(sharedElementNames, sharedElements, sharedElementSnapshots);
        // Cleared on every start so values from an earlier transition cannot shift positions.
        endOverlayAlpha.clear();

        if ((sharedElementNames == null) || (sharedElements == null) || (sharedElementSnapshots == null)) {
            return;
        }

        Iterator<View> iterator0 = sharedElements.iterator();
        Iterator<View> iterator1 = sharedElementSnapshots.iterator();
        // Pairs elements with snapshots by position and stops at the shorter list.
        while (iterator0.hasNext() && iterator1.hasNext()) {
            View view0 = iterator0.next();
            View view1 = iterator1.next();

            boolean tagExists = false;
            if (view1 != null) {
                Object obj = view1.getTag();
                if (obj != null && obj instanceof Integer) {
                    if (view0 instanceof GradientOverlayDraweeView) {
                        GradientOverlayDraweeView gradientView = (GradientOverlayDraweeView) view0;
                        tagExists = true;
                        endOverlayAlpha.add(gradientView.getOverlayAlpha());
                        // Saves the current alpha for the end, then starts from the other screen's
                        // alpha.
                        gradientView.setOverlayAlpha((Integer) obj);
                    }
                }
            }
            if (!tagExists) {
                // Placeholder keeps indices aligned with sharedElements.
                endOverlayAlpha.add(null);
            }
        }
    }

    @Override
    public void onSharedElementEnd(List<String> sharedElementNames,
                                   List<View> sharedElements,
                                   List<View> sharedElementSnapshots) {
        super.onSharedElementEnd(sharedElementNames, sharedElements, sharedElementSnapshots);

        if ((sharedElementNames == null) || (sharedElements == null) || (sharedElementSnapshots == null)) {
            return;
        }

        Iterator<View> iterator0 = sharedElements.iterator();
        Iterator<Integer> iterator1 = endOverlayAlpha.iterator();
        // Example: elements [A gradient, B plain] with only A's snapshot tagged gives [alphaA,
        // null], so only A is restored.
        while (iterator0.hasNext() && iterator1.hasNext()) {
            View view0 = iterator0.next();
            Integer value = iterator1.next();

            if ((view0 instanceof GradientOverlayDraweeView) && (value != null)) {
                GradientOverlayDraweeView gradientView = (GradientOverlayDraweeView) view0;
                gradientView.setOverlayAlpha(value);
            }
        }
    }
}
