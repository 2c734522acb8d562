/*
 * Abstract View base for a PDF tile renderer. Subclasses must provide the original size, data
 * source, background color, zoom and scale handling, visible rect, fast rendering, a load listener
 * and unload. The other hooks, such as preloading control, memory release and text highlighting,
 * do nothing by default.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.tile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;

import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.layoutelements.LEPDFDescription;

public abstract class AbsTileView extends View {

	public AbsTileView(Context context) {
		super(context);
	}

	public abstract void setOriginalSize(float width, float height);

	public abstract void setDataSource(LEPDFDescription leDescription);

	public abstract void setTileBackroundColor(int gray);

	public abstract void setMaxTilingZoom(float f);

	public abstract void setCurrentScale(float scale, float xOrigin);

	public abstract void pauseTileLoading();

	public abstract void resumeTileWithoutDelay();

	public abstract void preloadRect(float scale, Constants.Rect visibleViewInPDF);

	/**
	 * Empty default, so a subclass overrides it only when it supports bounds.
	 */
	public void initBounds(Constants.Rect microWrapperBounds) {
	}

	public void setBackgroundBitmap(Bitmap bitmap) {
	}

	public abstract void forceRenderOutside(boolean hi);

	public void cancelAllLoadings() {
	}

	public void forceLoad() {
	}

	public void setOnlyWhenScaled(boolean lowQuality) {
	}

	/**
	 * The default ignores animation start, so a subclass that skips it gets no notice of zoom or
	 * pan animations.
	 */
	public void onAnimationStart(double prevScale, double targetScale, double durationInMillisecond, double fromX, double fromY, double toX) {
	}

	public abstract void setVisibleRect(Rect rect);

	public void highlightText(String text) {
	}

	public abstract void enableFastRender(boolean enableFastRender);

	/*
	 * Returns the view memory size in octets
	 */
	public long computeMemorySize() {
		// Views that do not override this count as using no memory.
		return 0;
	}

	public void freeMemory() {
	}

	public abstract void setOnTilesLoadedListener(PDFTileView.TileViewLoadListener tileViewLoadListener);

	public void invalidateIfNeeded() {
	}

	public abstract void unload();
}
