// Stand-in for the data-binding runtime (android.databinding, not served): maps a layout to the
// binding class built for it.
package android.databinding;

import android.view.View;

public abstract class DataBinderMapper {

    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId);

    /** @return the layout id named by a root tag such as "layout/activity_debug_0", or 0 */
    public abstract int getLayoutId(String tag);
}
