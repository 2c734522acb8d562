/*
 * Presents an Android PackageManager that answers for one substitute package name as though it
 * were another, by wrapping an existing manager and forwarding calls to it. The constructor fixes
 * three final values: the wrapped manager, the real name and the substitute name. Some calls that
 * take a package name as a String, such as getPackageInfo, getApplicationInfo and
 * getResourcesForApplication, pass it through translatePackageName, which swaps the substitute for
 * the real name and leaves any other name as it is. Most other calls forward their arguments
 * untouched, several return null below a minimum SDK level, and a handful of instant-app and
 * install methods return fixed values without consulting the wrapped manager.
 */
package com.crashlytics;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ChangedPackages;
import android.content.pm.FeatureInfo;
import android.content.pm.IPackageDataObserver;
import android.content.pm.IPackageDeleteObserver;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.InstantAppInfo;
import android.content.pm.InstrumentationInfo;
import android.content.pm.IntentFilterVerificationInfo;
import android.content.pm.KeySet;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageItemInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.pm.SharedLibraryInfo;
import android.content.pm.VerifierDeviceIdentity;
import android.content.pm.VersionedPackage;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.UserHandle;
import android.os.storage.VolumeInfo;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.List;

/**
 * PackageManager wrapper that maps an override package name to the real package name.
 */
public class CrashPackageManager extends PackageManager {

    /**
     * Target of every forwarded call; the wrapper holds no other state, so all results come from
     * this manager or from the fixed values in the methods that never touch it.
     */
    private final PackageManager _packageManager;
    /**
     * The name that translatePackageName hands back in place of the substitute; the wrapped
     * manager only ever sees this name for translated calls.
     */
    private final String _packageName;
    /**
     * Matched exactly and case-sensitively against incoming names; equals is called on this field,
     * so it must be non-null or every translated call throws NullPointerException.
     */
    private final String _overridePackageName;

    /**
     * Take the current package manager, the real package name, and the replacement package name.
     * @param packageManager the current package manager.
     * @param packageName the real package name.
     * @param overridePackageName the fake package name.
     */
    CrashPackageManager(PackageManager packageManager, String packageName, String overridePackageName) {
        // Package-private, so only code in the same package can build the wrapper; the three
        // references are stored as given with no checks, and they cannot change afterwards.
        this._packageManager = packageManager;
        this._packageName = packageName;
        this._overridePackageName = overridePackageName;
    }

    /**
     * Translate the package name from the fake package name to our real package name if necessary.
     * @param packageName the fake package name.
     * @return the real name.
     */
    private String translatePackageName(String packageName) {
        // Example: with substitute "com.example.alias" and real name "com.example.app",
        // "com.example.alias" becomes "com.example.app" while "com.example.other" comes back
        // unchanged. Because equals runs on the substitute side, a null argument compares false
        // and is returned as null rather than throwing here.
        if (_overridePackageName.equals(packageName)) {
            return _packageName;
        } else {
            return packageName;
        }
    }

    @Override
    public PackageInfo getPackageInfo(String packageName, int flags) throws NameNotFoundException {
        // The lookup runs under the real name, so the returned PackageInfo describes the real
        // package, and its packageName field carries the real name, not the substitute.
        return _packageManager.getPackageInfo(translatePackageName(packageName), flags);
    }

    @Override
    public String[] currentToCanonicalPackageNames(String[] names) {
        // The names array goes to the wrapped manager as is; its elements are not passed through
        // translatePackageName, and the same holds for canonicalToCurrentPackageNames below.
        return _packageManager.currentToCanonicalPackageNames(names);
    }

    @Override
    public String[] canonicalToCurrentPackageNames(String[] names) {
        return _packageManager.canonicalToCurrentPackageNames(names);
    }

    @Override
    public Intent getLaunchIntentForPackage(String packageName) {
        // Translating first lets a caller that asks with the substitute name get the launch intent
        // of the real package.
        return _packageManager.getLaunchIntentForPackage(translatePackageName(packageName));
    }

