/*
 * Draws a SeekBar whose track is a custom bitmap. In paint mode 0 the bitmap is a strip of
 * thumbnails taken from a ThumbnailDataSource, and in paint mode 1 it is a bar with dots and
 * page-number labels. Building needs both a size, from onSizeChanged, and a SpreadBarDescription,
 * from initWithDescription. Whichever of the two arrives second calls buildUI, which draws the
 * background first and then the thumb. In thumbnail mode the data source must be set before
 * building. Padding passed by callers is saved, so drawThumbnailBitmap can widen it to centre the
 * strip. getCursorOffset turns the progress into the x position that SpreadThumbPopup uses to
 * place itself.
 */
package com.ralvavan.dp.reader.gui.browsebar.spreadbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.gui.SpreadBarDescription;
import com.ralvavan.framework.utils.graphics.CanvasUtils;
import com.ralvavan.framework.utils.view.AQViewUtils;
import com.ralvavan.framework.utils.view.Pixels;

import java.util.List;

public class SpreadSeekBar extends SeekBar {
    private SpreadBarDescription _spreadBarDesc;

    private BitmapDrawable _thumbDrawable;
    private List<String> _displayNames;
    private int _maxDisplay;
    private int _width = -1;
    private int _height = -1;
    private boolean _backgroundBuilt = false;
    private boolean _cursorBuilt = false;

    private float _leftInnerPadding;
    /**
     * Width between the current paddings, recomputed after each background is drawn;
     * getCursorOffset spreads the progress across it.
     */
    private int _contentWidth;
    private float _interval;

    /**
     * Width of one thumbnail cell; buildUI resets it to two thirds of the view height.
     */
    private float _imageWitdhForThumbMode = 44;
    /**
     * Height left between top and bottom padding, recomputed on every size or padding change.
     */
    private int _imageHeigthForThumbMode = 44;

    private TextPaint _textPaint;
    private Paint _dotPaint;

    /**
     * Horizontal padding as last passed to setPadding, so drawThumbnailBitmap adds its centring
     * delta to the caller's value rather than to an already widened one; -1 until setPadding runs.
     */
    private int _savedPaddingRight = -1;
    private int _savedPaddingLeft = -1;

    /**
     * Set only by updateThumb on SDK 11 and above, from the thumb bitmap and cell widths;
     * getCursorOffset treats a non-zero left value as a sign that this shift applies.
     */
    private int _decalagePaddingSDK11Left = 0;
    private int _decalagePaddingSDK11Right = 0;

    private ThumbnailDataSource _dataSource;

    /**
     * RTL : RighToLeft
     */
    private boolean _RTL = false;

    public SpreadSeekBar(Context context, boolean rtl) {
        super(context);

        _RTL = rtl;

        setMinimumHeight(Pixels.convertDipsToPixels(18));

        initPaints();

        setSaveEnabled(true);
    }

