/*
 * Connects the reader's navigation to a floating overlay that lists the articles on the current
 * pages. onCreateView looks up the navigator, table-of-contents, reader-manager and UI services,
 * registers for navigation, picks a source and a target reader, and inflates the overlay view;
 * onReaderFinish unregisters. Each onNewLocations turns the target table-of-contents items for the
 * visible locations into article DTOs, hands them to the view, and the DTOs carry the current
 * theme and call back here. A click on an article maps its location into the target reader,
 * navigates there and closes the article sheet. The other callbacks use the services and view
 * stored in onCreateView, so it must run first.
 */
package com.ralvavan.dp.reader.reflownextgen;

import android.graphics.Point;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.overlay.OverlayView;
import com.ralvavan.dp.reader.reflownextgen.dto.ReflowArticleDTO;
import com.ralvavan.dp.reader.sdk.AVEReaderContext;
import com.ralvavan.dp.reader.sdk.Location;
import com.ralvavan.dp.reader.sdk.NavigatorService;
import com.ralvavan.dp.reader.sdk.ReaderManagerService;
import com.ralvavan.dp.reader.sdk.TableOfContentsService;
import com.ralvavan.dp.reader.sdk.UserInterfaceService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ReflowNextgenOverlayController implements OverlayView.OverlayController, NavigatorService.NavigationListener, ReflowArticleDTO.ReflowArticleListener {


    private UserInterfaceService _uiService;
    private ReaderManagerService _readerManagerService;
    private TableOfContentsService _tableOfContentsService;
    private NavigatorService _navigatorService;

    /**
     * Readers found for type codes 0 and 2. Either one stays null when no reader of that type
     * exists, and then onNewLocations returns without doing anything.
     */
    private ReaderManagerService.Reader _sourceReader;
    private ReaderManagerService.Reader _targetReader;

    private ReflowNextgenOverlayView _view = null;

    @Override
    @NonNull
    public View onCreateView(AVEReaderContext actx, ViewGroup parent) {
        _navigatorService = (NavigatorService) actx.getReaderService(AVEReaderContext.SERVICE_NAVIGATOR);
        // This is paired with removeNavigationListener in onReaderFinish, so the navigator stops
        // calling this controller once the reader finishes.
        _navigatorService.addNavigationListener(this);

        _tableOfContentsService = (TableOfContentsService) actx.getReaderService(AVEReaderContext.SERVICE_TOC);
        _readerManagerService = (ReaderManagerService) actx.getReaderService(AVEReaderContext.SERVICE_READER_MANAGER);
        _uiService = (UserInterfaceService) actx.getReaderService(AVEReaderContext.SERVICE_UI);

        //Get our reader and the reflow reader
        Map<String, ReaderManagerService.Reader> byTypes = _readerManagerService.getReadersByTypes(new int[]{0});
        // If several readers share a type, only the first map entry is used, so the map's
        // iteration order decides which one.
        if (!byTypes.isEmpty()) {
            _sourceReader = byTypes.values().iterator().next();
        }
        byTypes = _readerManagerService.getReadersByTypes(new int[]{2});
        if (!byTypes.isEmpty()) {
            _targetReader = byTypes.values().iterator().next();
        }

        // attachToRoot is false, so the returned view is not yet attached to parent.
        _view = (ReflowNextgenOverlayView) LayoutInflater.from(actx).inflate(R.layout.afdpreader_reflow_nextgen_overlay_layout, parent, false);

        return _view;
    }

    @Override
    public void onReaderFinish() {
        _navigatorService.removeNavigationListener(this);
    }

    /**
     * Refresh the view with the articles associated to the last page
     */
    @Override
    public void onNewLocations(@NonNull List<Location> currentLocations) {

        //If no source or target reader, no need to go further
        if (_sourceReader == null || _targetReader == null) {
            return;
        }

        Map<Location, List<TableOfContentsService.TableOfContentItem>> tocItems = _tableOfContentsService.getTargetTocItems(currentLocations, _targetReader.getID());
        // A null or empty map passes an empty list, which makes the view hide itself.
        if (tocItems == null || tocItems.isEmpty()) {
            _view.setArticles(new ArrayList<ReflowArticleDTO>());
            return;
        }

        // The set drops DTOs that ReflowArticleDTO's equals and hashCode treat as equal. Copying
        // it back into a list at the end does not keep the table-of-contents order.
        Set<ReflowArticleDTO> articlesList = new HashSet<>();
        ReflowArticleDTO articleDTO;

        //For each toc, build an article
        for (List<TableOfContentsService.TableOfContentItem> targetTocs : tocItems.values()) {
            for (TableOfContentsService.TableOfContentItem targetToc : targetTocs) {
                articleDTO = new ReflowArticleDTO();
                articleDTO.setTableOfContentItem(targetToc);
                articleDTO.setTheme(_uiService.getTheme());
                // Setting this controller as listener sends the DTO's clicks to onArticleClicked.
                articleDTO.setListener(this);

                //Make sure to avoid an item twice
                articlesList.add(articleDTO);
            }
        }

        _view.setArticles(new ArrayList<ReflowArticleDTO>(articlesList));
    }

    @Override
    public void onArticleClicked(ReflowArticleDTO reflowArticleDTO, Point point) {
        //Adapt the article location to target
        Location location = _readerManagerService.adaptLocationForReader(_targetReader.getID(), reflowArticleDTO.getTableOfContentItem().getDefaultLocation()).get(0);
        // Only the first location returned by adaptLocationForReader is used, and the tap point is
        // passed to the navigator along with it.
        _navigatorService.goTo(location, true, point);

        // The article sheet is closed through resetView only after navigation has been requested.
        _view.resetView();
    }

    @Override
    public void onApplyTheme(@NonNull UserInterfaceService.Theme theme) {
        theme.apply(_view);
    }

    @Override
    public void onApplyReaderInsets(Rect insets) {
        _view.applyReaderInsets(insets);
    }


}
