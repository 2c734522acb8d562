/*
 * Builds the guided-navigation button row and turns taps into calls on an INavigationBarListener.
 * The constructor picks one of two layouts by screen size. Both layouts create the same four
 * buttons: previous on the left, first and close grouped in a stretching centre, and next on the
 * right. Right-to-left documents keep that placement and instead swap what the previous and next
 * buttons do in onClick. Taps are dropped while the view is animating or when no listener is set.
 */
package com.ralvavan.dp.reader.glasspane.navigationbars;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.readingmotion.INavigationBarListener;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.utils.widgets.RemoveableLinearLayout;

/**
 * The Detector view is a {@link LinearLayout} which acts and behaves like the bottom menubar's middle part.
 * <p/>
 * It is - basically - a {@link ViewGroup} filled with more {@link View}s
 */
public class DetectorView extends RemoveableLinearLayout implements View.OnClickListener
{
    /**
     * Receives all navigation actions; while it is null, every button tap does nothing.
     */
    private INavigationBarListener _barListener;
    private ImageView _buttonGoToFirstRM;
    private ImageView _buttonGoToNextRM;
    private ImageView _buttonGoToPreviousRM;
    private ImageView _buttonClose;

    /**
     * When true, onClick makes the right-hand next button go back and the left-hand previous
     * button go forward.
     */
    private boolean _RTL;

    public DetectorView(Context context, boolean RTL)
    {
        super(context);
        this._RTL = RTL;

        // The context must be an Activity, because isAvailableWidth casts it to read the display
        // size.
        if (!isAvailableWidth())
        {
            buildUIForSmartphone();
        }
        else
        {
            buildUIForTablet();
        }

    }

    public DetectorView(Context context)
    {
        // Defaults to left-to-right.
        this(context, false);
    }

    public boolean isAvailableWidth()
    {
        // Compares raw pixels, not density-independent units. Both sides must exceed 550, so the
        // answer is the same in portrait and landscape. For example, a 1080 by 1920 display gives
        // true, while 480 by 800 gives false because of its width. A side of exactly 550 also
        // gives false.
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels > 550 && metrics.widthPixels > 550;
    }

    public void buildUIForSmartphone()
    {
        // Phone layout: the navigation bar background covers the whole row, and the next and
        // previous arrows are image drawables scaled to fit inside their views.
        setOrientation(HORIZONTAL);
        setGravity(Gravity.BOTTOM);
        setBackgroundResource(R.drawable.afdpreader_navigation_bar_middle_background);

        //----------------//
        // View creations //
        //----------------//

        _buttonGoToNextRM = new ImageView(getContext());
        // The next arrow takes its width from the drawable and the full row height, and its taps
        // go to this view's onClick.
        _buttonGoToNextRM.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        _buttonGoToNextRM.setScaleType(ImageView.ScaleType.FIT_CENTER);
        _buttonGoToNextRM.setImageResource(R.drawable.afdpreader_navigation_bar_next_zones_without_bc);
        _buttonGoToNextRM.setOnClickListener(this);

        _buttonGoToPreviousRM = new ImageView(getContext());
        _buttonGoToPreviousRM.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        _buttonGoToPreviousRM.setScaleType(ImageView.ScaleType.FIT_CENTER);
        _buttonGoToPreviousRM.setImageResource(R.drawable.afdpreader_navigation_bar_previous_zones_without_bc);
        _buttonGoToPreviousRM.setOnClickListener(this);

        // One params object is shared by the first and close icons, so both get wrap-content width
        // and the full row height.
        final LinearLayout.LayoutParams layoutIconParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);

        // Both icons get two dips of padding on every side, converted to pixels once and reused
        // for each side.
        int paddingTopBottomAvailableSpace = Pixels.convertDipsToPixels(2);
        int paddingRigthLeftAvailableSpace = Pixels.convertDipsToPixels(2);

        _buttonGoToFirstRM = new ImageView(getContext());
        _buttonGoToFirstRM.setLayoutParams(layoutIconParams);
        _buttonGoToFirstRM.setPadding(paddingRigthLeftAvailableSpace, paddingTopBottomAvailableSpace, paddingRigthLeftAvailableSpace, paddingTopBottomAvailableSpace);
        _buttonGoToFirstRM.setImageResource(R.drawable.afdpreader_ic_menu_gnav_begin);
        _buttonGoToFirstRM.setScaleType(ImageView.ScaleType.FIT_CENTER);
        _buttonGoToFirstRM.setOnClickListener(this);

