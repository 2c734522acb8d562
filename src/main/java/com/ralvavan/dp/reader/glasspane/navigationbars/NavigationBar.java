/*
 * Provides the bottom glasspane bar that hosts a NavigationView and links it to the activity's
 * guided navigation manager. It follows the same lazy setup as DetectorBar, but under group 11.
 * initView builds the view once, sized from the document's menu bar, and later calls return the
 * same instance. setButtonEnabled maps four numeric button ids onto the NavigationView's enable
 * methods. Before initView, setButtonEnabled does nothing, and setBarListener only logs a warning.
 */
package com.ralvavan.dp.reader.glasspane.navigationbars;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.glasspane.Glasspane;
import com.ralvavan.dp.reader.glasspane.GlasspaneLayout;
import com.ralvavan.dp.reader.guidednavigation.GuidedNavigationManager;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Reader;
import com.ralvavan.dp.reader.readingmotion.INavigationBarListener;
import com.ralvavan.dp.reader.readingmotion.INavigationManager;
import com.ralvavan.dp.reader.sdk.UserInterfaceService;
import com.ralvavan.framework.utils.view.Pixels;

import java.util.List;

/**
 * A multi-part glasspane subview that enables guided navigaiton instead of regular navigation
 */
public class NavigationBar extends Glasspane.GlasspaneBar implements GuidedNavigationManager.IBarManager
{

    private static final String LOG_TAG = "NavigationBar";

    /**
     * The view itself
     */
    @NonNull
    protected NavigationView _navBar;
    /**
     * Current active navigation manager
     */
    protected INavigationManager _manager;
    /**
     * Right-to-left layout mode indicator
     */
    protected boolean _RTL = false;
    /**
     * Current active document
     */
    protected AVEDocument _document;


    public NavigationBar(@NonNull Glasspane glasspane)
    {
        // Group id 11 is the value that setBarVisibility requests and isBarVisible compares
        // against.
        super(glasspane, 11, 11);
    }

    @NonNull
    @Override
    public View initView(@NonNull Context context, @Nullable String groupTag, @NonNull final AVEDocument document, List<Reader> documentReaders, @NonNull ReaderView readerContainer)
    {
        // Only the first call reads the document and the context; later arguments are ignored. The
        // context must be a ReaderActivity.
        if (_navBar == null)
        {
            _RTL = document.isRightToLeftMode();
            _document = document;
            _manager = ((ReaderActivity) context).getGuidedNavigationManager();

            _navBar = new NavigationView(context, document.isRightToLeftMode())
            {
                {
                    // This initializer runs after the NavigationView constructor. It attaches the
                    // manager as the listener only if the manager implements
                    // INavigationBarListener.
                    if (_manager instanceof INavigationBarListener)
                    {
                        setBarListener((INavigationBarListener) _manager);
                    }
                }

                @Override
                protected void onAttachedToWindow()
                {
                    superclassOnAttachedToWindow();
                }
            };

            // The height is the menu bar height in dips, or 44 dips without a menu bar. It is
            // converted to pixels and fixed as an exact measure spec at the bottom of the
            // glasspane.
            int desiredViewHeight = Pixels.convertDipsToPixels(document.getMenuBar() != null ? document.getMenuBar().getHeight() : 44);
            _navBar.setLayoutParams(new GlasspaneLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, View.MeasureSpec.makeMeasureSpec(desiredViewHeight, View.MeasureSpec.EXACTLY), GlasspaneLayout.LayoutParams.Position.BOTTOM));
        }

        return _navBar;
    }

    @NonNull
    @Override
    public View getView()
    {
        return _navBar;
    }

    @Override
    public void onApplyTheme(@NonNull UserInterfaceService.Theme theme)
    {
    }

    @Override
    public void setBarListener(INavigationBarListener listener)
    {
        if (_navBar != null)
        {
            _navBar.setBarListener(listener);
        }
        else
        {
            // The call is logged as a warning and the listener is not kept, so it must be set
            // again after initView.
            Log.w(LOG_TAG, "Navigation bar not initialized (null)");
        }
    }

    @Override
    public View getBar()
    {
        return _navBar;
    }

    @Override
    public void setBarVisibility(boolean visibility)
    {
        // Hiding requests group -1. isBarVisible is also false whenever any group other than 11 is
        // desired.
        getGlasspane().setDesiredGroup(visibility ? 11 : -1);
    }

    @Override
    public boolean isBarVisible()
    {
        return getGlasspane().getDesiredGroupID() == 11;
    }

    @Override
    public void reset()
    {

    }

    @Override
    public void setButtonEnabled(int buttonId, boolean enabled)
    {
        // Calls made before initView are ignored without logging.
        if (_navBar != null)
        {
            // Only ids 10, 3, 4 and 11 are handled, each toggling one NavigationView button; any
            // other id is ignored.
            switch (buttonId)
            {

                case 10:
                    _navBar.enableDecreaseZoomRMButton(enabled);
                    break;

                case 3:
                    _navBar.enableGoToPreviousRMButton(enabled);
                    break;

                case 4:
                    _navBar.enableGoToNextRMButton(enabled);
                    break;

                case 11:
                    _navBar.enableIncreaseZoomRMButton(enabled);
                    break;
            }
        }
    }
}
