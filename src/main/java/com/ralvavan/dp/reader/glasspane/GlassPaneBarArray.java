/*
 * Builds the ordered list of glasspane bar class names, where each standard slot can be replaced
 * by another bar class or left out. Builder setters store a class's name in a fixed slot, with a
 * later call overwriting an earlier one, while addOtherGlassPaneBar appends extra names. build
 * keeps unset slots empty, and buildWithDefaultBars first fills them with the standard classes.
 * getGlassPaneBarArray then emits the set slots in a fixed order followed by the extras.
 */
package com.ralvavan.dp.reader.glasspane;

import com.ralvavan.dp.reader.glasspane.navigationbars.DetectorBar;
import com.ralvavan.dp.reader.glasspane.navigationbars.NavigationBar;

import java.util.ArrayList;

public class GlassPaneBarArray {

    private String _toolbarBar;
    private String _annotationBar;
    private String _documentThumbnailsBrowserBar;
    private String _detectorBar;
    private String _navigationBar;
    private String _settingsBar;
    private String _helpBar;
    private String _sideToolbarBar;
    /**
     * Holds the builder's own list, not a copy, so names added to the builder after build also
     * appear in this object's array.
     */
    private ArrayList<String> _otherGlassPaneBars;


    private GlassPaneBarArray(Builder builder)
    {
        this._toolbarBar = builder._toolbarBar;
        this._annotationBar = builder._annotationBar;
        this._documentThumbnailsBrowserBar = builder._documentThumbnailsBrowserBar;
        this._detectorBar = builder._detectorBar;
        this._navigationBar = builder._navigationBar;
        this._settingsBar = builder._settingsBar;
        this._helpBar = builder._helpBar;
        this._sideToolbarBar = builder._sideToolbarBar;
        this._otherGlassPaneBars = builder._otherGlassPaneBars;
    }

    /**
     * Order is toolbar, annotation, thumbnail browser, detector, navigation, settings, help, side
     * toolbar, then the extras in the order added, with unset slots skipped; a builder with only a
     * toolbar, a help bar and one extra yields the three names toolbar, help, extra.
     */
    public String[] getGlassPaneBarArray()
    {
        ArrayList<String> tabGlassPaneBar = new ArrayList<String>();
        if (_toolbarBar != null)
        {
            tabGlassPaneBar.add(_toolbarBar);
        }
        if (_annotationBar != null)
        {
            tabGlassPaneBar.add(_annotationBar);
        }
        if (_documentThumbnailsBrowserBar != null)
        {
            tabGlassPaneBar.add(_documentThumbnailsBrowserBar);
        }
        if (_detectorBar != null)
        {
            tabGlassPaneBar.add(_detectorBar);
        }
        if (_navigationBar != null)
        {
            tabGlassPaneBar.add(_navigationBar);
        }
        if (_settingsBar != null)
        {
            tabGlassPaneBar.add(_settingsBar);
        }
        if (_helpBar != null)
        {
            tabGlassPaneBar.add(_helpBar);
        }
        if (_sideToolbarBar != null)
        {
            tabGlassPaneBar.add(_sideToolbarBar);
        }
        // Extras are appended as given, duplicates included.
        tabGlassPaneBar.addAll(_otherGlassPaneBars);

        // Copies the collected names into an array of exactly the list's size, so an empty builder
        // yields an empty array rather than null.
        String[] result = new String[tabGlassPaneBar.size()];
        for (int i = 0; i < tabGlassPaneBar.size(); i++)
        {
            result[i] = tabGlassPaneBar.get(i);
        }
        return result;
    }

    public static class Builder
    {

        private String _toolbarBar = null;
        private String _annotationBar = null;
        private String _documentThumbnailsBrowserBar = null;
        private String _detectorBar = null;
        private String _navigationBar = null;
        private String _settingsBar = null;
        private String _helpBar = null;
        private String _sideToolbarBar = null;
        private ArrayList<String> _otherGlassPaneBars = new ArrayList<String>();

        /**
         * Stores the fully qualified class name; a null class throws NullPointerException from
         * getName, as in every setter here.
         */
        public Builder setToolbarBar(Class<? extends Glasspane.GlasspaneBar> toolbarBar)
        {
            _toolbarBar = toolbarBar.getName();
            return this;
        }

