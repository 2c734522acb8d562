/*
 * Cell data for a category. The constructor taking a Category copies its id, name, image id list
 * and type of items, while the id-only constructor leaves those three null for the setters to
 * fill. Equality first defers to StoreKitCellViewDTO (id, item class, cover params, title,
 * subtitle) and then adds the three category fields. hashCode folds in the same fields in the same
 * order, so equal objects hash alike.
 */
package com.ralvavan.storekit.data.cellviewDTO;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.enums.CategoryTypeOfItems;

import java.util.List;

public class CategoryCellViewDTO extends StoreKitCellViewDTO {


    private String _name;
    private List<String> _imageIdList;
    private CategoryTypeOfItems _typeOfItems;

    public CategoryCellViewDTO(@NonNull String id) {
        super(id);
    }

    public CategoryCellViewDTO(@NonNull Category category) {
        super(category.getId());
        _name = category.getName();
        _imageIdList = category.getImagesIds();
        _typeOfItems = category.getTypeOfItems();
    }

    @Nullable
    public String getName() {
        return _name;
    }

    public void setName(@Nullable String name) {
        _name = name;
    }

    @Nullable
    public List<String> getImageIdList() {
        return _imageIdList;
    }

    public void setImageIdList(@Nullable List<String> imageIdList) {
        _imageIdList = imageIdList;
    }

    @Nullable
    public CategoryTypeOfItems getTypeOfItems() {
        return _typeOfItems;
    }

    public void setTypeOfItems(@Nullable CategoryTypeOfItems typeOfItems) {
        _typeOfItems = typeOfItems;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        if (!super.equals(o))
            return false;

        CategoryCellViewDTO that = (CategoryCellViewDTO) o;

        if (_name != null ? !_name.equals(that._name) : that._name != null)
            return false;
        // List equality compares elements in order, so the same ids in a different order make two
        // cells unequal.
        if (_imageIdList != null ? !_imageIdList.equals(that._imageIdList) : that._imageIdList != null)
            return false;
        // Enum constants are singletons, so comparing by reference is enough, and two nulls also
        // match.
        if (_typeOfItems != that._typeOfItems)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Each field is mixed in with the factor 31, with a null field counting as 0.
        int result = super.hashCode();
        result = 31 * result + (_name != null ? _name.hashCode() : 0);
        result = 31 * result + (_imageIdList != null ? _imageIdList.hashCode() : 0);
        result = 31 * result + (_typeOfItems != null ? _typeOfItems.hashCode() : 0);
        return result;
    }
}
