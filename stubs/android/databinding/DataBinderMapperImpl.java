// Stand-in for the data-binding runtime (android.databinding, not served): the mapper the
// data-binding compiler would generate; it hands on to the application module's mapper.
package android.databinding;

import android.view.View;

class DataBinderMapperImpl extends DataBinderMapper {

    private final DataBinderMapper mAppMapper = new com.ralvavan.afdptemplatenextgen.DataBinderMapperImpl();

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        return mAppMapper.getDataBinder(bindingComponent, view, layoutId);
    }

    @Override
    public int getLayoutId(String tag) {
        return mAppMapper.getLayoutId(tag);
    }
}
