/*
 * Deprecated glasspane bar that wraps a SpreadBar for browsing and docks it at the bottom of the
 * glasspane. The bar is built once, from the browse bar description of the document's best layout
 * for the current context. Its height comes from that description, or 44 dips when there is none.
 * The reader activity receives the browse events. Position changes pass only the article index on
 * to the bar, and the first fade-in forces one layout pass.
 */
package com.ralvavan.dp.reader.glasspane;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.gui.browsebar.spreadbar.SpreadBar;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Reader;
import com.ralvavan.dp.reader.model.gui.SpreadBarDescription;
import com.ralvavan.dp.reader.sdk.UserInterfaceService;
import com.ralvavan.framework.utils.view.Pixels;

import java.util.List;

@Deprecated
public class OldSpreadBar extends Glasspane.GlasspaneBar {

    protected SpreadBar _spreadBar;
    /**
     * Starts false and becomes true after the first fade-in, so the forced layout happens just
     * once.
     */
    protected boolean _firstBoot;

    public OldSpreadBar(@NonNull Glasspane pane) {
        super(pane, 2, 0);
    }

    @Override
    @NonNull
    public View initView(@NonNull Context context, @Nullable String zippedPackagePath, @NonNull AVEDocument document, List<Reader> readers,
            @NonNull ReaderView view) {
        if (_spreadBar == null) {
            // The browse bar must be a SpreadBarDescription, or this cast throws. A null
            // description passes the cast and falls back to a height of 44 dips.
            SpreadBarDescription description = (SpreadBarDescription) document.getBestLayout(context).getBrowseBar();
            _spreadBar = new SpreadBar(context, document, description, document.isRightToLeftMode()) {
                @Override
                protected void onAttachedToWindow() {
                    // This skips SpreadBar's own onAttachedToWindow in favour of its
                    // superclassOnAttachedToWindow hook.
                    super.superclassOnAttachedToWindow();
                }
            };
            int height = Pixels.convertDipsToPixels(description != null ? description.getHeight() : 44);

            _spreadBar.setLayoutParams(new GlasspaneLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY),
                    GlasspaneLayout.LayoutParams.Position.BOTTOM));
            // The context must be a ReaderActivity, because it is cast here to act as the browse
            // bar listener.
            _spreadBar.setBrowseBarListener((ReaderActivity) context);
        }
        return _spreadBar;
    }

    @Override
    @NonNull
    public View getView() {
        return _spreadBar;
    }

    @Override
    public void onNewDocumentPosition(int newArticle, int newPage, int newSpread) {
        // Only the article index is forwarded; page and spread are ignored. initView must have run
        // first, since _spreadBar is dereferenced here without a check.
        _spreadBar.isAtArticle(newArticle);
    }

    @Override
    public void onFadeIn(boolean animated) {
        super.onFadeIn(animated);
        // force one layout pass on the first fade in
        if (!_firstBoot) {
            _spreadBar.requestLayout();
            _firstBoot = true;
        }
    }

    @Override
    public void onApplyTheme(@NonNull UserInterfaceService.Theme theme) {

    }
}
