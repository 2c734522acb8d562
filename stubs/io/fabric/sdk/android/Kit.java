// Stand-in for Fabric's Kit (io.fabric.sdk.android), which no registry serves: one SDK started by MyFabric.with.
package io.fabric.sdk.android;

import android.content.Context;

public abstract class Kit {
    protected abstract void onStart(Context context, String appIdentifier);
}
