/*
 * Builds and drives the glasspane's app-bar strip: a vertical layout holding a support Toolbar
 * installed as the activity's action bar, a thin download-progress bar and, in some cases, a
 * gradient shadow. initView must run first, because it stores weak references to the document,
 * context and reader view, creates the view once, subscribes to bookmark changes and multipart
 * download progress, and picks top or bottom placement. After that, the activity's options-menu
 * callbacks rebuild the menu from the glasspane's menu bar description, and each item id is its
 * index, so a selection maps back to its description. Position changes update the title or
 * subtitle and invalidate the menu, onApplyTheme colors the bar, icons and system bars, and
 * cleanUp removes the listeners.
 */
package com.ralvavan.dp.reader.glasspane;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.FloatRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.ReaderConstants;
import com.ralvavan.dp.reader.engine.ReaderEngineConstants;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.engine.navigation.OnPageVisibleListener;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Article;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.Reader;
import com.ralvavan.dp.reader.model.SpreadHelper;
import com.ralvavan.dp.reader.model.annotations.AnnotationsManager;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.dp.reader.model.gui.MenuBarDescription;
import com.ralvavan.dp.reader.model.gui.MenuBarItemDescription;
import com.ralvavan.dp.reader.model.locations.PagePositionLocation;
import com.ralvavan.dp.reader.sdk.AVEReaderContext;
import com.ralvavan.dp.reader.sdk.DocumentService;
import com.ralvavan.dp.reader.sdk.UserInterfaceService;
import com.ralvavan.events.DispatchListenersManager;
import com.ralvavan.framework.utils.graphics.drawable.RotateDrawableCompat;
import com.ralvavan.framework.utils.view.AQViewUtils;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.graphics.AQColorUtils;
import com.ralvavan.utils.web.stream.ZaveStreamManager;
import com.ralvavan.utils.web.stream.exception.NotInitializedException;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

/**
 * The toolbar bar of the glasspane.
 */
public class ToolbarBar extends Glasspane.ToolbarController {
    /**
     * This view should have setVisibility overrides that makes sure our visibility is coherent with AVEDocument calling enableMenuBar/disableMenuBar.
     */
    class ToolbarView extends LinearLayout {
        /**
         * Becomes the activity's support action bar in its initializer, so the activity's home and
         * options-menu callbacks concern this toolbar.
         */
        Toolbar _toolbar;
        CustomProgress _progress;

        /**
         * Stacks the toolbar and the progress bar, then adds a 5 dp shadow only when the given
         * description's position is 1 and noBrowseBar is true; the context must be an
         * AppCompatActivity or construction throws.
         */
        public ToolbarView(Context context, final String title, final MenuBarDescription desc, final boolean noBrowseBar) {
            super(context);
            setOrientation(VERTICAL);

            _toolbar = new Toolbar(context) {
                {
                    // The check runs in the anonymous Toolbar's initializer, so the
                    // RuntimeException leaves the ToolbarView constructor before any child is
                    // added.
                    if (!(context instanceof AppCompatActivity)) {
                        throw new RuntimeException("Glasspane weren't initialized for a AppCompatActivity, you need some new mechanics to setSupportActionBar somewhere else.");
                    }
                    ((AppCompatActivity) context).setSupportActionBar(this);
                    ((AppCompatActivity) context).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

                    setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    setTitle(title);
                }
            };
            addView(_toolbar);
            addView(_progress = new CustomProgress(context) {
                {
                    // 6 dp tall and full width; onDraw fills width times progress, so a progress
                    // of 0.25 on a 400 px wide bar paints its left 100 px.
                    final int progressHeight = Pixels.convertDipsToPixels(6);
                    setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, progressHeight));
                }
            });

