/*
 * Resolves a single IssueKiosk for a spotlight widget and reports it through the listener's
 * onIssueKioskGot. The issue is found either directly by issue id or as the first ready-for-sale
 * issue of a collection. Both paths apply the same rule, based on relevance bit 0x10000, for when
 * a missing result may reach the listener.
 */
package com.ralvavan.storekit.controller.implement;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.ConnectionGlobals;
import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.connection.model.query.IssueCategoryQuery;
import com.ralvavan.dp.kioskwidgets.manager.issue.interfaces.IssueManagerInterface;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.storekit.StoreKit;
import com.ralvavan.storekit.controller.interfaces.WidgetSpotlightControllerInterface;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.List;

/**
 * <p>Widget Spotlight Controller.</p>
 */
public class WidgetSpotlightControllerImpl implements WidgetSpotlightControllerInterface {

    private IssueManagerInterface _issueManager;

    /**
     * Constructor.
     */
    public WidgetSpotlightControllerImpl() {
        super();

        _issueManager = StoreKit.getInstance().getKioskKitManagerFactory().getIssueManager();
    }

    @Override
    public void getIssueKiosk(String issueID, final WidgetSpotlightControllerListener listener) {

        _issueManager.retrieveIssueKiosk(issueID, 259, new Callback<IssueKiosk>() {
            @Override
            public void callback(@Nullable final IssueKiosk entity, final int relevance, @NonNull ConnectionError error) {
                // A found issue is always forwarded. A null issue is forwarded, with its error,
                // only when bit 0x10000 of relevance is clear.
                if ( listener != null && (entity != null || (relevance & 0x10000) == 0)) {
                    listener.onIssueKioskGot(entity, error);
                }
            }
        });

    }

    @Override
    public void getFirstIssueKioskFromCategory(String collectionId, final WidgetSpotlightControllerListener listener) {
        // The query asks for one issue and only issues whose availability is ReadyForSale.
        IssueCategoryQuery issueCategoryQuery = new IssueCategoryQuery.Builder(collectionId).setLimit(1).setIssueAvailability(ConnectionGlobals.IssueAvailability.ReadyForSale).build();
        _issueManager.retrieveIssueKioskListForCategory(259, issueCategoryQuery, new Callback<List<IssueKiosk>>() {
            @Override
            public void callback(@Nullable final List<IssueKiosk> entity, final int relevance, @NonNull ConnectionError error) {
                // The callback still checks for null and empty lists, since the limit does not
                // guarantee an entry.
                if ( listener != null && ((entity != null && !entity.isEmpty()) || (relevance & 0x10000) == 0)) {
                    // Only the first entry is used. An empty or null list with the bit clear is
                    // reported as a null issue together with the error.
                    listener.onIssueKioskGot((entity != null && !entity.isEmpty()) ? entity.get(0) : null, error);
                }
            }
        });
    }
}
