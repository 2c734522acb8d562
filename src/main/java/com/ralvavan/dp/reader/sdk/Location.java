package com.ralvavan.dp.reader.sdk;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * <p>
 *      Description of what is a location in Digital Publication documents.
 * </p>
 */
public abstract class Location implements Cloneable
{
    public final static int TYPE_PAGE_POSITION = 0;
    public final static int TYPE_ANCHOR = 1;
    public final static int TYPE_SCENE = 2;
    public final static int TYPE_ELEMENT = 3;
    public final static int TYPE_ARTICLE = 4;

    /**
     * ID of the reader who generated this location
     */
    @Nullable
    protected String _readerID;
    /**
     * @see #TYPE_PAGE_POSITION
     * @see #TYPE_ANCHOR
     * @see #TYPE_SCENE
     * @see #TYPE_ELEMENT
     * @see #TYPE_ARTICLE
     */
    protected int _type;

    /**
     * Private constructor used in subclasses
     */
    private Location(@Nullable String readerID, int type)
    {
        _readerID = readerID;
        _type = type;
    }

    /**
     * Set the current ReaderID on cloned elements.
     * @param readerID the new Reader ID.
     * @return new instance of the same location, with new readerID.
     */
    Location cloneForNewReaderID(String readerID)
    {
        try
        {
            // A shallow copy: all subclass fields are shared, and only the reader ID differs.
            Location retour = (Location)super.clone();
            retour._readerID = readerID;
            return retour;
        } catch (CloneNotSupportedException e)
        {
            throw new RuntimeException("CloneNotSupportedException shouldn't happen, Location implements Clonable.");
        }
    }

    /**
     * @return the type of this location
     * @see #TYPE_ANCHOR
     * @see #TYPE_SCENE
     * @see #TYPE_PAGE_POSITION
     * @see #TYPE_ELEMENT
     * @see #TYPE_ARTICLE
     */
    public int getType()
    {
        return _type;
    }

    /**
     * @return the ReaderID to which this location is related to.
     */
    @Nullable
    public String getReaderID()
    {
        return _readerID;
    }

    /**
     * Compare this location to another one
     * @param o the object to compare location to
     * @return true if location are equals
     */
    @Override
    public abstract boolean equals(Object o);
    @Override
    public abstract int hashCode();

    /**
     * <p>
     *     A Location in a PDF, based on page.
     * </p>
     * <ul>
     *     <li><b>_section</b> for the article number in the <b>AVEDocument</b>.</li>
     *     <li><b>_page</b> for the page number in an <b>Article</b>.</li>
     *     <li><b>_subpage</b> for the subpage in a <b>Spread</b></li>
     * </ul>
     */
    public static class PagePositionLocation extends Location
    {
        /**
         * Article index
         */
        protected int _section;
        /**
         * Page index in Article
         */
        protected int _page;
        /**
         * Subpage index in Page
         */
        protected int _subpage;

        /**
         * Constructor from given indexes
         * @param readerID readerID related to this location
         * @param section the article index
         * @param page the page index
         * @param subpage the subpage index
         */
        PagePositionLocation(@Nullable String readerID, int section, int page, int subpage)
        {
            super(readerID, TYPE_PAGE_POSITION);
            _section = section;
            _page = page;
            _subpage = subpage;
        }

        /**
         * @return the index of the Article in the AVEDocument
         */
        public int getSection(){
            return _section;
        }


        /**
         * @return the index of the Page in the Article
         */
        public int getPage(){
            return _page;
        }

        /**
         * @return the index of the SubPage in the Spread
         */
        public int getSubPage(){
            return _subpage;
        }

        @Override
        public String toString()
        {
            return "PagePositionLocation(" + _section + ", " + _page + ", " + _subpage + ")";
        }

        @Override
        public boolean equals(Object o)
        {
            if (o == null)
            {
                return false;
            }
            else if (!(o instanceof PagePositionLocation))
            {
                return false;
            }
            PagePositionLocation other = (PagePositionLocation) o;
            // Any subclass instance with the same three indexes also counts as equal.
            return getSection() == other.getSection() && getPage() == other.getPage() && getSubPage() == other.getSubPage();
        }

        @Override
        public int hashCode()
        {
            // Combines the indexes in order, e.g. (1, 2, 3) gives ((1*31)+2)*31+3 = 1026.
            int retour = 0;
            retour = (retour * 31) + _section;
            retour = (retour * 31) + _page;
            retour = (retour * 31) + _subpage;
            return retour;
        }
    }

