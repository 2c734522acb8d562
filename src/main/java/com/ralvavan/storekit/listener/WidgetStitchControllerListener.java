/*
 * Single callback delivering loaded stitches together with the ConnectionError from that load.
 */
package com.ralvavan.storekit.listener;

import com.ralvavan.stitch.presentation.entity.Stitch;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.List;

public interface WidgetStitchControllerListener {
    void stitchsLoaded(List<Stitch> stitches, ConnectionError error);
}
