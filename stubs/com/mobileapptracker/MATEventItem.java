// Stand-in for MobileAppTracker's MATEventItem (com.mobileapptracker), which no registry serves.
package com.mobileapptracker;

public class MATEventItem {
    public final String itemname;

    public MATEventItem(String itemname) {
        this.itemname = itemname;
    }
}
