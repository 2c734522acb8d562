/*
 * Builds an Android menu bar from a MenuBarDescription and sends item clicks to a MenuBarListener.
 * The constructor calls buildUI right away, which fills a horizontal LinearLayout with buttons,
 * labels, spacers and views from a CreateMenuItemListener, then lays a transparent full-size
 * FrameLayout on top that passes touches to an optional activity listener. In PHONE_DROPDOWN mode
 * only item types 0, 1, 8 and 9 stay in the bar; the other items go into a PopupMenu opened from
 * an image anchor. Button clicks go through onClick, and popup choices go through onMenuItemClick,
 * both ending in performOnAction. Labels of type 9 are kept so isAtArticle can rewrite them with
 * the listener's page text.
 */
package com.ralvavan.dp.reader.gui.menubar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.PopupMenu.OnMenuItemClickListener;
import android.widget.TextView;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.ReaderConstants;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.gui.MenuBarDescription;
import com.ralvavan.dp.reader.model.gui.MenuBarItemDescription;
import com.ralvavan.framework.utils.view.AQViewUtils;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.utils.BitmapUtils;
import com.ralvavan.utils.ButtonUtils;
import com.ralvavan.utils.widgets.RemoveableFrameLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EventListener;
import java.util.List;

/**
 * This class is responsible to create the menu bar of the view.
 * 
 */
@SuppressLint("ViewConstructor")
public class MenuBar extends RemoveableFrameLayout implements OnClickListener, OnMenuItemClickListener
{
    public enum LayoutType
    {
        DEFAULT_LAYOUT, PHONE_LAYOUT, PHONE_DROPDOWN;
    }

    /**
     * Set by the constructor; decides which items are filtered out in buildUI and whether
     * createButtonForItem tries to load an image at all.
     */
    private LayoutType _currentLayoutType = LayoutType.DEFAULT_LAYOUT;

    /**
     * Horizontal padding applied to buttons and to the dropdown anchor, converted from 8 dip by
     * Pixels.
     */
    private int _paddingItem;

    private MenuBarDescription _menuBarDescription;
    private MenuBarListener _menuBarListener;

    /**
     * Filled by buildUI with the labels of type 9 items; refreshDisplayedPage sets their text.
     */
    private ArrayList<TextView> _pagelabels;
    /**
     * Last ARGB value set by setBackgroundMenuColor, with alpha 192 when the description is
     * translucent and 255 otherwise.
     */
    private int _bgColorTrans;

    /**
     * Optional listener that gets every touch seen by the transparent overlay; its return value is
     * ignored.
     */
    private OnTouchListener _activityListener;
    /**
     * Set only by buildDropDownList, so it stays null outside PHONE_DROPDOWN mode; onMenuItemClick
     * passes it as the sender of popup actions.
     */
    private ImageView _anchorPopupMenu;
    private PopupMenu _menu;
    
    /**
     * Source of the views for types 11, 12 and 13; when it is null those items are simply left
     * out.
     */
    private CreateMenuItemListener _createMenuItemListener;

    /**
     * Stores the settings and then builds the whole UI at once, so menuBarDescription must be
     * non-null; isReverse flips the order of the bar items.
     */
    public MenuBar(Context context, LayoutType layoutType, MenuBarDescription menuBarDescription, MenuBarListener menuBarListener, CreateMenuItemListener createMenuItemListener, boolean isReverse)
    {
        super(context);

        _currentLayoutType = layoutType;
        _paddingItem = Pixels.convertDipsToPixels(8);

        _menuBarDescription = menuBarDescription;
        _menuBarListener = menuBarListener;
        _createMenuItemListener = createMenuItemListener;
        
        _pagelabels = new ArrayList<TextView>();

        buildUI(isReverse);
    }
    
    /**
     * Replacing the listener does not rebuild the bar; only later createView calls, such as the
     * ones in onMenuItemClick, use the new one.
     */
    public void setCreateMenuItemListener(CreateMenuItemListener createMenuItemListener){
        _createMenuItemListener = createMenuItemListener;
    }