    public SpreadSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
    }

    public SpreadSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    private void initPaints() {
        _textPaint = new TextPaint();
        _textPaint.setColor(Color.BLACK);
        _textPaint.setStyle(Paint.Style.FILL);
        _textPaint.setDither(true);
        _textPaint.setAntiAlias(true);
        _textPaint.setTextAlign(Paint.Align.CENTER);

        _dotPaint = new Paint();
        _dotPaint.setColor(Color.LTGRAY);
        _dotPaint.setStyle(Paint.Style.FILL);
        _dotPaint.setDither(true);
        _dotPaint.setAntiAlias(true);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        _backgroundBuilt = false;
        _width = w;
        _height = h;

        _imageHeigthForThumbMode = _height - getPaddingBottom() - getPaddingTop();

        // Text size follows the height, e.g. a 56 px bar gets 20 px labels.
        _textPaint.setTextSize(_height / 2.8f);

        if (_spreadBarDesc != null && !_backgroundBuilt) {
            // Dropping the old thumb means updateThumb neither keeps its bounds nor recycles its
            // bitmap after a resize.
            _thumbDrawable = null;
            buildUI();
        }
    }

    public void initWithDescription(SpreadBarDescription description) {
        _spreadBarDesc = description;

        // Builds at once only if a size is already known; otherwise onSizeChanged builds later.
        if (_width != -1 && !_backgroundBuilt) buildUI();
    }

    public int get_maxDisplay() {
        return _maxDisplay;
    }

    public void setMaxDisplay(int maxDisplay) {
        this._maxDisplay = maxDisplay;
    }

    public void setDisplayNames(List<String> displayNames) {

        _displayNames = displayNames;
        // The list size becomes the highest page label drawn in page-number mode.
        _maxDisplay = displayNames.size();
    }

    private void buildUI() {
        // E.g. a 60 px high bar gets 40 px cells; the background is built before the cursor
        // because updateThumb on SDK below 11 waits for _backgroundBuilt.
        _imageWitdhForThumbMode = _height / 1.5f;
        buildUIBackground();

        buildCursor();

        // A background with zero intrinsic width removes the thumb; any exception from
        // setThumb(null) is ignored.
        if (getBackground().getIntrinsicWidth() == 0) {
            try {
                setThumb(null);
            } catch (Exception e) {

            }
        }

    }

    private void buildCursor() {
        // paint mode 1: page numbers, paint mode 0: thumbnails
        if (_spreadBarDesc.getPaintMode() == 1) {
            // The round drawable is loaded once, while thumbnail mode regenerates its thumb on
            // every build.
            if (_cursorBuilt) return;
            Drawable cursor = getContext().getResources().getDrawable(R.drawable.afdpreader_spread_bar_rond);

            cursor.setBounds(0, 0, cursor.getIntrinsicWidth(), cursor.getIntrinsicHeight());
            setThumb(cursor);
            setThumbOffset(-6);
        }
        else if (_spreadBarDesc.getPaintMode() == 0) updateThumb();

        _cursorBuilt = true;

    }

    public void updateThumb() {
        // Fetches a thumbnail for the current progress at 1.7 times the cell width, e.g. 68 px for
        // a 40 px cell.
        if (Build.VERSION.SDK_INT < 11 && !_backgroundBuilt) return;

        Rect lastbounds = null;
        if (_thumbDrawable != null) {
            lastbounds = _thumbDrawable.copyBounds();
            // The bitmap from the data source belongs to this bar and is recycled when replaced.
            if (_thumbDrawable.getBitmap() != null) _thumbDrawable.getBitmap().recycle();
        }

        _thumbDrawable = new BitmapDrawable(getContext().getResources(), _dataSource.getThumb(getProgress(), _imageWitdhForThumbMode * 1.7f));

        if (Build.VERSION.SDK_INT < 11) {
            // Centres the thumb in the free height, e.g. 40 px free and a 68 px thumb give
            // (int)(20 - 34 + 0.5) = -13.
            int top = (int) ((_imageHeigthForThumbMode / 2f) - (_thumbDrawable.getIntrinsicHeight() / 2f) + 0.5f);
            int bottom = top + _thumbDrawable.getIntrinsicHeight();
            int left = 0;
            if (lastbounds != null) {
                left = lastbounds.left;
            }
            else {
                // Without earlier bounds, the left edge comes from progress times the cell width
                // plus 2.
                left = (int) (((_imageWitdhForThumbMode + 2) * getProgress()));
            }

            int right = left + _thumbDrawable.getIntrinsicWidth();

            _thumbDrawable.setBounds(left, top, right, bottom);

            setThumb(_thumbDrawable);
            setThumbOffset(0);
        }
        else {
            // Uses the special setter because the overridden setPadding forces top padding to 0 in
            // this mode.
            setPaddingTopSpecialSDK11((int) ((_height - _thumbDrawable.getIntrinsicHeight()) / 2f + 0.5f));
            // E.g. a 68 px thumb over 40 px cells gives a left shift of 14 and a right shift of
            // 54.
            _decalagePaddingSDK11Left = (int) ((_thumbDrawable.getIntrinsicWidth() / 2f) - (_imageWitdhForThumbMode / 2f) + 0.5f);
            _decalagePaddingSDK11Right = (int) ((_thumbDrawable.getIntrinsicWidth() / 2f) + (_imageWitdhForThumbMode / 2f) + 0.5f);
            setThumb(_thumbDrawable);
            setThumbOffset(-6);
        }
    }

    private void buildUIBackground() {
        if (_spreadBarDesc.getPaintMode() == 1) {
            buildUIBackgroundPageNumbers();
        }
        else if (_spreadBarDesc.getPaintMode() == 0) {
            buildUIBackgroundThumbnails();
        }

        // Marked as built even for a paint mode other than 0 or 1, where nothing is drawn.
        _backgroundBuilt = true;
    }

    /**
     * Illustre la barre lorsque celle-ci utilise des thumbnails
     */
    private void buildUIBackgroundThumbnails() {
        Drawable background = new BitmapDrawable(getContext().getResources(), drawThumbnailBitmap());

        setProgressDrawable(null);
        AQViewUtils.setBackgroundDrawable(this, background);
    }

    /**
     * Illustre la barre lorsque celle-ci utilise de point et des numeros de pages en mode texte
     */
    private void buildUIBackgroundPageNumbers() {
        Drawable background = new BitmapDrawable(getContext().getResources(), drawTextAndDotsBitmap());
        background.setBounds(new Rect(0, 0, _width, _height));

        setProgressDrawable(null);
        AQViewUtils.setBackgroundDrawable(this, background);
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        // In thumbnail mode on SDK 11 and above, vertical padding is dropped so the strip keeps
        // the full height.
        if (_spreadBarDesc != null && _spreadBarDesc.getPaintMode() == 0 && Build.VERSION.SDK_INT >= 11) {
            top = 0;
            bottom = 0;
        }

        _savedPaddingRight = right;
        _savedPaddingLeft = left;

        super.setPadding(left, top, right, bottom);

        _imageHeigthForThumbMode = _height - getPaddingBottom() - getPaddingTop();
    }

    /**
     * Sets the top padding without going through the override, so it is not zeroed.
     */
    public void setPaddingTopSpecialSDK11(int top) {

        super.setPadding(getPaddingLeft(), top, getPaddingRight(), getPaddingBottom());

        _imageHeigthForThumbMode = _height - getPaddingBottom() - getPaddingTop();
    }

    private Bitmap drawThumbnailBitmap() {
        int nbimg = getMax() + 1;
        // Returns null when the maximum is below 1, since there is nothing to spread.
        if (nbimg <= 1) return null;

        Bitmap result = Bitmap.createBitmap(_width, _height, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas();
        canvas.setBitmap(result);

        int x = 0;
        // Cells are 3 px apart. E.g. width 300 and cell 40 give floor(300/43) = 6 cells; with 11
        // items, 6 are painted, finalwidth is 257 and delta is floor(43/2) = 21.
        int nbimgPossible = (int) Math.floor((_width * 1f) / (_imageWitdhForThumbMode + 3));
        int nbimgToPaint = Math.min(nbimgPossible, nbimg);

        float finalwidth = (nbimgToPaint * (_imageWitdhForThumbMode + 3) - 1);

        int delta = (int) Math.floor((_width - (finalwidth)) / (double) 2f);
        canvas.translate(delta, 0);
        // Widens the padding by delta on each side so the seek track covers only the centred
        // strip, adjusted by the thumb shifts from updateThumb.
        super.setPadding(_savedPaddingLeft + delta - _decalagePaddingSDK11Left / 2, getPaddingTop(), _savedPaddingRight + delta + _decalagePaddingSDK11Right, getPaddingBottom());
        _contentWidth = _width - getPaddingLeft() - getPaddingRight();

        for (int i = 0; i < nbimgToPaint; i++) {
            // Picks the item under each cell's centre, e.g. cell 1 gives floor((43 + 20) / 257 *
            // 11) = 2; the first cell is forced to 0 and the last to the final item.
            int id = (int) Math.floor((((i * (_imageWitdhForThumbMode + 3)) + (_imageWitdhForThumbMode / 2f)) / (finalwidth)) * nbimg);

            if (id >= nbimg || i == nbimgToPaint - 1) id = nbimg - 1;

            if (i == 0) id = 0;

            Bitmap b = _dataSource.getThumb(id, _imageWitdhForThumbMode);

            Constants.Size bsz = new Constants.Size(b.getWidth(), b.getHeight());

            // Black frame 2 px larger than the thumbnail, centred vertically and placed 1 px
            // lower; the bitmap is drawn 1 px inside it.
            Rect r = new Rect(x, (int) ((_height - (bsz.height + 2)) / 2f + 0.5) + 1, (int) (x + bsz.width + 2 + 0.5), (int) (((_height - (bsz.height + 2)) / 2f) + bsz.height + 2 + 0.5) + 1);
            Paint paint = new Paint();
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(r, paint);
            BitmapDrawable d = new BitmapDrawable(getContext().getResources(), b);

            d.setBounds(r.left + 1, r.top + 1, r.right - 1, r.bottom - 1);
            d.draw(canvas);
            // Each thumbnail is recycled right after drawing, so the data source must hand out
            // bitmaps it no longer needs.
            b.recycle();
            x = (int) (x + (_imageWitdhForThumbMode + 3.0));

        }

        canvas.translate(-delta, 0);
        return result;

    }

    private Bitmap drawTextAndDotsBitmap() {
        Bitmap result = Bitmap.createBitmap(_width, _height, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(result);

        // Uses the measured size minus padding, and keeps 30 px of the width clear.
        int wwidth = getMeasuredWidth() - (getPaddingLeft() + getPaddingRight());
        int wheight = getMeasuredHeight() - (getPaddingTop() + getPaddingBottom());

        Drawable barre = getContext().getResources().getDrawable(R.drawable.afdpreader_spread_bar_white);
        barre.setBounds(new Rect(getPaddingLeft(), getPaddingTop() - 1, getPaddingLeft() + wwidth, getPaddingTop() + wheight));
        barre.draw(canvas);

        float radiusDots = wheight / 5;

        float widthWithoutPadding = wwidth - 30;
        // Fits labels as wide as "9999" plus 10 px. E.g. 300 px fits floor(300/40) = 7, clamped
        // between 2 and getMax().
        int maxElements = (int) Math.floor(widthWithoutPadding / (_textPaint.measureText("9999") + 10));
        int nbElements = Math.max(2, Math.min(maxElements, getMax()));

        float intervalLenght = (widthWithoutPadding / nbElements);

        float radiusDot = radiusDots / 2;

        float left = ((nbElements * intervalLenght) - widthWithoutPadding) / 2;

        float dotLeft = getPaddingLeft() + left - radiusDot + 15;
        int dotY = wheight / 2 + getPaddingTop();

        // dots
        float dotX = dotLeft + intervalLenght;
        // Dots start one interval in, so there is one dot between each pair of labels.
        for (int i = 1; i < nbElements; i++) {
            canvas.drawCircle(dotX, dotY, radiusDots, _dotPaint);
            dotX += intervalLenght;
        }

        int interval = 1;
        // Integer division gives the step before Math.round, e.g. 100 pages and 7 labels give 16.
        // The labels are 1, 17 … 81, and the last is forced to 100; in RTL they count down from
        // 100 and end at 1.
        int display = Math.round(_maxDisplay / (nbElements - 1));
        int originPage = _RTL ? _maxDisplay : 1;
        RectF rectText = new RectF(dotLeft, getPaddingTop() + 1, dotLeft + intervalLenght, wheight + getPaddingTop());
        for (int i = 0; i < nbElements; i++, interval++) {
            if (interval == nbElements) originPage = _RTL ? 1 : _maxDisplay;
            CanvasUtils.drawUnwrapableTextInRect(canvas, String.valueOf(originPage), rectText, _textPaint);
            rectText.offset(intervalLenght, 0);
            originPage += _RTL ? -display : display;
        }
        _contentWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        return result;
    }

    public int getCursorOffset() {
        // E.g. left padding 20, content 260 and progress 5 of 10 give 150, plus half the thumb
        // width when the SDK 11 shift is set.
        int res = (int) (_leftInnerPadding + getPaddingLeft() + _contentWidth * ((getProgress() * 1f) / getMax()) + 0.5f);
        if (_decalagePaddingSDK11Left != 0) res += (int) ((_thumbDrawable.getIntrinsicWidth() / 2f) + 0.5f);

        return res;
    }

    public void setDataSource(ThumbnailDataSource dataSource) {
        this._dataSource = dataSource;
    }

    /**
     * Supplies a bitmap for an item index at roughly the requested width; the bar recycles every
     * bitmap it receives.
     */
    public interface ThumbnailDataSource {
        public Bitmap getThumb(int index, float widthWanted);
    }
}
