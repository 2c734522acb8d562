/*
 * Holds the settings for an AT variant of the Xiti statistics service: it adds launch, download
 * and read tag strings on top of the inherited Xiti fields, and it reports its own type code so
 * that it can be told apart from plain Xiti settings.
 */
package com.ralvavan.dp.reader.model.stats;

public class ATXitiStatSettings extends XitiStatSettings {

    private static final long serialVersionUID = 5694168784650517247L;
    /**
     * These three tags start as empty strings, so the getters return "" rather than null when the
     * four-argument constructor is used.
     */
    private String _launchTag = "";
    private String _dowloadTag = "";
    private String _readTag = "";

    public ATXitiStatSettings(String subDomain, String siteId, String subSiteId, String pagePattern) {
        super(subDomain, siteId, subSiteId, pagePattern);
    }

    public ATXitiStatSettings(String subDomain, String siteId, String subSiteId, String pagePattern, String launchTag, String dowloadTag, String readTag) {
        super(subDomain, siteId, subSiteId, pagePattern);
        // A null argument leaves the field at its "" default, so each tag is set only when a value
        // is actually passed in.
        if (launchTag != null) {
            _launchTag = launchTag;
        }
        if (dowloadTag != null) {
            _dowloadTag = dowloadTag;
        }
        if (readTag != null) {
            _readTag = readTag;
        }
    }

    /*
     * GETTERS
     */
    public String getLaunchTag() {
        return _launchTag;
    }

    public String getDowloadTag() {
        return _dowloadTag;
    }

    public String getReadTag() {
        return _readTag;
    }

    /**
     * Returns 3, which differs from the 2 returned by the parent class. Equality is still
     * inherited from the parent and compares only the subdomain, the site id and the sub-site id,
     * so two instances with different tags compare equal.
     */
    @Override
    public int getType() {
        return 3;
    }
}
