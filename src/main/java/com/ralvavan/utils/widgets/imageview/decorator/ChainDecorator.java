package com.ralvavan.utils.widgets.imageview.decorator;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * Accumulation {@link ImageDecorator} composite.
 */
public class ChainDecorator extends ImageDecoratorAdapter {

    private final ImageDecorator[] _chain;
    private final boolean _stateful;

    /**
     * Every decorator must be non-null, since each one is queried here. The array is kept as
     * given, not copied.
     */
    public ChainDecorator(final ImageDecorator... decorators) {

        _chain = decorators;

        // The chain depends on drawable state as soon as one member does.
        boolean stateful = false;
        for(final ImageDecorator decorator : decorators) {
            if(decorator.dependsOnDrawableState()) {
                stateful = true;
                break;
            }
        }

        _stateful = stateful;
    }

    @Override
    public Bitmap processBitmap(Bitmap bitmap, final Canvas canvas) {

        for(int i = 0 ; i < _chain.length ; i++) {
            // Each decorator receives the previous result. A bitmap left behind is not recycled:
            // it is the caller's input or a decorator's buffer, used again on the next frame.
            final Bitmap result = _chain[i].decorateBitmap(bitmap, canvas);
            if(result != bitmap) {
                bitmap = result;
            }
        }

        return bitmap;
    }

    @Override
    public boolean dependsOnDrawableState() {

        return _stateful;
    }

    @Override
    public void setup(final int width, final int height, final int[] texture, final int textureWidth, final int maxLevel, final int effectiveTextureSize) {

        for(ImageDecorator decorator : _chain) {

            decorator.setup(width, height, texture, textureWidth, maxLevel, effectiveTextureSize);
        }
    }

    public ImageDecorator[] getChain() {
        return _chain;
    }
}