    /**
     * Builds the children in this order: optional background, one view per item, the dropdown
     * extras in phone dropdown mode, then the bar and the touch overlay, then the background
     * colour.
     */
    protected void buildUI(boolean isReverse)
    {
        // Clears earlier children so a rebuild replaces the content instead of stacking a second
        // bar.
        removeAllViews();

        // If the bar is of type transparent, we do not need the layout
        if (_menuBarDescription.getBarType() == 2)
        {
            setBackgroundColor(Color.TRANSPARENT);
            // Returning here skips both the items and setBackgroundMenuColor, so a bar of type 2
            // has no children and only a transparent background.
            return;
        }

        // Create the transparent layout on the entire screen.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        FrameLayout frameButtonLayout = new FrameLayout(getContext());
        frameButtonLayout.setLayoutParams(layoutParams);
        frameButtonLayout.setBackgroundColor(Color.TRANSPARENT);
        // The overlay is added after barLayout, so it sits on top and sees touches first;
        // returning false lets the touch go on to the items below it.
        frameButtonLayout.setOnTouchListener(new View.OnTouchListener()
        {
            public boolean onTouch(View v, MotionEvent event)
            {
                if (_activityListener != null)
                {
                    _activityListener.onTouch(v, event);
                }
                // Let the event pass through
                return false;
            }
        });

        LinearLayout barLayout = new LinearLayout(getContext());
        barLayout.setLayoutParams(layoutParams);
        barLayout.setOrientation(LinearLayout.HORIZONTAL);

        // Checks if a Background Image is available

        // Testing if a file exists
        File backgroundImageFileTest = null;
        if (!TextUtils.isEmpty(_menuBarDescription.getBackgroundImageFilePath()))
        {
            backgroundImageFileTest = new File(_menuBarDescription.getBackgroundImageFilePath());
        }
        // The image is only used when the path names a file that exists and a MenuBarListener is
        // set; in any other case the else branch below is used.
        if (backgroundImageFileTest != null && backgroundImageFileTest.exists() && (_menuBarListener != null))
        {
            String filePath = _menuBarDescription.getBackgroundImageFilePath();
            Bitmap bitmap = BitmapUtils.decodeDecryptBitmapFromFileOrAsset(getContext(), filePath);
            Drawable backgroundDrawable = new BitmapDrawable(bitmap);
            barLayout.setBackgroundDrawable(backgroundDrawable);
        }

        // No Image was found or there was a problem, create the relevant background
        else
        {
            // Bar type 0 gets no drawable, so only the colour set at the end of buildUI shows
            // through.
            if (_menuBarDescription.getBarType() != 0)
            {
                barLayout.setBackgroundResource(R.drawable.afdpreader_bg_menu_bar_v2);
            }
        }

        // The debug item and the reversal below act on the list that getItems returns.
        List<MenuBarItemDescription> items = _menuBarDescription.getItems();

        // DEBUG BAR VIEW
        if (ReaderConstants.DEBUG_BAR)
        {
            MenuBarItemDescription menuBarItemDescription = new MenuBarItemDescription();
            menuBarItemDescription.setType(-1337);
            items.add(menuBarItemDescription);
        }

        // Reversal happens before the loop, so spacers and labels keep their place relative to
        // their neighbours in the flipped order.
        if (isReverse)
        {
            // UI is on the writting way
            Collections.reverse(items);
        }

        for (MenuBarItemDescription menuBarItemDescription : items)
        {
            // In phone dropdown mode only items of type 0, 1, 8 and 9 are shown in the bar
            if (_currentLayoutType == LayoutType.PHONE_DROPDOWN && (menuBarItemDescription.getType() != 1 && menuBarItemDescription.getType() != 0 &&
            		menuBarItemDescription.getType() != 8 && menuBarItemDescription.getType() != 9))
            {
                continue;
            }
            View itemView = null;
            // Most numeric types become a button; 8 and 9 become labels, 0 becomes a spacer, and
            // 11 to 13 come from the create listener; unknown types are only logged and add
            // nothing.
            switch (menuBarItemDescription.getType())
            {
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 10:
                case 14:
                case 16:
                case 19:
                case 20:
                case 22:
                case 23:
                case 24:
                case 29:
                    itemView = createButtonForItem(menuBarItemDescription);
                    break;
                case 30:
                	itemView = createButtonForItem(menuBarItemDescription);
                    break;
                case 8:
                    itemView = createLabelForItem(menuBarItemDescription);
                    break;
                case 9:
                    itemView = createLabelForItem(menuBarItemDescription);
                    // The cast holds because createLabelForItem always returns a TextView.
                    _pagelabels.add((TextView) itemView);
                    break;
                case -1338:
                    // DEBUG BUILD
                case -1337:
                    itemView = createButtonForItem(menuBarItemDescription);
                    break;
                case 0:
                    // A spacer with weight 1 takes the leftover width and pushes the next items to
                    // the far end of the bar; several spacers share that width equally.
                    itemView = new View(getContext());
                    // add weight
                    LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
                    itemView.setLayoutParams(layoutParams2);
                    break;

                case 11:
                	// Gives no view when the listener is null or returns null, and the slot is
                	// then left out of the bar.
                	if (_createMenuItemListener != null)
	                {
	                    itemView = _createMenuItemListener.createView(menuBarItemDescription.getType());
	                    if (itemView != null)
	                    {
	                    	setParamsForMenuBarItem(itemView);
	                    }
	                }
	                break;
	          case 12:
	              if (_createMenuItemListener != null)
	              {
	                  itemView = _createMenuItemListener.createView(menuBarItemDescription.getType());
	                  if (itemView != null)
	                  {
	                	  setParamsForMenuBarItem(itemView);
	                  }
	              }
	              break;
                case 13:
	              if (_createMenuItemListener != null)
	              {
	                  itemView = _createMenuItemListener.createView(menuBarItemDescription.getType());
	                  if (itemView != null)
	                  {
	                	  setParamsForMenuBarItem(itemView);
	                  }
	              }
	              break;

                default:
                    Log.w("MenuBar", "Unknown menu item type : " + menuBarItemDescription.getType());
                    break;
            }

            // Android throws if a view that already has a parent is added again, so a listener
            // that hands back an attached view does not break the build.
            if (itemView != null && itemView.getParent() == null)
            {
                barLayout.addView(itemView);
            }
        }

        // in phone dropdown mode, we need to hide/display the list kiosk and/or an icon kiosk
        if (_currentLayoutType == LayoutType.PHONE_DROPDOWN)
        {
        	// Added after the item loop, so the dropdown anchor is always the last child of the
        	// bar, even when isReverse is set.
        	barLayout.addView(buildDropDownList());
            
        	// Display Kiosk List
            View kioskList = _createMenuItemListener != null ? _createMenuItemListener.createView(12) : null;
            if (kioskList != null)
            {
                kioskList.setVisibility(View.INVISIBLE);
                LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.RIGHT;
                kioskList.setLayoutParams(params);
                if (kioskList.getParent() == null)
                {
                	addView(kioskList);
                }
            }
            // Display All Icons list
            kioskList = _createMenuItemListener != null ? _createMenuItemListener.createView(13) : null;
            if (kioskList != null)
            {
                kioskList.setVisibility(View.INVISIBLE);
                LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.RIGHT;
                kioskList.setLayoutParams(params);
                if (kioskList.getParent() == null)
                {
                	addView(kioskList);
                }
            }
        }

        // Added after any kiosk views, so the bar and then the overlay are drawn above them.
        addView(barLayout);
        addView(frameButtonLayout);

        int bgColor = _menuBarDescription.getColor();
        // Only the RGB part of the description colour is used; the alpha comes from isTranslucent
        // in setBackgroundMenuColor.
        setBackgroundMenuColor(Color.red(bgColor), Color.green(bgColor), Color.blue(bgColor));
    }

