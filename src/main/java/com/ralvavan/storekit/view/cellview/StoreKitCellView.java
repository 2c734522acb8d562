/*
 * Base store cell that fills the title, subtitle and cover from a StoreKitCellViewDTO and opens
 * the detail screen on tap. updateModel first lays out the text views by title and subtitle type,
 * then colors them from the kiosk theme, sets the texts and sets the cover's transition name.
 * Subclasses hook in by overriding updateTextViewProperties and updateImage. A click notifies the
 * optional listener and then always starts the detail activity with the item id and class.
 */
package com.ralvavan.storekit.view.cellview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import com.ralvavan.kiosk.R;
import com.ralvavan.storekit.StoreKit;
import com.ralvavan.storekit.data.DescriptionType;
import com.ralvavan.storekit.data.cellviewDTO.StoreKitCellViewDTO;
import com.ralvavan.utils.ServiceLocator;
import com.ralvavan.utils.service.CoverUrl;
import com.ralvavan.utils.service.image.ImageServiceInterface;
import com.facebook.drawee.drawable.ScaleTypeDrawable;
import com.facebook.drawee.drawable.ScalingUtils;

public class StoreKitCellView<DTO extends StoreKitCellViewDTO> extends BaseCellView<DTO> implements View.OnClickListener {

    /**
     * Optional. It is called before the detail activity starts, not instead of it.
     */
    protected OnSKCellViewClickListener<DTO> _onSKCellViewClickListener;
    /**
     * Resolved lazily on the first getImageService call.
     */
    private ImageServiceInterface _imageService;


    public StoreKitCellView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface OnSKCellViewClickListener<DTO> {
        void onClick(View view, DTO dto);
    }

    /**
     * True only when the title and subtitle types are both name. For example, name/name gives
     * true; name/none gives false, as does any title type other than name.
     */
    public static boolean isTitleOver2lines(DescriptionType titleType, DescriptionType subtitleType) {
        if (titleType == DescriptionType.name){
            return titleType == subtitleType;
        }
        return false;
    }

    public ImageServiceInterface getImageService(){
        // The first call looks the service up in ServiceLocator and caches it; later calls reuse
        // it.
        if (_imageService == null){
            _imageService = ServiceLocator.getInstance().getService(ImageServiceInterface.class);
        }

        return _imageService;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        setOnClickListener(this);

        if (!isInEditMode()) {
            _coverAsyncImageView.getHierarchy().setPlaceholderImage(
                    new ScaleTypeDrawable(StoreKit.getInstance().getItemPlaceHolderView(),
                            ScalingUtils.ScaleType.CENTER_CROP));
        }
    }

    @Override
    public void updateModel(DTO dtoSetup) {
        super.updateModel(dtoSetup);

        // Layout properties run before the texts are set, because they decide which views are
        // hidden and how tall they are.
        updateTextViewProperties();
        updateTextViewColors();

        setTitle(dtoSetup.getTitle());
        setSubtitle(dtoSetup.getSubtitle());

        // The DTO id becomes the cover's transition name so a shared-element transition can match
        // it. This applies only on Lollipop and later, where transition names exist.
        setupTransitions(dtoSetup.getId());
    }

    protected void setupTransitions(String issueId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            _coverAsyncImageView.setTransitionName(issueId);
        }
    }

    void setTitle(String title) {
        // Empty text or a none type leaves the previous text in place rather than clearing it.
        if (!TextUtils.isEmpty(title) && _dto.getTitleType() != DescriptionType.none) {
            _titleTextView.setText(title);
        }
    }

    void setSubtitle(String subtitle) {
        if (!TextUtils.isEmpty(subtitle) && _dto.getSubtitleType() != DescriptionType.none) {
            _subtitleTextView.setText(subtitle);
        }
    }

    @Override
    protected void updateImage(int width, int height) {
        // When both dimensions are Integer.MAX_VALUE, no URL is requested.
        if (width == Integer.MAX_VALUE && height == Integer.MAX_VALUE) {
            return;
        }

        CoverUrl coverUrl = getImageService().getUrlProvider()
                .setCoverParams(_dto.getCoverParams())
                .setSize(new Point(width, height))
                .getCoverUrl();

        _coverAsyncImageView.setImageUrl(coverUrl.getCachedUrl(), coverUrl.getRequestedUrl());
    }

    protected void updateTextViewColors() {
        _titleTextView.setTextColor(StoreKit.getInstance().getKioskTheme().getPrimaryTitleColor());

        _subtitleTextView.setTextColor(StoreKit.getInstance().getKioskTheme().getPrimarySubtitleColor());
    }

    protected boolean updateTextViewProperties() {

        // A two-line title takes the subtitle's place, so hideSubtitle is true for either a none
        // subtitle type or a large title.
        boolean isLargeTitle = isTitleOver2lines(_dto.getTitleType(), _dto.getSubtitleType());

        boolean hideSubtitle = _dto.getSubtitleType() == DescriptionType.none || isLargeTitle;

        setTextViewHidden(_titleTextView, _dto.getTitleType() == DescriptionType.none);
        setTextViewHidden(_subtitleTextView, hideSubtitle);

        int titleHeight = getContext().getResources().getDimensionPixelOffset(R.dimen.cellview_title_height);
        int subtitleHeight = getContext().getResources().getDimensionPixelOffset(R.dimen.cellview_subtitle_height);

        if (isLargeTitle) {
            _titleTextView.setSingleLine(false);
            _titleTextView.setLines(2);
        } else {
            _titleTextView.setSingleLine(true);
        }

        if (hideSubtitle) {
            // A hidden subtitle gives its height to the title, and the title text is centered
            // vertically. For a 20 px title and a 16 px subtitle, the title gets 36 px and the
            // subtitle 0. Otherwise the title keeps its own height, with text at the bottom just
            // above the subtitle.
            _titleTextView.getLayoutParams().height = titleHeight + subtitleHeight;
            _subtitleTextView.getLayoutParams().height = 0;
            _titleTextView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        } else {
            _titleTextView.getLayoutParams().height = titleHeight;
            _subtitleTextView.getLayoutParams().height = subtitleHeight;
            _titleTextView.setGravity(Gravity.LEFT | Gravity.BOTTOM);
        }
        // Returned so subclasses can place extra views, as IssueCellView does for its icon.
        return hideSubtitle;
    }


    @Override
    public void onClick(View v) {

        // A click before any model is set does nothing.
        if (_dto == null) {
            return;
        }

        if (_onSKCellViewClickListener != null) {
            _onSKCellViewClickListener.onClick(this, _dto);
        }

        // The detail activity is launched even when a listener was notified of the click.
        String itemId = _dto.getId();

        Intent detailActivityIntent = StoreKit.getInstance().getIntentFactory()
                .getDetailActivityIntent(getContext());

        detailActivityIntent.putExtra("EXTRA_ITEM_ID", itemId);
        detailActivityIntent.putExtra("EXTRA_ITEM_CLASS", _dto.getItemClass());

        getContext().startActivity(detailActivityIntent);
    }

    public void setOnSKCellViewClickListener(OnSKCellViewClickListener<DTO> onSKCellViewClickListener) {
        this._onSKCellViewClickListener = onSKCellViewClickListener;
    }

}
