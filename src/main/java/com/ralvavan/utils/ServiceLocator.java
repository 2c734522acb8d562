package com.ralvavan.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Class to store services and factories. The services are stored and accessed using the service type which should be an interface.
 */
public final class ServiceLocator {

    public interface ServiceFactory<T> {

        T create();
    }

    /**
     * Holder idiom gives lazy, thread-safe creation of the single locator.
     */
    private static class ServiceLocatorHolder {

        private final static ServiceLocator INSTANCE = new ServiceLocator();
    }

    /**
     * Map of the created services. Maps the service type (interface) to service (or factory) objects.
     */
    private final Map<Class, Object> _servicesMap = new HashMap<Class, Object>();

    /**
     * Return ServiceLocator's instance.
     *
     * @return ServiceLocator's instance.
     */
    public static ServiceLocator getInstance() {
        return ServiceLocatorHolder.INSTANCE;
    }

    /**
     * Sets the service object for the given class type. Overrides old values.
     *
     * @param cls     Service type.
     * @param service Service object. It must be an instance of cls.
     * @param <T>     Service type (interface).
     */
    public <T> void register(Class<T> cls, T service) {
        _servicesMap.put(cls, service);
    }

    /**
     * Sets the service factory for the given class type. Overrides old values.
     *
     * @param cls     Service type.
     * @param factory Service creation factory. It must create instances of T. This will be called every time the service is requested.
     * @param <T>     Service type (interface).
     */
    public <T> void register(Class<T> cls, ServiceFactory<T> factory) {
        _servicesMap.put(cls, factory);
    }

    /**
     * Returns the service of the given class type.
     *
     * @param cls Service type.
     * @param <T> Service type.
     * @return Service if exists. Null otherwise.
     */
    public <T> T getService(Class<T> cls) {
        Object service = _servicesMap.get(cls);

        // Factories are invoked on every lookup, so each call may return a new object.
        if (service instanceof ServiceFactory) {
            service = ((ServiceFactory) service).create();
        }

        // cast throws ClassCastException if the stored object is not an instance of cls.
        return service != null ? cls.cast(service) : null;
    }

    public <T> T getServiceOrDefault(Class<T> cls, T defaultService) {
        Object service = getService(cls);

        if (service != null) {
            // A registered service always wins; the default is used only when nothing is
            // registered or a factory returns null.
            defaultService = (T) service;
        }

        return defaultService != null ? cls.cast(defaultService) : null;
    }
}