            // Black shadow effect below the bar
            if (desc.getPosition() == 1 && noBrowseBar) {
                addView(new ImageView(context) {
                    {
                        // Vertical gradient from a dark start color at the top to fully
                        // transparent at the bottom; a translucent menu bar gets the fainter of
                        // the two start colors.
                        setImageDrawable(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{desc.isTranslucent() ? 0x44000000 : 0xAA000000, 0}));
                        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Pixels.convertDipsToPixels(5)));
                    }
                });
            }
        }

        @Override
        protected void onConfigurationChanged(Configuration newConfig) {
            super.onConfigurationChanged(newConfig);
        }

        /**
         * A requested visibility is honoured only when there is no document or its menu bar is
         * enabled; otherwise the bar is forced to GONE, so showing the glasspane cannot reveal a
         * disabled menu bar.
         */
        @Override
        public void setVisibility(int visibility) {
            final AVEDocument doc = _doc.get();
            if (doc == null || doc.getMenuBar().isEnable()) {
                super.setVisibility(visibility);
            } else {
                super.setVisibility(GONE);
            }
        }
    }

    /**
     * A very basic View that render a progress bar to download the doc
     */
    protected class CustomProgress extends View {
        Paint _paint = new Paint();
        /**
         * Fraction of the width to fill, expected from 0 to 1; setProgress stores it and
         * invalidates so onDraw repaints with the new width.
         */
        float _progress = 0f;

        public CustomProgress(Context context) {
            super(context);
        }

        public void setProgressColor(@ColorInt int color) {
            _paint.setColor(color);
        }

        public void setProgress(@FloatRange(from = 0f, to = 1f) float progress) {
            _progress = progress;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // Fills from the left edge to width times progress in the paint color; the view's
            // background shows through the rest.
            canvas.drawRect(0, 0, getWidth() * _progress, getHeight(), _paint);
        }
    }

    /**
     * Fetched from the context in initView; cleanUp uses it to unregister _listener, so cleanUp
     * expects initView to have run.
     */
    protected DocumentService _docService;
    /**
     * The reader view, readers, context and document are held weakly so the bar does not keep them
     * alive; get() can return null once they are collected.
     */
    protected WeakReference<ReaderView> _readerView;
    protected WeakReference<List<Reader>> _readers;
    private WeakReference<Context> _ctx;
    protected WeakReference<AVEDocument> _doc;
    private List<PagePositionLocation> _currentLocations;

    /**
     * Created by the first initView call and returned by later ones; most other methods
     * dereference it and so need initView first.
     */
    private ToolbarView _view = null;

    /**
     * Moves the progress bar as multipart download progress arrives; once progress reaches 1 the
     * bar is hidden, and after that the GONE check makes it ignore further events.
     */
    protected DocumentService.MultipartDownloadListener _listener = new DocumentService.MultipartDownloadListener() {
        @Override
        public void onMultipartProgressChanged(float progress, @NonNull DocumentService.DocPart part) {
            if (_view._progress.getVisibility() == View.GONE) { // The document is already downloaded, there's no multipart download.
                return;
            }
            _view._progress.setProgress(progress);
            if (progress >= 1f) {
                _view._progress.setVisibility(View.GONE);
            }
        }
    };

    public ToolbarBar(@NonNull Glasspane glasspane) {
        super(glasspane);
    }

    /**
     * Tints the support library's back-arrow drawable with SRC_IN, so only its opaque pixels take
     * the color, and sets it as the home-as-up indicator; any exception is printed and the
     * indicator is left unchanged.
     */
    public static void setUpHomeButtonColor(AppCompatActivity activity, int color) {
        try {
            Drawable drawable = AQViewUtils.getDrawable(activity, R.drawable.abc_ic_ab_back_material);
            if (drawable != null) {
                drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                ActionBar ab = activity.getSupportActionBar();
                if (ab != null)
                    ab.setHomeAsUpIndicator(drawable);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks for the overflow menu button in the view hierarchy and applies the color filter to it.
     *
     * @return true if the overflow button was found
     */
    private static boolean findAndColorOverFlowButton(ViewGroup group, PorterDuffColorFilter target) {
        // Depth-first search that walks children from the last to the first; the overflow button
        // is matched by its fully qualified class name, and the first match is colored and ends
        // the whole search.
        for (int i = group.getChildCount() - 1; i >= 0; i--) {
            final View child = group.getChildAt(i);

            if (child.getClass().getName().equals("android.support.v7.widget.ActionMenuPresenter$OverflowMenuButton")) {
                ((AppCompatImageView) child).setColorFilter(target);
                return true;
            }

            if (child instanceof ViewGroup) {
                if (findAndColorOverFlowButton((ViewGroup) child, target))
                    return true;
            }
        }

        return false;
    }

    @Override
    public void onNewDocumentPosition(int spineIndex, int articleInnerIndex, int spreadPosition) {
        super.onNewDocumentPosition(spineIndex, articleInnerIndex, spreadPosition);
        // the add-bookmark item shows the new page's state
        ((AppCompatActivity) _ctx.get()).supportInvalidateOptionsMenu();

        if (_doc != null) {
            AVEDocument doc = _doc.get();
            if (doc != null) {
                // When the document's menu bar holds item type 9, the title becomes a page
                // counter; for example, page index 4 in a 120-page document gives actualPage 5,
                // formatted as 5 of 120 by the string resource.
                if (_doc.get().getMenuBar().containsItem(9)) {
                    int nbrPages = doc.getNbrTotalPages();
                    Page currentPage = doc.getArticles().get(spineIndex).getCurrentPage(_view.getContext());
                    // One is added to the index returned by SpreadHelper to get the displayed page
                    // number.
                    int actualPage = SpreadHelper.getPageIndex(currentPage, spreadPosition) + 1;
                    String pageNum = _view.getContext().getString(R.string.afdpreadermodel_menubar_label_page_number, actualPage, nbrPages);
                    _view._toolbar.setTitle(pageNum);
                } else {
                    // An out-of-range spine index or a missing article leaves the subtitle as it
                    // was, and an empty article title clears the subtitle by passing null.
                    if (doc.getArticles() != null && spineIndex >= 0 && spineIndex < doc.getArticles().size()) {
                        Article curArticle = doc.getArticles().get(spineIndex);
                        if (curArticle != null) {
                            String subtitle = curArticle.getTitle();
                            _view._toolbar.setSubtitle(TextUtils.isEmpty(subtitle) ? null : subtitle);
                        }
                    }
                }
            }
        }
    }

    /**
     * Add the MenuBar bar view to the glasspane
     *
     * @return the new view added to the glasspane
     */
    @NonNull
    @Override
    public View initView(@NonNull Context ctx, @Nullable final String title, @NonNull AVEDocument doc, final List<Reader> readers,
                         @NonNull final ReaderView readerView) {
        if (_view != null) {
            return _view; // The view is only created once
        }
        // With no menu bar description the bar goes on top; position 1 means top and any other
        // value means bottom, and the browse bar counts as disabled when it has no description or
        // its position is 0.
        boolean onTop = getGlasspane().getMenuBarDescription() == null || getGlasspane().getMenuBarDescription().getPosition() == 1;
        boolean isBrowseBarDisabled = getGlasspane().getBrowseBarDescription() == null || getGlasspane().getBrowseBarDescription().getPosition() == 0;

        _doc = new WeakReference<>(doc);
        if (readers != null) {
            _readers = new WeakReference<>(readers);
        }
        _ctx = new WeakReference<>(ctx);
        _readerView = new WeakReference<>(readerView);
        // The inner shadow view follows the document's own menu bar description, while the layout
        // shadow set below follows the glasspane's description.
        _view = new ToolbarView(ctx, doc.getDocTitle(), doc.getMenuBar(), isBrowseBarDisabled);
        // The cast requires the context to implement AVEReaderContext; any other context throws
        // ClassCastException here.
        _docService = (DocumentService) ((AVEReaderContext) ctx).getReaderService(AVEReaderContext.SERVICE_DOCUMENT);
        // the add-bookmark item follows every bookmark change (the quick action's toggle too) and the loaded bookmarks
        doc.getAnnotationsManager().addModificationListener(new AnnotationsManager.AnnotationsModificationListener() {
            @Override
            public void onLoaded() {
                ((AppCompatActivity) ctx).supportInvalidateOptionsMenu();
            }

            @Override
            public void onAnnotationUpdated(IAnnotation updatedAnnotation, AnnotationsManager.ModificationType modification) {
                ((AppCompatActivity) ctx).supportInvalidateOptionsMenu();
            }
        });
        // progress bar
        if (_docService.getParts() == null) {
            // Download is over nothing to show.
            _view._progress.setVisibility(View.GONE);
        } else {
            // While parts are still pending, the listener is registered, and one second later the
            // stream manager is asked to notify progress; if the manager is not initialized, the
            // exception is only printed.
            _docService.addMultipartDownloadListener(_listener);
            SafeHandler.getInstance().createHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        ZaveStreamManager.getInstance().notifyProgress();
                    } catch (NotInitializedException e) {
                        e.printStackTrace();
                    }
                }
            }, 1000);
        }

        // The position follows onTop, so a bar without a description or at position 1 is laid out
        // at the top.
        GlasspaneLayout.LayoutParams.Position position = onTop ? GlasspaneLayout.LayoutParams.Position.TOP : GlasspaneLayout.LayoutParams.Position.BOTTOM;
        GlasspaneLayout.LayoutParams p = new GlasspaneLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, position);

        int shadowSize = Pixels.convertDipsToPixels(5);
        // The layout shadow is set only for a top bar with no browse bar; a bottom bar or one
        // above a browse bar keeps the default.
        if (onTop && isBrowseBarDisabled) {
            p._shadowSize = shadowSize;
        }

        _view.setLayoutParams(p);
        return _view;
    }

    @NonNull
    @Override
    public View getView() {
        return _view;
    }

    /**
     * Only valid after initView has created the view.
     */
    protected CustomProgress getProgressBar() {
        return _view._progress;
    }

    @Override
    public void onFadeIn(boolean in) {
        super.onFadeIn(in);
    }

    /**
     * A page counts as bookmarked when the annotations manager reports its locations as
     * bookmarked; with no current page the result is false.
     */
    private boolean isCurrentPageBookmarked(ReaderActivity activity) {
        final ReaderView readerView = activity.getReaderView();
        AnnotationsManager annotationsManager = readerView.getAveDocument().getAnnotationsManager();
        boolean pageBookmarked = false;
        if (readerView.getCurrentPage() != null) {
            pageBookmarked = annotationsManager.isBookmarkedLocations(readerView.getCurrentPage().getLocations());
        }
        return pageBookmarked;
    }

    /**
     * Coloring waits for the next global layout of the decor view; the listener searches once and
     * then removes itself, so each call colors at most once, whether or not the button is found.
     */
    protected void setOverflowButtonColor(final Activity activity, final PorterDuffColorFilter colorFilter) {
        final ViewTreeObserver viewTreeObserver;
        final ViewGroup decorView = ((ViewGroup) activity.getWindow().getDecorView());
        viewTreeObserver = decorView.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                findAndColorOverFlowButton((ViewGroup) activity.getWindow().getDecorView(), colorFilter);

                removeOnGlobalLayoutListener(decorView, this);
            }
        });
    }

    @SuppressLint("NewApi")
    @SuppressWarnings("deprecation")
    private void removeOnGlobalLayoutListener(View v, ViewTreeObserver.OnGlobalLayoutListener listener) {
        // removeOnGlobalLayoutListener exists only from API 16, so older levels use the deprecated
        // removeGlobalOnLayoutListener; the annotations silence the lint warnings for both
        // branches.
        if (Build.VERSION.SDK_INT < 16) {
            v.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
        } else {
            v.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        }
    }

    /**
     * Sets the icon of the menu item, from the description's image file or from its material resource.
     */
    private void createMenuItemWithDrawable(final ReaderActivity activity, final Resources res, final int textColor, MenuBarItemDescription menuBarItemDescription,
                                            MenuItem menuItem) {
        // A value of -1 means there is no material resource; with no existing image file either,
        // neither branch runs and the item is left without an icon.
        int materialResource = menuBarItemDescription.getMaterialResID();
        File imgFile = null;
        if (!TextUtils.isEmpty(menuBarItemDescription.getImageFilePath())) {
            imgFile = new File(menuBarItemDescription.getImageFilePath());
        }
        if (imgFile != null && imgFile.exists()) {
            try {
                // The image is decoded as mdpi and scaled to the screen density.
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Declaring the source as 160 dpi and targeting the device density makes the
                // decoder scale the image, so a 24 px icon becomes 72 px on a 480 dpi screen.
                options.inDensity = 160;
                options.inTargetDensity = activity.getResources().getDisplayMetrics().densityDpi;
                options.inScaled = true;
                String path = menuBarItemDescription.getImageFilePath();
                // For a type 11 item, the selected image replaces the normal one only when it is
                // set and the current page is bookmarked; because the menu is rebuilt on each
                // invalidate, the icon follows the bookmark state.
                if (menuBarItemDescription.getType() == 11
                        && !TextUtils.isEmpty(menuBarItemDescription.getSelectImageFilePath()) && isCurrentPageBookmarked(activity)) {
                    path = menuBarItemDescription.getSelectImageFilePath();
                }
                // Any exception while decoding or setting the icon is printed, and the new item
                // stays without an icon.
                menuItem.setIcon(new BitmapDrawable(res, BitmapFactory.decodeFile(path, options)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (materialResource != -1) {
            // In right to left mode the next button is rotated
            Drawable drawable;
            // A type 11 item ignores materialResource and shows the filled or outline bookmark
            // icon depending on the current page's bookmark state.
            if (menuBarItemDescription.getType() == 11) {
                int resourceTempt = isCurrentPageBookmarked(activity) ? R.drawable.ic_bookmark_white_24dp : R.drawable.ic_bookmark_border_white_24dp;
                drawable = AQViewUtils.getDrawable(activity, resourceTempt);

            } else if ((menuBarItemDescription.getType() == 7) && _doc.get().isRightToLeftMode()) {
                drawable = new RotateDrawableCompat(AQViewUtils.getDrawable(activity, materialResource), 180);

            } else {
                drawable = AQViewUtils.getDrawable(activity, materialResource);
            }
            // Drawable.setTint is only available from API 21, so older levels wrap the drawable
            // with DrawableCompat before tinting; from 21 on, the tint is applied directly.
            if (Build.VERSION.SDK_INT < 21) {
                drawable = DrawableCompat.wrap(drawable);
                DrawableCompat.setTint(drawable, textColor);
            } else {
                drawable.setTint(textColor);
            }
            menuItem.setIcon(drawable);
        }
    }

    @Override
    public boolean onActivityPrepareOptionsMenu(@NonNull Menu menu) {
        // The menu is cleared and rebuilt on every prepare, which lets
        // supportInvalidateOptionsMenu refresh the bookmark icon and the TOC item's presence.
        menu.clear();
        final MenuBarDescription barDescription = getGlasspane()._menuBarDescription;
        final ReaderActivity activity = (ReaderActivity) _ctx.get();
        final Resources res = activity.getResources();
        final int textColor = getGlasspane().getReaderTheme().getTextPrimaryColor();

        // Developer may want to modify the MenuItems wanted contained in the menu.
        MenuBarDescription menuBarWanted = getMenuBarWanted();
        // Each item's id is its index i in the glasspane's description list, which
        // onActivityOptionsItemSelected uses to look the description back up; skipped indexes
        // leave gaps in the ids.
        for (int i = 0; i < barDescription.getItems().size(); i++) {
            MenuBarItemDescription value = barDescription.getItems().get(i);
            String title;
            // Some item types are never shown in the toolbar menu
            switch (value.getType()) {
                case 0:
                case 1:
                case 8:
                case 9:
                    continue;
                case 20:
                    // No add TOC if TOC is empty
                    String readerID = activity.getCurrentReader().getId();
                    // The TOC item is skipped both when the current reader has no TOC content and
                    // when that content has no children.
                    if (_doc.get().getTocContent(readerID) == null) {
                        continue;
                    } else if (_doc.get().getTocContent(readerID).getChildren().isEmpty()) {
                        continue;
                    }
                    break;
            }

            // Use the MenuBarItemDescription wanted or the reader default description
            MenuBarItemDescription menuBarItemDescription = null;
            if (menuBarWanted != null) {
                menuBarItemDescription = menuBarWanted.getItem(value.getType());
            }
            // when menuBarWanted is not null and contains the menuBarItemDescription wanted, the menuBarItemDescription is create by value
            // when menuBarWanted is not null, but don't contains the menuBarItemDescription wanted, the menuBarItemDescription is not create
            // when menuBarWanted is null, the menuBarItemDescription is create by value
            if (menuBarWanted == null || menuBarItemDescription != null) {
                if (menuBarItemDescription == null) {
                    menuBarItemDescription = value;
                }
                // Title, group, order, icon and action policy come from the chosen description,
                // but the id is still the index of value in the glasspane's list.
                title = menuBarItemDescription.getTitleOrDefault(activity);
                // If title is still empty, log this error in debug mode.
                if (ReaderEngineConstants.DEBUG_MODE) {
                    if (TextUtils.isEmpty(title)) {
                        Log.e("ReaderActivity", "Menu item description for item of type " + menuBarItemDescription.getType()
                                + " don't have a text defined");
                    }
                }
                MenuItem menuItem = menu.add(menuBarItemDescription.getGroupID(), i, menuBarItemDescription.getOrder(), title);
                // Drawable
                createMenuItemWithDrawable(activity, res, textColor, menuBarItemDescription, menuItem);
                menuItem.setShowAsAction(menuBarItemDescription.getShowAsActionPolicy());
            }
        }

        // Add a bug report button if in debug mode.
        if (ReaderConstants.DEBUG_BAR) {
            // The debug item gets id -1, which cannot clash with the non-negative index ids, and
            // type -1337, which the selection handler forwards as the action.
            MenuBarItemDescription itemDesc = new MenuBarItemDescription();
            itemDesc.setType(-1337);
            MenuItem item = menu.add(itemDesc.getGroupID(), -1, itemDesc.getOrder(), itemDesc.getTitleOrDefault(activity));
            Drawable chartDrawable = AQViewUtils.getDrawable(activity, R.drawable.ic_bug_report_white_24dp);
            // Unlike the other item icons, this one is always tinted through DrawableCompat
            // regardless of API level, and the item is always shown as an action.
            DrawableCompat.setTint(chartDrawable, textColor);
            item.setIcon(chartDrawable);
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        return true;
    }

    @Override
    public boolean onActivityOptionsItemSelected(@NonNull MenuItem item) {
        ReaderActivity activity = (ReaderActivity) _ctx.get();
        // Home finishes the activity instead of navigating up.
        if (item.getItemId() == android.R.id.home) {
            activity.finish();
        } else if (item.getItemId() == -1) {
            // debug button
            activity.onMenuAction(_view._toolbar, -1337, null);
        } else {
            // The item id is the index of the description in the menu bar items.
            MenuBarItemDescription menuBarItemDescription = getGlasspane()._menuBarDescription.getItems().get(item.getItemId());
            if (menuBarItemDescription == null) {
                Log.e("ToolbarBar", "Can't get MenuBarItemDescription for id " + item.getItemId());
                return false;
            }
            // The activity receives the description's type and its actions, with the toolbar as
            // the source view.
            activity.onMenuAction(_view._toolbar, menuBarItemDescription.getType(), menuBarItemDescription.getAveActions());
        }
        return true;
    }

    @Override
    public void cleanUp() {
        // Removes this bar from page-visible dispatch and detaches the download listener; this
        // uses _docService, which only initView sets.
        super.cleanUp();
        DispatchListenersManager.getInstance().removeListener(OnPageVisibleListener.class, ToolbarBar.this);
        _docService.removeMultipartDownloadListener(_listener);
    }

    @Override
    public void onApplyTheme(@NonNull UserInterfaceService.Theme theme) {
        // The theme's primary text color goes to the title and the progress fill, the secondary
        // text color to the subtitle, and the UI background color to the toolbar and, with scaled
        // alpha, to the progress track.
        int color = theme.getTextPrimaryColor();

        _view._toolbar.setBackgroundColor(theme.getUIBackgroundColor());
        _view._toolbar.setTitleTextColor(color);
        _view._toolbar.setSubtitleTextColor(theme.getTextSecondaryColor());

        theme.apply(_view._progress);
        _view._progress.setProgressColor(theme.getTextPrimaryColor());
        _view._progress.setBackgroundColor(AQColorUtils.scaleAlpha(theme.getUIBackgroundColor(), 0.5f));

        // The home arrow and overflow button take their color from the glasspane's reader theme,
        // not from the theme argument.
        ToolbarBar.setUpHomeButtonColor((AppCompatActivity) _view.getContext(), getGlasspane().getReaderTheme().getTextPrimaryColor());
        ToolbarBar.this.setOverflowButtonColor((AppCompatActivity) _view.getContext(),
                new PorterDuffColorFilter(ToolbarBar.this.getGlasspane().getReaderTheme().getTextPrimaryColor(), PorterDuff.Mode.SRC_IN));

        // setStatusBarColor and setNavigationBarColor exist from Lollipop on; a top menu bar
        // (position 1) colors the status bar, any other position colors the navigation bar, and
        // nothing changes when there is no description.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Context ctx = getGlasspane().getContext();
            if (ctx instanceof Activity) {
                Activity activity = (Activity) ctx;
                MenuBarDescription menuBarDescription = getGlasspane().getMenuBarDescription();
                if (menuBarDescription != null) {
                    if (menuBarDescription.getPosition() == 1) {
                        activity.getWindow().setStatusBarColor(theme.getDarkPrimaryColor());
                    } else {
                        activity.getWindow().setNavigationBarColor(theme.getDarkPrimaryColor());
                    }
                }
            }
        }
    }

    /**
     * Developer may want to modify the MenuItems wanted contained in the menu.
     */
    protected MenuBarDescription getMenuBarWanted() {
        return null;
    }
}
