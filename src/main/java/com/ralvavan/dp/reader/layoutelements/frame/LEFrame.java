/*
 * Paints a frame layout element's background in onPreload, choosing by frame type: 0 gives a solid
 * color, 1 a two-color gradient, 2 only shows a toast, and any other type leaves the background
 * alone. Content is marked loaded at the end of onPreload whatever the type. The remaining
 * lifecycle hooks do nothing, it reports zero memory and offers no event listener.
 */
package com.ralvavan.dp.reader.layoutelements.frame;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.widget.Toast;

import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Status;
import com.ralvavan.dp.reader.model.layoutelements.LEFrameDescription;

public class LEFrame extends LayoutElement<LEFrameDescription> {

    public LEFrame(Context context) {
        super(context);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onPreload() {
        switch (_layoutElementDescription.getFrameType()) {
            case 0: {
                setBackgroundColor(_layoutElementDescription.getColor());
                break;
            }

            case 1: {
                int[] colors = new int[] { _layoutElementDescription.getColor1(), _layoutElementDescription.getColor2() };
                GradientDrawable.Orientation direction = GradientDrawable.Orientation.LEFT_RIGHT;
                // Only "top" gives a vertical gradient; any other value, null included since
                // equals is called on the literal, stays left to right.
                if ("top".equals(_layoutElementDescription.getGradientDirection())) {
                    direction = GradientDrawable.Orientation.TOP_BOTTOM;
                }
                GradientDrawable gradient = new GradientDrawable(direction, colors);
                setBackgroundDrawable(gradient);
                break;
            }

            case 2: {
                // FIXME This is not implemented yet.
                ((Activity) getContext()).runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(getContext(), "complex frame shapes not implemented yet !", Toast.LENGTH_LONG)
                                .show();
                    }
                });
                break;
            }

            default:
                break;
        }

        // Reached for every frame type, unhandled ones included.
        setLoadContentState(Status.LoadState.Loaded);
    }

    @Override
    protected long onComputeMemorySize() {
        return 0;
    }

    @Override
    public void onLoad() {
    }
    
    @Override
    public void onParentVisibleRectChange(Constants.Rect oldRect, Constants.Rect newRect) {
        
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onUnload() {        
    }

    @Override
    public void onDestroy() {        
    }

    @Override
    public LayoutElementEventWellListener<?> getEventWellListener() {
        // Null means the element takes no events from an event well.
        return null;
    }
    
}
