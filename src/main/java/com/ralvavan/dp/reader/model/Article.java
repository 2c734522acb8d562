/*
 * Models an article as a list of Layouts, one per orientation variant, and resolves pages through
 * the layout that best fits the device's current orientation. getBestLayout picks a
 * LayoutDescription, getLayout maps it back to a Layout by id, and the first, last, indexed, by-id
 * and current page accessors all go through that pair, so their results can change when the device
 * rotates. Page counts and page names always come from the first page of the first layout.
 */
package com.ralvavan.dp.reader.model;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.ralvavan.utils.CollectionsUtils;

import java.util.ArrayList;
import java.util.List;

public class Article implements Parcelable {

  private String _id;
  private String _title;

  private boolean _summary;

  private String _resource;

  private List<Layout> _layouts;

  public Article() {
    _layouts = new ArrayList<Layout>();
  }

  /**
   * Reads id, title, resource and layouts in the order writeToParcel writes them; changing one
   * order without the other misaligns the parcel.
   */
  private Article(Parcel in) {
    _id = in.readString();
    _title = in.readString();
    _resource = in.readString();
    _layouts = new ArrayList<Layout>();
    in.readList(_layouts, Layout.class.getClassLoader());
  }

  public String getID() {
    return _id;
  }

  public void setId(String id) {
    this._id = id;
  }

  public String getTitle() {
    return _title;
  }

  public void setTitle(String title) {
    this._title = title;
  }

  public boolean isSummary() {
    return _summary;
  }

  public void setSummary(boolean summary) {
    this._summary = summary;
  }

  public List<Layout> getLayouts() {
    return _layouts;
  }

  public void setLayouts(List<Layout> layouts) {
    this._layouts = layouts;
  }

  public Layout getLayout(final LayoutDescription layoutDesc) {
    Layout currentLayout = null;
    // The loop does not stop at a match, so if several layouts share the id, the last one is
    // returned.
    for (Layout layout : _layouts) {
      if (layout.getId().equals(layoutDesc.getId())) {
        currentLayout = layout;
      }
    }

    // With no match the first layout is used; an empty layout list throws
    // IndexOutOfBoundsException here.
    if (currentLayout == null) {
      Log.e("Article", "No layout fouded with id : " + layoutDesc.getId());
      currentLayout = _layouts.get(0);
    }

    return currentLayout;
  }

  @Deprecated
  public Layout getLayoutByDescription(final LayoutDescription layoutDesc) {
    return getLayout(layoutDesc);
  }

  public LayoutDescription getBestLayout(final Context context) {
    int orientation = context.getResources().getConfiguration().orientation;
    // For example, portrait asks for a vertical layout, and every other orientation asks for a
    // horizontal one.
    int orientationConfig = (orientation == Configuration.ORIENTATION_PORTRAIT ? LayoutDescription.LAYOUT_ORIENTATION_VERTICAL : LayoutDescription.LAYOUT_ORIENTATION_HORIZONTAL);
    LayoutDescription layoutDescription = findLayoutByOrientation(orientationConfig);
    if (layoutDescription == null) {
      layoutDescription = findLayoutByOrientation(LayoutDescription.LAYOUT_ORIENTATION_UNDEFINED);
    }

    // If neither the orientation nor the undefined one matches, the first layout's description is
    // used.
    if (layoutDescription == null) {
      layoutDescription = _layouts.get(0).getLayoutDescription();
    }

    return layoutDescription;
  }

  private LayoutDescription findLayoutByOrientation(int layoutOrientation) {
    LayoutDescription layout = null;
    // There is no break, so the last layout with the requested orientation wins.
    for (Layout currentLayout : _layouts) {
      LayoutDescription currentLayoutDescription = currentLayout.getLayoutDescription();
      if (currentLayoutDescription.getOrientation() == layoutOrientation) {
        layout = currentLayoutDescription;
      }
    }
    return layout;
  }

  /**
   * For example, a first spread with 3 sub-pages gives 3, an empty spread gives 1 and a plain
   * first page gives 1.
   */
  public int getNbrTotalPages() {
    Page page = _layouts.get(0).getPages().get(0);
    if (page instanceof Spread) {
      Spread spread = (Spread) page;

      int pageNumber = 0;
      // the sub pages, at least one
      int sizeChapterSpread = spread.getPages().size();
      if (sizeChapterSpread == 0)
        pageNumber += 1;
      else
        pageNumber += sizeChapterSpread;
      
      return pageNumber;
    }
    else {
      return 1;
    }
    
  }

