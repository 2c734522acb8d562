/*
 * Presents a kiosk Title as a stitch list widget of type TITLE, so a title can be handed to code
 * that expects a StitchWidgetListInterface. Only the label, id, reference and height carry data:
 * the label comes from the title's name, the id and reference are both the title's id, and the
 * height is the value given at construction. Every other member returns a fixed null, false or 0,
 * except hasSeeAllButton, which always returns true.
 */
package com.ralvavan.storekit.data;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.stitch.presentation.entity.Stitch;
import com.ralvavan.stitch.presentation.entity.StitchWidget;
import com.ralvavan.stitch.presentation.entity.enums.StitchWidgetRender;
import com.ralvavan.stitch.presentation.entity.enums.StitchWidgetTarget;
import com.ralvavan.stitch.presentation.entity.enums.StitchWidgetType;
import com.ralvavan.stitch.presentation.entity.interfaces.StitchWidgetListInterface;

import java.util.List;

public class TitleWrapper implements StitchWidgetListInterface {

    private final Title _title;
    private final int _height;

    public TitleWrapper(@NonNull Title title, int height) {
        _title = title;
        _height = height;
    }

    @Override
    public String getLabel() {
        return _title.getName();
    }

    @Override
    public String getId() {
        return _title.getId();
    }

    @Override
    public StitchWidgetType getType() {
        return StitchWidgetType.TITLE;
    }

    /**
     * Reference and id hold the same value, so either one can key the title.
     */
    @Override
    public String getReference() {
        return _title.getId();
    }

    @Override
    public boolean hasSeeAllButton() {
        return true;
    }

    @Override
    public StitchWidgetTarget getTarget() {
        return null;
    }

    @Override
    public StitchWidgetRender getRender() {
        return null;
    }

    @Override
    public int getLimit() {
        return 0;
    }

    @Override
    public boolean hasLimit() {
        return false;
    }

    /**
     * Stays null even after setReferences, because that method discards the list it is given.
     */
    @Override
    public List<String> getReferences() {
        return null;
    }

    @Override
    public void setReferences(final List<String> references) {

    }

    @Override
    public Object getExtraFields() {
        return null;
    }

    @Override
    public boolean isHidden() {
        return false;
    }

    @Override
    public int getOrder() {
        return 0;
    }

    @Nullable
    @Override
    public Stitch getStitch() {
        return null;
    }

    @Override
    public boolean isSticky() {
        return false;
    }

    /**
     * The height is fixed at construction, and there is no setter.
     */
    @Override
    public int getHeight() {
        return _height;
    }

    @Override
    public StitchWidget.Content getContent() {
        return null;
    }

    @Override
    public List<String> getImageIdList() {
        return null;
    }

    @Override
    public String getBackgroundColor() {
        return null;
    }

    @Override
    public boolean hasBackgroundColor() {
        return false;
    }
}
