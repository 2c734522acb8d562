package com.ralvavan.dp.reader.model;

import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.util.Log;

import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.layoutelements.states.LayoutElementState;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Abstract model of a LayoutElement
 *
 */
public class LayoutElementDescription implements Cloneable, Serializable {

    private static final long serialVersionUID = 10L;


    protected transient Page _parentPage;

    private Constants.Rect _relativeFrame;
    /**
     * Starts non-null because setNonPageRelativeBounds copies into it rather than replacing it.
     */
    private Constants.Rect _nonPageRelativeBounds = new Constants.Rect();
    private boolean _keepPagePreview = false;


    private String _id;

    @ColorInt
    protected int _backgroundColor;

    protected String _displayName;
    protected String _uniqueId;

    private boolean _isPersistent;
    protected boolean _userInteractionEnable;
    private boolean _isVersionManaged;
    /**
     * Indicates the channel on which this {@link LayoutElementDescription} is displayed.
     */
    private int _channel;
    private String _statTag;
    protected String _typeId;
    protected LayoutElementStatus _status;

    protected LayoutElementState _injectedState = null;

    private Constants.Size _originalPageSize;
    private boolean _hidden;
    private List<AveActionDescription> _aveActions;
    private AnimationDescription _animation;

    private transient ReaderSettings _readerSettings;
    private List<String> _groupsIDs;

    /**
     * Creates a new {@link LayoutElementDescription} with an empty list of {@link AveActionDescription}s and a list of groups IDs.
     */
    public LayoutElementDescription() {
        _aveActions = new ArrayList<AveActionDescription>();
        _groupsIDs = new ArrayList<String>();
        _isVersionManaged = true;
        // -1 is the channel until one is set.
        _channel = -1;
        initStatus();
    }

    /**
     * Copy constructor
     *
     * @param layoutElementDescription
     */
    public LayoutElementDescription(LayoutElementDescription layoutElementDescription) {
        _aveActions = layoutElementDescription._aveActions;
        _groupsIDs = layoutElementDescription.getGroupsIDs();
        _isVersionManaged = layoutElementDescription.isVersionManaged();
        _channel = layoutElementDescription.getChannel();
        _relativeFrame = layoutElementDescription.getRelativeFrame();
        _originalPageSize = layoutElementDescription.getOriginalPageSize();
        _id = layoutElementDescription.getID();
        _uniqueId = layoutElementDescription.getUniqueID();
        _typeId = layoutElementDescription.getTypeID();
        _hidden = layoutElementDescription.isHidden();
        _userInteractionEnable = layoutElementDescription.isUserInteractionEnable();
        _isPersistent = layoutElementDescription.isPersistent();
        _statTag = layoutElementDescription.getStatTag();
        _animation = layoutElementDescription._animation;
        // The shared status still reports changes on behalf of the source element, not this copy.
        _status = (layoutElementDescription)._status;
        _injectedState = layoutElementDescription.getInjectedState();
        _parentPage = layoutElementDescription.getParentPage();
        _backgroundColor = layoutElementDescription.getBackgroundColor();
        _keepPagePreview = layoutElementDescription.shouldKeepPagePreview();
    }

    protected void initStatus() {
        _status = new LayoutElementStatus(this);
    }

    /**
     * Sets the relative frame in a page and the size of that page.
     *
     * @param relativeFrame   the frame to place this {@link LayoutElementDescription} inside the page
     * @param originalPageSize the size to this pages
     */
    public void setRelativeFrame(final Constants.Rect relativeFrame, final Constants.Size originalPageSize) {
        _relativeFrame = relativeFrame;
        _originalPageSize = originalPageSize;
    }

    /**
     * Returns the relative frame of this element relatively to the page size.
     *
     * @return the relative portion of the parent page
     */
    public Constants.Rect getRelativeFrame() {
        return _relativeFrame;
    }

    public Constants.Rect getNonPageRelativeBounds() {
        return _nonPageRelativeBounds;
    }

    public void setNonPageRelativeBounds(Constants.Rect frame) {
        // Copies the values, so later changes to the argument do not affect this element.
        _nonPageRelativeBounds.set(frame);
    }

