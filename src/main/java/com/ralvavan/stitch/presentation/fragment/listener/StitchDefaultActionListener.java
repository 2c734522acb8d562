/*
 * Callback contract: an implementer receives one non-null widget in process and acts on it.
 */
package com.ralvavan.stitch.presentation.fragment.listener;

import android.support.annotation.NonNull;

import com.ralvavan.stitch.presentation.entity.interfaces.StitchWidgetInterface;

public interface StitchDefaultActionListener {
    void process(@NonNull StitchWidgetInterface widget);
}
