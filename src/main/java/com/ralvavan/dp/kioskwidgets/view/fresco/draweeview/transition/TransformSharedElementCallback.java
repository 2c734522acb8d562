/*
 * Carries the Fresco scale type of a TransformDraweeView from one side of a shared element
 * transition to the other. When a snapshot is captured, the superclass snapshot is wrapped in a
 * Bundle together with the enum name of the view's scale type. When the snapshot view is rebuilt,
 * that name becomes a ScaleType tag on the view. onSharedElementStart gives each matching shared
 * element the tagged scale type and saves its own, so TransformDraweeTransition captures the other
 * side's scale type as its start value; onSharedElementEnd then puts the saved types back.
 */
package com.ralvavan.dp.kioskwidgets.view.fresco.draweeview.transition;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import com.facebook.drawee.drawable.ScalingUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Shared element callback that carries the Fresco scale type of a TransformDraweeView
 * through its snapshot and applies it to the shared element during the transition.
 */
@Deprecated
public class TransformSharedElementCallback extends RejectSharedElementCallback {

    /**
     * Bundle keys for the wrapped snapshot; a Bundle without the super parcel is passed to the
     * superclass unchanged.
     */
    private static final String BUNDLE_SNAPSHOT_SUPER_PARCEL = "sharedElement:snapshot:superParcel";

    private static final String BUNDLE_SNAPSHOT_FRESCO_SCALE_TYPE = "sharedElement:snapshot:frescoScaleType";

    /**
     * One entry per visited shared element in iteration order, null where nothing was swapped;
     * onSharedElementEnd relies on this order.
     */
    private List<ScalingUtils.ScaleType> endScaleType = new ArrayList<>();

    @Override
    public void onSharedElementStart(List<String> sharedElementNames,
                                     List<View> sharedElements, List<View> sharedElementSnapshots) {
        super.onSharedElementStart(sharedElementNames, sharedElements, sharedElementSnapshots);
        // Cleared before the null check, so a call with missing lists leaves nothing for
        // onSharedElementEnd to restore.
        this.endScaleType.clear();
        if(sharedElementNames == null || sharedElements == null || sharedElementSnapshots == null) {
            return;
        }

        Iterator<View> itNames = sharedElements.iterator();
        Iterator<View> itSnapshots = sharedElementSnapshots.iterator();
        // Pairs elements and snapshots by position and stops at the shorter list.
        while (itNames.hasNext() && itSnapshots.hasNext()) {
            View sharedElement = itNames.next();
            View snapshot = itSnapshots.next();
            // Each skipped element still adds a null, keeping the indexes aligned with
            // sharedElements.
            if (snapshot == null) {
                this.endScaleType.add(null);
                continue;
            }

            Object tag = snapshot.getTag();
            if (tag == null || !(tag instanceof ScalingUtils.ScaleType)) {
                this.endScaleType.add(null);
                continue;
            }
            if (!(sharedElement instanceof TransformDraweeView)) {
                this.endScaleType.add(null);
                continue;
            }
            TransformDraweeView tdv = (TransformDraweeView) sharedElement;
            ScalingUtils.ScaleType scaleType = (ScalingUtils.ScaleType) tag;
            // The view's own scale type is saved before the snapshot's value overwrites it.
            this.endScaleType.add(tdv.getFrescoScaleType());
            tdv.setFrescoScaleType(scaleType);
        }
    }

    @Override
    public void onSharedElementEnd(List<String> sharedElementNames,
                                   List<View> sharedElements, List<View> sharedElementSnapshots) {
        super.onSharedElementEnd(sharedElementNames, sharedElements, sharedElementSnapshots);
        if(sharedElementNames == null || sharedElements == null || sharedElementSnapshots == null) {
            return;
        }

        Iterator<View> itNames = sharedElements.iterator();
        Iterator<ScalingUtils.ScaleType> itScaleTypes = this.endScaleType.iterator();
        // Walks the same order as onSharedElementStart, so each saved type goes back to the
        // element it came from; null entries are skipped.
        while (itNames.hasNext() && itScaleTypes.hasNext()) {
            View sharedElement = itNames.next();
            ScalingUtils.ScaleType scaleType = itScaleTypes.next();
            if (!(sharedElement instanceof TransformDraweeView)) {
                continue;
            }
            if (scaleType == null) {
                continue;
            }
            TransformDraweeView tdv = (TransformDraweeView) sharedElement;
            tdv.setFrescoScaleType(scaleType);
        }
    }

