// Stand-in for MobileAppTracker's MATEvent (com.mobileapptracker), which no registry serves.
package com.mobileapptracker;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MATEvent {
    private final String name;
    private Date date1;
    private String attribute1;
    private String attribute2;
    private double revenue;
    private String currencyCode;
    private List<MATEventItem> eventItems = new ArrayList<>();

    public MATEvent(String name) {
        this.name = name;
    }

    public MATEvent withDate1(Date date) {
        this.date1 = date;
        return this;
    }

    public MATEvent withAttribute1(String value) {
        this.attribute1 = value;
        return this;
    }

    public MATEvent withAttribute2(String value) {
        this.attribute2 = value;
        return this;
    }

    public MATEvent withRevenue(double revenue) {
        this.revenue = revenue;
        return this;
    }

    public MATEvent withCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
        return this;
    }

    public MATEvent withEventItems(List<MATEventItem> items) {
        this.eventItems = new ArrayList<>(items);
        return this;
    }

    public String getAttribute2() {
        return attribute2;
    }
}
