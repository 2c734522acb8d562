/*
 * Provides the bottom glasspane bar that hosts a DetectorView for guided navigation and links it
 * to the activity's guided navigation manager. initView builds the view once, sizing it from the
 * document's menu bar, and every later call returns that same instance. Visibility is switched by
 * asking the glasspane for group 10 or for -1. Before initView runs, getView and getBar return
 * null and setBarListener only logs an error.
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
 * A multi-part glasspane subview that enables guided navigaiton
 */
public class DetectorBar extends Glasspane.GlasspaneBar implements GuidedNavigationManager.IBarManager
{
    private static final String LOG_TAG = "DetectorBar";

    /**
     * The view itself
     */
    @NonNull
    protected DetectorView _detectorView;
    /**
     * Current active navigation manager
     */
    protected INavigationManager _controller;
    /**
     * Right-to-left layout mode indicator
     */
    protected boolean _RTL = false;
    /**
     * Current active document
     */
    protected AVEDocument _document;


    public DetectorBar(@NonNull Glasspane glasspane)
    {
        // Group id 10 here is the same value that setBarVisibility requests and isBarVisible
        // compares against.
        super(glasspane, 10, 10);
    }

    @NonNull
    @Override
    public View initView(@NonNull Context context, @Nullable String groupTag, @NonNull final AVEDocument document, List<Reader> documentReaders, @NonNull ReaderView readerContainer)
    {
        // Only the first call reads the document and the context; later calls ignore their
        // arguments and return the existing view. The context must be a ReaderActivity for the
        // cast below.
        if (_detectorView == null)
        {
            _RTL = document.isRightToLeftMode();
            _document = document;
            _controller = ((ReaderActivity) context).getGuidedNavigationManager();

            _detectorView = new DetectorView(context, document.isRightToLeftMode())
            {
                {
                    // This initializer runs after the DetectorView constructor has built its
                    // buttons. It wires the navigation manager as the click listener only when the
                    // manager implements INavigationBarListener.
                    if (_controller instanceof INavigationBarListener)
                    {
                        setBarListener((INavigationBarListener) _controller);
                    }
                }

                @Override
                protected void onAttachedToWindow()
                {
                    superclassOnAttachedToWindow();
                }
            };

            // The height is the menu bar height in dips, or 44 dips when the document has no menu
            // bar. It is converted to pixels and passed as an exact measure spec, so the bar keeps
            // that height at the bottom edge.
            int desiredViewHeight = Pixels.convertDipsToPixels(document.getMenuBar() != null ? document.getMenuBar().getHeight() : 44);
            _detectorView.setLayoutParams(new GlasspaneLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, View.MeasureSpec.makeMeasureSpec(desiredViewHeight, View.MeasureSpec.EXACTLY), GlasspaneLayout.LayoutParams.Position.BOTTOM));
        }

        return _detectorView;
    }

    @NonNull
    @Override
    public View getView()
    {
        return _detectorView;
    }

    @Override
    public void onApplyTheme(@NonNull UserInterfaceService.Theme theme)
    {
    }

    @Override
    public void setBarListener(INavigationBarListener listener)
    {
        if (_detectorView != null)
        {
            _detectorView.setBarListener(listener);
        }
        else
        {
            // The listener is not stored here, so a listener passed before initView is lost.
            Log.e(LOG_TAG, "Navigation bar not initialized (null)");
        }
    }

    @Override
    public View getBar()
    {
        return _detectorView;
    }

    @Override
    public void setBarVisibility(boolean visibility)
    {
        // Hiding requests group -1. isBarVisible is then false, and it is also false whenever any
        // other group is desired.
        getGlasspane().setDesiredGroup(visibility ? 10 : -1);
    }

    @Override
    public boolean isBarVisible()
    {
        return getGlasspane().getDesiredGroupID() == 10;
    }

    @Override
    public void reset()
    {

    }

    @Override
    public void setButtonEnabled(int buttonId, boolean enabled)
    {

    }
}