        _buttonClose = new ImageView(getContext());
        _buttonClose.setLayoutParams(layoutIconParams);
        _buttonClose.setPadding(paddingRigthLeftAvailableSpace, paddingTopBottomAvailableSpace, paddingRigthLeftAvailableSpace, paddingTopBottomAvailableSpace);
        _buttonClose.setImageResource(R.drawable.afdpreader_ic_menu_gnav_close);
        _buttonClose.setScaleType(ImageView.ScaleType.FIT_CENTER);
        _buttonClose.setOnClickListener(this);

        //-------------------//
        // Container Layouts //
        //-------------------//

        //PREVIOUS
        LinearLayout previousRMContainerLayout = new LinearLayout(getContext());
        // Bottom gravity keeps the previous arrow aligned with the bottom of the bar.
        previousRMContainerLayout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        previousRMContainerLayout.setGravity(Gravity.BOTTOM);
        previousRMContainerLayout.addView(_buttonGoToPreviousRM);

        //MIDDLE
        LinearLayout centerRMsContainerLayout = new LinearLayout(getContext());
        centerRMsContainerLayout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        centerRMsContainerLayout.setOrientation(HORIZONTAL);
        // The first and close icons sit side by side, centred within this inner group.
        centerRMsContainerLayout.setGravity(Gravity.CENTER);
        centerRMsContainerLayout.addView(_buttonGoToFirstRM);
        centerRMsContainerLayout.addView(_buttonClose);

        LinearLayout centerContainerLayout = new LinearLayout(getContext());
        LinearLayout.LayoutParams centerContainerLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        // A weight of 1 gives all leftover width to the centre container. This pushes the previous
        // and next containers to the two edges, while the icon group stays centred horizontally at
        // the bottom.
        centerContainerLayoutParams.weight = 1;
        centerContainerLayout.setLayoutParams(centerContainerLayoutParams);
        centerContainerLayout.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        centerContainerLayout.addView(centerRMsContainerLayout);

        //NEXT
        LinearLayout nextRMContainerLayout = new LinearLayout(getContext());
        nextRMContainerLayout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        nextRMContainerLayout.setGravity(Gravity.BOTTOM);
        nextRMContainerLayout.addView(_buttonGoToNextRM);

