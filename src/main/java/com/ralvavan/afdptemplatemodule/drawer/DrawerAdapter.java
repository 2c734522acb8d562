/*
 * Renders each drawer row from the type strings held by the ArrayAdapter and a parallel list of
 * display texts, drawing an icon looked up by naming convention and a divider on one row. The
 * divider row is the first type with no matching drawable. It is computed in the constructor,
 * recomputed in notifyDataSetChanged and read by getView. Icons are tinted per view state through
 * createToggleButtonBackgroundDrawable.
 */
package com.ralvavan.afdptemplatemodule.drawer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvavan.afdptemplatemodule.R;
import com.ralvavan.utils.graphics.AQColorUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DrawerAdapter extends ArrayAdapter<String> {

    /**
     * Display texts indexed by the same positions as the adapter's type items; getView reads it by
     * position, so it needs at least getCount() entries.
     */
    public List<String> _itemText = new ArrayList<String>();
    // -1 if there is no separator between group of item
    int _separatorPosition = -1;

    public DrawerAdapter(Context context, int textViewResourceId, List<String> objects, List<String> text) {
        super(context, textViewResourceId, objects);
        _itemText = text;
        // Get separator position
        _separatorPosition = -1;
        // Finds the first type whose drawable lookup fails. For types home, news and settings
        // where only ic_actionbar_home and ic_actionbar_news exist, the loop stops at i = 2 and
        // the divider shows on the third row.
        for (int i = 0; i < getCount(); i++) {
            String type = getItem(i);
            String iconName = "ic_actionbar_" + type;
            int imgId = getContext().getResources().getIdentifier(iconName.toLowerCase(Locale.getDefault()), "drawable", getContext().getPackageName());
            // getIdentifier returns 0 when no drawable of that name exists in the package, and
            // that failed lookup is what marks the separator.
            if (imgId == 0) {
                _separatorPosition = i;
                break;
            }
        }
    }

    /**
     * Create a drawable for a toggle button
     *
     * @param context
     * @param resId          the image to color for each state
     * @param defaultColor   the color used when no other state matches
     * @param checkedColor   the color used when the item is checked
     * @param pressedColor   the color used when the item is pressed
     * @param disabledColor  a color that is filtered but not used in any state
     * @param activatedColor the color used when the item is activated
     * @return the state list drawable
     */
    public static Drawable createToggleButtonBackgroundDrawable(Context context, int resId, int defaultColor, int checkedColor, int pressedColor, int disabledColor, int activatedColor) {

        Drawable checked = AQColorUtils.forceColorFilter(context, checkedColor, resId);
        Drawable _default = AQColorUtils.forceColorFilter(context, defaultColor, resId);
        AQColorUtils.forceColorFilter(context, disabledColor, resId);
        Drawable pressed = AQColorUtils.forceColorFilter(context, pressedColor, resId);
        Drawable activated = AQColorUtils.forceColorFilter(context, activatedColor, resId);

        StateListDrawable bg = new StateListDrawable();

        // StateListDrawable picks the first entry whose states match, so checked outranks
        // activated and pressed, and the empty state set added last is the fallback for any other
        // state.
        bg.addState(new int[]{android.R.attr.state_checked}, checked);
        bg.addState(new int[]{android.R.attr.state_activated}, activated);
        bg.addState(new int[]{android.R.attr.state_pressed}, pressed);
        bg.addState(new int[]{}, _default);

        return bg;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater l = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View item = null;
        // Reuses a recycled row when the list offers one, and inflates a new row only otherwise.
        if (convertView == null) {
            item = l.inflate(R.layout.drawer_list_item, parent, false);
        } else {
            item = convertView;
        }
        // Title
        TextView title = (TextView) item.findViewById(R.id.ic_drawer_text);
        // Divider
        if (position == _separatorPosition) {
            // Both branches set visibility because a recycled row may still show the divider from
            // the position it last displayed.
            item.findViewById(R.id.ic_drawer_divider).setVisibility(View.VISIBLE);
        } else {
            item.findViewById(R.id.ic_drawer_divider).setVisibility(View.GONE);
        }
        // Icon
        String type = getItem(position);
        // The text comes from _itemText, while the icon name comes from the type item at the same
        // position.
        title.setText(_itemText.get(position));
        // Get icon by translate the type
        String iconName = "ic_actionbar_" + type;
        int imgId = getContext().getResources().getIdentifier(iconName.toLowerCase(Locale.getDefault()), "drawable", getContext().getPackageName());
        int defaultColor = getContext().getResources().getColor(R.color.drawer_menu_item_unselected_color);
        int checkedColor = getContext().getResources().getColor(R.color.drawer_menu_item_selected_color);
        int activatedColor = getContext().getResources().getColor(R.color.drawer_menu_item_selected_color);
        int normalColor = getContext().getResources().getColor(R.color.drawer_menu_item_selected_color);
        // Rows without a matching drawable hide the image view, the separator row among them.
        if (imgId != 0) {
            ((ImageView) item.findViewById(R.id.ic_drawer_image)).setImageDrawable(createToggleButtonBackgroundDrawable(getContext(),
                    imgId,
                    defaultColor,
                    checkedColor,
                    Color.DKGRAY,
                    normalColor,
                    activatedColor));
            ((ImageView) item.findViewById(R.id.ic_drawer_image)).setVisibility(View.VISIBLE);
        } else {
            ((ImageView) item.findViewById(R.id.ic_drawer_image)).setVisibility(View.GONE);
        }
        return item;
    }

    @Override
    public void notifyDataSetChanged() {
        // Get separator position
        _separatorPosition = -1;
        // Runs the same scan as the constructor before delegating, so the redraws that the change
        // triggers read the new separator position.
        for (int i = 0; i < getCount(); i++) {
            String type = getItem(i);
            String iconName = "ic_actionbar_" + type;
            int imgId = getContext().getResources().getIdentifier(iconName.toLowerCase(Locale.getDefault()), "drawable", getContext().getPackageName());
            if (imgId == 0) {
                _separatorPosition = i;
                break;
            }
        }

        super.notifyDataSetChanged();
    }
}
