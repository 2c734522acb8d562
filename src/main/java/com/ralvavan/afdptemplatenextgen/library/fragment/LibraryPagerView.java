/*
 * A two-tab pager for the library, labelled all and downloaded, that turns tab selection into
 * calls on two optional listeners. updateModel discards the dto it receives and always shows these
 * two labels, in the order that matches the tab index constants. On selection the tab index is
 * recorded in the base view before the matching listener is called.
 */
package com.ralvavan.afdptemplatenextgen.library.fragment;

import android.content.Context;
import android.support.design.widget.TabLayout;

import com.ralvavan.afdptemplatenextgen.R;
import com.ralvavan.storekit.data.PagerDTO;
import com.ralvavan.storekit.view.detailview.StoreKitPagerView;

public class LibraryPagerView extends StoreKitPagerView implements TabLayout.OnTabSelectedListener {

    private final static int DOWNLOADS_TAB = 1;
    private final static int LIBRARY_TAB = 0;
    private Context _context;
    private LibraryTabClickListener _libraryTabClickListener;
    private DownloadTabClickListener _downloadTabClickListener;

    public LibraryPagerView(Context context, DownloadTabClickListener downloadTabClickListener, LibraryTabClickListener libraryTabClickListener) {
        super(context);
        _context = context;
        _downloadTabClickListener = downloadTabClickListener;
        _libraryTabClickListener = libraryTabClickListener;
    }

    @Override
    public void updateModel(PagerDTO dto) {
        // Label order fixes positions: index 0 is LIBRARY_TAB and index 1 is DOWNLOADS_TAB.
        PagerDTO pagerDTO = new PagerDTO(new String[]{_context.getString(R.string.library_tab_all), _context.getString(R.string.library_tab_downloaded)});
        super.updateModel(pagerDTO);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {

        // The index is stored before dispatch, so a listener reading it sees the new tab.
        setSelectedTabIndex(tab);
        switch (tab.getPosition()) {
            case LIBRARY_TAB:
                // Either listener may be null; a missing one simply gets no call, and positions
                // other than 0 or 1 do nothing.
                if (_libraryTabClickListener != null) {
                    _libraryTabClickListener.onLibraryTabClicked();
                }
                break;
            case DOWNLOADS_TAB:
                if (_downloadTabClickListener != null) {
                    _downloadTabClickListener.onDownloadTabClicked();
                }
                break;
            default:
                break;
        }
    }

    public interface DownloadTabClickListener {
        void onDownloadTabClicked();
    }

    public interface LibraryTabClickListener {
        void onLibraryTabClicked();
    }
}
