// Stand-in for Localytics' Customer (com.localytics.android), which no registry serves.
package com.localytics.android;

public class Customer {
    private final String customerId;

    private Customer(Builder builder) {
        this.customerId = builder.customerId;
    }

    public String getCustomerId() {
        return customerId;
    }

    /**
     * Only the customer id can be set; the real builder also takes names and an email address.
     */
    public static class Builder {
        private String customerId;

        public Builder setCustomerId(String customerId) {
            this.customerId = customerId;
            return this;
        }

        public Customer build() {
            return new Customer(this);
        }
    }
}
