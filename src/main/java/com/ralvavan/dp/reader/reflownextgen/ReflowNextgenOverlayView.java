/*
 * A small floating button that shows how many articles belong to the visible pages and opens a
 * bottom sheet listing them. The controller pushes article lists through setArticles, which stores
 * the list and updates the count badge and visibility, and pushes reader insets through
 * applyReaderInsets. A tap finds or creates the sheet fragment by its tag in the host activity's
 * support fragment manager and gives it the stored list. resetView dismisses the sheet, and a
 * configuration change dismisses and re-shows it if it was visible.
 */
package com.ralvavan.dp.reader.reflownextgen;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.reflownextgen.dto.ReflowArticleDTO;
import com.ralvavan.dp.reader.sdk.UserInterfaceService;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class ReflowNextgenOverlayView extends FrameLayout {

    /**
     * Pixel sizes read lazily from resources; -1 marks a value that has not been loaded yet.
     */
    private int _reflowNextgenOverlayMargin = -1;
    private int _reflowNextgenOverlaySize = -1;

    private SimpleDraweeView _background;
    private TextView _articleCountTV;
    private ImageView _overlayIcon;

    private UserInterfaceService.Theme _theme;

    /**
     * The last list given to setArticles, handed to the sheet each time it is shown; it is null
     * until then.
     */
    private List<ReflowArticleDTO> _reflowArticleDTOList = null;

//region Lifecycle

    public ReflowNextgenOverlayView(Context context) {
        super(context);
        initialize();
    }


    public ReflowNextgenOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public ReflowNextgenOverlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Until this runs, _articleCountTV is null, so setArticles only stores the list and leaves
        // the badge and visibility untouched.
        _background = (SimpleDraweeView) findViewById(R.id.reflownextgen_overlay_background);
        _articleCountTV = (TextView) findViewById(R.id.reflownextgen_overlay_tv);
        _overlayIcon = (ImageView) findViewById(R.id.reflownextgen_overlay_image);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                showArticlesBottomSheet();

            }
        });
    }

    private void initialize() {

    }


//endregion


    private void showArticlesBottomSheet() {
        // The context must be an AppCompatActivity, because every sheet method casts it. An
        // existing sheet with the tag is reused instead of creating a second one.
        ReflowNextgenBottomSheet reflowNextgenBottomSheetDialog = (ReflowNextgenBottomSheet) ((AppCompatActivity) getContext()).getSupportFragmentManager().findFragmentByTag(ReflowNextgenBottomSheet.REFLOW_NEXTGEN_ARTICLES_LIST_FRAGMENT_ID);
        if (reflowNextgenBottomSheetDialog == null) {
            reflowNextgenBottomSheetDialog = new ReflowNextgenBottomSheet();
        }

        reflowNextgenBottomSheetDialog.show(((AppCompatActivity) getContext()).getSupportFragmentManager(), ReflowNextgenBottomSheet.REFLOW_NEXTGEN_ARTICLES_LIST_FRAGMENT_ID);

        //Update synchronously
        ((AppCompatActivity) getContext()).getSupportFragmentManager().executePendingTransactions();
        // The list is set only after the pending show transaction has run, so the fragment has
        // already been added when it receives the list.
        reflowNextgenBottomSheetDialog.setReflowArticleDTOList(_reflowArticleDTOList);
    }

    public void resetView() {
        hideArticlesBottomSheet();
    }

    private void hideArticlesBottomSheet() {
        ReflowNextgenBottomSheet reflowNextgenBottomSheetDialog = (ReflowNextgenBottomSheet) ((AppCompatActivity) getContext()).getSupportFragmentManager().findFragmentByTag(ReflowNextgenBottomSheet.REFLOW_NEXTGEN_ARTICLES_LIST_FRAGMENT_ID);
        if (reflowNextgenBottomSheetDialog != null) {
            // Running pending transactions right after dismiss removes the fragment at once. A
            // lookup by tag that follows, as in onConfigurationChanged, then finds nothing and
            // creates a new sheet.
            reflowNextgenBottomSheetDialog.dismiss();
            ((AppCompatActivity) getContext()).getSupportFragmentManager().executePendingTransactions();
        }
    }

    private boolean isArticlesBottomSheetVisible() {
        ReflowNextgenBottomSheet reflowNextgenBottomSheetDialog = (ReflowNextgenBottomSheet) ((AppCompatActivity) getContext()).getSupportFragmentManager().findFragmentByTag(ReflowNextgenBottomSheet.REFLOW_NEXTGEN_ARTICLES_LIST_FRAGMENT_ID);
        // A sheet that exists but is not shown counts as not visible.
        return reflowNextgenBottomSheetDialog != null && reflowNextgenBottomSheetDialog.isVisible();
    }

    /**
     * Set the articles that will be displayed in the popup if user clicks on the view
     */
    public void setArticles(List<ReflowArticleDTO> reflowArticleDTOList) {
        _reflowArticleDTOList = reflowArticleDTOList;

        // A null list is stored but changes neither the badge nor the button's visibility.
        if (_articleCountTV != null) {
            if (_reflowArticleDTOList != null) {
                //If no more articles, do not display the view
                if (_reflowArticleDTOList.isEmpty()) {
                    // INVISIBLE hides the button but keeps its space in the layout.
                    setVisibility(INVISIBLE);
                } else {
                    //If one article only, no need for the "count" number
                    if (_reflowArticleDTOList.size() == 1) {
                        // With one article the badge is hidden; with three articles the button
                        // shows "3".
                        _articleCountTV.setVisibility(View.INVISIBLE);
                    } else {
                        _articleCountTV.setVisibility(View.VISIBLE);
                        _articleCountTV.setText(String.valueOf(_reflowArticleDTOList.size()));
                    }
                    setVisibility(VISIBLE);
                }
            }
        }
    }

    public void applyReaderInsets(Rect insets) {

        // The parent must be a FrameLayout, because the params are cast. Only the left and bottom
        // margins add the overlay margin: with left inset 10, bottom inset 20 and a 16 px margin,
        // the margins become left 26 and bottom 36, while top and right equal the insets.
        FrameLayout.LayoutParams ownLayoutParams = (FrameLayout.LayoutParams) getLayoutParams();
        ownLayoutParams.setMargins(insets.left + getReflowNextgenOverlayMargin(), insets.top, insets.right, insets.bottom + getReflowNextgenOverlayMargin());
        // Changing margins on the existing params has no effect until a new layout pass.
        requestLayout();
    }

    public int getReflowNextgenOverlaySize() {
        // The size is read once from resources and the cached value is returned on later calls.
        if (_reflowNextgenOverlaySize == -1) {
            _reflowNextgenOverlaySize = getContext().getResources().getDimensionPixelSize(R.dimen.reflow_nextgen_overlay_size);
        }
        return _reflowNextgenOverlaySize;
    }

    public int getReflowNextgenOverlayMargin() {
        if (_reflowNextgenOverlayMargin == -1) {
            _reflowNextgenOverlayMargin = getContext().getResources().getDimensionPixelSize(R.dimen.reflow_nextgen_overlay_margin);
        }
        return _reflowNextgenOverlayMargin;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        //Re-show the article sheet if it is visible
        if (isArticlesBottomSheetVisible()) {
            // Hiding and then showing rebuilds the sheet for the new configuration and gives it
            // the current article list.
            hideArticlesBottomSheet();
            showArticlesBottomSheet();
        }
    }

}