    /**
     * Creates the anchor image and a PopupMenu holding every item that the bar filter leaves out,
     * and returns the anchor so it can be added to the bar.
     */
    protected View buildDropDownList()
    {
        _anchorPopupMenu = new ImageView(getContext());
        _anchorPopupMenu.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        _anchorPopupMenu.setOnTouchListener(ButtonUtils.getFilterTouchListener());
        _anchorPopupMenu.setImageResource(R.drawable.afdpreader_menubar_spinner_menu_v2);
        _anchorPopupMenu.setScaleType(ScaleType.FIT_CENTER);
        _anchorPopupMenu.setPadding(_paddingItem, 0, _paddingItem, 0);
        setParamsForMenuBarItem(_anchorPopupMenu);
        // Creating the PopupMenu
        _menu = new PopupMenu(getContext(), _anchorPopupMenu);

        for (MenuBarItemDescription itemDescription : _menuBarDescription.getItems())
        {
            // Uses the same four types as the bar filter in buildUI, so in dropdown mode each item
            // shows either in the bar or in the popup.
            if (itemDescription.getType() != 0 && itemDescription.getType() != 1 && itemDescription.getType() != 8 && itemDescription.getType() != 9)
            {
                // The item's own title is used first, then its default title; an item with neither
                // gets no popup entry.
                String text = "";
                if (!TextUtils.isEmpty(itemDescription.getTitle()))
                {
                    text = itemDescription.getTitle();
                }
                else
                {
                    text = itemDescription.getDefaultTitle(getContext());
                }
                if (!TextUtils.isEmpty(text))
                {
                    // The menu item id is the item type, and onMenuItemClick uses it to find the
                    // description again; two items with the same type share an id, so the first
                    // one in the list wins.
                    _menu.getMenu().add(Menu.NONE, itemDescription.getType(), Menu.NONE, text);
                }
            }
        }

        _menu.setOnMenuItemClickListener(this);

        _anchorPopupMenu.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                _menu.show();
            }
        });

        return _anchorPopupMenu;
    }

    /**
     * Always returns true so touches that reach the bar itself are used up and never reach the
     * views behind it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        super.onTouchEvent(event);
        return true;
    }

    /**
     * The article index is ignored; every call just refreshes the page labels.
     */
    public void isAtArticle(int currentArticleIndex)
    {
        refreshDisplayedPage();
    }

    /**
     * Labels keep their current text when there is no listener or it returns null for the page
     * label.
     */
    private void refreshDisplayedPage()
    {
        for (int i = 0; i < _pagelabels.size(); i++)
        {
            TextView pageLabel = _pagelabels.get(i);
            if (_menuBarListener != null && _menuBarListener.getPageLabelDisplay() != null)
            {
                pageLabel.setText(_menuBarListener.getPageLabelDisplay());
            }
        }
    }

    /**
     * Method that set the layout parameters for the different Views add to the menu bar.
     * @param view
     */
    private void setParamsForMenuBarItem(View view)
    {
        // Full bar height, width from content, centred vertically, with a 3 dip margin on every
        // side.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        int margin = Pixels.convertDipsToPixels(3);
        layoutParams.leftMargin = margin;
        layoutParams.rightMargin = margin;
        layoutParams.topMargin = margin;
        layoutParams.bottomMargin = margin;
        view.setLayoutParams(layoutParams);
    }


    /**
     * Builds a bold, single-line, centred label that shows the item title, cut with an ellipsis at
     * the end; the text of type 9 labels is later replaced by refreshDisplayedPage.
     */
    private TextView createLabelForItem(MenuBarItemDescription menuBarItemDescription)
    {
        TextView textView = new TextView(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        int margin = Pixels.convertDipsToPixels(3);
        layoutParams.leftMargin = margin;
        layoutParams.rightMargin = margin;
        layoutParams.topMargin = margin;
        layoutParams.bottomMargin = margin;
        textView.setLayoutParams(layoutParams);
        textView.setGravity(Gravity.CENTER);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        textView.setTextColor(menuBarItemDescription.getTextColor());
        textView.setTextSize(16);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        int padding = Pixels.convertDipsToPixels(3);
        textView.setPadding(padding, 0, padding, 0);

        if (menuBarItemDescription.getType() == 9)
        {
            textView.setText(menuBarItemDescription.getTitle());
        }
        else
        {
            textView.setText(menuBarItemDescription.getTitle());
        }
        return textView;
    }

    /**
     * Returns an ImageView when an image can be loaded and a text Button otherwise; either view is
     * tagged with its description so onClick can find the item.
     */
    private View createButtonForItem(MenuBarItemDescription menuBarItemDescription)
    {
        String buttonImagePath = null;
        Bitmap buttonImage = null;

        boolean needBackground = true;

        // if bad image ressource, try to use default image
        if (menuBarItemDescription.getDefautImageResourceId() != View.NO_ID && _currentLayoutType != LayoutType.DEFAULT_LAYOUT || _currentLayoutType == LayoutType.DEFAULT_LAYOUT)
        {
            buttonImagePath = menuBarItemDescription.getImageFilePath();

            if (!TextUtils.isEmpty(buttonImagePath))
            {
                buttonImage = BitmapUtils.decodeDecryptBitmapFromFileOrAsset(getContext(), buttonImagePath);

                // The packaged default image is only a fallback for a file path that is set but
                // fails to decode; an empty path leaves buttonImage null.
                if (buttonImage == null && menuBarItemDescription.getDefautImageResourceId() != View.NO_ID)
                {
                    // No image, try to use the default one
                    buttonImage = BitmapFactory.decodeResource(getContext().getResources(), menuBarItemDescription.getDefautImageResourceId());
                    // If we need to get the default image, we already have the size and the background
                    needBackground = false;
                }
            }
        }
        View view = null;
        if (buttonImage != null)
        {
            view = new ImageView(getContext());
            ((ImageView) view).setMinimumWidth(Pixels.convertDipsToPixels(50));
            ((ImageView) view).setScaleType(ScaleType.CENTER_INSIDE);
            // Without a MenuBarListener the ImageView is still created but gets no bitmap.
            if (_menuBarListener != null)
            {
                ((ImageView) view).setImageBitmap(buttonImage);
            }
        }
        else
        {
            view = new Button(getContext());
            ((Button) view).setGravity(Gravity.CENTER);
            ((Button) view).setSingleLine();
            ((Button) view).setEllipsize(TruncateAt.END);
            ((Button) view).setTextColor(menuBarItemDescription.getTextColor());
            // The title is used first, then the default title, the same order the popup uses.
            if (!TextUtils.isEmpty(menuBarItemDescription.getTitle()))
            {
                ((Button) view).setText(menuBarItemDescription.getTitle());
            }
            else
            {
                ((Button) view).setText(menuBarItemDescription.getDefaultTitle(getContext()));
            }
        }

        // Both button kinds send clicks to this class; the tag set at the end of this method is
        // what onClick reads.
        view.setOnClickListener(this);
        view.setOnTouchListener(ButtonUtils.getFilterTouchListener());
        
        setParamsForMenuBarItem(view);
        
        view.setPadding(_paddingItem, 0, _paddingItem, 0);

        // Skipped when the default resource image was used, because that image already brings its
        // own size and background.
        if (needBackground)
        {
            // Background for Large Icons
            if (menuBarItemDescription.getBackgroundFilePath() != null)
            {
                final Bitmap background = BitmapUtils.decodeDecryptBitmapFromFileOrAsset(getContext(), menuBarItemDescription.getBackgroundFilePath());
                if (background != null)
                {
                    Drawable backgroundDrawable = null;
                    // A name with ".9." marks a nine-patch, but the chunk is still checked, and a
                    // bitmap with no valid chunk is drawn as a plain bitmap.
                    if (menuBarItemDescription.getBackgroundFilePath().contains(".9."))
                    {
                        byte[] chunk = background.getNinePatchChunk();
                        boolean result = NinePatch.isNinePatchChunk(chunk);
                        if (result)
                        {
                            backgroundDrawable = new NinePatchDrawable(getResources(), background, chunk, new Rect(), null);
                        }
                        else
                        {
                            backgroundDrawable = new BitmapDrawable(getResources(), background);
                        }
                    }
                    else
                    {
                        backgroundDrawable = new BitmapDrawable(getResources(), background);
                    }

                    AQViewUtils.setBackgroundDrawable(view, backgroundDrawable);
                }
            }
            // Background for Ressources Icons
            else
            {
                view.setBackgroundResource(R.drawable.afdpreader_menu_bar_button);
            }
        }

        view.setTag(menuBarItemDescription);

        return view;
    }

    public LayoutParams createLayoutParams()
    {
        // Height is the description height in dip turned into pixels; position 0 anchors the bar
        // at the bottom, 1 at the top, and any other value leaves gravity unset.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, Pixels.convertDipsToPixels(_menuBarDescription.getHeight()));
        if (_menuBarDescription.getPosition() == 0)
        {
            layoutParams.gravity = Gravity.BOTTOM;
        }
        else if (_menuBarDescription.getPosition() == 1)
        {
            layoutParams.gravity = Gravity.TOP;
        }

        return layoutParams;
    }

    public void setBackgroundMenuColor(int colorR, int colorG, int colorB)
    {
        // Example: translucent with red 255, green 0, blue 0 gives 0xC0FF0000; opaque gives
        // 0xFFFF0000.
        _bgColorTrans = Color.argb(_menuBarDescription.isTranslucent() ? 192 : 255, colorR, colorG, colorB);
        setBackgroundColor(_bgColorTrans);
    }

    /**
     * Only views tagged with a MenuBarItemDescription, that is the buttons made by
     * createButtonForItem, trigger an action.
     */
    public void onClick(View view)
    {
        if (view.getTag() instanceof MenuBarItemDescription)
        {
            performOnAction((MenuBarItemDescription) view.getTag(), view);
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item)
    {
        // Finds the first description whose type matches the popup item id and handles it; returns
        // false when none matches, so the click is not consumed.
        for (MenuBarItemDescription menuBarItemDescription : _menuBarDescription.getItems())
        {
            if (menuBarItemDescription.getType() == item.getItemId())
            {
                // Types 11, 12 and 13 do not fire an action; the create listener's view for that
                // type is clicked instead, when createView returns one.
                if (menuBarItemDescription.getType() != 12 && menuBarItemDescription.getType() != 11 && menuBarItemDescription.getType() != 13)
                {
                    performOnAction(menuBarItemDescription, _anchorPopupMenu);
                }
                else
                {
                    if (_createMenuItemListener != null)
                    {
                        // The view is asked for again here; it only affects the hidden view added
                        // in buildUI when the listener returns that same instance.
                        View kioskList = _createMenuItemListener.createView(menuBarItemDescription.getType());
                        if (kioskList != null)
                        {
                            kioskList.performClick();
                        }
                    }
                }
                return true;
            }
        }
        return false;
    }

    public void setMenuBarListener(MenuBarListener menuBarListener)
    {
        _menuBarListener = menuBarListener;
    }

    /**
     * Passes the item type and its actions to the listener, and does nothing when no listener is
     * set.
     */
    public void performOnAction(MenuBarItemDescription itemDescription, View anchorView)
    {
        if (_menuBarListener != null)
        {
            _menuBarListener.onMenuAction(anchorView, itemDescription.getType(), itemDescription.getAveActions());
        }
    }

    public interface MenuBarListener extends EventListener
    {
        public String getPageLabelDisplay();

        /**
         * sender is the clicked button, or the popup anchor for dropdown choices; menuBarItem is
         * the item type.
         */
        public void onMenuAction(View sender, int menuBarItem, Collection<AveActionDescription> avrActionDescriptions);
    }
    
    /**
     * createView is called with types 11, 12 and 13, sometimes several times for the same type;
     * returning null means no view for that type.
     */
    public interface CreateMenuItemListener extends EventListener{
    	View createView(int type);
    }

    /**
     * The listener is read on every overlay touch, so it can be set or replaced after the bar is
     * built.
     */
    public void setOnActivityListener(OnTouchListener activityListener)
    {
        _activityListener = activityListener;
    }

    /**
     * Zero until setBackgroundMenuColor first runs, which a bar of type 2 skips.
     */
    public int getBgColorTrans()
    {
        return _bgColorTrans;
    }

    /**
     * Returns the height in dip as stored in the description, not the pixel value that
     * createLayoutParams uses.
     */
    public int getMenuBarHeight()
    {
        return _menuBarDescription.getHeight();
    }
}