    /**
     * <p>
     *     A Location in a PDF, based on a surface anchor.
     * </p>
     */
    public static class AnchorLocation extends Location
    {
        /**
         * The anchor name for this location.
         */
        protected String _anchor;

        /**
         * Constructor from an anchor name
         * @param readerID readerID related to this location
         * @param anchor the anchor name
         */
        AnchorLocation(@Nullable String readerID, @NonNull String anchor)
        {
            super(readerID, TYPE_ANCHOR);
            _anchor = anchor;
        }

        @NonNull
        public String getAnchor()
        {
            return _anchor;
        }

        @Override
        public String toString()
        {
            return "AnchorLocation(" + _anchor + ")";
        }

        @Override
        public boolean equals(Object o)
        {
            if (o == null)
            {
                return false;
            }
            else if (!(o instanceof AnchorLocation))
            {
                return false;
            }
            AnchorLocation other = (AnchorLocation) o;
            return getAnchor().equals(other.getAnchor());
        }

        @Override
        public int hashCode()
        {
            // Each location type adds its own constant so equal names of different types tend to
            // hash apart.
            return 31 + _anchor.hashCode();
        }
    }

    /**
     * <p>
     *     A Location in a PDF or Video DPUB, based on its scene name.
     * </p>
     */
    public static class SceneLocation extends Location
    {
        /**
         * The scene name for this location.
         */
        protected String _scene;

        /**
         * Constructor from a scene name
         * @param readerID readerID related to this location
         * @param scene the scene name
         */
        SceneLocation(@Nullable String readerID, @NonNull String scene)
        {
            super(readerID, TYPE_SCENE);
            _scene = scene;
        }

        @NonNull
        public String getScene()
        {
            return _scene;
        }

        @Override
        public String toString()
        {
            return "SceneLocation(" + _scene + ")";
        }

        @Override
        public boolean equals(Object o)
        {
            if (o == null)
            {
                return false;
            }
            else if (!(o instanceof SceneLocation))
            {
                return false;
            }
            SceneLocation other = (SceneLocation) o;
            return getScene().equals(other.getScene());
        }

        @Override
        public int hashCode()
        {
            return 62 + _scene.hashCode();
        }
    }

    /**
     * <p>
     *     A Location in a ZaveDocument (EPUB), base on an element name.
     * </p>
     */
    public static class ElementLocation extends Location
    {
        /**
         * The element name for this location.
         */
        protected String _element;

        /**
         * Constructor from an element name
         * @param readerID readerID related to this location
         * @param element the element name
         */
        ElementLocation(@Nullable String readerID, @NonNull String element)
        {
            super(readerID, TYPE_ELEMENT);
            _element = element;
        }

        @NonNull
        public String getElement()
        {
            return _element;
        }

        @Override
        public String toString()
        {
            return "ElementLocation(" + _element + ")";
        }

        @Override
        public boolean equals(Object o)
        {
            if (o == null)
            {
                return false;
            }
            else if (!(o instanceof ElementLocation))
            {
                return false;
            }
            ElementLocation other = (ElementLocation) o;
            return getElement().equals(other.getElement());
        }

        @Override
        public int hashCode()
        {
            return 93 + _element.hashCode();
        }
    }

    /**
     * <p>
     *     A Location in a ZaveDocument (EPUB or Markdown), based on an article name.
     *     Used in cases where no relevant information is available to get a more precise location.
     *     Only top level Elements are managed by this location (<code>body</code> for EPUBs).
     * </p>
     */
    public static class ArticleLocation extends Location
    {
        /**
         * The article name for this location.
         */
        protected String _article;

        /**
         * Constructor from an article name
         * @param readerID readerID related to this location
         * @param article the article name
         */
        ArticleLocation(@Nullable String readerID, @NonNull String article)
        {
            super(readerID, TYPE_ARTICLE);
            _article = article;
        }

        @NonNull
        public String getArticle()
        {
            return _article;
        }

        @Override
        public String toString()
        {
            return "ArticleLocation(" + _article + ")";
        }

        @Override
        public boolean equals(Object o)
        {
            if (o == null)
            {
                return false;
            }
            else if (!(o instanceof ArticleLocation))
            {
                return false;
            }
            ArticleLocation other = (ArticleLocation) o;
            return getArticle().equals(other.getArticle());
        }

        @Override
        public int hashCode()
        {
            return 124 + _article.hashCode();
        }
    }
}
