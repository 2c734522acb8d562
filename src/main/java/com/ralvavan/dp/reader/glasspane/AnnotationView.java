/*
 * Builds a sliding panel with two pages, bookmarks and annotations, switched by a tab strip over a
 * ViewPager whose pages are views already in the inflated layout. User actions go to the
 * AnnotationBar implementation held in _impl: the switch toggles quick action buttons, a tapped
 * bookmark is processed, search text is sent on every change, and pull-to-refresh runs the
 * synchronize call off the UI thread. Both pages share one refresh task field, so only one
 * synchronization runs at a time, and its completion stops the spinners on all four refresh
 * layouts. setColors retints the spinners, search field, switch and tab strip after buildUI has
 * found them.
 */
package com.ralvavan.dp.reader.glasspane;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.v4.graphics.ColorUtils;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Switch;

import com.android.view.SlidingTabLayout;
import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.glasspane.annotationview.annotation.AnnotationListView;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.AnnotationItem;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.framework.utils.view.AQViewUtils;
import com.ralvavan.framework.utils.widgets.sliding.SlidingView;
import com.ralvavan.utils.graphics.AQColorUtils;

public class AnnotationView extends SlidingView {

   protected GridView _bookmarksListView;
   protected AnnotationListView _annotationListView;
   protected SwipeRefreshLayout _swipeRefreshLayoutBookmarks;
   protected SwipeRefreshLayout _swipeRefreshLayoutAnnotations;
   protected Switch _activateQuickActionButton;
   protected EditText _searchEditText;
   /**
    * Non-null only while a synchronization runs; both pages' refresh listeners check and set it,
    * and onPostExecute clears it on the UI thread, so a second pull during a sync starts nothing.
    */
   protected AsyncTask<Object, Object, Object> _taskRefreshing;
   /**
    * Receives every user action from the panel; the one-argument constructor leaves it unset until
    * setAnnotationImpl is called.
    */
   protected AnnotationBar.AnnotationBarImplementation _impl;
   protected SlidingTabLayout _slidingTabLayout;
   /**
    * The empty-state refresh layouts serve as the lists' empty views, so a pull still works when a
    * list has no items.
    */
   protected SwipeRefreshLayout _emptySwipeRefreshLayoutAnnotations;
   protected SwipeRefreshLayout _emptySwipeRefreshLayoutBookmarks;

   public AnnotationView(Context context) {
      super(context);

      this.buildUI(context);
   }

   public AnnotationView(Context context, AnnotationBar.AnnotationBarImplementation impl) {
      super(context);
      _impl = impl;

      this.buildUI(context);
   }

