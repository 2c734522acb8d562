/*
 * Builds cover image URLs for one or more ids and remembers each built URL per joined id and
 * requested size, so later requests can reuse a cached URL of an exact or nearby size.
 * CoverManager holds two maps: URLs by id and then size, and the highest version seen per id.
 * Every UrlProvider it hands out reads and writes those maps through the outer instance. Each
 * provider query first registers its version, which empties that id's cache when the version
 * rises, and only then looks up or builds a URL.
 */
package com.ralvavan.utils.service.image;

import android.graphics.Point;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ralvavan.utils.service.CoverParams;
import com.ralvavan.utils.service.CoverUrl;
import com.ralvavan.utils.service.Kyashu;
import com.ralvavan.utils.types.StringUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CoverManager implements ImageServiceInterface {

    /**
     * Relative tolerance for closest-size matching: 8% when a single side is given, halved to 4%
     * when both sides are given and the area is compared instead.
     */
    private static final float RQ_THRESHOLD = 0.08F;

    private final String _baseUrl;
    /**
     * Keyed by the ';'-joined id list from getGlobalId; the inner map is keyed by requested size
     * and may hold a null key when a URL was built without a size.
     */
    private final Map<String, Map<Point, String>> _coverUrls = new HashMap<>();
    private final Map<String, Integer> _versions = new HashMap<>();

    public CoverManager(final String baseUrl) {
        _baseUrl = baseUrl;
    }

    @NonNull
    @Override
    public UrlProvider getUrlProvider() {
        return new UrlProvider();
    }

    @Override
    public void removeImageUrl(@NonNull final Point size, @NonNull final String id) {
        removeImageUrl(size, Collections.singletonList(id));
    }

    @Override
    public void removeImageUrl(@NonNull final Point size, final List<String> id) {
        // Only the exact size key is removed; nearby sizes that findClosestImageUrlBySize could
        // still return stay cached.
        final String globalId = getGlobalId(id);
        final Map<Point, String> cache = _coverUrls.get(globalId);
        if (cache != null) {
            cache.remove(size);
        }
    }

    @Override
    public void removeImageUrl(final String url) {
        // Scans every id's map and drops every entry whose URL equals this one, so a URL cached
        // under several sizes or ids is removed everywhere.
        if (url != null) {
            for (final Map.Entry<String, Map<Point, String>> mapEntry : _coverUrls.entrySet()) {
                final Map<Point, String> urlMap = mapEntry.getValue();
                if (urlMap != null) {
                    final Iterator<Map.Entry<Point, String>> iterator = urlMap.entrySet().iterator();
                    while (iterator.hasNext()) {
                        final Map.Entry<Point, String> entry = iterator.next();

                        if (entry.getValue().equals(url)) {
                            iterator.remove();
                        }
                    }
                }
            }
        }
    }

    /**
     * Order matters: ids [a, b] and [b, a] give different keys, and so separate caches and
     * versions.
     */
    private String getGlobalId(final List<String> ids) {
        return TextUtils.join(";", ids);
    }

    /**
     * The first version seen for an id is only recorded; afterwards only a strictly higher one
     * empties the cache and is stored. For example, with 2 stored, 3 clears the cache and is
     * stored, then 1 is ignored.
     */
    private void setVersion(@NonNull final String globalId, final int localVersion) {
        final Integer currentVersion = _versions.get(globalId);
        if (currentVersion == null) {
            _versions.put(globalId, localVersion);
        } else {
            if (currentVersion < localVersion) {
                clearCachedUrls(globalId);
                _versions.put(globalId, localVersion);
            }
        }
    }

    private void clearCachedUrls(@NonNull final String globalId) {
        _coverUrls.put(globalId, new HashMap<Point, String>());
    }

    private void cacheUrl(@NonNull final String globalId, @NonNull final Point size,
                          @NonNull final String baseUrl) {
        Map<Point, String> cache = _coverUrls.get(globalId);
        if (cache == null) {
            cache = new HashMap<>();
            _coverUrls.put(globalId, cache);
        }

        cache.put(size, baseUrl);
    }

    @Nullable
    private String getCachedUrl(@NonNull final String globalId, @NonNull final Point size) {
        final Map<Point, String> cache = _coverUrls.get(globalId);
        if (cache != null) {
            return cache.get(size);
        }

        return null;
    }

    /**
     * Returns a cached URL whose size lies in the tolerance band around the request, comparing
     * area when both sides are positive, else width or height alone; returns null when neither
     * side is positive or nothing is in the band. Among matches the smallest measure wins, not the
     * nearest. Example: a width-only request of 200 gives a band of 184 to 216, so cached widths
     * 190 and 210 both match and 190 is returned.
     */
    private String findClosestImageUrlBySize(final String globalId, @NonNull final Point size) {
        final int desiredWidth = size.x;
        final int desiredHeight = size.y;

        final Dimension dimension;
        float threshold = RQ_THRESHOLD;

        if (desiredWidth > 0 && desiredHeight > 0) {
            dimension = Dimension.SURFACE;
            threshold = RQ_THRESHOLD/2F;
        } else if (desiredWidth > 0) {
            dimension = Dimension.WIDTH;
        } else if (desiredHeight > 0) {
            dimension = Dimension.HEIGHT;
        } else {
            return null;
        }

        String computedImageUrl = null;

        final int minBorder = computeDelta(size, dimension, -threshold);
        final int maxBorder = computeDelta(size, dimension, threshold);
        int currentDelta = Integer.MAX_VALUE;

        final Map<Point, String> cachedUrls = _coverUrls.get(globalId);

        if (cachedUrls != null) {
            for (final Map.Entry<Point, String> sizeUrl : cachedUrls.entrySet()) {

                final Point point = sizeUrl.getKey();
                if (point == null) {
                    continue;
                }
                final int pointDelta = computeDelta(point, dimension, 0);
                if (minBorder <= pointDelta && pointDelta <= maxBorder && pointDelta < currentDelta) {
                    computedImageUrl = sizeUrl.getValue();
                    currentDelta = pointDelta;
                }
            }
        }

        return computedImageUrl;
    }

    private int computeDelta(final Point size, final Dimension dimension, final float factorDelta) {
        switch (dimension) {
            case SURFACE: return  (int) ((size.x * size.y) * (1.0F + factorDelta));
            case WIDTH: return (int) (size.x * (1.0F + factorDelta));
            case HEIGHT: return (int) (size.y * (1.0F + factorDelta));
            default: return Integer.MAX_VALUE;
        }
    }

    enum Dimension {
        WIDTH,
        HEIGHT,
        SURFACE
    }

    /**
     * Setters only store parameters and can be chained; every query reads and updates the outer
     * manager's shared caches, and settings persist between queries.
     */
    public class UrlProvider implements UrlProviderInterface {

        private List<String> _ids;
        private Point _size;
        private Kyashu.Format _format = Kyashu.Format.JPG;
        /**
         * 0 is never sent to the URL builder but is still registered with setVersion like any
         * other version.
         */
        private int _version;
        private String _color;
        private Kyashu.ScaleType _scaleType;

        UrlProvider() {
        }

        @NonNull
        @Override
        public UrlProvider setId(@NonNull String id) {
            _ids = Collections.singletonList(id);

            return this;
        }

        @NonNull
        @Override
        public UrlProvider setIds(@NonNull List<String> ids) {
            _ids = ids;

            return this;
        }

        @NonNull
        @Override
        public UrlProvider setSize(@NonNull Point size) {
            _size = size;

            return this;
        }

        @NonNull
        @Override
        public UrlProvider setFormat(@NonNull Kyashu.Format format) {
            _format = format;

            return this;
        }

        @NonNull
        @Override
        public UrlProvider setColor(@NonNull String color) {
            if(color != null) {
                this._color = color;
            }

            return this;
        }

        @NonNull
        @Override
        public UrlProvider setScaleType(@NonNull Kyashu.ScaleType scaleType) {
            _scaleType = scaleType;

            return this;
        }

        @NonNull
        @Override
        public UrlProvider setVersion(int version) {
            _version = version;

            return this;
        }

        @NonNull
        @Override
        public UrlProvider setCoverParams(@NonNull CoverParams coverParams) {
            _ids = coverParams.getCoverIdList();
            _version = coverParams.getVersion();

            return this;
        }

        @Nullable
        @Override
        public String getImageUrl() {
            return getImageUrl(true);
        }

        @Nullable
        @Override
        public String getImageUrl(final boolean askingForClosest) {
            // Registering the version first lets a higher version empty this id's cache before the
            // closest-size lookup, so a URL from an older version is not reused.
            final String globalId = getGlobalId(_ids);
            CoverManager.this.setVersion(globalId, _version);

            String url = null;
            if (askingForClosest) {
                url = findClosestImageUrlBySize(globalId, _size);
            }

            if (url == null) {
                // On a cache miss the URL is built fresh, with each optional parameter passed only
                // when it is set.
                final ImageUrlBuilder builder = new ImageUrlBuilder(_baseUrl)
                        .setIds(_ids);

                if (_size != null) {
                    builder.setSize(_size);
                }

                if (_version != 0) {
                    builder.setVersion(_version);
                }

                if (_format != null) {
                    builder.setFormat(_format);
                }

                if (!StringUtils.isNullOrEmpty(_color)) {
                    builder.setColor(_color);
                }

                if (_scaleType != null) {
                    builder.setScaleType(_scaleType);
                }

                url = builder.build();

                if (url != null) {
                    // Stored under the exact requested size, which may be null, so later
                    // closest-size lookups and getCacheImageUrl can find it.
                    cacheUrl(globalId, _size, url);
                }
            }

            return url;
        }

        @Nullable
        @Override
        public String getCacheImageUrl(){
            // Never builds a URL: returns the exact-size cached URL, else the one with the nearest
            // width, breaking ties by nearest height, else null when nothing is cached.
            final String globalId = getGlobalId(_ids);
            CoverManager.this.setVersion(globalId, _version);

            String url = getCachedUrl(globalId, _size);
            if (!StringUtils.isNullOrEmpty(url)) {
                return url;
            }

            int diff = Integer.MAX_VALUE;
            final Map<Point, String> cachedUrls = _coverUrls.get(globalId);
            if(cachedUrls != null) {
                Map<Point, String> headSizeMap = new HashMap<>();
                int previousSize = -1;

                //Have the closest width
                for (final Map.Entry<Point, String> sizeUrl : cachedUrls.entrySet()) {
                    final Point point = sizeUrl.getKey();
                    if (point == null) {
                        continue;
                    }
                    final int size = point.x;
                    final int currentDiff = Math.abs(size - _size.x);

                    // Because of <=, a later entry with an equal difference replaces the pick, and
                    // a different width resets headSizeMap. Example: asking 100x100 with 90x50,
                    // 90x100 and 120x100 cached keeps both 90-wide entries, whatever the iteration
                    // order.
                    if ((currentDiff <= diff)) {
                        diff = currentDiff;
                        url = sizeUrl.getValue();

                        if (previousSize != size && !headSizeMap.isEmpty())
                            headSizeMap.clear();

                        headSizeMap.put(sizeUrl.getKey(), sizeUrl.getValue());
                        previousSize = size;
                    }
                }

                //Have the closest height
                if (headSizeMap.size() > 1) {
                    // Runs only when several entries share the chosen width; in the example,
                    // 90x100 wins with a height difference of 0.
                    diff = Integer.MAX_VALUE;

                    for (final Map.Entry<Point, String> sizeUrl : headSizeMap.entrySet()) {
                        final Point point = sizeUrl.getKey();
                        final int size = point.y;
                        final int currentDiff = Math.abs(size - _size.y);

                        if ((currentDiff <= diff)) {
                            diff = currentDiff;
                            url = sizeUrl.getValue();
                        }
                    }
                }
            }

            return url;
        }

        @NonNull
        @Override
        public CoverUrl getCoverUrl(){
            // The cache lookup runs before getImageUrl, so it sees only URLs stored by earlier
            // calls, while getImageUrl may then add one for this size.
            final String cacheUrl = getCacheImageUrl();
            final String imageUrl = getImageUrl();

            return new CoverUrl(cacheUrl, imageUrl);
        }
    }
}
