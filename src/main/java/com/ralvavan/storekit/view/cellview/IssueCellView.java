/*
 * Shows an issue cell: on top of the base store cell, it keeps a status icon in step with the
 * issue's acquisition and download state, and it loads the cover from the issue's best source.
 * updateModel moves the IssueKiosk observer from the old issue to the new one, and attach and
 * detach re-register or drop it, so only cells in a window listen. Each model change runs
 * updateIconView, which picks a drawable and switches states through appear or disappear. Those
 * methods also rewrite the title and subtitle layout rules, so the text either ends left of the
 * icon or reaches the cover's right edge.
 */
package com.ralvavan.storekit.view.cellview;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.model.SourceKiosk;
import com.ralvavan.dp.kioskwidgets.model.utils.IssueKioskUtils;
import com.ralvavan.kiosk.R;
import com.ralvavan.storekit.StoreKit;
import com.ralvavan.storekit.data.cellviewDTO.IssueCellViewDTO;
import com.ralvavan.utils.observer.IObserver;
import com.ralvavan.utils.service.CoverUrl;
import com.facebook.drawee.drawable.ScaleTypeDrawable;
import com.facebook.drawee.drawable.ScalingUtils;

public class IssueCellView<V extends IssueCellViewDTO> extends StoreKitCellView<V> implements View.OnClickListener {

    /**
     * Status icon, looked up by id in onFinishInflate. Its tag holds the drawable resource id
     * currently shown, or null when no icon is shown.
     */
    protected ImageView _iconView;

    /**
     * Issue of the current DTO. It is null when the DTO carries none, and in that case no observer
     * is registered.
     */
    protected IssueKiosk _issueKiosk;

    /**
     * A single observer instance, so the same object can be added and removed across updateModel,
     * attach and detach.
     */
    protected final IObserver<IssueKiosk> _issueKioskIObserver = new IObserver<IssueKiosk>() {
        @Override
        public void updateModel(IssueKiosk model) {
            // Runs only while registered, and registration happens only for a non-null
            // _issueKiosk, so updateIconView can dereference it.
            updateIconView();
        }
    };

    public IssueCellView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        _iconView = (ImageView) findViewById(R.id.item_cell_icon);

        if (!isInEditMode()) {
            // Tints the icon with the theme's primary dark color. This is skipped in edit mode so
            // the layout preview does not touch the StoreKit singleton.
            _iconView.setColorFilter(StoreKit.getInstance().getKioskTheme().getPrimaryDarkColor(), PorterDuff.Mode.SRC_ATOP);
            _coverAsyncImageView.getHierarchy().setPlaceholderImage(
                    new ScaleTypeDrawable(StoreKit.getInstance().getItemPlaceHolderView(),
                            ScalingUtils.ScaleType.CENTER_CROP));
        }

