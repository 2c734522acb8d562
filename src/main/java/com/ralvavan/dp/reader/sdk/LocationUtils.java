package com.ralvavan.dp.reader.sdk;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.locations.AnchorLocation;
import com.ralvavan.dp.reader.model.locations.ArticleLocation;
import com.ralvavan.dp.reader.model.locations.ElementLocation;
import com.ralvavan.dp.reader.model.locations.InternalPagePositionLocation;
import com.ralvavan.dp.reader.model.locations.PagePositionLocation;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;
import com.ralvavan.dp.reader.model.locations.SceneLocation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The Class LocationUtils.
 */
public class LocationUtils {

    /**
     * From reader location.
     *
     * @param readerLocation the reader location
     * @return the location
     */
    public static Location fromReaderLocation(ReaderLocation readerLocation) {
        // Converts an engine location into its SDK counterpart, keeping the reader id; the type
        // code decides which subclass the argument is cast to, so a code that does not match its
        // runtime class throws ClassCastException.
        Location location = null;
        String readerId = readerLocation.getReaderId();

        // Codes 0 and -1 both become an SDK page position, so the SDK side cannot tell the two
        // apart; any other code throws.
        switch (readerLocation.getLocationType()) {
            case ReaderLocation.LOCATION_TYPE_PAGE_POSITION:
                PagePositionLocation pagePositionLocation = (PagePositionLocation) readerLocation;
                location = new Location.PagePositionLocation(readerId, pagePositionLocation.getNumSection(), pagePositionLocation.getNumSpread(),
                    pagePositionLocation.getNumPage());
                break;

            // An internal page position maps to the same SDK type as code 0, and toReaderLocation
            // always turns it back into a plain PagePositionLocation.
            case ReaderLocation.LOCATION_TYPE_PAGE_POSITION_NO_SECTION:
                InternalPagePositionLocation internalPagePositionLocation = (InternalPagePositionLocation) readerLocation;
                location = new Location.PagePositionLocation(readerId, internalPagePositionLocation.getNumSection(), internalPagePositionLocation.getNumSpread(),
                    internalPagePositionLocation.getNumPage());
                break;

            case ReaderLocation.LOCATION_TYPE_ARTICLE:
                ArticleLocation articleLocation = (ArticleLocation) readerLocation;
                location = new Location.ArticleLocation(readerId, articleLocation.getArticleNumber());
                break;

            case ReaderLocation.LOCATION_TYPE_SCENE:
                SceneLocation sceneLocation = (SceneLocation) readerLocation;
                location = new Location.SceneLocation(readerId, sceneLocation.getSceneId());
                break;

            case ReaderLocation.LOCATION_TYPE_ELEMENT:
                ElementLocation elementLocation = (ElementLocation) readerLocation;
                location = new Location.ElementLocation(readerId, elementLocation.getElementID());
                break;

            case ReaderLocation.LOCATION_TYPE_ANCHOR:
                AnchorLocation anchorLocation = (AnchorLocation) readerLocation;
                location = new Location.AnchorLocation(readerId, anchorLocation.getAnchorName());
                break;

            // Unknown codes fail loudly instead of returning null, so callers never get a null
            // element from this method.
            default:
                throw new RuntimeException("Couldn't convert reader location: " + readerLocation.toString());
        }

        return location;
    }

    /**
     * From reader locations.
     *
     * @param readerLocations the reader locations
     * @return the java.util. list
     */
    public static List<Location> fromReaderLocations(List<ReaderLocation> readerLocations) {
        // The output keeps the input order and size; one unknown type aborts the whole conversion,
        // and no partial list is returned.
        List<Location> locations = new ArrayList<>();

        for (ReaderLocation readerLocation : readerLocations) {
            locations.add(fromReaderLocation(readerLocation));
        }

        return locations;
    }

    /**
     * To reader location.
     *
     * @param location the location
     * @return the reader location
     */
    public static ReaderLocation toReaderLocation(Location location) {
        // Inverse of fromReaderLocation for SDK types 0 to 4; the SDK has no counterpart to the
        // engine's -1 code.
        ReaderLocation readerLocation = null;

        switch (location.getType()) {
            case Location.TYPE_PAGE_POSITION:
                Location.PagePositionLocation pagePositionLocation = (Location.PagePositionLocation) location;
                // Section, page and sub-page are passed in that order, which matches the section,
                // spread and page order read in fromReaderLocation.
                readerLocation = new PagePositionLocation(pagePositionLocation.getSection(), pagePositionLocation.getPage(), pagePositionLocation.getSubPage());
                break;

            case Location.TYPE_ARTICLE:
                Location.ArticleLocation articleLocation = (Location.ArticleLocation) location;
                readerLocation = new ArticleLocation(articleLocation.getArticle());
                break;

            case Location.TYPE_SCENE:
                Location.SceneLocation sceneLocation = (Location.SceneLocation) location;
                readerLocation = new SceneLocation(sceneLocation.getScene());
                break;

            case Location.TYPE_ELEMENT:
                Location.ElementLocation elementLocation = (Location.ElementLocation) location;
                readerLocation = new ElementLocation(elementLocation.getElement());
                break;

            case Location.TYPE_ANCHOR:
                Location.AnchorLocation anchorLocation = (Location.AnchorLocation) location;
                readerLocation = new AnchorLocation(anchorLocation.getAnchor());
                break;

            default:
                throw new RuntimeException("Couldn't convert location: " + location.toString());
        }

        // The reader id is copied after the switch because the constructors above take no reader
        // id; it may be null, which mapLocationsByReaderId depends on.
        readerLocation.setReaderId(location.getReaderID());
        return readerLocation;
    }

