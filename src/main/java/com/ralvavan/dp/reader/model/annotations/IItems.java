/*
 * Lists the fields of a stored item: owner, issue and id, boxed creation and modification dates,
 * note, path, title, location fields and deletion flag, using the same accessor names as
 * IAnnotation.
 */
package com.ralvavan.dp.reader.model.annotations;

import com.ralvavan.dp.reader.model.locations.ReaderLocation;

/**
 * An item kept by id: the fields an annotation repository stores for each user's issue.
 */
public interface IItems {

    public String getUserId();

    public void setUserId(String userId);

    public String getIssueId();

    public void setIssueId(String issueId);

    public String getId();

    public void setId(String id);

    public Long getCreationDate();

    public void setCreationDate(Long creationDate);

    public Long getModificationDate();

    public void setModificationDate(Long modificationDate);

    public String getNote();

    public void setNote(String note);

    public String getPath();

    public void setPath(String path);

    public String getTitle();

    public void setTitle(String title);

    public String getLocationType();

    public void setLocationType(String locationType);

    public String getLocationId();

    public void setLocationId(String locationId);

    public String getReaderId();

    public void setReaderId(String readerId);

    /**
     * Overloaded as in IAnnotation: the no-argument form reads the deletion flag and the boolean
     * form sets it.
     */
    public boolean isDeleted();

    public void isDeleted(boolean isDeleted);

    public String getMetadata();

    public void setMetadata(String metadata);

    /**
     * The location object can only be read here; there is no setter for it.
     */
    public ReaderLocation getLocation();
}
