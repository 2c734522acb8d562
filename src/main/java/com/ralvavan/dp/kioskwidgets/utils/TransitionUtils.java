/*
 * Helpers for Lollipop shared-element activity transitions. safePostponeEnterTransition postpones
 * the entering activity's transition and stores an expected transition name in a static field.
 * startPostponedTransitionOnViewAvailable arms a MultiListener on a matching view so the
 * transition starts at that view's first pre-draw, and a SAFE_POSTPONE_DELAY fallback starts it
 * anyway. makeTransitionWithDecor builds launch options sharing the chosen view and decor bars
 * with the overlay turned off, which resetTransitionOverlay turns back on. Both start paths clear
 * the stored name.
 */
package com.ralvavan.dp.kioskwidgets.utils;

import android.annotation.TargetApi;
import android.app.ActivityOptions;
import android.os.Build;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.ViewTreeObserver;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class TransitionUtils {

    /**
     * Milliseconds before the fallback starts a postponed transition.
     */
    private static final int SAFE_POSTPONE_DELAY = 200;
    /**
     * Resolved by name at runtime through getActionBarId, so any layout with a view of this id
     * name is treated as the action bar.
     */
    private static final String ACTION_BAR_ID_NAME = "storekit_detail_appBarLayout";
    private static final String ACTION_BAR_TRANSITION_NAME = "ralvavan:action_bar";
    /**
     * Null means any view may start the postponed transition.
     */
    private static String expectedTransitionName;

    public static void safePostponeEnterTransition(final AppCompatActivity activity) {
        safePostponeEnterTransition(activity, null);
    }

    public static void safePostponeEnterTransition(final AppCompatActivity activity, String expectedTransitionName) {
        // The fallback uses a no-argument Handler, so it runs on the calling thread's looper.
        activity.supportPostponeEnterTransition();

        // As a safety, in the case we missed this start call, let it go after SAFE_POSTPONE_DELAY ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                activity.supportStartPostponedEnterTransition();
                TransitionUtils.expectedTransitionName = null;
            }
        }, SAFE_POSTPONE_DELAY);

        // Set after the fallback is posted; once the fallback clears it, any later view is
        // accepted.
        TransitionUtils.expectedTransitionName = expectedTransitionName;
    }

    public static void startPostponedTransitionOnViewAvailable(View view) {
        // A view whose transition name differs from the expected one is ignored; with no expected
        // name, every view is accepted.
        if (expectedTransitionName != null && !expectedTransitionName.equals(view.getTransitionName())) {
            return;
        }

        // One object serves as both listeners, so a view detached before drawing drops both
        // registrations without starting the transition.
        MultiListener listener = new MultiListener(view);
        view.getViewTreeObserver().addOnPreDrawListener(listener);
        view.addOnAttachStateChangeListener(listener);
    }

    public static Pair<View, String>[] getSharedElementsArray(List<View> views) {
        List<Pair<View, String>> list = new ArrayList<>();

        for (View view : views) {
            list.add(new Pair<>(view, view.getTransitionName()));
        }

        // Array.newInstance is used because a generic array cannot be created directly; the raw
        // Pair array is returned as the generic type.
        Pair[] result = (Pair[]) Array.newInstance(Pair.class, list.size());
        list.toArray(result);

        return result;
    }

    public static List<View> findVisibleViews(RecyclerView.LayoutManager manager) {
        if (!(manager instanceof LinearLayoutManager)) {
            return new ArrayList<>();
        }

        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) manager;
        int firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
        int lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();

        List<View> result = new ArrayList<>();
        // The i >= 0 check covers NO_POSITION (-1), returned when nothing is visible, which gives
        // an empty list; first 3 and last 5 yield the views at positions 3, 4 and 5.
        for (int i = firstVisibleItemPosition; i >= 0 && i <= lastVisibleItemPosition; i++) {
            result.add(manager.findViewByPosition(i));
        }

        return result;
    }

    public static void setDecorTransitionNames(AppCompatActivity activity) {
        View actionBarView = activity.getWindow().getDecorView().findViewById(getActionBarId(activity));
        if (actionBarView != null) {
            actionBarView.setTransitionName(ACTION_BAR_TRANSITION_NAME);
        }
    }

    public static ActivityOptions makeTransitionWithDecor(AppCompatActivity activity, View view, String transitionName) {
        if (!isValid(activity)) {
            Log.e("TransitionUtils", "Bad context! Activity " + activity.getClass().getSimpleName() + " has been destroyed, could not create transition.");
            return null;
        }

        view.setTransitionName(transitionName);
        setDecorTransitionNames(activity);

        View decorView = activity.getWindow().getDecorView();

        View statusBar = decorView.findViewById(android.R.id.statusBarBackground);
        View navigationBar = decorView.findViewById(android.R.id.navigationBarBackground);
        View actionBar = decorView.findViewById(getActionBarId(activity));

        List<View> decors = new ArrayList<>();
        decors.add(view);
        if (navigationBar != null) {
            decors.add(navigationBar);
        }
        // Share the action bar and status bar only when the view lies under them
        if (actionBar != null) {
            // getLocationOnScreen fills x and y; index 1 is the view's top edge on screen.
            int decorLocation[] = {0, 0};
            view.getLocationOnScreen(decorLocation);

            int actionAndToolBarHeight = actionBar.getHeight();
            int statusBarHeight = statusBar != null ? statusBar.getHeight() : 0;

            // With a 24 px status bar and 56 px action bar, a view whose top is at y 60 (below 80)
            // also shares both bars, while one at y 200 shares only itself and the navigation bar.
            if (decorLocation[1] < statusBarHeight + actionAndToolBarHeight) {
                decors.add(actionBar);
                if (statusBar != null) {
                    decors.add(statusBar);
                }
            }
        }

        // Shared elements are then drawn in their own hierarchy instead of the window overlay
        // until resetTransitionOverlay sets the flag back to true.
        activity.getWindow().setSharedElementsUseOverlay(false);

        return ActivityOptions.makeSceneTransitionAnimation(activity, getSharedElementsArray(decors));
    }

    public static void resetTransitionOverlay(AppCompatActivity activity) {
        activity.getWindow().setSharedElementsUseOverlay(true);
    }

    private static class MultiListener implements ViewTreeObserver.OnPreDrawListener, View.OnAttachStateChangeListener {

        private final View view;

        public MultiListener(View view) {
            this.view = view;
        }

        @Override
        public void onViewAttachedToWindow(View v) {

        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            cleanListeners(v);
        }

        @Override
        public boolean onPreDraw() {
            // Removing both listeners first makes the start happen once; the view's context has to
            // be the AppCompatActivity for the cast to work, and returning true lets the frame
            // draw.
            cleanListeners(view);

            ((AppCompatActivity) view.getContext()).supportStartPostponedEnterTransition();
            expectedTransitionName = null;

            return true;
        }

        private void cleanListeners(View v) {
            v.getViewTreeObserver().removeOnPreDrawListener(this);
            v.removeOnAttachStateChangeListener(this);
        }
    }

    private static int getActionBarId(AppCompatActivity activity) {
        // getIdentifier returns 0 when the app package has no id with this name.
        return activity.getResources().getIdentifier(ACTION_BAR_ID_NAME, "id", activity.getPackageName());
    }

    private static boolean isValid(AppCompatActivity activity) {
        // Checked so options are not built for an activity that isDestroyed reports as gone.
        return !activity.isDestroyed();
    }
}