    @Override
    public Intent getLeanbackLaunchIntentForPackage(String packageName) {
        // LOLLIPOP is API 21; on older platforms null comes back without calling the wrapped
        // manager. On 21 and up the name is forwarded as given, without translatePackageName.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return _packageManager.getLeanbackLaunchIntentForPackage(packageName);
        } else {
            return null;
        }
    }

    @Override
    public int[] getPackageGids(String packageName) throws NameNotFoundException {
        // Translated like the other name-based lookups; a NameNotFoundException thrown by the
        // wrapped manager for an unknown name propagates unchanged.
        return _packageManager.getPackageGids(translatePackageName(packageName));
    }

    @Override
    public int[] getPackageGids(String packageName, int flags) throws NameNotFoundException {
        return _packageManager.getPackageGids(translatePackageName(packageName), flags);
    }

    @Override
    public int getPackageUid(String packageName, int flags) throws NameNotFoundException {
        // With the substitute name this yields the uid of the real package, since translation
        // happens before the lookup.
        return _packageManager.getPackageUid(translatePackageName(packageName), flags);
    }

    @Override
    public PermissionInfo getPermissionInfo(String name, int flags) throws NameNotFoundException {
        // Permission lookups here are keyed by permission or group name, not package name, so
        // nothing is translated through queryPermissionsByGroup and getAllPermissionGroups.
        return _packageManager.getPermissionInfo(name, flags);
    }

    @Override
    public List<PermissionInfo> queryPermissionsByGroup(String group, int flags) throws NameNotFoundException {
        return _packageManager.queryPermissionsByGroup(group, flags);
    }

    @Override
    public PermissionGroupInfo getPermissionGroupInfo(String name, int flags) throws NameNotFoundException {
        return _packageManager.getPermissionGroupInfo(name, flags);
    }

    @Override
    public List<PermissionGroupInfo> getAllPermissionGroups(int flags) {
        return _packageManager.getAllPermissionGroups(flags);
    }

    @Override
    public ApplicationInfo getApplicationInfo(String packageName, int flags) throws NameNotFoundException {
        // Same translation as getPackageInfo; the ApplicationInfo returned belongs to the real
        // package.
        return _packageManager.getApplicationInfo(translatePackageName(packageName), flags);
    }

    @Override
    public ActivityInfo getActivityInfo(ComponentName component, int flags) throws NameNotFoundException {
        // Component lookups take a ComponentName that is forwarded whole; the package part inside
        // it is not passed through translatePackageName.
        return _packageManager.getActivityInfo(component, flags);
    }

    @Override
    public ActivityInfo getReceiverInfo(ComponentName component, int flags) throws NameNotFoundException {
        return _packageManager.getReceiverInfo(component, flags);
    }

    @Override
    public ServiceInfo getServiceInfo(ComponentName component, int flags) throws NameNotFoundException {
        return _packageManager.getServiceInfo(component, flags);
    }

    /**
     * TargetApi only silences lint for this method; it adds no runtime version check, so the call
     * always goes straight to the wrapped manager.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    @Override
    public ProviderInfo getProviderInfo(ComponentName component, int flags) throws NameNotFoundException {
        return _packageManager.getProviderInfo(component, flags);
    }

    /**
     * Lists every installed package as the wrapped manager reports it; the substitute name does
     * not appear as an extra entry.
     */
    @Override
    public List<PackageInfo> getInstalledPackages(int flags) {
        return _packageManager.getInstalledPackages(flags);
    }

    @Override
    public List<PackageInfo> getPackagesHoldingPermissions(String[] permissions, int flags) {
        // The check is strictly greater than 18, so API 19 and up forward the call; on 18 and
        // below the result is null rather than an empty list, so callers must handle null.
        if (Build.VERSION.SDK_INT > 18) {
            return _packageManager.getPackagesHoldingPermissions(permissions, flags);
        } else {
            return null;
        }
    }

    @Override
    public int checkPermission(String permName, String packageName) {
        // Both arguments are forwarded untranslated; the package name here does not go through
        // translatePackageName.
        return _packageManager.checkPermission(permName, packageName);
    }

    @Override
    public boolean isPermissionRevokedByPolicy(String permName, String pkgName) {
        return _packageManager.isPermissionRevokedByPolicy(permName, pkgName);
    }

    @Override
    public boolean addPermission(PermissionInfo info) {
        return _packageManager.addPermission(info);
    }

    @Override
    public boolean addPermissionAsync(PermissionInfo info) {
        return _packageManager.addPermissionAsync(info);
    }

    @Override
    public void removePermission(String name) {
        _packageManager.removePermission(name);
    }

    /**
     * Package names compared for signatures are forwarded untranslated, like the uid overload
     * below.
     */
    @Override
    public int checkSignatures(String pkg1, String pkg2) {
        return _packageManager.checkSignatures(pkg1, pkg2);
    }

    @Override
    public int checkSignatures(int uid1, int uid2) {
        return _packageManager.checkSignatures(uid1, uid2);
    }

    /**
     * Results come straight from the wrapped manager, so a uid maps to real package names, never
     * to the substitute.
     */
    @Override
    public String[] getPackagesForUid(int uid) {
        return _packageManager.getPackagesForUid(uid);
    }

    @Override
    public String getNameForUid(int uid) {
        return _packageManager.getNameForUid(uid);
    }

    @Override
    public List<ApplicationInfo> getInstalledApplications(int flags) {
        return _packageManager.getInstalledApplications(flags);
    }

    @Override
    public @NonNull byte[] getInstantAppCookie() {
        // Returns a fresh zero-length array on each call without asking the wrapped manager,
        // matching the no-op clear and update methods and the zero reported by
        // getInstantAppCookieMaxBytes.
        return new byte[0];
    }

    @Override
    public String[] getSystemSharedLibraryNames() {
        return _packageManager.getSystemSharedLibraryNames();
    }

    @Override
    public FeatureInfo[] getSystemAvailableFeatures() {
        return _packageManager.getSystemAvailableFeatures();
    }

    @Override
    public boolean hasSystemFeature(String name) {
        // Feature queries carry no package name, so both overloads are plain forwards.
        return _packageManager.hasSystemFeature(name);
    }

    @Override
    public boolean hasSystemFeature(String name, int version) {
        return _packageManager.hasSystemFeature(name, version);
    }

    @Override
    public ResolveInfo resolveActivity(Intent intent, int flags) {
        // Intent resolution and the query methods that follow forward the Intent unchanged; any
        // package set on the intent is not translated.
        return _packageManager.resolveActivity(intent, flags);
    }

    @Override
    public List<ResolveInfo> queryIntentActivities(Intent intent, int flags) {
        return _packageManager.queryIntentActivities(intent, flags);
    }

    @Override
    public List<ResolveInfo> queryIntentActivityOptions(ComponentName caller, Intent[] specifics, Intent intent, int flags) {
        return _packageManager.queryIntentActivityOptions(caller, specifics, intent, flags);
    }

    @Override
    public List<ResolveInfo> queryBroadcastReceivers(Intent intent, int flags) {
        return _packageManager.queryBroadcastReceivers(intent, flags);
    }

    @Override
    public ResolveInfo resolveService(Intent intent, int flags) {
        return _packageManager.resolveService(intent, flags);
    }

    @Override
    public List<ResolveInfo> queryIntentServices(Intent intent, int flags) {
        return _packageManager.queryIntentServices(intent, flags);
    }

    @Override
    public List<ResolveInfo> queryIntentContentProviders(Intent intent, int flags) {
        // Same API 19 cutoff as getPackagesHoldingPermissions: null below it, never an empty list.
        if (Build.VERSION.SDK_INT > 18) {
            return _packageManager.queryIntentContentProviders(intent, flags);
        } else {
            return null;
        }
    }

    @Override
    public ProviderInfo resolveContentProvider(String name, int flags) {
        // The authority name is forwarded as is; it is not a package name and is not translated.
        return _packageManager.resolveContentProvider(name, flags);
    }

    @Override
    public List<ProviderInfo> queryContentProviders(String processName, int uid, int flags) {
        return _packageManager.queryContentProviders(processName, uid, flags);
    }

    @Override
    public InstrumentationInfo getInstrumentationInfo(ComponentName className, int flags) throws NameNotFoundException {
        return _packageManager.getInstrumentationInfo(className, flags);
    }

    @Override
    public List<InstrumentationInfo> queryInstrumentation(String targetPackage, int flags) {
        // targetPackage is forwarded untranslated, unlike the resource loaders further down.
        return _packageManager.queryInstrumentation(targetPackage, flags);
    }

    @Override
    public Drawable getDrawable(String packageName, int resid, ApplicationInfo appInfo) {
        // Translating the name lets drawable resources be loaded from the real package when the
        // substitute is given.
        return _packageManager.getDrawable(translatePackageName(packageName), resid, appInfo);
    }

    @Override
    public Drawable getActivityIcon(ComponentName activityName) throws NameNotFoundException {
        return _packageManager.getActivityIcon(activityName);
    }

    @Override
    public Drawable getActivityIcon(Intent intent) throws NameNotFoundException {
        return _packageManager.getActivityIcon(intent);
    }

    @Override
    public Drawable getActivityBanner(ComponentName activityName) throws NameNotFoundException {
        // Both getActivityBanner overloads return null below API 21 instead of calling through, so
        // a null banner can mean either an old platform or no banner.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return _packageManager.getActivityBanner(activityName);
        } else {
            return null;
        }
    }

    @Override
    public Drawable getActivityBanner(Intent intent) throws NameNotFoundException {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return _packageManager.getActivityBanner(intent);
        } else {
            return null;
        }
    }

    @Override
    public Drawable getDefaultActivityIcon() {
        return _packageManager.getDefaultActivityIcon();
    }

    @Override
    public Drawable getApplicationIcon(ApplicationInfo info) {
        return _packageManager.getApplicationIcon(info);
    }

    @Override
    public Drawable getApplicationIcon(String packageName) throws NameNotFoundException {
        // The String overload is translated; the ApplicationInfo overload above forwards the
        // object as given.
        return _packageManager.getApplicationIcon(translatePackageName(packageName));
    }

    @Override
    public Drawable getApplicationBanner(ApplicationInfo info) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return _packageManager.getApplicationBanner(info);
        } else {
            return null;
        }
    }

    @Override
    public Drawable getApplicationBanner(String packageName) throws NameNotFoundException {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Null below API 21; on 21 and up the name is forwarded without translatePackageName,
            // unlike getApplicationIcon and getApplicationLogo.
            return _packageManager.getApplicationBanner(packageName);
        } else {
            return null;
        }
    }

    /**
     * As with the other TargetApi methods, only lint is affected; the call reaches the wrapped
     * manager on every SDK level.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    @Override
    public Drawable getActivityLogo(ComponentName activityName) throws NameNotFoundException {
        return _packageManager.getActivityLogo(activityName);
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    @Override
    public Drawable getActivityLogo(Intent intent) throws NameNotFoundException {
        return _packageManager.getActivityLogo(intent);
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    @Override
    public Drawable getApplicationLogo(ApplicationInfo info) {
        return _packageManager.getApplicationLogo(info);
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    @Override
    public Drawable getApplicationLogo(String packageName) throws NameNotFoundException {
        // Translated, so a logo requested under the substitute name is loaded from the real
        // package.
        return _packageManager.getApplicationLogo(translatePackageName(packageName));
    }

    @Override
    public Drawable getUserBadgedIcon(Drawable icon, UserHandle user) {
        // Below API 21 the badging methods return null instead of the unbadged input, so callers
        // must not assume they get their drawable or label back.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return _packageManager.getUserBadgedIcon(icon, user);
        } else {
            return null;
        }
    }

    @Override
    public Drawable getUserBadgedDrawableForDensity(Drawable drawable, UserHandle user, Rect badgeLocation, int badgeDensity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return _packageManager.getUserBadgedDrawableForDensity(drawable, user, badgeLocation, badgeDensity);
        } else {
            return null;
        }
    }

    @Override
    public CharSequence getUserBadgedLabel(CharSequence label, UserHandle user) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return _packageManager.getUserBadgedLabel(label, user);
        } else {
            return null;
        }
    }

    @Override
    public CharSequence getText(String packageName, int resid, ApplicationInfo appInfo) {
        // Translated so text resources resolve in the real package; the appInfo argument is
        // forwarded as given.
        return _packageManager.getText(translatePackageName(packageName), resid, appInfo);
    }

    @Override
    public XmlResourceParser getXml(String packageName, int resid, ApplicationInfo appInfo) {
        // Same translation as getText; the wrapped manager resolves the XML resource in the real
        // package.
        return _packageManager.getXml(translatePackageName(packageName), resid, appInfo);
    }

    @Override
    public CharSequence getApplicationLabel(ApplicationInfo info) {
        return _packageManager.getApplicationLabel(info);
    }

    @Override
    public Resources getResourcesForActivity(ComponentName activityName) throws NameNotFoundException {
        return _packageManager.getResourcesForActivity(activityName);
    }

    @Override
    public Resources getResourcesForApplication(ApplicationInfo app) throws NameNotFoundException {
        return _packageManager.getResourcesForApplication(app);
    }

    @Override
    public Resources getResourcesForApplication(String appPackageName) throws NameNotFoundException {
        // Translated, while the ApplicationInfo overload above forwards its argument directly.
        return _packageManager.getResourcesForApplication(translatePackageName(appPackageName));
    }

    @Override
    public PackageInfo getPackageArchiveInfo(String archiveFilePath, int flags) {
        // Takes a file path, not a package name, so nothing is translated.
        return _packageManager.getPackageArchiveInfo(archiveFilePath, flags);
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void verifyPendingInstall(int id, int verificationCode) {
        // The verification id and code are forwarded untouched; TargetApi adds no runtime guard.
        _packageManager.verifyPendingInstall(id, verificationCode);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public void extendVerificationTimeout(int id, int verificationCodeAtTimeout, long millisecondsToDelay) {
        _packageManager.extendVerificationTimeout(id, verificationCodeAtTimeout, millisecondsToDelay);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void setInstallerPackageName(String targetPackage, String installerPackageName) {
        // Neither the target nor the installer name is translated here, unlike
        // getInstallerPackageName below.
        _packageManager.setInstallerPackageName(targetPackage, installerPackageName);
    }

    @Override
    public String getInstallerPackageName(String packageName) {
        // Asking with the substitute name returns the installer recorded for the real package.
        return _packageManager.getInstallerPackageName(translatePackageName(packageName));
    }

    @Override
    public void addPackageToPreferred(String packageName) {
        // Preferred-package changes are applied to the real package when the substitute name is
        // given, and the same holds for removal.
        _packageManager.addPackageToPreferred(translatePackageName(packageName));
    }

    @Override
    public void removePackageFromPreferred(String packageName) {
        _packageManager.removePackageFromPreferred(translatePackageName(packageName));
    }

    @Override
    public List<PackageInfo> getPreferredPackages(int flags) {
        return _packageManager.getPreferredPackages(flags);
    }

    @Override
    public void addPreferredActivity(IntentFilter filter, int match, ComponentName[] set, ComponentName activity) {
        _packageManager.addPreferredActivity(filter, match, set, activity);
    }

    @Override
    public void clearPackagePreferredActivities(String packageName) {
        // Clears preferred activities of the real package when called with the substitute name.
        _packageManager.clearPackagePreferredActivities(translatePackageName(packageName));
    }

    @Override
    public int getPreferredActivities(List<IntentFilter> outFilters, List<ComponentName> outActivities, String packageName) {
        // The two output lists are filled by the wrapped manager, and the returned count comes
        // from it; only the package name filter is translated.
        return _packageManager.getPreferredActivities(outFilters, outActivities, translatePackageName(packageName));
    }

    @Override
    public void setComponentEnabledSetting(ComponentName componentName, int newState, int flags) {
        // Component state is keyed by ComponentName, forwarded untranslated for both the setter
        // and getter.
        _packageManager.setComponentEnabledSetting(componentName, newState, flags);
    }

    @Override
    public int getComponentEnabledSetting(ComponentName componentName) {
        return _packageManager.getComponentEnabledSetting(componentName);
    }

    @Override
    public void setApplicationEnabledSetting(String packageName, int newState, int flags) {
        // Translated, so enabling or disabling under the substitute name acts on the real package;
        // getApplicationEnabledSetting reads the same translated name.
        _packageManager.setApplicationEnabledSetting(translatePackageName(packageName), newState, flags);
    }

    @Override
    public int getApplicationEnabledSetting(String packageName) {
        return _packageManager.getApplicationEnabledSetting(translatePackageName(packageName));
    }

    @Override
    public boolean isSafeMode() {
        return _packageManager.isSafeMode();
    }

    @Override
    public @NonNull PackageInstaller getPackageInstaller() {
        // Returns null below API 21 despite the NonNull annotation on the signature, so callers on
        // older platforms get null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return _packageManager.getPackageInstaller();
        } else {
            return null;
        }
    }

    @Override
    public boolean canRequestPackageInstalls() {
        // Fixed false without asking the wrapped manager, so callers always see that installs
        // cannot be requested.
        return false;
    }

    @Override
    public void clearInstantAppCookie() {}

    @Override
    public @Nullable ChangedPackages getChangedPackages(int sequenceNumber) {
        // Always null; no change tracking is reported whatever the sequence number.
        return null;
    }

    @Override
    public int getInstantAppCookieMaxBytes() {
        // Reports zero bytes, consistent with the empty cookie from getInstantAppCookie and the
        // no-op update.
        return 0;
    }

    @Override
    public PackageInfo getPackageInfo(VersionedPackage versionedPackage, int flags) throws PackageManager.NameNotFoundException {
        // Always returns null and never throws NameNotFoundException, whatever package or version
        // is requested; nothing is forwarded.
        return null;
    }

    @Override
    public @NonNull List<SharedLibraryInfo> getSharedLibraries(int flags) {
        // Returns null without consulting the wrapped manager, regardless of flags.
        return null;
    }

    @Override
    public boolean isInstantApp() {
        // Both isInstantApp overloads return false without forwarding; the named overload ignores
        // its argument.
        return false;
    }

    @Override
    public boolean isInstantApp(String packageName) {
        return false;
    }

    /**
     * The hint is discarded; the wrapped manager is not called.
     */
    @Override
    public void setApplicationCategoryHint(@NonNull String packageName, int categoryHint) {}

    /**
     * The cookie is discarded, so getInstantAppCookie still returns an empty array afterwards.
     */
    @Override
    public void updateInstantAppCookie(@Nullable byte[] cookie) {}


    // The methods below are the remaining abstract methods of PackageManager at the compile SDK, passed
    // through unchanged.

    @Override
    public PackageInfo getPackageInfoAsUser(String packageName, int flags, int userId) throws PackageManager.NameNotFoundException {
        // The name goes to the wrapped manager untranslated, unlike getPackageInfo; this holds for
        // the other AsUser lookups in this group.
        return _packageManager.getPackageInfoAsUser(packageName, flags, userId);
    }

    @Override
    public Intent getCarLaunchIntentForPackage(String packageName) {
        // Forwarded without translatePackageName, unlike getLaunchIntentForPackage.
        return _packageManager.getCarLaunchIntentForPackage(packageName);
    }

    @Override
    public int getPackageUidAsUser(String packageName, int userId) throws PackageManager.NameNotFoundException {
        // Both uid-for-user overloads forward the name untranslated, unlike getPackageUid.
        return _packageManager.getPackageUidAsUser(packageName, userId);
    }

    @Override
    public int getPackageUidAsUser(String packageName, int flags, int userId) throws PackageManager.NameNotFoundException {
        return _packageManager.getPackageUidAsUser(packageName, flags, userId);
    }

    @Override
    public boolean arePermissionsIndividuallyControlled() {
        return _packageManager.arePermissionsIndividuallyControlled();
    }

    @Override
    public boolean isWirelessConsentModeEnabled() {
        return _packageManager.isWirelessConsentModeEnabled();
    }

    @Override
    public ApplicationInfo getApplicationInfoAsUser(String packageName, int flags, int userId) throws PackageManager.NameNotFoundException {
        return _packageManager.getApplicationInfoAsUser(packageName, flags, userId);
    }

    @Override
    public List<PackageInfo> getInstalledPackagesAsUser(int flags, int userId) {
        return _packageManager.getInstalledPackagesAsUser(flags, userId);
    }

    @Override
    public void grantRuntimePermission(String packageName, String permName, UserHandle user) {
        // Permission grants and revocations act on whichever package name is given; no translation
        // is applied.
        _packageManager.grantRuntimePermission(packageName, permName, user);
    }

    @Override
    public void revokeRuntimePermission(String packageName, String permName, UserHandle user) {
        _packageManager.revokeRuntimePermission(packageName, permName, user);
    }

    @Override
    public int getPermissionFlags(String permName, String packageName, UserHandle user) {
        // The flag mask and values in updatePermissionFlags are forwarded unchanged; this wrapper
        // neither reads nor alters them.
        return _packageManager.getPermissionFlags(permName, packageName, user);
    }

    @Override
    public void updatePermissionFlags(String permName, String packageName, int flagMask, int flagValues, UserHandle user) {
        _packageManager.updatePermissionFlags(permName, packageName, flagMask, flagValues, user);
    }

    @Override
    public boolean shouldShowRequestPermissionRationale(String permName) {
        return _packageManager.shouldShowRequestPermissionRationale(permName);
    }

    @Override
    public String[] getNamesForUids(int[] uids) {
        // Results come from the wrapped manager, so uids map to real names only.
        return _packageManager.getNamesForUids(uids);
    }

    @Override
    public int getUidForSharedUser(String sharedUserName) throws PackageManager.NameNotFoundException {
        return _packageManager.getUidForSharedUser(sharedUserName);
    }

    @Override
    public List<ApplicationInfo> getInstalledApplicationsAsUser(int flags, int userId) {
        return _packageManager.getInstalledApplicationsAsUser(flags, userId);
    }

    @Override
    public List<InstantAppInfo> getInstantApps() {
        // Unlike isInstantApp and the cookie methods, this list comes from the wrapped manager.
        return _packageManager.getInstantApps();
    }

    @Override
    public Drawable getInstantAppIcon(String packageName) {
        return _packageManager.getInstantAppIcon(packageName);
    }

    @Override
    public int getInstantAppCookieMaxSize() {
        return _packageManager.getInstantAppCookieMaxSize();
    }

    @Override
    public boolean setInstantAppCookie(byte[] cookie) {
        // Forwards the cookie to the wrapped manager, while updateInstantAppCookie and
        // clearInstantAppCookie do nothing and getInstantAppCookie returns an empty array.
        return _packageManager.setInstantAppCookie(cookie);
    }

    @Override
    public List<SharedLibraryInfo> getSharedLibrariesAsUser(int flags, int userId) {
        // Forwarded, whereas getSharedLibraries above returns null without calling through.
        return _packageManager.getSharedLibrariesAsUser(flags, userId);
    }

    @Override
    public String getServicesSystemSharedLibraryPackageName() {
        return _packageManager.getServicesSystemSharedLibraryPackageName();
    }

    @Override
    public String getSharedSystemSharedLibraryPackageName() {
        return _packageManager.getSharedSystemSharedLibraryPackageName();
    }

    @Override
    public ResolveInfo resolveActivityAsUser(Intent intent, int flags, int userId) {
        // The per-user resolve and query methods forward the intent and user id unchanged.
        return _packageManager.resolveActivityAsUser(intent, flags, userId);
    }

    @Override
    public List<ResolveInfo> queryIntentActivitiesAsUser(Intent intent, int flags, int userId) {
        return _packageManager.queryIntentActivitiesAsUser(intent, flags, userId);
    }

    @Override
    public List<ResolveInfo> queryBroadcastReceiversAsUser(Intent intent, int flags, int userId) {
        return _packageManager.queryBroadcastReceiversAsUser(intent, flags, userId);
    }

    @Override
    public ResolveInfo resolveServiceAsUser(Intent intent, int flags, int userId) {
        return _packageManager.resolveServiceAsUser(intent, flags, userId);
    }

    @Override
    public List<ResolveInfo> queryIntentServicesAsUser(Intent intent, int flags, int userId) {
        return _packageManager.queryIntentServicesAsUser(intent, flags, userId);
    }

    @Override
    public List<ResolveInfo> queryIntentContentProvidersAsUser(Intent intent, int flags, int userId) {
        return _packageManager.queryIntentContentProvidersAsUser(intent, flags, userId);
    }

    @Override
    public ProviderInfo resolveContentProviderAsUser(String name, int flags, int userId) {
        return _packageManager.resolveContentProviderAsUser(name, flags, userId);
    }

    @Override
    public Drawable getUserBadgeForDensity(UserHandle user, int density) {
        return _packageManager.getUserBadgeForDensity(user, density);
    }

    @Override
    public Drawable getUserBadgeForDensityNoBackground(UserHandle user, int density) {
        return _packageManager.getUserBadgeForDensityNoBackground(user, density);
    }

    @Override
    public Resources getResourcesForApplicationAsUser(String appPackageName, int userId) throws PackageManager.NameNotFoundException {
        // The name is forwarded untranslated, unlike getResourcesForApplication(String).
        return _packageManager.getResourcesForApplicationAsUser(appPackageName, userId);
    }

    @Override
    public int installExistingPackage(String packageName) throws PackageManager.NameNotFoundException {
        // Install calls forward the name as given; installExistingPackageAsUser behaves the same.
        return _packageManager.installExistingPackage(packageName);
    }

    @Override
    public int installExistingPackage(String packageName, int installReason) throws PackageManager.NameNotFoundException {
        return _packageManager.installExistingPackage(packageName, installReason);
    }

    @Override
    public int installExistingPackageAsUser(String packageName, int userId) throws PackageManager.NameNotFoundException {
        return _packageManager.installExistingPackageAsUser(packageName, userId);
    }

    @Override
    public void verifyIntentFilter(int verificationId, int verificationCode, List<String> failedDomains) {
        // Verification id, code and domain list go through unchanged.
        _packageManager.verifyIntentFilter(verificationId, verificationCode, failedDomains);
    }

    @Override
    public int getIntentVerificationStatusAsUser(String packageName, int userId) {
        return _packageManager.getIntentVerificationStatusAsUser(packageName, userId);
    }

    @Override
    public boolean updateIntentVerificationStatusAsUser(String packageName, int status, int userId) {
        return _packageManager.updateIntentVerificationStatusAsUser(packageName, status, userId);
    }

    @Override
    public List<IntentFilterVerificationInfo> getIntentFilterVerifications(String packageName) {
        return _packageManager.getIntentFilterVerifications(packageName);
    }

    @Override
    public List<IntentFilter> getAllIntentFilters(String packageName) {
        return _packageManager.getAllIntentFilters(packageName);
    }

    @Override
    public String getDefaultBrowserPackageNameAsUser(int userId) {
        return _packageManager.getDefaultBrowserPackageNameAsUser(userId);
    }

    @Override
    public boolean setDefaultBrowserPackageNameAsUser(String packageName, int userId) {
        // The browser package name is forwarded untranslated.
        return _packageManager.setDefaultBrowserPackageNameAsUser(packageName, userId);
    }

    @Override
    public void setUpdateAvailable(String packageName, boolean updateAvailable) {
        _packageManager.setUpdateAvailable(packageName, updateAvailable);
    }

    @Override
    public void deletePackage(String packageName, IPackageDeleteObserver observer, int flags) {
        // Deletion acts on the name as given; the observer is passed straight through, so any
        // callback comes from the wrapped manager.
        _packageManager.deletePackage(packageName, observer, flags);
    }

    @Override
    public void deletePackageAsUser(String packageName, IPackageDeleteObserver observer, int flags, int userId) {
        _packageManager.deletePackageAsUser(packageName, observer, flags, userId);
    }

    @Override
    public void clearApplicationUserData(String packageName, IPackageDataObserver observer) {
        // The observer is handed to the wrapped manager unchanged, as for the cache deletion
        // methods below.
        _packageManager.clearApplicationUserData(packageName, observer);
    }

    @Override
    public void deleteApplicationCacheFiles(String packageName, IPackageDataObserver observer) {
        _packageManager.deleteApplicationCacheFiles(packageName, observer);
    }

    @Override
    public void deleteApplicationCacheFilesAsUser(String packageName, int userId, IPackageDataObserver observer) {
        _packageManager.deleteApplicationCacheFilesAsUser(packageName, userId, observer);
    }

    @Override
    public void freeStorageAndNotify(String volumeUuid, long freeStorageSize, IPackageDataObserver observer) {
        // Volume id, size and observer are forwarded; this wrapper adds no size checks.
        _packageManager.freeStorageAndNotify(volumeUuid, freeStorageSize, observer);
    }

    @Override
    public void freeStorage(String volumeUuid, long freeStorageSize, IntentSender pi) {
        _packageManager.freeStorage(volumeUuid, freeStorageSize, pi);
    }

    @Override
    public void getPackageSizeInfoAsUser(String packageName, int userId, IPackageStatsObserver observer) {
        // Size results reach the observer from the wrapped manager, under the untranslated name.
        _packageManager.getPackageSizeInfoAsUser(packageName, userId, observer);
    }

    @Override
    public void replacePreferredActivity(IntentFilter filter, int match, ComponentName[] set, ComponentName activity) {
        _packageManager.replacePreferredActivity(filter, match, set, activity);
    }

    @Override
    public ComponentName getHomeActivities(List<ResolveInfo> outActivities) {
        // The output list is filled by the wrapped manager; the wrapper does not inspect it.
        return _packageManager.getHomeActivities(outActivities);
    }

    @Override
    public void flushPackageRestrictionsAsUser(int userId) {
        _packageManager.flushPackageRestrictionsAsUser(userId);
    }

    @Override
    public boolean setApplicationHiddenSettingAsUser(String packageName, boolean hidden, UserHandle user) {
        // Hidden state is set and read under the name as given, without translation.
        return _packageManager.setApplicationHiddenSettingAsUser(packageName, hidden, user);
    }

    @Override
    public boolean getApplicationHiddenSettingAsUser(String packageName, UserHandle user) {
        return _packageManager.getApplicationHiddenSettingAsUser(packageName, user);
    }

    @Override
    public void addOnPermissionsChangeListener(PackageManager.OnPermissionsChangedListener listener) {
        // The listener is registered on the wrapped manager, so notifications come from it, and
        // removal must use the same listener object.
        _packageManager.addOnPermissionsChangeListener(listener);
    }

    @Override
    public void removeOnPermissionsChangeListener(PackageManager.OnPermissionsChangedListener listener) {
        _packageManager.removeOnPermissionsChangeListener(listener);
    }

    @Override
    public KeySet getKeySetByAlias(String packageName, String alias) {
        // Key set lookups and the signing checks below use the name as given.
        return _packageManager.getKeySetByAlias(packageName, alias);
    }

    @Override
    public KeySet getSigningKeySet(String packageName) {
        return _packageManager.getSigningKeySet(packageName);
    }

    @Override
    public boolean isSignedBy(String packageName, KeySet ks) {
        return _packageManager.isSignedBy(packageName, ks);
    }

    @Override
    public boolean isSignedByExactly(String packageName, KeySet ks) {
        return _packageManager.isSignedByExactly(packageName, ks);
    }

    @Override
    public boolean isPackageSuspendedForUser(String packageName, int userId) {
        return _packageManager.isPackageSuspendedForUser(packageName, userId);
    }

    @Override
    public int getMoveStatus(int moveId) {
        return _packageManager.getMoveStatus(moveId);
    }

    @Override
    public void registerMoveCallback(PackageManager.MoveCallback callback, Handler handler) {
        // The callback and handler are registered directly on the wrapped manager;
        // unregisterMoveCallback must receive the same callback.
        _packageManager.registerMoveCallback(callback, handler);
    }

    @Override
    public void unregisterMoveCallback(PackageManager.MoveCallback callback) {
        _packageManager.unregisterMoveCallback(callback);
    }

    @Override
    public int movePackage(String packageName, VolumeInfo vol) {
        // The package name is forwarded untranslated to the move request.
        return _packageManager.movePackage(packageName, vol);
    }

    @Override
    public VolumeInfo getPackageCurrentVolume(ApplicationInfo app) {
        return _packageManager.getPackageCurrentVolume(app);
    }

    @Override
    public List<VolumeInfo> getPackageCandidateVolumes(ApplicationInfo app) {
        return _packageManager.getPackageCandidateVolumes(app);
    }

    @Override
    public int movePrimaryStorage(VolumeInfo vol) {
        return _packageManager.movePrimaryStorage(vol);
    }

    @Override
    public VolumeInfo getPrimaryStorageCurrentVolume() {
        return _packageManager.getPrimaryStorageCurrentVolume();
    }

    @Override
    public List<VolumeInfo> getPrimaryStorageCandidateVolumes() {
        return _packageManager.getPrimaryStorageCandidateVolumes();
    }

    @Override
    public VerifierDeviceIdentity getVerifierDeviceIdentity() {
        // Passed through with no caching; each call queries the wrapped manager.
        return _packageManager.getVerifierDeviceIdentity();
    }

    @Override
    public boolean isUpgrade() {
        return _packageManager.isUpgrade();
    }

    @Override
    public void addCrossProfileIntentFilter(IntentFilter filter, int sourceUserId, int targetUserId, int flags) {
        // Cross-profile filters are added and cleared on the wrapped manager by user id.
        _packageManager.addCrossProfileIntentFilter(filter, sourceUserId, targetUserId, flags);
    }

    @Override
    public void clearCrossProfileIntentFilters(int sourceUserId) {
        _packageManager.clearCrossProfileIntentFilters(sourceUserId);
    }

    @Override
    public Drawable loadItemIcon(PackageItemInfo itemInfo, ApplicationInfo appInfo) {
        // Item icons are loaded by the wrapped manager from the info objects as given.
        return _packageManager.loadItemIcon(itemInfo, appInfo);
    }

    @Override
    public Drawable loadUnbadgedItemIcon(PackageItemInfo itemInfo, ApplicationInfo appInfo) {
        return _packageManager.loadUnbadgedItemIcon(itemInfo, appInfo);
    }

    @Override
    public boolean isPackageAvailable(String packageName) {
        // The name is checked as given, so the substitute name is not mapped to the real package
        // here.
        return _packageManager.isPackageAvailable(packageName);
    }

    @Override
    public int getInstallReason(String packageName, UserHandle user) {
        // Install reason is read under the untranslated name for the given user.
        return _packageManager.getInstallReason(packageName, user);
    }

    @Override
    public ComponentName getInstantAppResolverSettingsComponent() {
        return _packageManager.getInstantAppResolverSettingsComponent();
    }

    @Override
    public ComponentName getInstantAppInstallerComponent() {
        return _packageManager.getInstantAppInstallerComponent();
    }

    @Override
    public String getInstantAppAndroidId(String packageName, UserHandle user) {
        // Both package name and user are forwarded unchanged.
        return _packageManager.getInstantAppAndroidId(packageName, user);
    }

    @Override
    public void registerDexModule(String dexModulePath, PackageManager.DexModuleRegisterCallback callback) {
        // The path and callback go straight to the wrapped manager, which reports any result
        // through the callback.
        _packageManager.registerDexModule(dexModulePath, callback);
    }
}
