/*
 * Collects the paging, ordering and issue-filter options for fetching a title's issues, and
 * toHashMap flattens them into a parameter map. The setters may be called in any order before
 * toHashMap. The issue filter must be set, because toHashMap switches on it.
 */
package com.ralvavan.dp.connection.model;

import java.util.HashMap;
import java.util.Map;

public class TitleQuery {

	private String _titleId;
	private int _limit;
	private int _startIndex;
	private TitleQueryIssueFilter _issueFilter;
	private boolean _asc;

    public enum TitleQueryIssueFilter {
        TitleQueryIssueFilterNone,
        TitleQueryIssueFilterPurchased,
        TitleQueryIssueFilterNonPurchased,
        TitleQueryIssueFilterNotInLibrary,
        TitleQueryIssueFilterInLibrary
    }

    /**
     * Maps each filter constant to its server code. All five constants have a case, so the empty
     * starting value is never returned for a set filter. A null filter throws NullPointerException
     * at the switch.
     */
    private String filterIdForFilter(TitleQueryIssueFilter pFilter){
        String filterId = "" ;
        switch (pFilter) {
            case TitleQueryIssueFilterNone:
                filterId = "ALL";
                break;
            case TitleQueryIssueFilterPurchased:
                filterId = "ACQ";
                break;
            case TitleQueryIssueFilterNonPurchased:
                filterId = "NACQ";
                break;
            case TitleQueryIssueFilterInLibrary:
                filterId = "INLIB";
                break;
            case TitleQueryIssueFilterNotInLibrary:
                filterId = "NOTINLIB";
                break;
        }
        return filterId;
    }

    /**
     * Generate a HashMap representation of the query
     * @return a map of the query
     */
    public Map<String,Object> toHashMap(){
        // Example: filter Purchased, setAsc never called, start 20 and limit 10 give
        // titleIdentifier, filter "ACQ", order "DESC", start 20 and limit 10. The start and limit
        // values are 0 unless set.
        Map<String,Object> params = new HashMap<String, Object>();
        params.put("titleIdentifier", _titleId);
        params.put("filter", filterIdForFilter(_issueFilter));
        params.put("order", (_asc ? "ASC" : "DESC"));
        params.put("start", _startIndex);
        params.put("limit", _limit);
        return params;
    }


    //<editor-fold desc="Public Getters/Setters">


    public String getTitleId() {
        return _titleId;
    }

    public void setTitleId(String pTitleId) {
        this._titleId = pTitleId;
    }

    public TitleQueryIssueFilter getIssueFilter() {
        return _issueFilter;
    }

    public void setIssueFilter(TitleQueryIssueFilter pIssueFilter) {
        this._issueFilter = pIssueFilter;
    }

    public int getLimit() {
        return _limit;
    }

    public void setLimit(int pLimit) {
        this._limit = pLimit;
    }

    public void setAsc(boolean pAsc) {
        this._asc = pAsc;
    }

    public int getStartIndex() {
        return _startIndex;
    }

    public void setStartIndex(int pStartIndex) {
        this._startIndex = pStartIndex;
    }

    //</editor-fold>
}
