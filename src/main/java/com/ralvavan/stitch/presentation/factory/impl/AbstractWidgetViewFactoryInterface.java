package com.ralvavan.stitch.presentation.factory.impl;

import com.ralvavan.stitch.presentation.factory.interfaces.WidgetFactoryInterface;
import com.ralvavan.stitch.presentation.view.AbsWidgetView;

/**
 * To produce VIEWS !!!!!
 */
public interface AbstractWidgetViewFactoryInterface extends WidgetFactoryInterface<AbsWidgetView> {
}
