package com.ralvavan.storekit.factory.interfaces;

/**
 * Factory of the builders of the StoreKit cell view DTOs. StoreKit keeps a field of this type
 * but no code calls a member of it.
 */
public interface StoreKitDTOBuilderFactoryInterface {
}
