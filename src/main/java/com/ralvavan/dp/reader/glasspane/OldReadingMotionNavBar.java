/*
 * Deprecated glasspane bar that builds a reading-motion navigation bar once and docks it at the
 * bottom of the glasspane. The bar's height comes from the document's menu bar, or 44 dips when
 * there is none. It serves as the guided navigation manager's bar handle, and starts with that
 * manager as its listener. Showing and hiding never touch the view directly: they go through the
 * glasspane's desired group, with 11 for shown and -1 for hidden. Theme, reset and button-enable
 * calls are no-ops.
 */
package com.ralvavan.dp.reader.glasspane;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.gui.guidednavbar.RMNavigationBar;
import com.ralvavan.dp.reader.guidednavigation.GuidedNavigationManager;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Reader;
import com.ralvavan.dp.reader.readingmotion.INavigationBarListener;
import com.ralvavan.dp.reader.readingmotion.INavigationManager;
import com.ralvavan.dp.reader.sdk.UserInterfaceService;
import com.ralvavan.framework.utils.view.Pixels;

import java.util.List;

@Deprecated
public class OldReadingMotionNavBar extends Glasspane.GlasspaneBar implements GuidedNavigationManager.IBarManager {

    protected RMNavigationBar _navBar;
    protected AVEDocument _document;
    protected INavigationManager _controller;
    protected boolean _RTL = false;

    public OldReadingMotionNavBar(@NonNull Glasspane pane) {
        // Both values are 11, matching the group used by setBarVisibility and isBarVisible.
        super(pane, 11, 11);
    }

    @Override
    @NonNull
    public View initView(@NonNull Context context, @Nullable String zippedPackagePath, @NonNull AVEDocument document, List<Reader> readers,
                         @NonNull ReaderView view) {
        // The bar is created on the first call only; later calls hand back the same instance and
        // ignore the new context and document.
        if (_navBar == null) {
            _RTL = document.isRightToLeftMode();
            _document = document;
            // The context must be a ReaderActivity; any other Context makes this cast throw.
            _controller = ((ReaderActivity) context).getGuidedNavigationManager();
            _navBar = new RMNavigationBar(context, document.isRightToLeftMode()) {

                {
                    // The initializer runs right after the RMNavigationBar constructor, so the bar
                    // starts out listening to the guided navigation manager stored just above.
                    setNavigationBarListener(OldReadingMotionNavBar.this._controller);
                }

                @Override
                protected void onAttachedToWindow() {
                    // This bypasses RMNavigationBar's own onAttachedToWindow and calls its
                    // superclassOnAttachedToWindow hook instead.
                    super.superclassOnAttachedToWindow();
                }
            };

            // For example, a menu bar height of 60 becomes convertDipsToPixels(60), and with no
            // menu bar the height is 44 dips. The result is packed into an EXACTLY measure spec.
            int height = Pixels.convertDipsToPixels(document.getMenuBar() != null ? document.getMenuBar().getHeight() : 44);
            _navBar.setLayoutParams(new GlasspaneLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY),
                GlasspaneLayout.LayoutParams.Position.BOTTOM));
        }
        return _navBar;
    }

    @Override
    @NonNull
    public View getView() {
        return _navBar;
    }

    @Override
    public void setBarListener(INavigationBarListener listener) {
        _navBar.setNavigationBarListener(listener);
    }

    @Override
    public View getBar() {
        return _navBar;
    }

    @Override
    public void setBarVisibility(boolean visible) {
        // Showing asks for group 11, the group that isBarVisible checks for.
        getGlasspane().setDesiredGroup(visible ? 11 : -1);
    }

    @Override
    public boolean isBarVisible() {
        // Any other desired group, including -1 after hiding, reads as not visible.
        return getGlasspane().getDesiredGroupID() == 11;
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
