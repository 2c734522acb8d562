/*
 * Deprecated glasspane bar that builds a reading-motion detector bar once and pins it to the
 * bottom of the glasspane. The bar's height comes from the document's menu bar, or 44 dips when
 * there is none. It also acts as the guided navigation manager's bar handle. Visibility is never
 * set on the view itself: it goes through the glasspane's desired group, asking for group 10 to
 * show and -1 to hide. The activity's guided navigation manager is the first listener, and
 * setBarListener can later pass another. Theme, reset and button calls do nothing.
 */
package com.ralvavan.dp.reader.glasspane;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.gui.guidednavbar.RMDetectorBar;
import com.ralvavan.dp.reader.guidednavigation.GuidedNavigationManager;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Reader;
import com.ralvavan.dp.reader.readingmotion.INavigationBarListener;
import com.ralvavan.dp.reader.readingmotion.INavigationManager;
import com.ralvavan.dp.reader.sdk.UserInterfaceService;
import com.ralvavan.framework.utils.view.Pixels;

import java.util.List;

@Deprecated
public class OldReadingMotionDetectorBar extends Glasspane.GlasspaneBar implements GuidedNavigationManager.IBarManager {

    protected RMDetectorBar _detectorBar;
    protected AVEDocument _document;
    protected INavigationManager _controller;
    protected boolean _RTL = false;

    public OldReadingMotionDetectorBar(@NonNull Glasspane pane) {
        // Both values are 10, the same number that setBarVisibility requests and isBarVisible
        // tests.
        super(pane, 10, 10);
    }

    @Override
    @NonNull
    public View initView(@NonNull Context context, @Nullable String zippedPackagePath, @NonNull AVEDocument document, List<Reader> readers,
                         @NonNull ReaderView view) {
        // The view is built on the first call only; later calls return the same bar and ignore
        // their new context and document.
        if (_detectorBar == null) {
            _RTL = document.isRightToLeftMode();
            _document = document;
            // The context must be a ReaderActivity, or this cast throws.
            _controller = ((ReaderActivity) context).getGuidedNavigationManager();
            _detectorBar = new RMDetectorBar(context, document.isRightToLeftMode()) {

                {
                    // The instance initializer runs right after the RMDetectorBar constructor, and
                    // _controller was assigned just above, so the manager is already the bar's
                    // listener when the view is returned.
                    setNavigationBarListener(OldReadingMotionDetectorBar.this._controller);
                }

                @Override
                protected void onAttachedToWindow() {
                    // This skips RMDetectorBar's own onAttachedToWindow and calls its
                    // superclassOnAttachedToWindow hook instead.
                    super.superclassOnAttachedToWindow();
                }
            };

            // For example, a menu bar height of 50 gives convertDipsToPixels(50), and a missing
            // menu bar gives 44 dips. The pixel value is then wrapped in an EXACTLY measure spec.
            int height = Pixels.convertDipsToPixels(document.getMenuBar() != null ? document.getMenuBar().getHeight() : 44);
            _detectorBar.setLayoutParams(new GlasspaneLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY),
                GlasspaneLayout.LayoutParams.Position.BOTTOM));
        }
        return _detectorBar;
    }

    @Override
    @NonNull
    public View getView() {
        return _detectorBar;
    }

    @Override
    public void setBarListener(INavigationBarListener listener) {
        _detectorBar.setNavigationBarListener(listener);
    }

    @Override
    public View getBar() {
        return _detectorBar;
    }

    @Override
    public void setBarVisibility(boolean visible) {
        // Showing asks for group 10; hiding asks for -1.
        getGlasspane().setDesiredGroup(visible ? 10 : -1);
    }

    @Override
    public boolean isBarVisible() {
        // This reports true only while the glasspane's desired group is 10, so it is false as soon
        // as any other group has been requested.
        return getGlasspane().getDesiredGroupID() == 10;
    }

    @Override
    public void onApplyTheme(@NonNull UserInterfaceService.Theme theme) {

    }

    @Override
    public void reset() {
    }

    @Override
    public void setButtonEnabled(int buttonID, boolean enabled) {
    }


}
