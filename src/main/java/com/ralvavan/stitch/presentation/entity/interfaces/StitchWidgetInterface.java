/*
 * Defines the read contract shared by every widget kind: identity, render style, layout values
 * such as height, order, stickiness and visibility, target, type, content and references. Most
 * getters may return null. The only mutator replaces the references list. getOrder is the value
 * WidgetComparator sorts on, and getReference is the string UrlAction tests as a link.
 */
package com.ralvavan.stitch.presentation.entity.interfaces;

import android.support.annotation.Nullable;

import com.ralvavan.stitch.presentation.entity.Stitch;
import com.ralvavan.stitch.presentation.entity.StitchWidget;
import com.ralvavan.stitch.presentation.entity.enums.StitchWidgetRender;
import com.ralvavan.stitch.presentation.entity.enums.StitchWidgetTarget;
import com.ralvavan.stitch.presentation.entity.enums.StitchWidgetType;

import java.util.List;

/**
 * Base Stitch Widget interface
 */
public interface StitchWidgetInterface
{
    @Nullable
    String getId();

    @Nullable
    StitchWidgetRender getRender();

    int getHeight();

    @Nullable
    String getBackgroundColor();

    boolean hasBackgroundColor();

    int getOrder();

    boolean isSticky();

    boolean isHidden();

    @Nullable
    StitchWidgetTarget getTarget();

    @Nullable
    StitchWidgetType getType();

    @Nullable
    StitchWidget.Content getContent();

    @Nullable
    String getReference();

    @Nullable
    Stitch getStitch();

    @Nullable
    List<String> getImageIdList();

    @Nullable
    Object getExtraFields();

    @Nullable
    List<String> getReferences();

    void setReferences(@Nullable List<String> references);
}
