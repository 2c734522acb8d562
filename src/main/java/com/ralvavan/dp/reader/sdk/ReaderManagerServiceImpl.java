/*
 * Presents the activity's readers as public Reader values and maps locations from one reader to
 * another through each reader's link table. getReaders and getReadersByTypes build fresh
 * ReaderNextgen objects through ReaderUtils on every call, so setters on the results do not reach
 * the model readers. adaptLocationForReader either clones a location onto a reader id or, when the
 * location belongs to another reader, looks it up through getTargetLocations, which groups
 * locations by reader id and keeps only those with a link entry. Reader switch listeners live in a
 * plain list that onReaderContextFinish clears.
 */
package com.ralvavan.dp.reader.sdk;

import android.support.annotation.NonNull;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;
import com.ralvavan.dp.reader.util.ReaderNextgenUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class allows to select a reader inside a publication.
 *
 */
public final class ReaderManagerServiceImpl implements ReaderManagerService {

    /**
     * This class makes reference to a reader.
     *
     */
    public static class ReaderNextgen implements Reader {

        /** The _id. */
        private String _id;

        /** The _type. */
        private int _type;

        /** The _orientation. */
        private int _orientation;

        /**
         * Sets the id.
         *
         * @param id the new id
         */
        public void setId(String id) {
            _id = id;
        }

        /** {@inheritDoc} */
        @Override
        @NonNull
        public String getID() {
            // Set by ReaderUtils.fromReader from the model reader's id.
            return _id;
        }

        /** {@inheritDoc} */
        @Override
        public int getType() {
            // Public type code written by ReaderUtils.getReaderType: 2 for reflow nextgen, 1 for
            // Mag, and 0 for PDF as well as for any other model type.
            return _type;
        }

        /**
         * Sets the type.
         *
         * @param type the new type
         */
        public void setType(int type) {
            this._type = type;
        }

        /** {@inheritDoc} */
        @Override
        public int getOrientation() {
            // Orientation code from ReaderUtils.getOrientation: 1 for "V", 2 for "H", and 3 for
            // "HV" or any other string.
            return _orientation;
        }

        /**
         * Sets the orientation.
         *
         * @param orientation the new orientation
         */
        public void setOrientation(int orientation) {
            this._orientation = orientation;
        }
    }

    /** The reader switch listeners. */
    protected List<ReaderSwitchListener> _listeners = new ArrayList<>();

    /** The container. */
    protected ReaderActivity _container;

    /** The engine. */
    protected ReaderView _engine;

    /** The navigation service. */
    protected NavigatorService _navigatorService;

    /**
     * Instantiates a new reader manager service impl.
     *
     * @param container the activity
     */
    ReaderManagerServiceImpl(ReaderActivity container) {
        _container = container;
        _engine = container.getReaderView();
        // service 0 is the navigation service
        _navigatorService = (NavigatorService) container.getReaderService(AVEReaderContext.SERVICE_NAVIGATOR);
    }

    /**
     * @see ReaderManagerService#getReaders ()
     */
    @Override
    @NonNull
    public Map<String, Reader> getReaders() {
        // Keyed by reader id, so if two model readers share an id the one listed later replaces
        // the earlier.
        Map<String, Reader> readers = new HashMap<>();

        for (com.ralvavan.dp.reader.model.Reader readerRef : _container.getReaders()) {
            readers.put(readerRef.getId(), ReaderUtils.fromReader(readerRef));
        }

        return readers;
    }

    /**
     * @see ReaderManagerService#getReadersByTypes (int[])
     */
    @Override
    @NonNull
    public Map<String, Reader> getReadersByTypes(int[] types) {
        // Translates each public code into model type strings; an unknown code adds nothing and an
        // empty array yields an empty map. For types {0, 2} the filter accepts the PDF and reflow
        // nextgen type strings.
        List<String> localReadersTypes = new ArrayList<>();
        for (int type : types) {
            List<Constants.ReaderType> readers = ReaderUtils.getReaderTypes(type);

            for (Constants.ReaderType reader : readers) {
                localReadersTypes.add(reader.getReaderType());
            }
        }

        Map<String, Reader> readers = new HashMap<>();

        for (com.ralvavan.dp.reader.model.Reader readerRef : _container.getReaders()) {
            String readerRefType = readerRef.getType();
            // Readers whose model type string was not collected are left out; shared ids behave as
            // in getReaders.
            if (localReadersTypes.contains(readerRefType)) {
                readers.put(readerRef.getId(), ReaderUtils.fromReader(readerRef));
            }
        }

        return readers;
    }

    /**
     * @see ReaderManagerService#getCurrentReader()
     */
    @Override
    @NonNull
    public Reader getCurrentReader() {
        // Needs a current reader, since fromReader reads the id, type and orientation of its
        // argument directly.
        return ReaderUtils.fromReader(_container.getCurrentReader());
    }

    /**
     * @see com.ralvavan.dp.reader.sdk.ReaderManagerService#addReaderSwitchListener(com.ralvavan.dp.reader.sdk.ReaderManagerService.ReaderSwitchListener)
     */
    @Override
    public void addReaderSwitchListener(@NonNull ReaderSwitchListener readerSwitchListener) {
        // Duplicates are not rejected, so a listener added twice is notified twice per switch.
        _listeners.add(readerSwitchListener);
    }

