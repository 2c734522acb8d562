/*
 * Web view layout element whose text size is stepped up and down by generic zoom actions and
 * pushed into the page through a JavaScript setSize call. The zoom factor is shared per channel.
 * Persistent descriptions keep it in the layout-element persistence store under a channel-suffixed
 * key, and other descriptions keep it in a static in-memory map. Each size change writes the
 * factor back. Restoring state reads the stored factor and reapplies it after a post, and every
 * finished page load reapplies it again.
 */
package com.ralvavan.dp.reader.layoutelements.webview;

import android.content.Context;
import android.util.SparseArray;
import android.webkit.WebView;

import com.ralvavan.dp.reader.layoutelements.LEPersistance;
import com.ralvavan.dp.reader.model.actions.AveGenAction;
import com.ralvavan.framework.utils.view.AQViewUtils;

public class LETextResizable extends LEWebView {

    public final String PERSITANCE_KEY = "LETextResizable.class-channel";
    /**
     * The map is static, so non-persistent zoom factors survive across instances for the life of
     * the process, keyed by channel.
     */
    public static SparseArray<Float> _zoomsChannels = new SparseArray<>();

    /**
     * Text scale factor, starting at 1 and changed in steps of 0.1.
     */
    public float _currentZoom = 1;


    public LETextResizable(Context context) {
        super(context);
    }

    @Override
    protected void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // re set the current zoom
        setTextSize(_currentZoom);
    }

    @Override
    public void executeGenAction(AveGenAction genAction) {
        super.executeGenAction(genAction);

        // Starting from 1, about twenty zoom-in steps reach 3, after which further zoom-in actions
        // are ignored; zoom-out stops once the factor is no longer above 0.1.
        if (genAction.getTypeId().equals("action.zoomInText")) {
            if (_currentZoom < 3) {
                _currentZoom += 0.1;
                setTextSize(_currentZoom);
            }
        } else if (genAction.getTypeId().equals("action.zoomOutText")) {
            if (_currentZoom > 0.1) {
                _currentZoom -= 0.1;
                setTextSize(_currentZoom);
            }
        }

    }

    private void setTextSize(float size) {
        // Nothing is sent or saved until the inner web view exists.
        if (_webView != null) {
            String js = "setSize(" + size + ")";
            AQViewUtils.evaluateJavascript(_webView, js);
            // Saving here means every applied size, restores included, is written back to the
            // store for the channel.
            saveZoom();
        }
    }

    @Override
    protected void onRestoreLEState() {
        super.onRestoreLEState();
        if (!_layoutElementDescription.isPersistent()) {
            Float zoom = _zoomsChannels.get(getLayoutElementDescription().getChannel());
            if (zoom != null) {
                _currentZoom = zoom;
            }
        } else {
            _currentZoom = LEPersistance.getInstance().getLEEntry(PERSITANCE_KEY + getLayoutElementDescription().getChannel(), "scale", _currentZoom);
        }
        // wait the end of loading and change the font
        post(new Runnable() {

            @Override
            public void run() {
                setTextSize(_currentZoom);
            }
        });
    }

    protected void saveZoom() {
        if (_layoutElementDescription.isPersistent()) {
            LEPersistance.getInstance().addLEEntry(PERSITANCE_KEY + getLayoutElementDescription().getChannel(), "scale", _currentZoom);
        } else {
            _zoomsChannels.put(getLayoutElementDescription().getChannel(), _currentZoom);
        }
    }

    @Override
    protected boolean onSaveLEState() {
        return super.onSaveLEState();
    }

    @Override
    public void executeAveActionFromJavascript(String xmlAction) {
        super.executeAveActionFromJavascript(xmlAction);
    }
}
