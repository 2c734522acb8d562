/*
 * Holds the parsed settings of a quiz element: activity name, description and id, attempt and
 * score limits, a Tin Can flag, the ids of the layout elements it groups, attempt-box ids, and
 * lists of actions keyed by node name. All members are plain state filled through setters and add
 * methods. The only logic is the placeholder fallback in getActivityId.
 */
package com.ralvavan.dp.reader.model.layoutelements;

import android.text.TextUtils;

import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LEQuizzDescription extends LayoutElementDescription {

    private static final long serialVersionUID = 1L;

    protected boolean _isAutoSaved;
    protected String _activityName;
    protected String _activityDescription;
    protected String _activityId;
    protected int _maxAttempt;
    protected int _maxScore;
    protected int _passScore;
    protected boolean _useTincan;

    /**
     * Ids are appended in call order and duplicates are kept. The getter hands out this same list,
     * so a caller that modifies it changes the quiz itself.
     */
    protected List<String> _layoutElementIds = new ArrayList<String>();
    /**
     * Holds one action list per node name. Adding under a name that is already present replaces
     * the earlier list rather than merging with it.
     */
    private Map<String, List<AveActionDescription>> _aveActionDescriptions = new HashMap<String, List<AveActionDescription>>();

    /**
     * Attempt-box ids are appended in call order with duplicates kept, and getAttemptBoxesList
     * returns this same list.
     */
    private List<String> _attemptBoxesList = new ArrayList<String>();

    public static final String NODE_ATTEMPT_BOXES_LIST = "attemptBoxesList";

    public List<String> getLayoutElementIds() {
        return _layoutElementIds;
    }

    public void addLayoutElementId(String layoutElementId) {
        this._layoutElementIds.add(layoutElementId);
    }

    public void setAutoSave(boolean isAutoSaved) {
        _isAutoSaved = isAutoSaved;
    }

    public boolean isAutoSaved() {
        return _isAutoSaved;
    }
    public String getActivityName() { return _activityName; }

    public void setActivityName(String activityName) { _activityName = activityName; }

    public String getActivityDescription() { return _activityDescription; }

    public void setActivityDescription(String activityDescription) { _activityDescription = activityDescription; }

    /**
     * When the id is null or empty, the placeholder URI is written into the field before it is
     * returned. Later calls therefore return the same placeholder, and the field is no longer
     * empty.
     */
    public String getActivityId() {
        if (TextUtils.isEmpty(_activityId)) {
            _activityId = "http://undefined.activity.id";
        }
        return _activityId;
    }

    public void setActivityId(String activityId) { this._activityId = activityId; }

    public int getMaxAttempt() {
        return _maxAttempt;
    }

    public void setMaxAttempt(int maxAttempt) {
        this._maxAttempt = maxAttempt;
    }

    public int getMaxScore() {
        return _maxScore;
    }

    public void setMaxScore(int maxScore) {
        this._maxScore = maxScore;
    }

    public int getPassScore() {
        return _passScore;
    }

    public void setPassScore(int passScore) {
        this._passScore = passScore;
    }

    public boolean isUseTincan() {
        return _useTincan;
    }

    public void setUseTincan(boolean useTincan) {
        this._useTincan = useTincan;
    }

    public void addAveActionDescriptions(String nodeName, List<AveActionDescription> aveActionDescriptions) {
        this._aveActionDescriptions.put(nodeName, aveActionDescriptions);
    }

    /**
     * Looks up by the node name given to addAveActionDescriptions. A name that was never added
     * returns null, not an empty list.
     */
    public List<AveActionDescription> getAveActionDescriptionFromType(String type) {
        return this._aveActionDescriptions.get(type);
    }

    public void addAttemptBoxId(String attemptBoxId) {
        this._attemptBoxesList.add(attemptBoxId);
    }

    public List<String> getAttemptBoxesList() {
        return this._attemptBoxesList;
    }
}