    /**
     * @see com.ralvavan.dp.reader.sdk.ReaderManagerService#removeReaderSwitchListener(com.ralvavan.dp.reader.sdk.ReaderManagerService.ReaderSwitchListener)
     */
    @Override
    public void removeReaderSwitchListener(@NonNull ReaderSwitchListener readerSwitchListener) {
        _listeners.remove(readerSwitchListener);
    }

    /**
     * @see com.ralvavan.dp.reader.sdk.ReaderManagerService#dispatchReaderSwitch(com.ralvavan.dp.reader.sdk.Location, com.ralvavan.dp.reader.sdk.Location)
     */
    @Override
    public void dispatchReaderSwitch(Location oldLocation, Location newLocation) {
        // Listeners run synchronously on the caller's thread in registration order; adding or
        // removing a switch listener from inside onReaderSwitch changes the ArrayList during this
        // loop and makes the iterator throw ConcurrentModificationException.
        for (ReaderSwitchListener listener : _listeners) {
            listener.onReaderSwitch(oldLocation, newLocation);
        }
    }

    /**
     * @see com.ralvavan.dp.reader.sdk.ReaderManagerService#generifyLocation(com.ralvavan.dp.reader.sdk.Location)
     */
    @Override
    @NonNull
    public List<Location> generifyLocation(Location location) {
        return null;
    }

    /**
     * @see com.ralvavan.dp.reader.sdk.ReaderManagerService#adaptLocationForReader(java.lang.String, com.ralvavan.dp.reader.sdk.Location)
     */
    @NonNull
    @Override
    public List<Location> adaptLocationForReader(String readerID, Location location) {
        // A location without a reader id is cloned through cloneForNewReaderID with the requested
        // readerID, whatever that is, including null.
        if (location.getReaderID() == null) {
            List<Location> clonedLocations = new ArrayList<>();
            clonedLocations.add(LocationUtils.cloneLocation(location, readerID));
            return clonedLocations;
        }

        // Link lookup runs only when the location belongs to a different reader; the result is
        // empty when no link exists for the location.
        if (readerID != null && !location.getReaderID().equals(readerID)) {
            // The single location is wrapped in a list for getTargetLocations, and the lookup
            // succeeds only if the Location rebuilt there from the link key equals the argument
            // under its equals and hashCode.
            List<Location> readerLocations = new ArrayList<>();
            readerLocations.add(location);
            Map<Location, List<Location>> targetLocations = getTargetLocations(readerLocations, readerID);
            List<Location> adaptedLocations = targetLocations.get(location);
            return adaptedLocations != null ? adaptedLocations : new ArrayList<Location>();
        } else {
            // Reached when readerID is null or equals the location's own reader; the result is one
            // clone that keeps the location's reader id.
            List<Location> clonedLocations = new ArrayList<>();
            clonedLocations.add(LocationUtils.cloneLocation(location));
            return clonedLocations;
        }
    }

    /**
     * Returns the locations linked in the requested reader for the given locations, using the reader link map.
     *
     * @param locations The locations to adapt
     * @param requestedReaderID the reader ID
     * @return the target locations
     */
    @NonNull
    private Map<Location, List<Location>> getTargetLocations(List<Location> locations, String requestedReaderID) {

        Map<Location, List<Location>> targetLocations = new HashMap<>();

        // Groups by reader id, sending locations without one to the current reader's id, or to a
        // null key when there is no current reader.
        Map<String, List<ReaderLocation>> readerLocations = LocationUtils.mapLocationsByReaderId(locations, _container.getCurrentReader() != null ? _container.getCurrentReader().getId() : null);

        for (Map.Entry<String, List<ReaderLocation>> entry : readerLocations.entrySet()) {
            String readerId = entry.getKey();
            // ReaderNextgenUtil.getReader finds the model reader for the group's id, and getLinks
            // gives its links towards the requested reader as a map from source location to target
            // locations.
            com.ralvavan.dp.reader.model.Reader reader = ReaderNextgenUtil.getReader(_container.getReaders(), readerId);
            Map<ReaderLocation, List<ReaderLocation>> readerLinks = reader.getLinks(requestedReaderID);

            for (Map.Entry<ReaderLocation, List<ReaderLocation>> linksEntry : readerLinks.entrySet()) {
                ReaderLocation location = linksEntry.getKey();
                // Only link sources present in this group are kept, matched by ReaderLocation
                // equality; a location with no link gets no entry, so the caller sees it as
                // unmapped.
                if (entry.getValue().contains(location)) {
                    // Both sides are converted back to public Locations, and a later group with an
                    // equal source location replaces this entry.
                    targetLocations.put(LocationUtils.fromReaderLocation(location), LocationUtils.fromReaderLocations(linksEntry.getValue()));
                }
            }
        }

        return targetLocations;
    }

    /**
     * @see com.ralvavan.dp.reader.sdk.ReaderManagerService#getNestedReadersStack()
     */
    @NonNull
    @Override
    public List<File> getNestedReadersStack() {
        return null;
    }

    /**
     * @see com.ralvavan.dp.reader.sdk.ReaderManagerService#closeCurrentAVEReader()
     */
    @Override
    public void closeCurrentAVEReader() {
    }

    /**
     * @see com.ralvavan.dp.reader.sdk.ReaderManagerService#closeNestedAVEReaders()
     */
    @Override
    public void closeNestedAVEReaders() {
    }

    /**
     * @see com.ralvavan.dp.reader.sdk.ReaderManagerService#quitAVEReader()
     */
    @Override
    public void quitAVEReader() {
    }

    @Override
    public void onReaderContextFinish() {
        // Only the switch listeners are released; the activity and service references stay held.
        _listeners.clear();
    }
}