    /**
     * Sets the absolute frame in a page and the size of that page. Will compute the necessary relative frame and set it.
     *
     * @param absoluteFrame   the frame to place this {@link LayoutElementDescription} inside the page
     * @param originalPageSize the size to this pages
     */
    public void setAbsoluteFrame(final Constants.Rect absoluteFrame, final Constants.Size originalPageSize) {
        Constants.Rect newRelativeFrame = new Constants.Rect();

        // Zero or missing width on either side still stores an all-zero relative frame, so the
        // element is not left with a stale frame.
        if (absoluteFrame == null || absoluteFrame.size.width == 0) {
            Log.e(LayoutElementDescription.class.getSimpleName(), "absoluteFrame is empty or null.");
        } else if (originalPageSize == null || originalPageSize.width == 0) {
            Log.e(LayoutElementDescription.class.getSimpleName(), "originalPageModelSize is empty or null.");
        } else {
            // Divides each coordinate by the page size; for example x 100 on a page 400 wide gives
            // 0.25, and width 200 gives 0.5.
            newRelativeFrame.origin.x = absoluteFrame.origin.x / originalPageSize.width;
            // Height is not checked for zero, so a zero page height yields infinite or NaN values
            // here.
            newRelativeFrame.origin.y = absoluteFrame.origin.y / originalPageSize.height;
            newRelativeFrame.size.width = absoluteFrame.size.width / originalPageSize.width;
            newRelativeFrame.size.height = absoluteFrame.size.height / originalPageSize.height;
        }

        setRelativeFrame(newRelativeFrame, originalPageSize);
    }

    /**
     * Returns the actual rect of this element using the parent {@link Page} size, if available.
     *
     * @return the actual rect of this element taking {@link Page} size in account
     */
    public Constants.Rect getAbsoluteFrame() {
        Constants.Rect result = null;
        if (_relativeFrame != null && _originalPageSize != null) {
            result = new Constants.Rect(
                    _relativeFrame.left() * _originalPageSize.width,
                    _relativeFrame.top() * _originalPageSize.height,
                    _relativeFrame.size.width * _originalPageSize.width,
                    _relativeFrame.size.height * _originalPageSize.height);
        }
        return result;
    }

    public void setFrame(final Constants.Rect frame, final Constants.Size originalPageSize)
    {
        // A null frame is ignored. Without a page size the frame is kept as non-page bounds;
        // relative frames are stored as-is, absolute ones are converted.
        if (frame!=null) {
            if (originalPageSize == null) {
                setNonPageRelativeBounds(frame);
            } else if (frame.isRelative()) {
                setRelativeFrame(frame, originalPageSize);
            } else {
                setAbsoluteFrame(frame, originalPageSize);
            }
        }
    }

    public Constants.Size getOriginalPageSize() {
        return _originalPageSize;
    }

    /**
     * Returns this element ID
     *
     * @return this element ID
     */
    public String getID() {
        return _id;
    }

    /**
     * @return the {@link #_uniqueId}
     */
    public String getUniqueID() {
        return _uniqueId;
    }

    /**
     * @param uniqueId the {@link #_uniqueId} to set to {@link LayoutElementDescription}
     */
    public void setUniqueID(String uniqueId) {
        _uniqueId = uniqueId;
    }

    /**
     * @return the {@link #_typeId}
     */
    public String getTypeID() {
        return _typeId;
    }

    /**
     * @param typeId the {@link #_typeId} to set to {@link LayoutElementDescription}
     */
    public void setTypeID(String typeId) {
        _typeId = typeId;
    }

    public String getDisplayName() {
        return _displayName;
    }

    public void setDisplayName(String displayName) {
        _displayName = displayName;
    }

    /**
     * On a parse failure the previous color is kept and only a log entry is written.
     */
    public void setBackgroundColorFromRGBA(String rgba) {
        String argb = Constants.RGBAtoARGB(rgba);

        try {
            _backgroundColor = Color.parseColor(argb);
        } catch (Exception e) {
            Log.e(LayoutElementDescription.class.getSimpleName(), "Exception when parsing color : " + argb);
            e.printStackTrace();
        }
    }

    @ColorInt
    public int getBackgroundColor() {
        return _backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        _backgroundColor = backgroundColor;
    }

    /**
     * Sets this element ID
     *
     * @param id the id to set to this {@link LayoutElementDescription}
     */
    public void setId(String id) {
        _id = id;
    }

    public boolean isHidden() {
        return _hidden;
    }

    public void setHidden(boolean hidden) {
        _hidden = hidden;
    }

    public boolean isUserInteractionEnable() {
        return _userInteractionEnable;
    }

    public void setUserInteractionEnable(boolean userInteractionEnable) {
        _userInteractionEnable = userInteractionEnable;
    }

    public boolean isPersistent() {
        return _isPersistent;
    }

    public void setPersistent(boolean persistent) {
        _isPersistent = persistent;
    }

    public String getStatTag() {
        return _statTag;
    }

    public void setStatTag(String statTag) {
        _statTag = statTag;
    }

    public AnimationDescription getAnimationDescription() {
        return _animation;
    }

    /**
     * Sets the animation to the element
     *
     * @param animation the animation to set
     */
    public void setAnimation(final AnimationDescription animation) {
        this._animation = animation;
    }

    public void addAveAction(AveActionDescription aveAction) {
        if (aveAction != null) {
            _aveActions.add(aveAction);
        }
    }

