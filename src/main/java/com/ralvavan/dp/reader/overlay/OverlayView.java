/*
 * A full-screen frame that hosts overlay controllers created by reflection from class names. The
 * constructor instantiates each named class through its public no-argument constructor, keeps it
 * in a list and adds the view it builds as a child. Later inset, theme and finish callbacks are
 * fanned out to every controller in that list, in construction order.
 */
package com.ralvavan.dp.reader.overlay;

import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralvavan.dp.reader.glasspane.GlasspaneLayout;
import com.ralvavan.dp.reader.sdk.AVEReaderContext;
import com.ralvavan.dp.reader.sdk.UserInterfaceService;

import java.util.ArrayList;
import java.util.List;

public class OverlayView extends FrameLayout implements GlasspaneLayout.InsetsListener, UserInterfaceService.Themeable {

    /**
     * Each entry must name a public class with a public no-argument constructor that implements
     * OverlayController.
     */
    public static final String[] defaultFactories = {
            ActionButtonOverlayViewFactory.class.getName(),
    };

    /**
     * An overlay controller aims at managing a part of the OverlayView
     */
    public interface OverlayController extends GlasspaneLayout.InsetsListener, UserInterfaceService.Themeable {
        /**
         * Called once, from the OverlayView constructor, with the OverlayView as parent; the
         * returned view is added as a child.
         */
        @NonNull
        View onCreateView(AVEReaderContext contextWrapper, ViewGroup parent);

        void onReaderFinish();
    }
    /**
     * Holds only controllers whose construction and view creation both succeeded.
     */
    private List<OverlayController> _controllers = new ArrayList<OverlayController>();

    public OverlayView(AVEReaderContext contextWrapper, String[] factoryNames) {
        super(contextWrapper);
        setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        OverlayController factory;
        for (String factoryName : factoryNames) {
            // Reset on every iteration so the catch block can only remove a controller created in
            // this iteration, never the previous one.
            factory = null;
            try {
                factory = (OverlayController) Class.forName(factoryName).getConstructor().newInstance();
                // Added before onCreateView so that a throw there is undone by the catch: such a
                // controller is removed and never gets inset, theme or finish calls. A class that
                // cannot be found or instantiated leaves factory null, so there is nothing to
                // remove.
                _controllers.add(factory);
                addView(factory.onCreateView(contextWrapper, this));
            } catch (Exception e) {
                if (factory != null) {
                    _controllers.remove(factory);
                }
                e.printStackTrace();
            }
        }
    }

    /**
     * OverlayView never calls this itself; the owner must call it when the reader closes so
     * controllers can release their state.
     */
    public void dispatchFinish() {
        for (OverlayController controller : _controllers) {
            controller.onReaderFinish();
        }
    }

    @Override
    public void onApplyReaderInsets(Rect readerInsets) {
        for (OverlayController controller : _controllers) {
            controller.onApplyReaderInsets(readerInsets);
        }
    }

    @Override
    public void onApplyTheme(@NonNull UserInterfaceService.Theme theme) {
        for (OverlayController controller : _controllers) {
            controller.onApplyTheme(theme);
        }
    }

    // A sample factory to create a text view as an overlay
    @SuppressWarnings("unused")
    public static class DebugOverlayViewFactory implements OverlayController {
        private View _content;

        @NonNull
        @Override
        public View onCreateView(AVEReaderContext contextWrapper, ViewGroup parent) {
            _content = new TextView(contextWrapper) {
                {
                    // Instance initializer of the anonymous subclass, so the text is set as the
                    // view is constructed.
                    setText("HELLO OVERLAYED WORLD");
                }
            };
            return _content;
        }

        @Override
        public void onApplyReaderInsets(Rect readerInsets) {
            // Works only after the view was added to this FrameLayout, so its params are
            // FrameLayout.LayoutParams; before onCreateView _content is null.
            LayoutParams layoutParams = (LayoutParams) _content.getLayoutParams();
            // Insets become margins so the text stays inside the reader's visible area;
            // requestLayout makes the new margins take effect.
            layoutParams.setMargins(readerInsets.left, readerInsets.top, readerInsets.right, readerInsets.bottom);
            _content.requestLayout();
        }

        @Override
        public void onApplyTheme(@NonNull UserInterfaceService.Theme theme) {
            theme.apply(_content);
        }

        @Override
        public void onReaderFinish() {

        }
    }

}