  public List<String> getPagesNames() {
    List<String> pageNames = new ArrayList<String>();
    Page page = _layouts.get(0).getPages().get(0);
    if (page instanceof Spread) {
      Spread spread = (Spread) page;

      List<Page> pages = spread.getPages();
      for (Page subPage : pages) {
        pageNames.add(subPage.getName());
      }
    }
    else {
      pageNames.add(page.getName());
    }
    return pageNames;
  }

  public int getNbrTotalScreen()
  {
    // Counts the entries of the first layout, where each spread counts once however many sub-pages
    // it holds.
    return _layouts.get(0).getPages().size();
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("\nArticle [id=").append(_id).append(", title=").append(_title).append(", summary=").append(_summary).append(", layouts=").append(_layouts).append("]\n");
    return builder.toString();
  }

  public Page getLastPage(final Context context) {
    LayoutDescription desc = getBestLayout(context);
    Page page = null;
    if (desc != null) {
      Layout layout = getLayout(desc);
      // An empty layout gives index -1, which getPage turns into null.
      page = getPage(desc, layout.getPages().size() - 1);
    }
    return page;
  }

  public Page getFirstPage(final Context context) {
    LayoutDescription desc = getBestLayout(context);
    return getPage(desc, 0);
  }

  private Page getPage(final LayoutDescription desc, int pageIndex) {
    // Returns null for a negative index, a missing description or an index past the end, instead
    // of throwing.
    if (pageIndex < 0 || desc == null) {
      return null;
    }

    Layout layout = getLayout(desc);
    if (layout != null && pageIndex < layout.getPages().size()) {
      return layout.getPages().get(pageIndex);
    }
    else {
      return null;
    }
  }

  public Page getPage(final Context context, int pageIndex) {
    LayoutDescription desc = getBestLayout(context);
    return getPage(desc, pageIndex);
  }

  public Page getPage(final Context context, final String pageId) {
    LayoutDescription desc = getBestLayout(context);
    return getPage(desc, pageId);
  }

  private Page getPage(final LayoutDescription desc, final String pageId) {
    if (TextUtils.isEmpty(pageId) || desc == null)
      return null;

    Layout layout = getLayout(desc);
    if (layout != null) {
      // The predicate matches a plain page by its own id, or a spread by the id of any sub-page.
      // On a sub-page match the spread itself is handed back, not the sub-page.
      return CollectionsUtils.find(layout.getPages(), new CollectionsUtils.Predicate<Page>() {
        @Override
        public boolean apply(Page page) {
          if (page instanceof Spread) {
            Spread spread = (Spread) page;
            List<Page> pages = spread.getPages();
            for (Page subPage : pages) {
              if (!TextUtils.isEmpty(subPage.getId()) && !TextUtils.isEmpty(pageId) && subPage.getId().equals(pageId))
                return true;
            }
          }
          else {
            if (!TextUtils.isEmpty(page.getId()) && !TextUtils.isEmpty(pageId) && page.getId().equals(pageId))
              return true;
          }

          return false;
        }
      });

    }
    else {
      return null;
    }
  }

  /**
   * The current page is stored on the layout chosen for the present orientation, so after a
   * rotation getCurrentPage reads the other layout's value.
   */
  public void setCurrentPage(final Context context, final Page page) {
    LayoutDescription desc = getBestLayout(context);
    if (desc != null) {
      Layout layout = getLayout(desc);
      if (layout != null) {
        layout.setCurrentPage(page);
      }
    }
  }

  public Page getCurrentPage(final Context context) {
    LayoutDescription desc = getBestLayout(context);
    if (desc != null) {
      Layout layout = getLayout(desc);
      if (layout != null) {
        return layout.getCurrentPage();
      }
    }

    return null;
  }

  public String getResource() {
    return _resource;
  }

  public void setResource(String resource) {
    this._resource = resource;
  }

  @Override
  public int describeContents() {
    // No file descriptors are written, so no content flags are needed.
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(_id);
    dest.writeString(_title);
    dest.writeString(_resource);
    dest.writeList(_layouts);
  }

  /**
   * Android uses this to rebuild articles from a parcel through the private Parcel constructor.
   */
  public static final Parcelable.Creator<Article> CREATOR = new Parcelable.Creator<Article>() {
    @Override
    public Article createFromParcel(final Parcel source) {
      return new Article(source);
    }

    @Override
    public Article[] newArray(final int size) {
      return new Article[size];
    }
  };
}
