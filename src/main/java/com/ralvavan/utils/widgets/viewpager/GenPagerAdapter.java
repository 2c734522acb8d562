/*
 * Adapts a list of model objects to a ViewPager, building one page view per item by reflection.
 * instantiateItem takes the item at the requested position and creates an instance of the
 * configured view class. It adds that view to the pager and passes it the item through
 * updateModel. destroyItem removes the same view, and isViewFromObject depends on that view also
 * being the returned page key.
 */
package com.ralvavan.utils.widgets.viewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.utils.Logger;
import com.ralvavan.utils.LoggerInterface;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.List;

@SuppressFBWarnings(value = "REC_CATCH_EXCEPTION")
public class GenPagerAdapter<T> extends PagerAdapter {

    protected Context _context;
    protected List<T> _dataItems;
    protected Class<?> _classItem;

    public GenPagerAdapter(Context context, List<T> dataItems, Class<?> classItem) {
        _context = context;
        _dataItems = dataItems;
        _classItem = classItem;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        T itemObject = _dataItems.get(position);
        View itemView = null;
        try {
            // The view class needs a public constructor taking only a Context; any reflection
            // failure is logged and leaves itemView null, so nothing is added and null is returned
            // as the page key.
            itemView = (View) _classItem.getConstructor(Context.class).newInstance(
                    _context);
        } catch (Exception e) {
            Logger.getInstance().log(LoggerInterface.Priority.ERROR, "AFGenAdapter", "Error when creating item : ", e);
        }
        if (itemView != null) {
            itemView.setTag(position);
            ((ViewPager) container).addView(itemView);

            // The model is pushed only after the view is attached to the container.
            updateModel(itemView, itemObject);
        }

        return itemView;
    }

    private void updateModel(View itemView, T itemObject) {
        // A view that does not implement PagerItemListener makes this throw ClassFormatError,
        // after the view has already been added to the pager.
        if (itemView instanceof PagerItemListener) {
            ((PagerItemListener<T>) itemView).updateModel(itemObject);
        } else {
            throw new ClassFormatError(itemView.getClass().getName() + " is not supported in GenPagerAdapter.");
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public int getCount() {
        return _dataItems.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes ViewPager treat every existing page as gone on
        // notifyDataSetChanged, so all pages are rebuilt from the current list.
        return POSITION_NONE;
    }

}
