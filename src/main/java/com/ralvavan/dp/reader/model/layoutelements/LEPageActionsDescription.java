package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;

import java.util.ArrayList;
import java.util.List;

/**
 * Description for a <b>LEPageActionDescription</b> that contains all the attributes of the pageAction.
 */
public class LEPageActionsDescription extends LayoutElementDescription {

    /** serial version UID. */
    private static final long serialVersionUID = 1L;

    /** The list of <b>AveActions</b> launched when the page appears. */
    private List<AveActionDescription> _pageAppearsActions = new ArrayList<>();

    /**
     * Get PageActions list.
     * @return List<AveActionDescription> - The list of AveActionDescription.
     */
    public List<AveActionDescription> getPageAppearsActions() {
        return _pageAppearsActions;
    }

    /**
     * Set PageActions list.
     * @param actionsList: List<AveActionDescription> - The list to set.
     */
    public void setPageAppearsActions(List<AveActionDescription> actionsList) {
        // Replaces the reference; a null list makes addPageAppearsActions throw.
        this._pageAppearsActions = actionsList;
    }

    /**
     * Add PageActions to the list.
     * @param actions - List<AveActionDescription> to add.
     */
    public void addPageAppearsActions(List<AveActionDescription> actions) {
        // Appends all given actions; a null argument throws.
        _pageAppearsActions.addAll(actions);
    }
}