    @Override
    public Parcelable onCaptureSharedElementSnapshot(View sharedElement, Matrix viewToGlobalMatrix, RectF screenBounds) {
        final Parcelable superParcelable = super.onCaptureSharedElementSnapshot(sharedElement, viewToGlobalMatrix, screenBounds);

        if (!(sharedElement instanceof TransformDraweeView)) {
            return superParcelable;
        }

        Bundle bundle = new Bundle();
        bundle.putParcelable(BUNDLE_SNAPSHOT_SUPER_PARCEL, superParcelable);
        // Stored by enum name because ScaleType instances are not written to a Bundle directly;
        // unknown or null types are saved as FIT_CENTER.
        bundle.putString(BUNDLE_SNAPSHOT_FRESCO_SCALE_TYPE, EnumScaleType.getEnumScaleType(((TransformDraweeView) sharedElement).getFrescoScaleType()).name());

        return bundle;
    }

    @Override
    public View onCreateSnapshotView(Context context, Parcelable snapshot) {
        if (!(snapshot instanceof Bundle)) {
            return super.onCreateSnapshotView(context, snapshot);
        }
        Bundle bundle = (Bundle) snapshot;

        Parcelable superParcelable = bundle.getParcelable(BUNDLE_SNAPSHOT_SUPER_PARCEL);
        if (superParcelable == null) {
            return super.onCreateSnapshotView(context, snapshot);
        }
        // The view is built from the unwrapped super parcel, so the superclass sees the snapshot
        // it produced.
        View view = super.onCreateSnapshotView(context, superParcelable);

        String frescoScaleTypeString = bundle.getString(BUNDLE_SNAPSHOT_FRESCO_SCALE_TYPE);
        if (frescoScaleTypeString != null) {
            // valueOf throws IllegalArgumentException for a name that is not one of the constants
            // below; names written by onCaptureSharedElementSnapshot always match.
            EnumScaleType enumScaleType = EnumScaleType.valueOf(frescoScaleTypeString);
            view.setTag(enumScaleType.getScaleType());
        }

        return view;
    }

    /**
     * Maps Fresco scale types to names that can be stored in a Bundle.
     */
    private enum EnumScaleType {
        /**
         * Each constant has the same name as the ScaleType it wraps, so name() and valueOf
         * round-trip through a Bundle string.
         */
        FIT_XY(ScalingUtils.ScaleType.FIT_XY),
        FIT_START(ScalingUtils.ScaleType.FIT_START),
        FIT_CENTER(ScalingUtils.ScaleType.FIT_CENTER),
        FIT_END(ScalingUtils.ScaleType.FIT_END),
        CENTER(ScalingUtils.ScaleType.CENTER),
        CENTER_INSIDE(ScalingUtils.ScaleType.CENTER_INSIDE),
        CENTER_CROP(ScalingUtils.ScaleType.CENTER_CROP),
        FOCUS_CROP(ScalingUtils.ScaleType.FOCUS_CROP);

        private final ScalingUtils.ScaleType _scaleType;

        EnumScaleType(ScalingUtils.ScaleType scaleType) {
            _scaleType = scaleType;
        }

        /**
         * Matches by identity, one type at a time.
         */
        public static EnumScaleType getEnumScaleType(ScalingUtils.ScaleType scaleType) {
            if (scaleType == ScalingUtils.ScaleType.FIT_XY) {
                return FIT_XY;
            }
            if (scaleType == ScalingUtils.ScaleType.FIT_START) {
                return FIT_START;
            }
            if (scaleType == ScalingUtils.ScaleType.FIT_CENTER) {
                return FIT_CENTER;
            }
            if (scaleType == ScalingUtils.ScaleType.FIT_END) {
                return FIT_END;
            }
            if (scaleType == ScalingUtils.ScaleType.CENTER) {
                return CENTER;
            }
            if (scaleType == ScalingUtils.ScaleType.CENTER_INSIDE) {
                return CENTER_INSIDE;
            }
            if (scaleType == ScalingUtils.ScaleType.CENTER_CROP) {
                return CENTER_CROP;
            }
            if (scaleType == ScalingUtils.ScaleType.FOCUS_CROP) {
                return FOCUS_CROP;
            }
            // Null or unlisted types map to FIT_CENTER, matching the default in
            // TransformDraweeView.
            return EnumScaleType.FIT_CENTER;
        }

        public ScalingUtils.ScaleType getScaleType() {
            return _scaleType;
        }
    }
}
