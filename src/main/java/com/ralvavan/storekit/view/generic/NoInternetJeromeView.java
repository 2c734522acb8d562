/*
 * Supplies a "no internet" banner in two lazily inflated forms, a long layout and a short one, and
 * lets a tap on either form's alert container swap it for the other inside the same parent.
 * getNoInternetView picks the form from a static flag, so the last chosen form is shared by every
 * instance of the class. Each click handler adds the other view to the tapped view's parent, flips
 * the flag, then cross-fades the two through animate. displayNoInternetViewIfAvailable detaches
 * both views and drops the cached references, so the next request inflates fresh ones.
 */
package com.ralvavan.storekit.view.generic;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.RelativeLayout;

import com.ralvavan.kiosk.R;

public class NoInternetJeromeView {

    /**
     * Static, so a switch made through one instance decides which form every later
     * getNoInternetView call returns; it starts true, so the first request gets the long form.
     */
    private static boolean IS_NO_INTERNET_LONG_VIEW = true;
    private Context _context;
    private RelativeLayout _noInternetLongView;
    private RelativeLayout _noInternetShortView;

    public NoInternetJeromeView(Context context) {
        this._context = context;
    }

    /**
     * The caller must attach the returned view itself; until it has a parent, the click handlers
     * ignore taps.
     */
    public RelativeLayout getNoInternetView() {
        return IS_NO_INTERNET_LONG_VIEW ? getNoInternetLongView() : getNoInternetShortVersionView();
    }

    protected RelativeLayout getNoInternetLongView() {
        if (_noInternetLongView == null) {
            // Inflated without a root, so no parent layout params are applied here and the view
            // stays detached until a caller adds it.
            _noInternetLongView = (RelativeLayout) LayoutInflater.from(_context).inflate(R.layout.no_internet_layout, null, false);
            //Clickable to switch in short version
            _noInternetLongView.findViewById(R.id.alert_container).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The swap needs the long view's current parent to host the short one; when
                    // the view is detached, the tap does nothing.
                    ViewGroup viewGroup = (ViewGroup) _noInternetLongView.getParent();
                    if (viewGroup != null) {
                        if (_noInternetShortView == null)
                            _noInternetShortView = getNoInternetShortVersionView();
                        // addView throws if the child already has a parent, so the short view is
                        // first removed from wherever it was shown before.
                        ViewGroup realShortViewGroup = (ViewGroup) _noInternetShortView.getParent();
                        if(realShortViewGroup != null){
                            realShortViewGroup.removeView(_noInternetShortView);
                        }
                        viewGroup.addView(_noInternetShortView);

                        IS_NO_INTERNET_LONG_VIEW = false;

                        // slide is true here, so the long view also moves left by the full parent
                        // width while it fades out.
                        animate(_noInternetLongView, _noInternetShortView, true, viewGroup);
                    }
                }
            });
        }
        return _noInternetLongView;
    }

    protected RelativeLayout getNoInternetShortVersionView() {
        if (_noInternetShortView == null) {
            _noInternetShortView = (RelativeLayout) LayoutInflater.from(_context).inflate(R.layout.no_internet_short_version_layout, null, false);
            _noInternetShortView.findViewById(R.id.alert_container).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //Clickable to switch in long version
                    ViewGroup viewGroup = (ViewGroup) _noInternetShortView.getParent();
                    if (viewGroup != null) {
                        // getNoInternetLongView inflates and wires the long view when the field
                        // was cleared by displayNoInternetViewIfAvailable.
                        if (_noInternetLongView == null)
                            _noInternetLongView = getNoInternetLongView();
                        ViewGroup realNoInternetViewGroup = (ViewGroup) _noInternetLongView.getParent();
                        if (realNoInternetViewGroup != null) {
                            realNoInternetViewGroup.removeView(_noInternetLongView);
                        }
                        viewGroup.addView(_noInternetLongView);

                        IS_NO_INTERNET_LONG_VIEW = true;
                        // slide is false, so the long view's translationX animates back to 0,
                        // undoing the leftward shift left over from an earlier switch to the short
                        // form.
                        animate(_noInternetShortView, _noInternetLongView, false, viewGroup);
                    }
                }
            });
        }
        return _noInternetShortView;
    }

    /**
     * Makes toView visible at zero alpha, then fades fromView out and toView in over the system
     * short animation time; fromView stays in its parent at zero alpha. With slide true and a 1080
     * px wide parent, fromView also moves to translationX -1080.
     */
    private void animate(final View fromView, final View toView, boolean slide, ViewGroup viewGroup) {
        toView.setAlpha(0);
        toView.setVisibility(View.VISIBLE);
        int mShortAnimationDuration = _context.getResources().getInteger(android.R.integer.config_shortAnimTime);
        ViewPropertyAnimator animator = fromView.animate().alpha(0f)
                .setDuration(mShortAnimationDuration)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                    }
                });
        if (slide) {
            animator.translationX(-viewGroup.getWidth());
        }

        ViewPropertyAnimator translateAnimator = toView.animate()
                .alpha(1f)
                .setDuration(mShortAnimationDuration)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Pins toView fully opaque once the fade-in completes.
                        toView.setAlpha(1f);

                    }
                });
        if (!slide) {
            translateAnimator.translationX(0);
        }
    }

    /**
     * Only detaches both views from their parents and forgets them; nothing is shown, and the next
     * getter call inflates and wires a new view.
     */
    protected void displayNoInternetViewIfAvailable() {
        if (_noInternetLongView != null) {
            ViewGroup realNoInternetViewGroup = (ViewGroup) _noInternetLongView.getParent();
            if (realNoInternetViewGroup != null) {
                realNoInternetViewGroup.removeView(_noInternetLongView);
            }
            _noInternetLongView = null;
        }
        if (_noInternetShortView != null) {
            ViewGroup realShortViewGroup = (ViewGroup) _noInternetShortView.getParent();
            if (realShortViewGroup != null) {
                realShortViewGroup.removeView(_noInternetShortView);
            }
            _noInternetShortView = null;
        }
    }

}
