// Stand-in for the SmartAdServer SDK (ads, not available): where an ad would be placed.
package com.smartadserver.android.library.model;

public class SASAdPlacement {

    private final long _siteId;
    private final String _pageId;
    private final long _formatId;
    private final String _keywordTargeting;

    public SASAdPlacement(long siteId, String pageId, long formatId, String keywordTargeting) {
        _siteId = siteId;
        _pageId = pageId;
        _formatId = formatId;
        _keywordTargeting = keywordTargeting;
    }

    public long getSiteId() {
        return _siteId;
    }

    public String getPageId() {
        return _pageId;
    }

    public long getFormatId() {
        return _formatId;
    }
}