    /**
     * To reader locations.
     *
     * @param locations the locations
     * @return the java.util. list
     */
    public static List<ReaderLocation> toReaderLocations(List<Location> locations) {
        List<ReaderLocation> readerLocations = new ArrayList<>();

        for (Location location : locations) {
            readerLocations.add(toReaderLocation(location));
        }

        return readerLocations;
    }

    /**
     * Gets the reader location type.
     *
     * @param type the type
     * @return the reader location type
     */
    public static int getReaderLocationType(int type) {
        // Each SDK type code maps to the same engine code; the switch exists so that unknown codes
        // throw rather than pass through. The -1 starting value is never returned.
        int readerLocationType = -1;

        switch (type) {
            case Location.TYPE_PAGE_POSITION:
                readerLocationType = ReaderLocation.LOCATION_TYPE_PAGE_POSITION;
                break;

            case Location.TYPE_ARTICLE:
                readerLocationType = ReaderLocation.LOCATION_TYPE_ARTICLE;
                break;

            case Location.TYPE_SCENE:
                readerLocationType = ReaderLocation.LOCATION_TYPE_SCENE;
                break;

            case Location.TYPE_ELEMENT:
                readerLocationType = ReaderLocation.LOCATION_TYPE_ELEMENT;
                break;

            case Location.TYPE_ANCHOR:
                readerLocationType = ReaderLocation.LOCATION_TYPE_ANCHOR;
                break;

            default:
                throw new RuntimeException("Couldn't convert location type: " + type);
        }

        return readerLocationType;
    }

    /**
     * Gets the reader location id.
     *
     * @param location the location
     * @return the reader location id
     */
    public static String getReaderLocationID(Location location) {
        // Builds a string key for a location. For page positions the key is
        // "section/page/subPage", e.g. 2, 5, 0 gives "2/5/0". Locale.ROOT keeps the digits ASCII
        // on every device locale.
        String locationID = "";

        switch (location.getType()) {
            case Location.TYPE_ANCHOR:
                locationID = ((Location.AnchorLocation) location).getAnchor();
                break;

            case Location.TYPE_PAGE_POSITION:
                Location.PagePositionLocation pagePositionLocation = (Location.PagePositionLocation) location;
                locationID = String.format(Locale.ROOT, "%d/%d/%d", pagePositionLocation.getSection(), pagePositionLocation.getPage(), pagePositionLocation.getSubPage());
                break;

            case Location.TYPE_SCENE:
                locationID = ((Location.SceneLocation) location).getScene();
                break;

            case Location.TYPE_ARTICLE:
                locationID = ((Location.ArticleLocation) location).getArticle();
                break;

            case Location.TYPE_ELEMENT:
                locationID = ((Location.ElementLocation) location).getElement();
                break;

            default:
                throw new RuntimeException("Couldn't convert location: " + location.toString());
        }

        return locationID;
    }

    /**
     * Clone location.
     *
     * @param location the location
     * @return the location
     */
    public static Location cloneLocation(Location location) {
        // Keeps the location's own reader id, which may be null.
        return cloneLocation(location, location.getReaderID());
    }

    /**
     * Clone location.
     *
     * @param location the location
     * @param readerID the readerID
     * @return the location
     */
    public static Location cloneLocation(Location location, String readerID) {
        return location.cloneForNewReaderID(readerID);
    }

    /**
     * Map location by reader id.
     *
     * @param locations the locations
     * @param defaultReaderID the reader id to use when location does not have a reader id
     * @return a map of lists of locations, for each reader ID
     */
    @NonNull
    public static Map<String, List<ReaderLocation>> mapLocationsByReaderId(@NonNull List<Location> locations, @Nullable String defaultReaderID) {
        // Groups converted locations by reader id. Locations with no id fall under
        // defaultReaderID, and when that is null too they share the HashMap's null key. Order
        // inside each list follows the input list.
        Map<String, List<ReaderLocation>> mapLocationsByDefaultReaderID = new HashMap<>();

        for (Location location : locations) {
            ReaderLocation readerLocation = toReaderLocation(location);
            String readerID = readerLocation.getReaderId();
            if (readerID == null) {
                readerID = defaultReaderID;
            }

            List<ReaderLocation> readerLocations = mapLocationsByDefaultReaderID.get(readerID);

            if (readerLocations == null) {
                readerLocations = new ArrayList<>();
                readerLocations.add(readerLocation);

                mapLocationsByDefaultReaderID.put(readerID, readerLocations);
            } else {
                readerLocations.add(readerLocation);
            }
        }

        return mapLocationsByDefaultReaderID;
    }

    /**
     * @param rootReaderId The readerId of the reader on the top of hierarchy (the root reader) hosting all potential AVE readers through the whole navigation.
     * @param page The {@link Page} to create the location from.
     * @return a {@link PagePositionLocation} generated from the page.
     */
    public static Location.PagePositionLocation fromPage(@NonNull String rootReaderId, @NonNull Page page) {
        // The page's article index, index in article and index in spread fill the section, spread
        // and page slots of the location.
        return new Location.PagePositionLocation(rootReaderId, page.getArticleIndex(), page.getIndexInArticle(), page.getIndexInSpread());
    }

    /**
     * @param location The location to convert into {@link Page}.
     * @param rootDocument The main document containing all hierarchical reader potentially associated to the location.
     * @param context The application context.
     * @return A page matching the location, or null.
     */
    @Nullable
    public static Page getPageFromLocation(@NonNull Location location, AVEDocument rootDocument, Context context) {
        // Only page-position locations can be resolved to a page; every other type returns null
        // without touching rootDocument or context.
        if (location.getType() == Location.TYPE_PAGE_POSITION) {
            return rootDocument.getPageForLocation(context, LocationUtils.toReaderLocation((Location.PagePositionLocation)location));
        } else {
            return null;
        }
    }

}
