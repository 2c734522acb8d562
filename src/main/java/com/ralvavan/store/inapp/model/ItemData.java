/*
 * Holds the display data of one store item keyed by its SKU: title, description, price, icon URL
 * and type, all plain strings with public getters and setters. The six-argument constructor fills
 * every field, while the SKU-only one leaves the rest null to be set later; toString reports which
 * display fields are filled.
 */
package com.ralvavan.store.inapp.model;

public class ItemData {

    private String _title;

    private String _description;

    private String _price;

    private String _iconUrl;

    private String _sku;

    private String _type;

    public ItemData(String sku, String title, String description,
                    String price, String icon, String type) {
        _sku = sku;
        _title = title;
        _description = description;
        _price = price;
        _iconUrl = icon;
        _type = type;
    }

    /**
     * Only the SKU is set; the other five fields stay null until their setters run, and toString
     * then lists "none".
     */
    public ItemData(String sku) {
        _sku = sku;
    }

    public String getTitle() {
        return _title;
    }

    public void setTitle(String title) {
        _title = title;
    }

    public String getDescription() {
        return _description;
    }

    public void setDescription(String description) {
        _description = description;
    }

    public String getPrice() {
        return _price;
    }

    public void setPrice(String price) {
        _price = price;
    }

    public String getSku() {
        return _sku;
    }

    public void setSku(String sku) {
        _sku = sku;
    }

    public String getIconUrl() {
        return _iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        _iconUrl = iconUrl;
    }

    public String getType() {
        return _type;
    }

    public void setType(String type) {
        _type = type;
    }

    @Override
    public String toString() {
        // Collects the names of the non-null display fields joined by dashes; type is not listed
        // here but printed before the SKU.
        StringBuilder columnsFetched = new StringBuilder();
        // Records whether a name is already in the builder, so a dash goes only between names and
        // never before the first.
        boolean columnsFetchedAlreadyFilled = false;

        if (_title != null) {
            columnsFetchedAlreadyFilled = true;
            columnsFetched.append("titleOK");
        }

        if (_description != null) {
            if (columnsFetchedAlreadyFilled) {
                columnsFetched.append("-");
            }
            columnsFetchedAlreadyFilled = true;
            columnsFetched.append("descriptionOK");
        }

        if (_price != null) {
            if (columnsFetchedAlreadyFilled) {
                columnsFetched.append("-");
            }
            columnsFetchedAlreadyFilled = true;
            columnsFetched.append("priceOK");
        }

        if (_iconUrl != null) {
            if (columnsFetchedAlreadyFilled) {
                columnsFetched.append("-");
            }
            // Last field checked, so the flag needs no update.
            columnsFetched.append("iconUrlOK");
        }

        // For type "inapp", SKU "a" and only title and price set, this yields "[ItemData (inapp) a
        // (titleOK-priceOK)]"; with all four display fields null the list reads "none".
        return "[ItemData "
                + ((_type != null) ? "(" + _type + ") " : "")
                + _sku + " ("
                + ((columnsFetched.toString().contentEquals("")) ? "none" : columnsFetched.toString())
                + ")]";
    }
}
