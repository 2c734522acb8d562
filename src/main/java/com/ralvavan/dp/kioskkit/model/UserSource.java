/*
 * Persists one user's access record for a Source, keyed by the user's email with the source's
 * issue id and source id, and keeps the source's DRM string and URL as they were when the record
 * was built.
 */
package com.ralvavan.dp.kioskkit.model;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = UserSource.DB_TABLE_NAME)
public class UserSource implements Serializable {
    private static final long serialVersionUID = 1L;
    public static final String DB_TABLE_NAME = "UserSource";

    public static final String DATA_KEY_FIELD_NAME = "key";
    public static final String DATA_EMAIL = "email";
    public static final String DATA_DRM = "drm";
    public static final String DATA_URL = "url";

    @DatabaseField(columnName = DATA_KEY_FIELD_NAME, id = true, dataType = DataType.STRING)
    private String _key;
    @DatabaseField(columnName = DATA_EMAIL, index = true, dataType = DataType.STRING)
    private String _email;
    @DatabaseField(columnName = DATA_DRM, dataType = DataType.STRING)
    private String _drm;
    @DatabaseField(columnName = DATA_URL, dataType = DataType.STRING)
    private String _url;
    @DatabaseField(index = true, foreign = true, foreignAutoRefresh = true)
    private Source _source;

    /**
     * Used by ORMLite to build instances from rows; every field stays null until filled.
     */
    public UserSource() {

    }

    /**
     * Key, DRM and URL are set only when email is non-empty and source is non-null, and source
     * must have an issue. _drm takes what Source.getDRM returns, the converted-back value, not the
     * form Source stores.
     */
    public UserSource(@NonNull final String email, @NonNull final Source source) {
        _email = email;
        _source = source;
        if (!TextUtils.isEmpty(email) && source != null) {
            _key = getInternalId(_email, source.getIssue().getId(), source.getId());
            _drm = source.getDRM();
            _url = source.getUrl();
        }
    }

    public static String getInternalId(String email, String issueId, String sourceId) {
        return email + "#" + issueId + "#" + sourceId;
    }

    public String getKey() {
        return _key;
    }

    public Source getSource() {
        return _source;
    }

    public void setSource(Source source) {
        _source = source;
    }

    public String getDrm() {
        return _drm;
    }

    public void setDrm(String drm) {
        _drm = drm;
    }

    public String getUrl() {
        return _url;
    }

    public void setUrl(String url) {
        _url = url;
    }
}