        //-----------//
        // Add Views //
        //-----------//
        //Add containers into this
        addView(previousRMContainerLayout);
        // Together with the previous container added just above, this fixes the left-to-right
        // order previous, centre, next. The order stays the same for right-to-left documents.
        addView(centerContainerLayout);
        addView(nextRMContainerLayout);
    }

    public void buildUIForTablet()
    {
        // Tablet layout: the row itself gets no background, and the next and previous arrows are
        // set as view backgrounds. They therefore fill each view's bounds rather than being scaled
        // to fit.
        setOrientation(HORIZONTAL);
        setGravity(Gravity.BOTTOM);

        //----------------//
        // View creations //
        //----------------//

        _buttonGoToNextRM = new ImageView(getContext());
        _buttonGoToNextRM.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        _buttonGoToNextRM.setBackgroundResource(R.drawable.afdpreader_navigation_bar_next_zones);
        _buttonGoToNextRM.setOnClickListener(this);

        _buttonGoToPreviousRM = new ImageView(getContext());
        _buttonGoToPreviousRM.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        _buttonGoToPreviousRM.setBackgroundResource(R.drawable.afdpreader_navigation_bar_previous_zones);
        _buttonGoToPreviousRM.setOnClickListener(this);

        final LinearLayout.LayoutParams layoutIconParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);

        int paddingTopBottomAvailableSpace = Pixels.convertDipsToPixels(2);
        int paddingRigthLeftAvailableSpace = Pixels.convertDipsToPixels(2);

        _buttonGoToFirstRM = new ImageView(getContext());
        _buttonGoToFirstRM.setLayoutParams(layoutIconParams);
        _buttonGoToFirstRM.setPadding(paddingRigthLeftAvailableSpace, paddingTopBottomAvailableSpace, paddingRigthLeftAvailableSpace, paddingTopBottomAvailableSpace);
        _buttonGoToFirstRM.setImageResource(R.drawable.afdpreader_ic_menu_gnav_begin);
        _buttonGoToFirstRM.setScaleType(ImageView.ScaleType.FIT_CENTER);
        _buttonGoToFirstRM.setOnClickListener(this);

        _buttonClose = new ImageView(getContext());
        _buttonClose.setLayoutParams(layoutIconParams);
        _buttonClose.setPadding(paddingRigthLeftAvailableSpace, paddingTopBottomAvailableSpace, paddingRigthLeftAvailableSpace, paddingTopBottomAvailableSpace);
        _buttonClose.setImageResource(R.drawable.afdpreader_ic_menu_gnav_close);
        _buttonClose.setScaleType(ImageView.ScaleType.FIT_CENTER);
        _buttonClose.setOnClickListener(this);

        //-------------------//
        // Container Layouts //
        //-------------------//

        //PREVIOUS
        LinearLayout previousRMContainerLayout = new LinearLayout(getContext());
        previousRMContainerLayout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        previousRMContainerLayout.setGravity(Gravity.BOTTOM);
        previousRMContainerLayout.addView(_buttonGoToPreviousRM);

        //MIDDLE
        LinearLayout centerRMsContainerLayout = new LinearLayout(getContext());
        centerRMsContainerLayout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        centerRMsContainerLayout.setOrientation(HORIZONTAL);
        centerRMsContainerLayout.setGravity(Gravity.CENTER);
        // Here the navigation bar background sits behind the first and close icons only, not
        // across the whole bar.
        centerRMsContainerLayout.setBackgroundResource(R.drawable.afdpreader_navigation_bar_middle_background);
        centerRMsContainerLayout.addView(_buttonGoToFirstRM);
        centerRMsContainerLayout.addView(_buttonClose);

        LinearLayout centerContainerLayout = new LinearLayout(getContext());
        LinearLayout.LayoutParams centerContainerLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        centerContainerLayoutParams.weight = 1;
        centerContainerLayout.setLayoutParams(centerContainerLayoutParams);
        centerContainerLayout.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        centerContainerLayout.addView(centerRMsContainerLayout);

        //NEXT
        LinearLayout nextRMContainerLayout = new LinearLayout(getContext());
        nextRMContainerLayout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        nextRMContainerLayout.setGravity(Gravity.BOTTOM);
        nextRMContainerLayout.addView(_buttonGoToNextRM);

        //-----------//
        // Add Views //
        //-----------//
        //Add containers into this
        addView(previousRMContainerLayout);
        // Uses the same left-to-right child order as the phone layout.
        addView(centerContainerLayout);
        addView(nextRMContainerLayout);
    }



    @Override
    public void onClick(View view)
    {
        // A tap made during an animation is ignored entirely, not queued.
        if (!isBeingAnimated())
        {
            if (view == _buttonGoToFirstRM)
            {
                performGoToFirstRM();
            }
            else if (view == _buttonGoToNextRM)
            {
                // In right-to-left mode this right-hand button calls toPrevious; otherwise it
                // calls toNext.
                if (_RTL)
                {
                    performGoToPreviousRM();
                }
                else
                {
                    performGoToNextRM();
                }
            }
            else if (view == _buttonGoToPreviousRM)
            {
                // Mirrors the case above: in right-to-left mode the left-hand button calls toNext.
                if (_RTL)
                {
                    performGoToNextRM();
                }
                else
                {
                    performGoToPreviousRM();
                }
            }
            else if (view ==_buttonClose)
            {
                performQuit();
            }
        }
    }

    /**
     * Replaces any earlier listener; passing null turns every button into a no-op.
     */
    public void setBarListener(INavigationBarListener barListener)
    {
        _barListener = barListener;
    }

    /**
     * The perform methods can also be called directly. Each forwards to the listener with this
     * view as the source and does nothing when no listener is set. They apply no right-to-left
     * swap, which happens only in onClick.
     */
    public void performGoToFirstRM()
    {
        if (_barListener != null)
        {
            _barListener.toFirst(this);
        }
    }

    public void performGoToPreviousRM()
    {
        if (_barListener != null)
        {
            _barListener.toPrevious(this);
        }
    }

    public void performGoToNextRM()
    {
        if (_barListener != null)
        {
            _barListener.toNext(this);
        }
    }

    public void performQuit()
    {
        if (_barListener != null)
        {
            _barListener.quit(this);
        }
    }
}
