/*
 * Models the top level of a translation file as JSONTranslationParser fills it through Gson. Gson
 * matches JSON keys to these snake_case field names, so the keys cloud_issue_id, version_paneling,
 * version_translation and spreads populate it. parseFile registers
 * JSONTranslationSpreadDeserializer, so each spreads entry becomes a TranslationSpread of bubbles
 * keyed by id; parseString uses a Gson without that adapter. Absent int keys stay 0, and absent
 * strings or lists stay null.
 */
package com.ralvavan.dp.reader.model.json.translation;

import java.util.List;

public class TranslationModel {

    /**
     * LOG_TAG TAG
     */
    private static final String LOG_TAG = "TranslationModel";

    /**
     * class attributes
     */
    private String cloud_issue_id;
    private int version_paneling;
    private int version_translation;

    /**
     * list of TranslationSpread
     */
    private List<TranslationSpread> spreads;

    /**
     * getters and setters
     */
    public String getCloudIssueId() { return cloud_issue_id; }
    public void setCloudIssueId(String cloud_issue_id) { this.cloud_issue_id = cloud_issue_id; }

    public int getVersionPaneling() { return version_paneling; }
    public void setVersionPaneling(int version) { this.version_paneling = version; }

    public int getVersionTranslation() { return version_translation; }
    public void setVersionTranslation(int version) { this.version_translation = version; }

    public List<TranslationSpread> getSpreads() { return spreads; }
    public void setSpreads(List<TranslationSpread> spreads) { this.spreads = spreads; }

    /**
     * Prints the identity hash and the three scalar fields but not spreads, e.g.
     * TranslationModel<hash>:: cloud_issue_id(x), version_paneling(2), version_translation(5); a
     * missing id prints as null.
     */
    @Override
    public String toString() {
        String toStr = LOG_TAG + hashCode();
        toStr += ":: ";

        toStr += "cloud_issue_id(" + cloud_issue_id + ")";
        toStr += ", version_paneling(" + version_paneling + ")";
        toStr += ", version_translation(" + version_translation + ")";

        return toStr;
    }
}
