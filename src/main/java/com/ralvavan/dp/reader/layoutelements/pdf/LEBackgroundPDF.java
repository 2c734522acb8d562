/*
 * A PDF page element that stacks three layers: a centred placeholder icon, a stretched preview
 * image, and a tiled PDF view on top. An ImageWorker fills the preview view from three sources,
 * and only one worker exists at a time. Preview loads start from onLoad, from the description's
 * PREVIEW_STATE property turning Loaded, and from the host activity resuming. Bitmaps, tiles and
 * the worker are released when the activity pauses or stops, on configuration change, and on
 * unload or destroy; the low-memory callback frees only the tiles. Lifecycle callbacks are
 * registered only in onPreload, and several other paths unregister them.
 */
package com.ralvavan.dp.reader.layoutelements.pdf;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.engine.ReaderEngineConstants;
import com.ralvavan.dp.reader.layoutelements.image.load.ImageWorker;
import com.ralvavan.dp.reader.layoutelements.pdf.tile.TileView;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LEBackgroundPDFStatus;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Status;
import com.ralvavan.dp.reader.model.layoutelements.LEBackgroundPDFDescription;
import com.ralvavan.dp.reader.sdk.AVEReaderContext;
import com.ralvavan.dp.reader.sdk.MemoryService;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.os.Task;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

