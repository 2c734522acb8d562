/*
 * Service contract for clippings. Each clipping has an identifier, a location, an editable title
 * and text, an image file, relative bounds as a RectF, and timestamps. The service only registers
 * ClippingListeners, which are told of creation, update and deletion.
 */
package com.ralvavan.dp.reader.sdk;

import android.graphics.RectF;

import java.io.File;

/**
 * The clippings cut out of the document.
 */
public interface ClippingService extends Service {

    interface Clipping {

        String getID();

        Location getLocation();

        String getTitle();

        void setTitle(String title);

        String getText();

        void setText(String text);

        File getImage();

        RectF getRelativeBounds();

        long getCreationTimestamp();

        long getModificationTimestamp();
    }

    interface ClippingListener {

        void onClippingCreated(Clipping clipping);

        void onClippingUpdated(Clipping clipping);

        void onClippingDeleted(Clipping clipping);
    }

    void addListener(ClippingListener listener);

    void removeListener(ClippingListener listener);
}