   @Override
   protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
   }

   /**
    * Inflates and attaches the panel before the init methods run, because each of them looks up
    * its views inside _contentView; both constructors call this, so every view field is set once
    * construction returns.
    */
   protected void buildUI(Context context) {

      _contentView = LayoutInflater.from(context).inflate(R.layout.afdpreader_layout_list_annotations_bookmarks, this, false);
      setContentView(_contentView);
      setSlidingSide(5);

      initSlidingTabLayout();
      initQuickActionButton();
      initAnnotationView();
      initBookmarkView();
   }

   private void initSlidingTabLayout() {
      _slidingTabLayout = (SlidingTabLayout) _contentView.findViewById(R.id.sliding_tabs);
      ViewPager viewPager = (ViewPager) _contentView.findViewById(R.id.viewpager);
      // Creates no pages: instantiateItem returns the tab views already in the layout, and
      // isViewFromObject matches them by identity. A count of 2 means the pager only asks for
      // position 0 (bookmarks) and 1 (annotations).
      viewPager.setAdapter(new PagerAdapter() {
         @Override
         public CharSequence getPageTitle(int position) {
            switch (position) {
               case 0:
                  return getResources().getString(R.string.bookmarks);
               case 1:
                  return getResources().getString(R.string.annotations);
               default:
                  break;
            }
            return null;
         }

         @Override
         public Object instantiateItem(ViewGroup container, int position) {
            int resId = 0;
            switch (position) {
               case 0:
                  resId = R.id.bookmarksTab;
                  break;
               case 1:
                  resId = R.id.notesTab;
            }
            // Looks the page up by id in this view's hierarchy rather than inflating it, so the
            // page keeps the listeners wired in initBookmarkView and initAnnotationView.
            return findViewById(resId);
         }

         @Override
         public boolean isViewFromObject(View view, Object object) {
            return object instanceof View && view == object;
         }

         @Override
         public int getCount() {
            return 2;
         }
      });
      // The tab strip reads titles and page count from the adapter, so the adapter has to be set
      // before this call.
      _slidingTabLayout.setViewPager(viewPager);
   }

   private void initQuickActionButton() {
      _activateQuickActionButton = (Switch) _contentView.findViewById(R.id.button_display_quick_action_button);
      _activateQuickActionButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
         @Override
         public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Forwards every change of the switch, including ones caused by setChecked in
            // setAnnotationImpl.
            _impl.displayQuickActionButtons(isChecked);
         }
      });
   }

   private void initBookmarkView() {
      _bookmarksListView = (GridView) _contentView.findViewById(R.id.list_bookmarks);

      _swipeRefreshLayoutBookmarks = (SwipeRefreshLayout) _contentView.findViewById(R.id.swipe_container_bookmark);
      _emptySwipeRefreshLayoutBookmarks = (SwipeRefreshLayout) _contentView.findViewById(R.id.empty_bookmarks_layout);
      SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {

         @Override
         public void onRefresh() {
            // A pull during a sync started from either page starts nothing; the spinner just shown
            // stays on until that sync's onPostExecute turns it off.
            if (_taskRefreshing == null) {
               _taskRefreshing = new AsyncTask<Object, Object, Object>() {

                  @Override
                  protected Object doInBackground(Object... params) {
                     try {
                        // Runs on a background thread; an exception is printed and swallowed, so
                        // onPostExecute still resets the spinners and the task field.
                        _impl.synchronize();
                     } catch (Exception e) {
                        e.printStackTrace();
                     }
                     return null;
                  }

                  @Override
                  protected void onPostExecute(Object result) {
                     super.onPostExecute(result);
                     // All four layouts are stopped, not only the bookmark ones, since the other
                     // page may have been pulled while this sync ran.
                     _swipeRefreshLayoutBookmarks.setRefreshing(false);
                     _emptySwipeRefreshLayoutBookmarks.setRefreshing(false);
                     _swipeRefreshLayoutAnnotations.setRefreshing(false);
                     _emptySwipeRefreshLayoutAnnotations.setRefreshing(false);
                     // Clearing the field last lets either page start a new sync.
                     _taskRefreshing = null;
                  }
               };

               _taskRefreshing.execute();
            }
         }
      };
      _swipeRefreshLayoutBookmarks.setOnRefreshListener(onRefreshListener);
      // The same listener serves the grid's layout and its empty view, so refreshing works whether
      // or not the grid has items.
      _emptySwipeRefreshLayoutBookmarks.setOnRefreshListener(onRefreshListener);

      // Each grid child fades in over 50 ms while sliding down from one own height above its place
      // over 100 ms; the controller's 0.5 delay starts each child half an animation length after
      // the one before.
      AnimationSet set = new AnimationSet(true);
      Animation animation = new AlphaAnimation(0.f, 1.f);
      animation.setDuration(50);
      set.addAnimation(animation);
      animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.f, Animation.RELATIVE_TO_SELF, 0.f, Animation.RELATIVE_TO_SELF, -1f,
         Animation.RELATIVE_TO_SELF, 0.f);
      animation.setDuration(100);
      set.addAnimation(animation);
      LayoutAnimationController controller =
         new LayoutAnimationController(set, 0.5f);
      _bookmarksListView.setLayoutAnimation(controller);
      _bookmarksListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
         @Override
         public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Assumes the grid adapter holds AnnotationItem objects; an item with no annotation is
            // ignored.
            IAnnotation annotation = ((AnnotationItem) parent.getAdapter().getItem(position)).getAnnotation();

            if (annotation != null) {
               _impl.process(annotation);
            }
         }
      });

      _searchEditText = (EditText) _contentView.findViewById(R.id.search);
      _searchEditText.setInputType(InputType.TYPE_CLASS_TEXT);
      TextWatcher textWatcher = new TextWatcher() {

         @Override
         public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Sends the whole current text on every edit, so clearing the field sends an empty
            // string.
            _impl.search(s.toString());
         }

         @Override
         public void beforeTextChanged(CharSequence s, int start, int count, int after) {
         }

         @Override
         public void afterTextChanged(Editable s) {
         }
      };
      _searchEditText.addTextChangedListener(textWatcher);

      // While its adapter is empty the grid hides itself and shows this layout instead.
      _bookmarksListView.setEmptyView(_emptySwipeRefreshLayoutBookmarks);
   }

   private void initAnnotationView() {
      _annotationListView = (AnnotationListView) _contentView.findViewById(R.id.list_notes_annotations);

      _swipeRefreshLayoutAnnotations = (SwipeRefreshLayout) _contentView.findViewById(R.id.swipe_container_annotations);
      _emptySwipeRefreshLayoutAnnotations = (SwipeRefreshLayout) _contentView.findViewById(R.id.empty_annotations_layout);
      _annotationListView.setEmptyView(_emptySwipeRefreshLayoutAnnotations);
      SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {

         @Override
         public void onRefresh() {
            if (_taskRefreshing == null) {
               _taskRefreshing = new AsyncTask<Object, Object, Object>() {

                  @Override
                  protected Object doInBackground(Object... params) {
                     try {
                        _impl.synchronize();
                     } catch (Exception e) {
                        e.printStackTrace();
                     }
                     return null;
                  }

                  @Override
                  protected void onPostExecute(Object result) {
                     super.onPostExecute(result);
                     _swipeRefreshLayoutAnnotations.setRefreshing(false);
                     _emptySwipeRefreshLayoutAnnotations.setRefreshing(false);
                     _swipeRefreshLayoutBookmarks.setRefreshing(false);
                     _emptySwipeRefreshLayoutBookmarks.setRefreshing(false);
                     // Unlike the bookmark page's task, this one also asks the annotation list to
                     // reload after the sync.
                     _annotationListView.forceUpdate();
                     _taskRefreshing = null;
                  }
               };

               _taskRefreshing.execute();
            }
         }
      };
      _swipeRefreshLayoutAnnotations.setOnRefreshListener(onRefreshListener);
      _emptySwipeRefreshLayoutAnnotations.setOnRefreshListener(onRefreshListener);
   }

   /**
    * Replaces the receiver of panel actions and syncs the switch to its state; if the checked
    * state changes, setChecked fires the switch listener, so displayQuickActionButtons is called
    * on the new implementation.
    */
   public void setAnnotationImpl(AnnotationBar.AnnotationBarImpl impl) {
      _impl = impl;

      _activateQuickActionButton.setChecked(_impl.isQuickActionButtonsActivated());
   }

   /**
    * Must run after buildUI, since it dereferences every view field; the tab colorizer keeps these
    * colors by capturing them.
    */
   public void setColors(@ColorInt int colorSchemeColor, @ColorInt int accentColor, @ColorInt int textColor) {
      _swipeRefreshLayoutBookmarks.setColorSchemeColors(colorSchemeColor);
      _swipeRefreshLayoutBookmarks.setProgressBackgroundColorSchemeColor(accentColor);
      _swipeRefreshLayoutAnnotations.setColorSchemeColors(colorSchemeColor);
      _swipeRefreshLayoutAnnotations.setProgressBackgroundColorSchemeColor(accentColor);
      _emptySwipeRefreshLayoutAnnotations.setColorSchemeColors(colorSchemeColor);
      _emptySwipeRefreshLayoutAnnotations.setProgressBackgroundColorSchemeColor(accentColor);
      _emptySwipeRefreshLayoutBookmarks.setColorSchemeColors(colorSchemeColor);
      _emptySwipeRefreshLayoutBookmarks.setProgressBackgroundColorSchemeColor(accentColor);

      // Only a fully opaque text color is passed to setColorAlpha with 0x90 (144 of 255); a color
      // that is already translucent is used as the hint color unchanged.
      int hintTextColor = textColor;
      if (Color.alpha(textColor) == 255) {
         hintTextColor = AQColorUtils.setColorAlpha(textColor, (byte) 0x90);
      }

      _searchEditText.setTextColor(textColor);
      _searchEditText.setHintTextColor(hintTextColor);
      _searchEditText.setHighlightColor(accentColor);
      // ColorStateList uses the first row whose states all match, so the unchecked and checked
      // rows are tested before the focus rows; the colors array pairs with these rows one by one.
      int[][] states = new int[][]{new int[]{-android.R.attr.state_checked}, new int[]{android.R.attr.state_checked},
         new int[]{-android.R.attr.state_focused}, new int[]{android.R.attr.state_focused}};
      int[] colors = new int[]{hintTextColor, accentColor, hintTextColor, accentColor};

      // Wrapping lets DrawableCompat apply the tint list on API levels without native drawable
      // tinting; the wrapped drawable is then set back as the background.
      Drawable drawable = DrawableCompat.wrap(_searchEditText.getBackground());
      DrawableCompat.setTintList(drawable, new ColorStateList(states, colors));
      AQViewUtils.setBackgroundDrawable(_searchEditText, drawable);

      _activateQuickActionButton.setTextColor(textColor);

      _slidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
         @Override
         public int getIndicatorColor(int position) {
            return accentColor;
         }

         @Override
         public int getDividerColor(int position) {
            // The divider takes the text color at alpha 32 of 255 and the bottom border at 38, so
            // both are faint lines in the text color's hue.
            return ColorUtils.setAlphaComponent(textColor, 32);
         }

         @Override
         public int getTextColor() {
            return textColor;
         }

         @Override
         public int getBottomBorderColor() {
            return ColorUtils.setAlphaComponent(textColor, 38);
         }
      });

      // Switch.getThumbDrawable and getTrackDrawable exist only from API 16, so older devices keep
      // their default switch colors.
      if (Build.VERSION.SDK_INT > 15) {
         drawable = DrawableCompat.wrap(_activateQuickActionButton.getThumbDrawable());
         DrawableCompat.setTintList(drawable, new ColorStateList(states, colors));
         _activateQuickActionButton.setThumbDrawable(drawable);

         drawable = DrawableCompat.wrap(_activateQuickActionButton.getTrackDrawable());
         DrawableCompat.setTintList(drawable, new ColorStateList(states, colors));
         _activateQuickActionButton.setTrackDrawable(drawable);
      }

   }

   public AnnotationBar.AnnotationBarImplementation getAnnotationBarImplementation() {
      return _impl;
   }

}
