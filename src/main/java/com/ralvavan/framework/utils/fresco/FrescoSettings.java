/*
 * Initializes the Fresco image library with downsampling enabled and keeps its pipeline config and
 * bitmap factory in static fields for the rest of the app. initFresco must run before either
 * getter, which return null until then; the private setters throw, so initFresco is the only code
 * that assigns the fields.
 */
package com.ralvavan.framework.utils.fresco;

import android.content.Context;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.bitmaps.PlatformBitmapFactory;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImagePipelineFactory;

public class FrescoSettings {

    private static ImagePipelineConfig _frescoImagePipelineConfig;

    private static PlatformBitmapFactory _platformBitmapFactory;

    //Init methods
    public static void initFresco(Context context) {
        _frescoImagePipelineConfig = ImagePipelineConfig
                .newBuilder(context)
                .setDownsampleEnabled(true)
                .build();
        Fresco.initialize(context, _frescoImagePipelineConfig);
        // Read only after Fresco.initialize, which sets up the ImagePipelineFactory singleton this
        // call depends on.
        _platformBitmapFactory = ImagePipelineFactory.getInstance().getPlatformBitmapFactory();
    }

    //Getters
    public static ImagePipelineConfig getFrescoImagePipelineConfig() {
        return _frescoImagePipelineConfig;
    }
    //Setters
    private static void setFrescoImagePipelineConfig(ImagePipelineConfig imagePipelineConfig) {
        // Private and always throwing, so nothing outside initFresco can replace the config.
        throw new RuntimeException("Do not use setter for pipeline config, it is initialize one time, and must not been modified !");
    }

    //Getters
    public static PlatformBitmapFactory getPlatformBitmapFactory() {
        return _platformBitmapFactory;
    }
    //Setters
    private static void setPlatformBitmapFactory(PlatformBitmapFactory platformBitmapFactory) {
        throw new RuntimeException("Do not use setter for platform bitmap factory, it is initialize one time, and must not been modified !");
    }
}