@SuppressLint("NewApi")
public class LEBackgroundPDF extends AbsLEPDF<LEBackgroundPDFDescription> implements PropertyChangeListener,
	Application.ActivityLifecycleCallbacks, MemoryService.OnLowMemoryListener {

    /**
     * Non-null once a load has started; initWorker only builds a worker when this is null, so
     * clearing it is what allows a later load.
     */
    protected ImageWorker _worker;
    protected ImageView _placeHolderView;
    protected ImageView _previewImageView;
    protected TextView _txt;
    private Task<LayoutElementDescription, Object> _dataSourceTask;
    private Point _screenSize;
    private MemoryService _memoryService;

    @SuppressLint("NewApi")
    public LEBackgroundPDF(Context context) {
	// The TileView becomes the inherited _pdfView that renders the page tiles.
	super(context, new TileView(context));
	_placeHolderView = new ImageView(context);
	_previewImageView = new ImageView(context);
	FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
	// The placeholder keeps its natural size, centred; the preview fills the frame and, with
	// FIT_XY, is stretched to the element's shape.
	FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
	_previewImageView.setScaleType(ImageView.ScaleType.FIT_XY);
	// Placeholder is added first and the preview above it; the tile view is raised over both
	// below, so rendered tiles cover the preview.
	addView(_placeHolderView, params2);
	addView(_previewImageView, params);
	// A ViewGroup skips its own onDraw by default; this turns drawing back on for the element.
	setWillNotDraw(false);

	_useBitmapCache = false;
	_pdfView.bringToFront();

	_screenSize = DeviceUtils.getDisplaySize(getContext());

	// 11 is the memory service id
	_memoryService = (MemoryService) ((AVEReaderContext) getContext()).getReaderService(AVEReaderContext.SERVICE_MEMORY);

	addTextViewInDebugMode();
    }

    private void addTextViewInDebugMode() {
	// _txt is only created under this flag, and displayPDFPathInDebugMode checks the same flag
	// before using it.
	if (ReaderEngineConstants.DEBUG_MODE) {
	    _txt = new TextView(getContext());
	    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
	    addView(_txt, params);
	}
    }

    @Override
    public synchronized void onPreload() {
	super.onPreload();

	_placeHolderView.setImageResource(R.drawable.afdpreader_ic_page_placeholder);

	((LEBackgroundPDFStatus) _layoutElementDescription.getStatus()).getPreviewState();
	_layoutElementDescription.getPdfPageSize();

	loadBackground();
	// The context must be an Activity. Unregistering first means repeated preloads leave a single
	// registration rather than duplicate callbacks.
	Application application = ((Activity) getContext()).getApplication();
	application.unregisterActivityLifecycleCallbacks(this);
	application.registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void setLayoutElementDescription(LayoutElementDescription LE) {
	super.setLayoutElementDescription(LE);
	displayPDFPathInDebugMode();
	Application application = ((Activity) getContext()).getApplication();
	// Lifecycle callbacks are dropped here and come back only on the next onPreload.
	application.unregisterActivityLifecycleCallbacks(this);
	defaultVisibleRect();

	// Listens only to PREVIEW_STATE; propertyChange starts the preview load when that value
	// becomes Loaded.
	_layoutElementDescription.getStatus().addPropertyChangeListener(LEBackgroundPDFStatus.Properties.PREVIEW_STATE.toString(), this);
    }

    private void displayPDFPathInDebugMode() {
	if (ReaderEngineConstants.DEBUG_MODE) {
	    _txt.setText(_layoutElementDescription.getPDFPreviewPath());
	    _txt.setTextColor(Color.RED);
	}
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
	// Any other property, or any other preview state, is ignored.
	if (event.getPropertyName().equals(LEBackgroundPDFStatus.Properties.PREVIEW_STATE.toString()) && event.getNewValue() == Status.LoadState.Loaded) {
	    loadPreview();
	}
    }

    @Override
    public void onLoad() {
	super.onLoad();
	loadPreview();
    }

    private void loadBackground() {
	// The background pass runs only when a path is set and the file exists on disk; otherwise
	// nothing is shown until a preview load.
	if (_layoutElementDescription.getBackgroundImagePath() != null
		&& new File(_layoutElementDescription.getBackgroundImagePath()).exists()) {
	    initWorker(0);
	}
    }

    private void loadPreview() {
	initWorker(1);
    }

    // loadType: 0 for background, 1 for preview
    private void initWorker(int loadType) {
	// If a worker already exists, the call does nothing whatever loadType is passed, so the first
	// caller decides the load type until onUnload, freeMemory or onDestroy clears _worker.
	if (_worker == null) {
	    // Registers three sources in order: the thumbnail, the background image, and then a render
	    // of this page index from the source PDF, at the preview width and height, stored at the
	    // preview path.
	    _worker = new ImageWorker(getContext()).setImageView(_previewImageView)
		    .addLoadInOrder(_layoutElementDescription.getBackgroundThumbPath())
		    .addLoadInOrder(_layoutElementDescription.getBackgroundImagePath())
		    .addLoadInOrder(_layoutElementDescription.getFileSource().getAbsoluteFilePath(),
			    _layoutElementDescription.getPDFPreviewPath(), _layoutElementDescription.getPageIndex(),
			    new Point(_layoutElementDescription.getPreviewWidth(),
				    _layoutElementDescription.getPreviewHeight()), loadType);
	    _worker.load();
	}
    }

    @Override
    public void initWithoutDescription(Constants.Rect ratioRect, Constants.Size pageSize) {
	_layoutElementDescription = new LEBackgroundPDFDescription();
	_layoutElementDescription.setRelativeFrame(ratioRect, pageSize);
	_pdfView.setDataSource(_layoutElementDescription);

	FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(0, 0, 0);
	layoutParams.setMargins(0, 0, 0, 0);
	this.setLayoutParams(layoutParams);
    }

    @Override
    public void onStart() {
	super.onStart();
	// Here the description goes to the tile view synchronously on the calling thread, unlike
	// LEPDF, which does it on a background task.
	_pdfView.setDataSource(_layoutElementDescription);

    }

    @Override
    public void onUnload() {
	super.onUnload();
	// Cancelling and clearing the worker lets the next onLoad start a new load.
	if (_worker != null) {
	    _worker.cancel();
	    _worker = null;
	}
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
	super.onConfigurationChanged(newConfig);
	// Forced free, since the layout is about to change; the low-memory listener is also removed.
	freeMemory(true);
	Application application = ((Activity) getContext()).getApplication();
	application.unregisterActivityLifecycleCallbacks(this);
	_memoryService.removeLowMemoryListener(this);
    }

    @Override
    public void onParentVisibleRectChange(Constants.Rect visibleRectInPage, Constants.Rect parentRectInPage) {
	super.onParentVisibleRectChange(visibleRectInPage, parentRectInPage);

    }

    @Override
    public void onPause() {
	super.onPause();
	if (_dataSourceTask != null) {
	    _dataSourceTask.cancel();
	}
    }

    /**
     * Drops the preview bitmap and resets the worker's progress, leaving the preview view visible
     * so a later load can show there.
     */
    private void freeImageMemory() {
	if (_previewImageView != null) {
	    _previewImageView.setImageBitmap(null);
	    if (_worker != null) {
		_worker.clearProgress();
	    }
	}
	_previewImageView.setVisibility(View.VISIBLE);
    }

    private void freeMemory(boolean force) {
	// Without force, only an element off the current page is freed. For example, a pause keeps the
	// page being read; a stop passes true and frees every element.
	if (!isInCurrentPage() || force) {
	    freeImageMemory();
	    _pdfView.freeMemory();
	    if (_worker != null) {
		_worker.cancel();
		_worker = null;
	    }

	    // Only asks the VM to collect; it does not guarantee when memory is returned.
	    System.gc();
	}
    }

    @Override
    public void onDestroy() {
	// Cleanup runs before super.onDestroy so the description and views are still in place while
	// listeners are removed.
	if (_worker != null) {
	    _worker.cancel();
	    _worker = null;
	}
	if (_layoutElementDescription != null) {
	    _layoutElementDescription.getStatus().removePropertyChangeListener(LEBackgroundPDFStatus.Properties.PREVIEW_STATE.toString(), this);
	}
	if (_previewImageView != null) {
	    _previewImageView.setImageBitmap(null);
	}
	if (_layoutElementDescription.getReaderSettings().isSkipPreviews()) {
	    _previewImageView.setVisibility(View.VISIBLE);
	}
	Application application = ((Activity) getContext()).getApplication();
	application.unregisterActivityLifecycleCallbacks(this);

	if (_memoryService != null) {
	    _memoryService.removeLowMemoryListener(this);
	    _memoryService = null;
	}
	super.onDestroy();
    }

    @Override
    protected void onDetachedFromWindow() {
	super.onDetachedFromWindow();
	Application application = ((Activity) getContext()).getApplication();
	application.unregisterActivityLifecycleCallbacks(this);
	if (_memoryService != null) {
	    _memoryService.removeLowMemoryListener(this);
	}
    }

    @Override
    public void enableFastRender(boolean enable) {
	super.enableFastRender(enable);
    }

    public static void release() {
    }

    @Override
    public void onRestoreLEState() { }

    private void cancelBackground() {
    }

    public void highlightText(String text) {
	_pdfView.highlightText(text);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }

    @Override
    public void onActivityStarted(Activity activity) { }

    @Override
    public void onActivityResumed(Activity activity) {
	// Application callbacks fire for every activity in the app; only the one hosting this view is
	// acted on.
	if (activity == getContext()) {
	    // Reloads the preview that the pause or stop freed; initWorker skips this if a worker is
	    // still held.
	    loadPreview();
	}
    }

    @Override
    public void onActivityPaused(Activity activity) {
	if (activity == getContext()) {
	    // false keeps the images of the page currently in view; freeMemory still releases other
	    // pages.
	    freeMemory(false);
	}
    }

    @Override
    public void onActivityStopped(Activity activity) {
	if (activity == getContext()) {
	    freeMemory(true);
	}
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }

    @Override
    public void onActivityDestroyed(Activity activity) {
	// Clears _memoryService, so the later null checks in onDestroy and onDetachedFromWindow skip
	// removal.
	if (activity == getContext()) {
	    Application application = ((Activity) getContext()).getApplication();
	    application.unregisterActivityLifecycleCallbacks(this);
	    _memoryService.removeLowMemoryListener(this);
	    _memoryService = null;
	}
    }

    @Override
    public void onLowMemory(float usedMemory, long availableMemory, long maxMemory) {
	// Frees only the rendered tiles; the preview bitmap stays, so the page still shows its image.
	if (_pdfView != null) {
	    _pdfView.freeMemory();
	    System.gc();
	}
    }

}
