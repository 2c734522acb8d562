/*
 * Helpers that push a finished item list into a StoreKitListBuilder. They put an optional
 * highlight item first, and when the list is empty they show either a no-content row under the
 * highlight or a full no-content view.
 */
package com.ralvavan.storekit.view.detailview;

import com.ralvavan.stitch.presentation.view.generic.NoContentDto;
import com.ralvavan.storekit.data.StoreKitItem;
import com.ralvavan.storekit.view.generic.StoreKitListBuilder;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

class DetailViewUtils {

    /*package*/static void updateList(StoreKitListBuilder<StoreKitItem> listBuilder, List<StoreKitItem> listItem, StoreKitItem item) {
        if (item != null) {
            // Inserted at index 0 so the highlight comes first. This changes the caller's list.
            listItem.add(0, item);
        }
        listBuilder.updateItems(listItem);
        listBuilder.resetNoContent();

    }

    /*package*/static void updateList(StoreKitListBuilder<StoreKitItem> listBuilder, List<StoreKitItem> listItem, StoreKitItem item, ConnectionError error) {
        if (listItem.isEmpty()) {
            // The builder's current dataset minus the highlight item. An empty result means
            // nothing but the highlight is shown now.
            Collection<StoreKitItem> subList = CollectionUtils.subtract(listBuilder.getDataset(), Collections.singletonList(item));
            // The empty state is shown after a successful load, or on an error when nothing but
            // the highlight is shown. An error with other items on screen keeps those items.
            if (ConnectionError.isSuccess(error) || subList.isEmpty()) {
                if (item == null) {
                    listBuilder.updateNoContentView(error);
                } else {
                    // 4: no content item view type
                    listItem.add(new StoreKitItem<>(null, new NoContentDto(error), 4));
                    updateList(listBuilder, listItem, item);
                }
            }
        } else {
            updateList(listBuilder, listItem, item);
        }
    }
}
