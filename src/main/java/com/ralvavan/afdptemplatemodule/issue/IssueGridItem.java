/*
 * Card view showing one issue's cover, title and publication date in a grid. Each constructor runs
 * initializeInternalComponents, which sets the card margins and elevation, inflates the content
 * through getContentView and caches the child views; an overriding layout must keep the same view
 * ids. updateModel then binds an IssueKiosk, loading the cover with Fresco from a cached
 * low-resolution URL first and the requested URL second.
 */
package com.ralvavan.afdptemplatemodule.issue;

import android.content.Context;
import android.graphics.Point;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvavan.afdptemplatemodule.R;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.model.utils.IssueKioskUtils;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.utils.service.CoverUrl;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class IssueGridItem extends CardView {

    private View _contentView;

    protected IssueKiosk _currentIssue;

    private SimpleDraweeView _coverView;
    private TextView _itemDate;
    private TextView _itemTitle;
    private SimpleDateFormat _simpleDateFormat;

    public IssueGridItem(Context context) {
        super(context);

        initializeInternalComponents();
    }

    public IssueGridItem(Context context, AttributeSet attrs) {
        super(context, attrs);

        initializeInternalComponents();
    }

    public IssueGridItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initializeInternalComponents();
    }

    public IssueKiosk getCurrentIssue() {
        return _currentIssue;
    }

    protected void initializeInternalComponents() {


        _simpleDateFormat = new SimpleDateFormat(getResources().getString(R.string.cell_date_format));
        // Margins of 7 dp on each side and an elevation of 3 dp, converted to pixels for the
        // current density.
        int cardMargin = Pixels.convertDipsToPixels(7);
        setCardElevation(Pixels.convertDipsToPixels(3));
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        params.setMargins(cardMargin,cardMargin,cardMargin,cardMargin);
        setLayoutParams(params);
        // getContentView inflates into this card and returns it, so the findViewById calls below
        // search the card itself.
        _contentView = getContentView();


        _coverView = (SimpleDraweeView) _contentView.findViewById(R.id.issue_griditem_issueCover);
        _itemTitle = (TextView) _contentView.findViewById(R.id.issue_griditem_title);
        _itemDate = (TextView) _contentView.findViewById(R.id.issue_griditem_date);

        _coverView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The placeholder cover stays until updateModel installs a controller.
        _coverView.setImageResource(R.drawable.wait_cover);
        _coverView.setAdjustViewBounds(true); //the view will adapt its boundaries to the image
        // The height limit is four times the screen width (see getCoverSize), so with adjusted
        // bounds the image's aspect ratio sets the height.
        _coverView.setMaxHeight(getCoverSize().y);
    }

    protected View getContentView() {
       return LayoutInflater.from(getContext()).inflate(R.layout.issue_grid_item_layout, this);
    }

    /**
     * A null model is ignored and the previous content stays. Because the comparison is by
     * identity, rebinding the same object changes nothing visible, even if its fields have
     * changed.
     */
    public void updateModel(IssueKiosk model) {
        if (model != null) {
            // Only reload the cover and texts when the model changes
            boolean isNewItem = _currentIssue != model;
            _currentIssue = model;

            if (isNewItem) {
                Point sizeScreen = getCoverSize();


                CoverUrl coverUrl = IssueKioskUtils.getCoverURLFromBestSource(getContext(), _currentIssue,sizeScreen);

                // Passing the old controller lets Fresco reuse it when the card is rebound.
                AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setLowResImageRequest(ImageRequest.fromUri(coverUrl.getCachedUrl()))
                        .setImageRequest(ImageRequest.fromUri(coverUrl.getRequestedUrl()))
                        .setOldController(_coverView.getController())
                        .build();

                _coverView.setController(controller);

                _itemTitle.setText(_currentIssue.getName());

                // When the resource flag is set, the date is hidden and the title may wrap to two
                // lines. Otherwise the date is formatted with the default locale's date format,
                // and a null date leaves the previous text in place.
                if (getResources().getBoolean(R.bool.afsmt_issue_cellview_subtitle_hidden)) {
                    _itemDate.setVisibility(View.GONE);
                    _itemTitle.setSingleLine(false);
                    _itemTitle.setMaxLines(2);
                } else {
                    Date date = _currentIssue.getPublicationDate();
                    if (date != null) {
                        _itemDate.setText(DateFormat.getDateInstance().format(date));
                    }
                }
            }
        }
    }

    /**
     * The width is the screen width divided by the grid span count, and the height is four times
     * the screen width. For example, a 1080 px screen with a span of 3 gives 360 x 4320.
     */
    public Point getCoverSize() {
        Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point sizeScreen = new Point();
        display.getSize(sizeScreen);

        int coverWidth = sizeScreen.x / getResources().getInteger(R.integer.storekit_detailview_category_grid_span);
        int coverHeight = sizeScreen.x * 4;
        sizeScreen = new Point(coverWidth, coverHeight);
        return sizeScreen;
    }
}
