/*
 * Shows the reflow article list in a bottom sheet dialog sized to the device. onCreate computes
 * width and height from the display, prepares a callback that dismisses the sheet once it
 * collapses or hides, and reads the current theme. onCreateView inflates the list, fills it from
 * any list stored earlier and applies the theme. onResume binds the sheet behaviour, resizes the
 * dialog window and expands it. onStop returns the activity to fullscreen when the reader UI is
 * hidden.
 */
package com.ralvavan.dp.reader.reflownextgen;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.reflownextgen.dto.ReflowArticleDTO;
import com.ralvavan.dp.reader.sdk.AVEReaderContext;
import com.ralvavan.dp.reader.sdk.UserInterfaceService;
import com.ralvavan.utils.DeviceUtils;

import java.util.List;

/**
 * Bottom sheet to display the reflow articles list
 */
public class ReflowNextgenBottomSheet extends BottomSheetDialogFragment {

    /**
     * This static String is used as an id when added to a fragmentManager.
     */
    public static String REFLOW_NEXTGEN_ARTICLES_LIST_FRAGMENT_ID = "reflow_nextgen_articles_list_fragment";

    /**
     * Height factors for tablets. In portrait the height starts at the full display width, and 0.7
     * of the display height is both the fallback and the landscape height.
     */
    private static final double PORTRAIT_PERCENT_HEIGHT = 1;
    private static final double DEFAULT_PERCENT_HEIGHT = 0.7;
    private static final double DEFAULT_PERCENT_LANDSCAPE_WIDTH = 0.1;

    private TextView _articlesTitle;
    private ImageView _articlesTitleImg;
    private LinearLayout _articlesTitleLayout;
    private ReflowArticleCellViewAdapter _reflowArticleCellViewAdapter;

    private List<ReflowArticleDTO> _reflowArticleDTOList = null;

    private BottomSheetBehavior _behavior;
    private BottomSheetBehavior.BottomSheetCallback _callback;
    private View _rootView;
    private int _width;
    private int _height;
    /**
     * -1 means the margin has not yet been read from resources.
     */
    private int _reflowNextgenBottomSheetMargin = -1;
    private UserInterfaceService.Theme _theme;

    private UserInterfaceService _userInterfaceService;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sizing runs first, using the display of the attached context. The theme is read here so
        // that it is set before onCreateView applies it.
        this.initializeUI();
        // The host context must implement AVEReaderContext.
        _userInterfaceService = (UserInterfaceService) ((AVEReaderContext) getContext()).getReaderService(AVEReaderContext.SERVICE_UI);
        _theme = _userInterfaceService.getTheme();
    }

    /**
     * Main method for IHM initializtion.
     */
    private void initializeUI() {
        this.calculateBottomSheetSize();

        _callback = new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // Dismissing on collapse or hide means a drag down closes the sheet rather than
                // leaving it partly shown.
                if (newState == BottomSheetBehavior.STATE_COLLAPSED || newState == BottomSheetBehavior.STATE_HIDDEN) {
                    dismiss();
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                // nothing to do
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _rootView = createReflowView(getContext(), container);
        return _rootView;
    }

    private View createReflowView(Context context, ViewGroup container) {
        final View rootView = LayoutInflater.from(context).inflate(R.layout.afdpreader_reflow_nextgen_bar, container, false);

        // toolbar
        _articlesTitleLayout= (LinearLayout) rootView.findViewById(R.id.articlesTitleLayout);
        _articlesTitleImg = (ImageView) rootView.findViewById(R.id.articlesTitleImg);
        _articlesTitle = (TextView) rootView.findViewById(R.id.articlesTitle);


        RecyclerView articleList = (RecyclerView) rootView.findViewById(R.id.article_list);
        articleList.setLayoutManager(new LinearLayoutManager(context));

        // Fill adapter
        _reflowArticleCellViewAdapter = new ReflowArticleCellViewAdapter(context);
        articleList.setAdapter(_reflowArticleCellViewAdapter);
        // Shows any list that was set before the view existed.
        setReflowArticleDTOList(_reflowArticleDTOList);

        // The root height is the computed _height, and the width fills the parent.
        rootView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, _height));

        // Without a theme, the layout keeps its own colours.
        if (_theme != null) {
            _theme.apply(rootView);
            _articlesTitleImg.setColorFilter(_theme.getTextPrimaryColor());
            _articlesTitleLayout.setBackgroundColor(_theme.getDarkPrimaryColor());
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the behaviour, window size and expanded state are restored
        // whenever the fragment resumes.
        initBehavior(_rootView, getDialog());
        _behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    /***
     * Set or update the article list
     * @param articleList
     */
    public void setReflowArticleDTOList(List<ReflowArticleDTO> articleList) {
        this._reflowArticleDTOList = articleList;

        // Before the view is created, only the list is stored, and createReflowView shows it
        // later. The title receives the article count as text.
        if (_reflowArticleCellViewAdapter != null && _reflowArticleDTOList != null) {
            String articleListTitle = getResources().getString(R.string.afdpreader_reflow_nextgen_articles_list_bottom_sheet_title, ""+_reflowArticleDTOList.size() );
            _articlesTitle.setText(articleListTitle);
            _reflowArticleCellViewAdapter.loadDatas(_reflowArticleDTOList);
        }
    }


    private void initBehavior(View contentView, Dialog dialog) {
        // The behaviour belongs to the sheet container, the parent of the content view, so this
        // needs onCreateView to have run first.
        _behavior = BottomSheetBehavior.from((View) contentView.getParent());
        // The window width is forced to _width with full height, and show is called again to apply
        // the new attributes.
        if (_width > 0) {
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.copyFrom(dialog.getWindow().getAttributes());
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            params.width = _width;
            dialog.getWindow().setAttributes(params);
            dialog.show();
        }

        if (_callback != null) {
            _behavior.setBottomSheetCallback(_callback);
        }
    }


    private void calculateBottomSheetSize() {
        Point size = DeviceUtils.getDisplaySize(getContext());

        // Phones use the whole display. On a tablet in portrait at 1200x1900, the width is 1200
        // and the height is 1200, kept because it is not taller than 1900. Were the width larger
        // than the display height, the height would drop to 0.7 of it. On a tablet in landscape at
        // 2000x1200, the width is 2000 - 400 = 1600 and the height 840.
        if (DeviceUtils.isPhone(getContext())) {
            _width = size.x;
            _height = size.y;
        } else if (DeviceUtils.isInPortrait(getContext())) {
            _width = size.x;

            _height = (int) (size.x * (PORTRAIT_PERCENT_HEIGHT));

            if (_height > size.y) {
                _height = (int) (size.y * DEFAULT_PERCENT_HEIGHT);
            }
        } else {
            _width = size.x - (int) (size.x * 0.2);
            _height = (int) (size.y * DEFAULT_PERCENT_HEIGHT);
        }
    }

    /**
     * return margin for bottomsheet (in pixels)
     *
     * @return
     */
    public int getReflowNextgenBottomSheetMargin() {
        // Read once from resources and then cached.
        if (_reflowNextgenBottomSheetMargin == -1) {
            _reflowNextgenBottomSheetMargin = getContext().getResources().getDimensionPixelSize(R.dimen.reflow_nextgen_bottom_sheet_margin);
        }
        return _reflowNextgenBottomSheetMargin;
    }

    @Override
    public void onStop() {
        super.onStop();
        // restore fullscreen when the reader UI is hidden
        if (!_userInterfaceService.isUIVisible()) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            }
        }
    }
}
