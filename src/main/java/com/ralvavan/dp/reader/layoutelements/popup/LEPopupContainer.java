/*
 * Shows one layout element inside an arrow popup, sized to fit within 95% of the display minus a
 * 48 dp margin and scaled by the display density or the document scale. The constructor builds and
 * loads the element, adds an event well under it when the element supplies a listener, and
 * registers the element with the given action controller. show refuses, with a toast, when nothing
 * was added to the container, which is the case for LEDefault elements. dismiss unregisters the
 * element, then unloads and destroys it.
 */
package com.ralvavan.dp.reader.layoutelements.popup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.ralvavan.dp.reader.engine.AveActionController;
import com.ralvavan.dp.reader.engine.EventWellLayout;
import com.ralvavan.dp.reader.engine.ReaderViewUtils;
import com.ralvavan.dp.reader.layoutelements.LEDefault;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementFactory;
import com.ralvavan.dp.reader.layoutelements.LayoutElementUtils;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.widgets.ArrowPopup;
import com.ralvavan.utils.wrapper.AFMultiOSWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * Allows to display a Peep-Show (Standard Popup)
 *
 */
// SuppressLint used because the "view constructor" use is valid in this case (ctor ArrowPopup)
@SuppressLint("ViewConstructor")
public class LEPopupContainer extends ArrowPopup {

    private LayoutElement<?> _layoutElement;
    /**
     * Created for every popup, but added to the container only when the element supplies an event
     * well listener.
     */
    private EventWellLayout _eventWell;
    private AveActionController _aveActionController;

    public LEPopupContainer(Context context, LayoutElementDescription aveDescription, Point pageSizeWhenScaled, AveActionController aveActionController) {
        super(new ContextWrapper(context), 500);

        _aveActionController = aveActionController;

        // The settings are copied onto the description before the factory builds the element from
        // it.
        if (_aveActionController.getAveDocument() != null) {
            aveDescription.setReaderSettings(_aveActionController.getAveDocument().getReaderSettings());
        }

        AFMultiOSWrapper.setSystemUiStatusBarVisible(_containerLayout, false);

        double sizeRatio = 1;

        // The scale is the display density when a scaled page size is given, otherwise the
        // document's scale.
        if (pageSizeWhenScaled != null) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            sizeRatio = metrics.density;
        } else {
            sizeRatio = ReaderViewUtils.getDocumentScale(context, _aveActionController.getAveDocument());
        }

        Point displaySize = DeviceUtils.getDisplaySize(context);
        int margin = 48;
        // Each dimension is 95% of the display minus the 48 dp margin in pixels; for example, a
        // 1080-pixel width gives 1026 minus that margin.
        Point sizeForLE = new Point((int) (displaySize.x * 0.95f) - Pixels.convertDipsToPixels(margin), (int) (displaySize.y * 0.95f)
                - Pixels.convertDipsToPixels(margin));

        Constants.Rect originalBounds = LayoutElementUtils.getOriginalBounds(aveDescription, sizeForLE, sizeRatio);

        _layoutElement = LayoutElementFactory.getLayoutElement(aveDescription, context);

        _layoutElement.setBounds(originalBounds);

        _eventWell = EventWellLayout.getInstance(getContext());
        _eventWell.setLayoutParams(new FrameLayout.LayoutParams((int) originalBounds.size.width, (int) originalBounds.size.height));
        _eventWell.setPositionFromScreen(true);
        _eventWell.addViewToReceiveEvents(_layoutElement.getEventWellListener());

        // LEDefault elements are never added or loaded, which leaves the container empty and makes
        // show display the toast.
        if (_layoutElement != null && !(_layoutElement instanceof LEDefault)) {
            if (_layoutElement.getEventWellListener() != null) {
                _containerLayout.addView(_eventWell);
            }
            _containerLayout.addView(_layoutElement);
            _layoutElement.loadManually();
        }

        // Registration happens even when the element was not added, and dismiss undoes it.
        bindLayoutElementToActionController();
    }

    public LayoutElement<?> getLayoutElement() {
        return _layoutElement;
    }

    @Override
    public void show(View anchorView) {
        // An empty container means no displayable element was created.
        if (_containerLayout.getChildCount() > 0) {
            super.show(anchorView);
        } else {
            Toast.makeText(getContext(), "Can't show popup : Unknown content type.", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void dismiss() {
        // Order of teardown: the popup closes, the controller forgets the element, the element
        // unloads and is destroyed, and last its listener is detached from the event well.
        super.dismiss();

        unbindLayoutElementFromActionController();

        _layoutElement.unload();
        _layoutElement.destroy();
        _eventWell.removeViewToReceiveEvents(_layoutElement.getEventWellListener());
    }

    public void bindLayoutElementToActionController() {
        // The controller takes a list, so the single element is wrapped in one, then attached so
        // its actions reach the controller.
        List<LayoutElement<? extends LayoutElementDescription>> layoutElements = new ArrayList<LayoutElement<? extends LayoutElementDescription>> ();
        layoutElements.add(_layoutElement);
        _aveActionController.addPopupLayoutElement(layoutElements);
        ReaderViewUtils.attachLayoutElement(_layoutElement, _aveActionController);
    }

    public void unbindLayoutElementFromActionController() {
        // Mirrors bindLayoutElementToActionController, but does not undo the attach step.
        List<LayoutElement<? extends LayoutElementDescription>> layoutElements = new ArrayList<LayoutElement<? extends LayoutElementDescription>>();
        layoutElements.add(_layoutElement);
        _aveActionController.removePopupLayoutElement(layoutElements);
    }

}
