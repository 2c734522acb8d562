/*
 * Cell data that wraps an IssueKiosk and takes its id from it. The id-only constructor leaves the
 * kiosk null, which is why the getter is nullable. equals and hashCode are inherited, so the kiosk
 * plays no part in equality.
 */
package com.ralvavan.storekit.data.cellviewDTO;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;

/**
 * Model representing IssueKiosk.
 */
public class IssueCellViewDTO extends StoreKitCellViewDTO {

    protected IssueKiosk _issueKiosk;

    public IssueCellViewDTO(@NonNull String autoBundleID) {
        super(autoBundleID);
    }

    /**
     * Constructor.
     *
     * @param issueKiosk the IssueKiosk linked to the item.
     */
    public IssueCellViewDTO(@NonNull IssueKiosk issueKiosk) {
        super(issueKiosk.getId());
        _issueKiosk = issueKiosk;
        _id = issueKiosk.getId();
    }

    @Nullable
    public IssueKiosk getIssueKiosk() {
        return _issueKiosk;
    }

    public void setIssueKiosk(@NonNull IssueKiosk issueKiosk) {
        _issueKiosk = issueKiosk;
    }
}
