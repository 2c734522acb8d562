/*
 * Exposes one Otto Bus per BusProvider instance through BusProviderInterface; register, unregister
 * and post forward straight to it, so subscribers only receive events posted on the same instance.
 */
package com.ralvavan.framework.utils.square;

import com.ralvavan.utils.square.BusProviderInterface;
import com.squareup.otto.Bus;

/**
 * Otto EventBus wrapper
 *
 */
public final class BusProvider implements BusProviderInterface
{

    private Bus _bus;

    public BusProvider()
    {
        _bus = new Bus();
    }

    @Override
    public void register(Object aObject)
    {
        _bus.register(aObject);

    }

    @Override
    public void unregister(Object aObject)
    {
        _bus.unregister(aObject);
    }

    @Override
    public void post(Object aEvent)
    {
        _bus.post(aEvent);
    }


}
