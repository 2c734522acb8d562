package com.ralvavan.dp.kioskwidgets.model;

/**
 * Plain holder for one file's id, name and url. Every field can be replaced through its setter,
 * and nothing here checks or copies the values.
 */
public class DocumentFileItem {

    /**
     * -- PUBLIC METHODS --
     */

    /**
     *
     * @param i_id            File id
     * @param i_filename      File name
     * @param i_url           File url
     */
    public DocumentFileItem(String i_id, String i_filename, String i_url) {
        // Arguments are stored as given, so null is accepted for any of the three.
        _id = i_id;
        _fileName = i_filename;
        _url = i_url;
    }

    /**
     * Get the identifier.
     *
     * @return
     */
    public String getIdentifier() {
        return _id;
    }

    /**
     * Set the identifier.
     *
     * @param i_identifier
     */
    public void setIdentifier(String i_identifier) {
        _id = i_identifier;
    }

    /**
     * Get the file name.
     *
     * @return
     */
    public String getFileName() {
        return _fileName;
    }

    /**
     * Set the file name.
     *
     * @param i_filename
     */
    public void setFileName(String i_filename) {
        _fileName = i_filename;
    }

    /**
     * Get the url.
     *
     * @return
     */
    public String getURL() {
        return _url;
    }

    /**
     * Set the url.
     *
     * @param i_url
     */
    public void setURL(String i_url) {
        _url = i_url;
    }

    /**
     * -- PRIVATE VARIABLES --
     */
    private String _id;
    private String _fileName;
    private String _url;
}
