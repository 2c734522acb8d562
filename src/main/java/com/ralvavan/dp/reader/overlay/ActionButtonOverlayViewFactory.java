/*
 * Builds the reader's overlay view. If the open document has a bookmark description, the view is a
 * full-screen container holding one bookmark toggle button. Otherwise it is an inflated
 * action-buttons layout whose presenter is registered on the event bus. The created view is kept
 * so later theme changes can reach it. onReaderFinish unregisters and clears whichever presenter
 * was made, then drops all references.
 */
package com.ralvavan.dp.reader.overlay;

import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.gui.quickaction.ActionButtonsPresenter;
import com.ralvavan.dp.reader.gui.quickaction.BookmarkActionButtonPresenter;
import com.ralvavan.dp.reader.gui.quickaction.IActionButtonsView;
import com.ralvavan.dp.reader.gui.quickaction.QuickActionButtonFactory;
import com.ralvavan.dp.reader.gui.quickaction.QuickActionButtonView;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.sdk.AVEReaderContext;
import com.ralvavan.dp.reader.sdk.UserInterfaceService;
import com.ralvavan.utils.ServiceLocator;
import com.ralvavan.utils.square.BusProviderInterface;

public class ActionButtonOverlayViewFactory implements OverlayView.OverlayController {

    /**
     * At most one of these two presenters is set by a call to onCreateView, depending on which
     * branch runs.
     */
    ActionButtonsPresenter _actionButtonsPresenter;
    BookmarkActionButtonPresenter _bookmarkActionButtonPresenter;

    /**
     * The view returned by onCreateView. onApplyTheme reads it, and it is set to null on finish.
     */
    View _contents;

    @NonNull
    @Override
    public View onCreateView(AVEReaderContext readerContext, ViewGroup parent) {
        // The cast requires the reader context to be a ReaderActivity, or a ClassCastException is
        // thrown.
        ReaderActivity readerActivity = (ReaderActivity) readerContext;
        ReaderView readerView = readerActivity.getReaderView();
        AVEDocument aveDocument = readerView.getAveDocument();

        // A bookmark description on the document selects the single-toggle layout instead of the
        // full action-buttons layout.
        if (aveDocument.getBookmarkDescription() != null) { // the android book mark button
            RelativeLayout container = new RelativeLayout(readerContext);

            final QuickActionButtonView toggleButton = QuickActionButtonFactory.create(readerContext, aveDocument.getBookmarkDescription().getQuickActionButtonDescription());
            container.addView(toggleButton);
            _bookmarkActionButtonPresenter = new BookmarkActionButtonPresenter(readerContext, aveDocument.getAnnotationsManager(), readerView, toggleButton);
            // Filling the parent lets a touch anywhere on the overlay reach the listener below and
            // reveal the button.
            container.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            container.setOnTouchListener(new View.OnTouchListener() {
                                             // touching the overlay view shows the action button
                                             @Override
                                             public boolean onTouch(View v, MotionEvent event) {
                                                 toggleButton.show();
                                                 // Returning false leaves the touch unconsumed, so it
                                                 // is still passed on for other handling.
                                                 return false;
                                             }
                                         }

            );
            _contents = container;
        } else { // the action buttons
            // Passing false means the parent only supplies layout params and the view is not
            // attached here. The caller adds the returned view.
            _contents = LayoutInflater.from(readerContext).inflate(R.layout.afdpreader_layout_action_buttons, parent, false);
            // The cast requires the inflated layout's root view to implement IActionButtonsView.
            _actionButtonsPresenter = new ActionButtonsPresenter(readerContext, aveDocument.getAnnotationsManager(), readerView, (IActionButtonsView) _contents);
            BusProviderInterface busProviderInterface = ServiceLocator.getInstance().getService(BusProviderInterface.class);
            // Without a bus service the presenter is simply not registered, and onReaderFinish
            // makes the same null check.
            if (busProviderInterface != null) {
                busProviderInterface.register(_actionButtonsPresenter);
            }
        }

        return _contents;
    }

    @Override
    public void onApplyReaderInsets(Rect readerInsets) {
    }

    @Override
    public void onApplyTheme(@NonNull UserInterfaceService.Theme theme) {
        // Only the inflated action-buttons view takes the theme, so the bookmark container is left
        // unchanged.
        if (_contents instanceof IActionButtonsView) {
            ((IActionButtonsView) _contents).applyReaderTheme(theme);
        }
    }

    @Override
    public void onReaderFinish() {
        // Unregistering applies only to the action-buttons branch, because the bookmark presenter
        // was never put on the bus.
        if (_actionButtonsPresenter != null) {
            BusProviderInterface busProviderInterface = ServiceLocator.getInstance().getService(BusProviderInterface.class);
            if (busProviderInterface != null) {
                busProviderInterface.unregister(_actionButtonsPresenter);
            }
            _actionButtonsPresenter.clearListeners();
        }
        if (_bookmarkActionButtonPresenter != null) {
            _bookmarkActionButtonPresenter.clearListeners();
        }
        // Nulling the fields releases the views and presenters, and a repeated call skips both
        // clean-up blocks.
        _bookmarkActionButtonPresenter = null;
        _actionButtonsPresenter = null;
        _contents = null;
    }
}
