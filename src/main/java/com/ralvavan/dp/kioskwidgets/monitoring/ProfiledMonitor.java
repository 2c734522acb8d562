package com.ralvavan.dp.kioskwidgets.monitoring;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

/**
 * Profiles are ranked by declaration order, so any reordering of the enum constants changes every
 * access decision.
 */
public abstract class ProfiledMonitor<T extends Monitored> implements Monitor<T> {

    public enum MonitoringProfile {
        /**
         * the monitoring is hidden
         */
        FINAL_CLIENT,
        /**
         * the monitoring contains needed data for final testings
         * and some dev information allowing to find and fix bugs
         * earlier.
         */
        TESTER,
        /**
         * the most permissive profile
         */
        RALVAVAN
    }

    private static final MonitoringProfile DEFAULT_PROFILE = MonitoringProfile.FINAL_CLIENT;
    /**
     * Shared by every monitor. Its expiration is "now", so the first check after construction
     * already falls back to FINAL_CLIENT.
     */
    private static ProfileManager _profileManager = new ProfileManager(MonitoringProfile.FINAL_CLIENT);

    /**
     * Compare the profiles
     * @param profile : the current profile
     * @param profileToVerify : the minimal profile to get granted
     * @return true if the current profile is superior or equal to the minimal profile
     */
    public static boolean granted(MonitoringProfile profile, MonitoringProfile profileToVerify) {
        // Uses ordinal order: FINAL_CLIENT < TESTER < RALVAVAN. For example, TESTER is granted
        // where FINAL_CLIENT is required, but not where RALVAVAN is.
        return profile.compareTo(profileToVerify) >= 0;
    }

    /**
     * Set the profile for the monitoring
     * @param expirationDate : when the profile expires
     */
    public static void setProfile(String expirationDate) {
        // The default is FINAL_CLIENT, so this only moves the expiration date and never raises the
        // rights.
        setProfile(expirationDate, DEFAULT_PROFILE);
    }

    /**
     * Set the profile for the monitoring
     * @param expirationDate : when the profile expires
     */
    public static void setProfile(String expirationDate, MonitoringProfile profile) {
        _profileManager.setProfile(expirationDate, profile);
    }

    /**
     * get the profile of the application (the rights wise)
     * @return the current profile, or FINAL_CLIENT once it has expired
     */
    public static MonitoringProfile getAppWiseProfile() {
        return _profileManager.getCurrentProfile();
    }

    @Override
    public final T monitor(Map<String, String> infos) {
        return monitor(infos, getMonitoringProfile());
    }

    @Override
    public final void clear(T monitored) {
        clear(monitored, getMonitoringProfile());
    }

    @Override
    public final Map<String, String> getInfos(T monitored) {
        // The monitored object is cleared for the current profile before its infos are read, so
        // the map reflects what that profile may see.
        clear(monitored);
        return monitored.getInfos();

    }

    /**
     * Monitor your target and create the monitored object.
     * The usage of the info your {@link ProfiledMonitor} is based on are up
     * to you
     * @param infos : the info can be anything you need
     * @param profile : the profile of the monitoring
     * @return the monitored
     */
    protected abstract T monitor(Map<String, String> infos, MonitoringProfile profile);

    protected abstract MonitoringProfile getMonitoringProfile();

    /**
     * Clear the monitor
     * @param monitored : the information to clear
     * @param profile : the profile to implement
     */
    protected abstract void clear(T monitored, MonitoringProfile profile);

    private static class ProfileManager {

        private MonitoringProfile _currentProfile;
        private Date _profileExpiration;

        public ProfileManager(MonitoringProfile profile) {
            this(profile, new Date());
        }

        public ProfileManager(MonitoringProfile currentProfile, Date expirationDate) {
            _currentProfile = currentProfile;
            _profileExpiration = expirationDate;
        }

        public void setProfile(String expirationDate) {
            // This overload grants the most permissive profile, unlike the outer
            // setProfile(String), which uses FINAL_CLIENT.
            setProfile(expirationDate, MonitoringProfile.RALVAVAN);
        }

        public void setProfile(String expirationDate, MonitoringProfile profile) {
            try {
                // Expects "dd/MM/yyyy". On a parse failure the exception is printed and the
                // previous profile and expiration stay unchanged.
                Date profileExpiration = new SimpleDateFormat("dd/MM/yyyy").parse(expirationDate);
                Calendar c = Calendar.getInstance();
                c.setTime(profileExpiration);
                // One day is added so the profile stays valid for the whole given day. For
                // example, "31/12/2020" expires at midnight starting 01/01/2021.
                c.add(Calendar.DATE, 1);

                profileExpiration = c.getTime();

                _profileExpiration = profileExpiration;
                _currentProfile = profile;
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        public MonitoringProfile getCurrentProfile() {
            assertValidProfile();
            return _currentProfile;
        }

        private void assertValidProfile() {
            // Once expired, the profile is permanently reset to FINAL_CLIENT until setProfile is
            // called again.
            if (new Date().after(_profileExpiration)) {
                _currentProfile = MonitoringProfile.FINAL_CLIENT;
            }
        }
    }
}
