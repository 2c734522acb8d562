// Stand-in for the app's Fabric entry point (io.fabric.sdk.android.MyFabric), which is not in the tree:
// with(...) starts the kits its builder was given.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MyFabric {

    private static MyFabric sInstance;

    private final Context context;
    private final List<Kit> kits;
    private final String appIdentifier;

    private MyFabric(Builder builder) {
        this.context = builder.context;
        this.kits = builder.kits;
        this.appIdentifier = builder.appIdentifier;
    }

    public static synchronized MyFabric with(MyFabric fabric) {
        if (sInstance == null) {
            sInstance = fabric;
            for (Kit kit : fabric.kits) {
                kit.onStart(fabric.context, fabric.appIdentifier);
            }
        }
        return sInstance;
    }

    public static boolean isInitialized() {
        return sInstance != null;
    }

    public static class Builder {
        private final Context context;
        private final List<Kit> kits = new ArrayList<>();
        private String appIdentifier;

        public Builder(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public Builder kits(Kit... kits) {
            this.kits.addAll(Arrays.asList(kits));
            return this;
        }

        public Builder appIdentifier(String appIdentifier) {
            this.appIdentifier = appIdentifier;
            return this;
        }

        public MyFabric build() {
            return new MyFabric(this);
        }
    }
}
