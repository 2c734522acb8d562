package com.ralvavan.dp.kioskwidgets.monitoring;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * This class is in charge of helping you to know what is accessible for the user (or final application)
 * at the present time. It explores a class and all its fields annotated with the
 * {@link DataRestriction} annotation.
 *
 */
public class ProfiledAccess {

    private Map<String, ProfiledMonitor.MonitoringProfile> _profiledAccessMap;
    private ProfiledMonitor.MonitoringProfile _profile;

    private boolean scanned = false;

    /**
     *
     * @param monitored : the class to scan
     */
    public <T> ProfiledAccess(Class<T> monitored, ProfiledMonitor.MonitoringProfile profile) {
        _profile = profile;
        _profiledAccessMap = new HashMap<>();
        scan(monitored);
    }

    private <T> void scan(Class<T> monitored) {
        // Only fields declared by the given class are scanned, not those of its superclasses; two
        // fields with the same key keep the profile of whichever is scanned last.
        Field[] fields = monitored.getDeclaredFields();
        for (Field field : fields) {
            DataRestriction dataRestriction = field.getAnnotation(DataRestriction.class);

            if (dataRestriction != null) {
                String key = dataRestriction.key();
                ProfiledMonitor.MonitoringProfile requiredProfile = dataRestriction.profile();

                _profiledAccessMap.put(key, requiredProfile);
            }
        }
        scanned = true;
    }

    /**
     * Allow us to know if the given key can be accessed at this time.
     * @param key : the key to access
     * @return true if we can access it, false otherwise
     */
    public boolean canAccess(String key) {
        // Keys with no DataRestriction field in the scanned class are always readable.
        if (!_profiledAccessMap.containsKey(key)) {
            // the key is unknown
            return true;
        }

        // The profile is read at call time, so a later setProfile changes the answer for the same
        // key.
        if (!ProfiledMonitor.granted(_profile, _profiledAccessMap.get(key))) {
            // the profile is not acceptable
            return false;
        }

        // at this point we know we can access the key
        return true;
    }

    public void setProfile(ProfiledMonitor.MonitoringProfile profile) {
        this._profile = profile;
    }
}