        setOnClickListener(this);
    }

    @Override
    public void updateModel(V dtoSetup) {
        super.updateModel(dtoSetup);

        // Detaches from the previous issue first, so a reused cell does not refresh its icon for
        // an issue it no longer shows.
        if (_issueKiosk != null) {
            _issueKiosk.removeObserver(_issueKioskIObserver);
        }

        _issueKiosk = dtoSetup.getIssueKiosk();

        // Clearing the tag marks the icon as not shown. The first updateIconView for the new issue
        // then sets the drawable at once instead of animating away from the old one.
        _iconView.setTag(null);

        // With no issue, the method returns before the icon is touched, so the icon keeps its
        // earlier drawable and visibility.
        if (_issueKiosk == null) {
            return;
        }

        _issueKiosk.addObserver(_issueKioskIObserver);

        updateIconView();

    }

    private void updateIconView() {
        // Three states. Acquired with a downloaded content source shows the done icon at full
        // alpha; acquired but not downloaded shows the download icon at 0.4 alpha; not acquired
        // hides the icon. A missing best source counts as not downloaded. Example: with a null tag
        // and an acquired, undownloaded issue, the call is appear(false, download icon, 0.4f), an
        // instant switch. A later download event finds the download id in the tag and calls
        // appear(true, done icon, 1.0f), which animates.
        SourceKiosk bestSource = IssueKioskUtils.getBestSource(getContext(), _issueKiosk, SourceInfo.SourceType.CONTENT);
        boolean downloaded = bestSource != null && bestSource.isDownloaded();

        if (downloaded && _issueKiosk.isAcquired()) {
            // Switches only when the shown id differs, so repeated observer updates in the same
            // state do not restart the animation.
            if (_iconView.getTag() == null || !_iconView.getTag().equals(R.drawable.ic_cloud_done_white_24dp)) {
                appear(_iconView.getTag() != null, R.drawable.ic_cloud_done_white_24dp, 1.0f);
            }
            _iconView.setTag(R.drawable.ic_cloud_done_white_24dp);

        } else if (_issueKiosk.isAcquired()) {

            // The tag is updated in this branch too, so it always holds the id currently shown.
            if (_iconView.getTag() == null || !_iconView.getTag().equals(R.drawable.ic_cloud_download_white_24dp)) {
                appear(_iconView.getTag() != null, R.drawable.ic_cloud_download_white_24dp, 0.4f);
            }
            _iconView.setTag(R.drawable.ic_cloud_download_white_24dp);

        } else {
            // Animates only if an icon was shown (tag non-null); otherwise the icon is hidden at
            // once.
            disappear(_iconView.getTag() != null);
            _iconView.setTag(null);
        }
    }

    /**
     * Makes the icon visible and shows resId at finalAlpha. When animation is true, it first plays
     * the disappear animation on the old drawable, swaps in the new one when that ends, then plays
     * the appear animation. A resId of 0 or less sets no drawable.
     */
    private void appear(boolean animation, final int resId, final float finalAlpha) {
        _iconView.setVisibility(View.VISIBLE);

        if (animation) {
            Animation a = AnimationUtils.loadAnimation(getContext(), R.anim.icon_disappear);
            a.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    _iconView.setImageDrawable(resId > 0 ? getResources().getDrawable(resId) : null);
                    _iconView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.icon_appear));
                    _iconView.setAlpha(finalAlpha);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            _iconView.startAnimation(a);
        } else {
            _iconView.setImageDrawable(resId > 0 ? getResources().getDrawable(resId) : null);
            _iconView.setAlpha(finalAlpha);
        }
        // This runs right after the view is set VISIBLE, so it passes false and places the title
        // and subtitle left of the icon.
        setTitleRules(_iconView.getVisibility() == View.GONE);
    }

    /**
     * Hides the icon and clears its drawable. With animation, both this and the title rule update
     * wait for the disappear animation to end, so the text widens only once the icon is gone.
     */
    private void disappear(boolean animation) {

        if (animation) {
            Animation a = AnimationUtils.loadAnimation(getContext(), R.anim.icon_disappear);
            a.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    _iconView.setImageDrawable(null);
                    _iconView.setVisibility(View.GONE);
                    setTitleRules(_iconView.getVisibility() == View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            _iconView.startAnimation(a);
        } else {
            _iconView.setImageDrawable(null);
            _iconView.setVisibility(View.GONE);
            setTitleRules(_iconView.getVisibility() == View.GONE);
        }
    }

    @Override
    protected void setRulesMatchParentHeight() {
        // Keeps the icon's right edge on the cover image instead of on the parent; addRule with 0
        // removes the parent-right rule.
        super.setRulesMatchParentHeight();
        ((android.widget.RelativeLayout.LayoutParams) _iconView.getLayoutParams()).addRule(RelativeLayout.ALIGN_RIGHT, R.id.item_cell_view_asyncimage);
        ((android.widget.RelativeLayout.LayoutParams) _iconView.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
    }

    @Override
    protected boolean updateTextViewProperties() {
        // Icon placement follows the subtitle visibility chosen by the superclass, and that result
        // is passed back unchanged.
        boolean hidden = super.updateTextViewProperties();
        setIconRules(hidden);
        return hidden;
    }

    @Override
    protected void updateImage(int width, int height) {
        // The cover comes from the issue's best source at the requested size, not from the DTO
        // cover params the superclass uses. Nothing loads when checkImageDimension rejects the
        // size.
        if (checkImageDimension(width, height)) {
            Point imageSize = new Point(width, height);

            CoverUrl coverUrl = IssueKioskUtils.getCoverURLFromBestSource(getContext(), _dto.getIssueKiosk(), imageSize);

            _coverAsyncImageView.setImageUrl(coverUrl.getCachedUrl(), coverUrl.getRequestedUrl());
        }
    }

    /**
     * With the icon hidden, the texts extend to the cover's right edge; with it shown, they end
     * left of the icon. Passing 0 removes the other rule, so exactly one of the two applies.
     */
    private void setTitleRules(boolean iconHidden) {
        ((android.widget.RelativeLayout.LayoutParams) _titleTextView.getLayoutParams()).addRule(RelativeLayout.ALIGN_RIGHT, iconHidden ? R.id.item_cell_view_asyncimage : 0);
        ((android.widget.RelativeLayout.LayoutParams) _subtitleTextView.getLayoutParams()).addRule(RelativeLayout.ALIGN_RIGHT, iconHidden ? R.id.item_cell_view_asyncimage : 0);

        ((android.widget.RelativeLayout.LayoutParams) _titleTextView.getLayoutParams()).addRule(RelativeLayout.LEFT_OF, iconHidden ? 0 : R.id.item_cell_icon);
        ((android.widget.RelativeLayout.LayoutParams) _subtitleTextView.getLayoutParams()).addRule(RelativeLayout.LEFT_OF, iconHidden ? 0 : R.id.item_cell_icon);
    }

    /**
     * When the subtitle is hidden, the icon is aligned top and bottom with the view
     * item_cell_view_tv; otherwise it is placed below that view.
     */
    private void setIconRules(boolean hidden) {
        ((android.widget.RelativeLayout.LayoutParams) _iconView.getLayoutParams()).addRule(RelativeLayout.BELOW, hidden ? 0 : R.id.item_cell_view_tv);
        ((android.widget.RelativeLayout.LayoutParams) _iconView.getLayoutParams()).addRule(RelativeLayout.ALIGN_TOP, hidden ? R.id.item_cell_view_tv : 0);
        ((android.widget.RelativeLayout.LayoutParams) _iconView.getLayoutParams()).addRule(RelativeLayout.ALIGN_BOTTOM, hidden ? R.id.item_cell_view_tv : 0);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Re-registers the observer that a detach removed, so an issue set before the detach
        // starts reporting again.
        if (_issueKiosk != null) {
            _issueKiosk.addObserver(_issueKioskIObserver);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops updates while off screen. The issue reference is kept for reattachment.
        if (_issueKiosk != null) {
            _issueKiosk.removeObserver(_issueKioskIObserver);
        }
    }
}