    public List<AveActionDescription> getAllAveActions() {
        return _aveActions;
    }

    /**
     * Returns a list of {@link AveActionDescription} of this {@link LayoutElementDescription}
     *
     * @param triggerType the {@link com.ralvavan.dp.reader.model.actions.AveActionDescription.TriggerType} that we seek.
     * @return a list of {@link AveActionDescription} if this {@link LayoutElementDescription} has at least one,
     * an empty list otherwise.
     */
    public List<AveActionDescription> getAveActions(final AveActionDescription.TriggerType triggerType) {
        // Always returns a new list, empty when nothing matches, so callers may modify it freely.
        List<AveActionDescription> result = new ArrayList<AveActionDescription>();
        for (AveActionDescription aveActionDesc : _aveActions) {
            if (aveActionDesc.getTriggerType() == triggerType) {
                result.add(aveActionDesc);
            }
        }
        return result;
    }

    public int getChannel() {
        return _channel;
    }

    public void setChannel(int channel) {
        _channel = channel;
    }

    public void addGroupIDs(String groupID) {
        if (groupID != null) {
            _groupsIDs.add(groupID);
        }
    }

    public List<String> getGroupsIDs() {
        return _groupsIDs;
    }

    /**
     * Sets the list of GroupIDs to this {@link LayoutElementDescription}. If the given parameter is null, clear this lists.
     *
     * @param groupIDs the list of GroupIDs to set, may be null
     */
    public void setGroupsIDs(List<String> groupIDs) {
        // Null clears the current list in place; a non-null list is adopted by reference, not
        // copied.
        if (groupIDs == null) {
            _groupsIDs.clear();
        } else {
            _groupsIDs = groupIDs;
        }
    }

    public boolean containsGroupIDs(String layoutElementId) {
        return _groupsIDs.contains(layoutElementId);
    }

    public void addDebugExtras(Map<String, Object> map) {
        map.put("id", getID());
    }

    /**
     * @see java.lang.Object#toString()
     */
    public String toString() {
        // Output looks like [ClassName@hash, id = value]; subclasses add entries through
        // addDebugExtras.
        StringBuilder sb = new StringBuilder();
        Map<String, Object> debugExtras = new HashMap<String, Object>();
        addDebugExtras(debugExtras);
        sb.append('[');
        sb.append(this.getClass().getSimpleName());
        sb.append('@');
        sb.append(Integer.toHexString(hashCode()));
        for (Map.Entry<String, Object> e : debugExtras.entrySet()) {
            sb.append(", ");
            sb.append(e.getKey());
            sb.append(" = ");
            sb.append(e.getValue());
        }
        sb.append(']');
        return sb.toString();
    }

    /**
     * @see java.lang.Object#clone()
     */
    @Override
    public Object clone() {
        LayoutElementDescription result = null;
        try {
            result = (LayoutElementDescription) super.clone();
            // The copied status is rebound to the clone so its change events name the clone as
            // source.
            if (_status != null) {
                result._status = (LayoutElementStatus) _status.clone();
                result._status.setLayoutElementDescription(result);
            }
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        // Clone _animation description
        if (_animation != null) {
            result._animation = (AnimationDescription) _animation.clone();
        }
        if (_relativeFrame != null) {
            result._relativeFrame = (Constants.Rect) _relativeFrame.clone();
        }
        if (_nonPageRelativeBounds != null) {
            result._nonPageRelativeBounds = (Constants.Rect) _nonPageRelativeBounds.clone();
        }
        return result;
    }

    public LayoutElementStatus getStatus() {
        return _status;
    }

    public Page getParentPage() {
        return _parentPage;
    }

    public void setParentPage(Page parentPage) {
        _parentPage = parentPage;
    }

    public LayoutElementState getInjectedState() {
        return _injectedState;
    }

    public void injectState(LayoutElementState injectedState) {
        _injectedState = injectedState;
    }

    public boolean isVersionManaged() {
        return _isVersionManaged;
    }

    public void setIsVersionManaged(boolean isVersionManaged) {
        _isVersionManaged = isVersionManaged;
    }

    /**
     * Falls back to the parent page's settings, and returns null when neither is present.
     */
    public ReaderSettings getReaderSettings() {
        if (_readerSettings != null)
            return _readerSettings;
        else if (getParentPage() != null)
            return getParentPage().getReaderSettings();
        else
            return null;
    }

    public void setReaderSettings(ReaderSettings readerSettings) {
        _readerSettings = readerSettings;
    }

    public void setKeepPagePreview(boolean keepPagePreview) {
        _keepPagePreview = keepPagePreview;
    }

    public boolean shouldKeepPagePreview() {
        return _keepPagePreview;
    }
}