        public Builder setAnnotationBar(Class<? extends Glasspane.GlasspaneBar> annotationBar)
        {
            _annotationBar = annotationBar.getName();
            return this;
        }

        public Builder setDocumentThumbnailsBrowserBar(Class<? extends Glasspane.GlasspaneBar> documentThumbnailsBrowserBar)
        {
            _documentThumbnailsBrowserBar = documentThumbnailsBrowserBar.getName();
            return this;
        }


        public Builder setDetectorBar(Class<? extends Glasspane.GlasspaneBar> detectorBar)
        {
            _detectorBar = detectorBar.getName();
            return this;
        }


        public Builder setNavigationBar(Class<? extends Glasspane.GlasspaneBar> navigationBar)
        {
            _navigationBar = navigationBar.getName();
            return this;
        }

        public Builder setSettingsBar(Class<? extends Glasspane.GlasspaneBar> settingsBar)
        {
            _settingsBar = settingsBar.getName();
            return this;
        }


        public Builder setHelpBar(Class<? extends Glasspane.GlasspaneBar> helpBar)
        {
            _helpBar = helpBar.getName();
            return this;
        }


        public Builder setSideToolbarBar(Class<? extends Glasspane.GlasspaneBar> sideToolbarBar)
        {
            _sideToolbarBar = sideToolbarBar.getName();
            return this;
        }


        /**
         * Appends rather than replaces, so each call adds one more name, even a repeated one.
         */
        public Builder addOtherGlassPaneBar(Class<? extends Glasspane.GlasspaneBar> otherGlassPaneBar)
        {
            _otherGlassPaneBars.add(otherGlassPaneBar.getName());
            return this;
        }


        /**
         * The default setters overwrite whatever class was set for their slot, so calling one
         * after a custom setter discards the custom bar.
         */
        public Builder setDefaultToolbarBar()
        {
            _toolbarBar = ToolbarBar.class.getName();
            return this;
        }

        public Builder setDefaultAnnotationBar()
        {
            _annotationBar = AnnotationBar.class.getName();
            return this;
        }

        public Builder setDefaultDocumentThumbnailsBrowserBar()
        {
            _documentThumbnailsBrowserBar = DocumentThumbnailsBrowserBar.class.getName();
            return this;
        }


        public Builder setDefaultDetectorBar()
        {
            _detectorBar = DetectorBar.class.getName();
            return this;
        }


        public Builder setDefaultNavigationBar()
        {
            _navigationBar = NavigationBar.class.getName();
            return this;
        }

        public Builder setDefaultSettingsBar()
        {
            _settingsBar = SettingsBar.class.getName();
            return this;
        }


        public Builder setDefaultHelpBar()
        {
            _helpBar = HelpBar.class.getName();
            return this;
        }


        public Builder setDefaultSideToolbarBar()
        {
            _sideToolbarBar = SideToolbarBar.class.getName();
            return this;
        }

        /**
         * Unset slots stay null and are left out of the array; no default is filled in.
         */
        public GlassPaneBarArray build()
        {
            return new GlassPaneBarArray(this);
        }

        /**
         * Only slots still null get their default class, so bars set before this call are kept.
         */
        public GlassPaneBarArray buildWithDefaultBars()
        {
            if (_toolbarBar == null)
            {
                setDefaultToolbarBar();
            }

            if (_annotationBar == null)
            {
                setDefaultAnnotationBar();
            }

            if (_documentThumbnailsBrowserBar == null)
            {
                setDefaultDocumentThumbnailsBrowserBar();
            }

            if (_detectorBar == null)
            {
                setDefaultDetectorBar();
            }

            if (_navigationBar == null)
            {
                setDefaultNavigationBar();
            }

            if (_settingsBar == null)
            {
                setDefaultSettingsBar();
            }

            if (_helpBar == null)
            {
                setDefaultHelpBar();
            }

            if (_sideToolbarBar == null)
            {
                setDefaultSideToolbarBar();
            }

            // the table of contents and the search that the toolbar's items open (an extra bar added before keeps its feature)
            addOtherGlassPaneBar(TocBar.class).addOtherGlassPaneBar(SearchBar.class);
            return new GlassPaneBarArray(this);
        }
    }
}
