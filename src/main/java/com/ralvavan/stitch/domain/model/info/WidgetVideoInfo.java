/*
 * Adds video playback settings on top of WidgetMediaInfo, where loop and autoplay depend on the
 * inherited active flag. Whenever _active is false both are forced to true; only an active video
 * takes them from the map or the setters. The constructor, both setters and the setActive override
 * apply this rule. Because setLoop and setAutoplay read the current _active, they must be called
 * after setActive(true) to take effect.
 */
package com.ralvavan.stitch.domain.model.info;

import android.content.Context;

import com.ralvavan.utils.CollectionsUtils;

import java.util.Map;

public class WidgetVideoInfo extends WidgetMediaInfo {

    //CONST
    private static final long serialVersionUID = 1L;

    static final String JSON_PUBLIC_PROVIDER = "publicProvider";
    static final String JSON_RESIZABLE = "resizable";
    static final String JSON_AUTOPLAY = "autoplay";
    static final String JSON_LOOP = "loop";

    //FIELD
    private boolean _loop;
    private boolean _autoplay;
    private boolean _isProviderPublic;
    private boolean _resizable;

    public WidgetVideoInfo() {
        super();
        // These defaults match the rule for an inactive video, since _active starts false.
        _autoplay = true;
        _loop = true;
    }

    public WidgetVideoInfo(Context context, Map<String, Object> widgetMap) {
        super(context, widgetMap);
        _autoplay = true;
        _loop = true;

        if(widgetMap != null) {
            _isProviderPublic = CollectionsUtils.optBooleanFromMap(widgetMap, JSON_PUBLIC_PROVIDER, false);
            // True when inactive; otherwise the loop key decides, so an active video with no loop
            // key gives false.
            _loop = !_active || CollectionsUtils.optBooleanFromMap(widgetMap, JSON_LOOP, false);
            // Same rule written as a ternary. Inactive gives true; active with autoplay true gives
            // true; active with autoplay false or absent gives false.
            _autoplay = _active && !CollectionsUtils.optBooleanFromMap(widgetMap, JSON_AUTOPLAY, false) ? false : true;
            _resizable = CollectionsUtils.optBooleanFromMap(widgetMap, JSON_RESIZABLE, false);
        }
    }

    // GETTER - SETTER
    public boolean isProviderPublic() {
        return _isProviderPublic;
    }

    public void setProviderPublic(boolean providerPublic) {
        this._isProviderPublic = providerPublic;
    }

    public boolean isResizable() {
        return _resizable;
    }

    public void setResizable(boolean resizable) {
        this._resizable = resizable;
    }

    public boolean isLoop() {
        return _loop;
    }

    public void setLoop(boolean loop) {
        // Example: with _active false, setLoop(false) still stores true; with _active true it
        // stores the argument.
        this._loop = !_active || loop;
    }

    public boolean isAutoplay() {
        return _autoplay;
    }

    public void setAutoplay(boolean autoplay) {
        this._autoplay = !_active || autoplay;
    }

    @Override
    public void setActive(boolean active) {
        // super stores the flag first so the check below sees the new value. Turning active on
        // leaves loop and autoplay as they were; turning it off resets both to true.
        super.setActive(active);

        if(!_active) {
            _autoplay = true;
            _loop = true;
        }
    }
}
