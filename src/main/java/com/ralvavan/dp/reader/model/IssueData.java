package com.ralvavan.dp.reader.model;

import java.io.Serializable;

/**
 * Wrapper used to pass data about an issue
 */
public class IssueData implements Serializable {

    private String _issueId;
    private String _titleID;
    private String _issueName;
    private String _titleName;
    private String _sourceUrl;

    /**
     * Issue's ID
     *
     * @return the issue's ID
     */
    public String getIssueId() {
        return _issueId;
    }

    /**
     * Sets Issue's ID
     *
     */
    public void setIssueId(String pIssueId) {
        _issueId = pIssueId;
    }

    /**
     * Title's ID
     *
     * @return the title' ID
     */
    public String getTitleID() {
        return _titleID;
    }

    /**
     * Sets the title's ID
     *
     */
    public void setTitleID(String pTitleID) {
        _titleID = pTitleID;
    }

    /**
     * Issue's name
     *
     * @return the issue's name
     */
    public String getIssueName() {
        return _issueName;
    }

    /**
     * Sets the issue's name
     *
     */
    public void setIssueName(String pIssueName) {
        _issueName = pIssueName;
    }


    /**
     * Title's name
     *
     * @return the title' name
     */
    public String getTitleName() {
        return _titleName;
    }

    /**
     * Sets the title's name
     *
     */
    public void setTitleName(String pTitleName) {
        _titleName = pTitleName;
    }

    /**
     * Issue's Source URL
     *
     * @return the issue Source URL
     */
    public String getSourceUrl() {
        return _sourceUrl;
    }

    /**
     * Sets the Issue Source URL
     *
     */
    public void setSourceUrl(String pSourceUrl) {
        _sourceUrl = pSourceUrl;
    }

    /**
     * Only the issue ID is printed. Names and the source URL are left out of the string.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("IssueData{");
        sb.append("_issueId='").append(_issueId).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
