package com.crashlytics;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ChangedPackages;
import android.content.pm.FeatureInfo;
import android.content.pm.InstrumentationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.pm.SharedLibraryInfo;
import android.content.pm.VersionedPackage;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.UserHandle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.List;

/**
 * PackageManager wrapper that maps an override package name to the real package name.
 */
public class CrashPackageManager extends PackageManager {

    /**
     * Every call goes to this delegate. Methods that call translatePackageName accept either the
     * override or the real name. All others pass their arguments through unchanged, so an override
     * name inside a ComponentName, Intent, ApplicationInfo, uid or name array is not rewritten.
     */
    private final PackageManager _packageManager;
    private final String _packageName;
    private final String _overridePackageName;

    /**
     * Take the current package manager, the real package name, and the replacement package name.
     * @param packageManager the current package manager.
     * @param packageName the real package name.
     * @param overridePackageName the fake package name.
     */
    CrashPackageManager(PackageManager packageManager, String packageName, String overridePackageName) {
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
        // Only an exact, case-sensitive match with the override name is rewritten, and every other
        // value is returned unchanged. With override "com.example.alias" and real name
        // "com.example.app", "com.example.alias" becomes "com.example.app", while
        // "com.example.other" and null pass through. Calling equals on the field keeps a null
        // argument from throwing here, but _overridePackageName itself must not be null or every
        // translating method fails.
        if (_overridePackageName.equals(packageName)) {
            return _packageName;
        } else {
            return packageName;
        }
    }

    @Override
    public PackageInfo getPackageInfo(String packageName, int flags) throws NameNotFoundException {
        // Translating here lets a lookup by the override name resolve to the installed package.
        // The PackageInfo that comes back is the real package's, so its packageName is the real
        // name, not the override.
        return _packageManager.getPackageInfo(translatePackageName(packageName), flags);
    }

    @Override
    public String[] currentToCanonicalPackageNames(String[] names) {
        return _packageManager.currentToCanonicalPackageNames(names);
    }

    @Override
    public String[] canonicalToCurrentPackageNames(String[] names) {
        return _packageManager.canonicalToCurrentPackageNames(names);
    }

    @Override
    public Intent getLaunchIntentForPackage(String packageName) {
        return _packageManager.getLaunchIntentForPackage(translatePackageName(packageName));
    }

    @Override
    public Intent getLeanbackLaunchIntentForPackage(String packageName) {
        // The delegate is called only on Lollipop and up. Older devices get null, not an
        // exception.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return _packageManager.getLeanbackLaunchIntentForPackage(packageName);
        } else {
            return null;
        }
    }

    @Override
    public int[] getPackageGids(String packageName) throws NameNotFoundException {
        // The gids are those of the translated package, so both names return the same result.
        return _packageManager.getPackageGids(translatePackageName(packageName));
    }

    @Override
    public int[] getPackageGids(String packageName, int flags) throws NameNotFoundException {
        return _packageManager.getPackageGids(translatePackageName(packageName), flags);
    }

    @Override
    public int getPackageUid(String packageName, int flags) throws NameNotFoundException {
        // The override name resolves to the real package's uid.
        return _packageManager.getPackageUid(translatePackageName(packageName), flags);
    }

    @Override
    public PermissionInfo getPermissionInfo(String name, int flags) throws NameNotFoundException {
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
        return _packageManager.getApplicationInfo(translatePackageName(packageName), flags);
    }

    @Override
    public ActivityInfo getActivityInfo(ComponentName component, int flags) throws NameNotFoundException {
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

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    @Override
    public ProviderInfo getProviderInfo(ComponentName component, int flags) throws NameNotFoundException {
        return _packageManager.getProviderInfo(component, flags);
    }

    @Override
    public List<PackageInfo> getInstalledPackages(int flags) {
        return _packageManager.getInstalledPackages(flags);
    }

    @Override
    public List<PackageInfo> getPackagesHoldingPermissions(String[] permissions, int flags) {
        // The check is SDK_INT > 18, so API 18 and below get null instead of a list, and callers
        // must check for null.
        if (Build.VERSION.SDK_INT > 18) {
            return _packageManager.getPackagesHoldingPermissions(permissions, flags);
        } else {
            return null;
        }
    }

    @Override
    public int checkPermission(String permName, String packageName) {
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

    @Override
    public int checkSignatures(String pkg1, String pkg2) {
        return _packageManager.checkSignatures(pkg1, pkg2);
    }

    @Override
    public int checkSignatures(int uid1, int uid2) {
        return _packageManager.checkSignatures(uid1, uid2);
    }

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
        // This never consults the delegate. The instant-app cookie methods here keep no state, so
        // this returns a new empty array, getInstantAppCookieMaxBytes reports 0, and update and
        // clear do nothing.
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
        return _packageManager.hasSystemFeature(name);
    }

    @Override
    public boolean hasSystemFeature(String name, int version) {
        return _packageManager.hasSystemFeature(name, version);
    }

    @Override
    public ResolveInfo resolveActivity(Intent intent, int flags) {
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
        // The same API 18-and-below null return applies here as in getPackagesHoldingPermissions.
        if (Build.VERSION.SDK_INT > 18) {
            return _packageManager.queryIntentContentProviders(intent, flags);
        } else {
            return null;
        }
    }

    @Override
    public ProviderInfo resolveContentProvider(String name, int flags) {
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
        return _packageManager.queryInstrumentation(targetPackage, flags);
    }

    @Override
    public Drawable getDrawable(String packageName, int resid, ApplicationInfo appInfo) {
        // The translated name selects which package's resources resid is read from, so resid must
        // belong to the real package when the override name is passed.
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
        // The translated name selects the real package's icon when the override name is given.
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
            return _packageManager.getApplicationBanner(packageName);
        } else {
            return null;
        }
    }

    /**
     * As with getProviderInfo, there is no runtime API check for the logo methods.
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
        // Like getApplicationIcon, an override name yields the real package's logo.
        return _packageManager.getApplicationLogo(translatePackageName(packageName));
    }

    @Override
    public Drawable getUserBadgedIcon(Drawable icon, UserHandle user) {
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
        // As with getDrawable, resid is resolved against the package named after translation.
        return _packageManager.getText(translatePackageName(packageName), resid, appInfo);
    }

    @Override
    public XmlResourceParser getXml(String packageName, int resid, ApplicationInfo appInfo) {
        // As with getText, the XML resource is loaded from the translated package, so resid must
        // belong to it.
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
        return _packageManager.getResourcesForApplication(appPackageName);
    }

    @Override
    public PackageInfo getPackageArchiveInfo(String archiveFilePath, int flags) {
        return _packageManager.getPackageArchiveInfo(archiveFilePath, flags);
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void verifyPendingInstall(int id, int verificationCode) {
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
        _packageManager.setInstallerPackageName(targetPackage, installerPackageName);
    }

    @Override
    public String getInstallerPackageName(String packageName) {
        // The installer is looked up for the translated package.
        return _packageManager.getInstallerPackageName(translatePackageName(packageName));
    }

    @Override
    public void addPackageToPreferred(String packageName) {
        // This write is translated too, so the override name adds the real package to the
        // preferred list.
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
        // The preferred activities cleared are those of the translated package.
        _packageManager.clearPackagePreferredActivities(translatePackageName(packageName));
    }

    @Override
    public int getPreferredActivities(List<IntentFilter> outFilters, List<ComponentName> outActivities, String packageName) {
        // The delegate fills outFilters and outActivities in place. Only entries for the
        // translated package name are matched.
        return _packageManager.getPreferredActivities(outFilters, outActivities, translatePackageName(packageName));
    }

    @Override
    public void setComponentEnabledSetting(ComponentName componentName, int newState, int flags) {
        _packageManager.setComponentEnabledSetting(componentName, newState, flags);
    }

    @Override
    public int getComponentEnabledSetting(ComponentName componentName) {
        return _packageManager.getComponentEnabledSetting(componentName);
    }

    @Override
    public void setApplicationEnabledSetting(String packageName, int newState, int flags) {
        // Because the name is translated, this write changes the enabled state of the real package
        // when given the override name.
        _packageManager.setApplicationEnabledSetting(translatePackageName(packageName), newState, flags);
    }

    @Override
    public int getApplicationEnabledSetting(String packageName) {
        // This reads the state of the translated package, matching what
        // setApplicationEnabledSetting writes.
        return _packageManager.getApplicationEnabledSetting(translatePackageName(packageName));
    }

    @Override
    public boolean isSafeMode() {
        return _packageManager.isSafeMode();
    }

    @Override
    public @NonNull PackageInstaller getPackageInstaller() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return _packageManager.getPackageInstaller();
        } else {
            return null;
        }
    }

    @Override
    public boolean canRequestPackageInstalls() {
        // This is always false, whatever the delegate would report.
        return false;
    }

    /**
     * There is no stored cookie, so there is nothing to clear.
     */
    @Override
    public void clearInstantAppCookie() {}

    @Override
    public @Nullable ChangedPackages getChangedPackages(int sequenceNumber) {
        // This always returns null without asking the delegate, so callers must handle null for
        // every sequence number.
        return null;
    }

    @Override
    public int getInstantAppCookieMaxBytes() {
        return 0;
    }

    @Override
    public PackageInfo getPackageInfo(VersionedPackage versionedPackage, int flags) throws PackageManager.NameNotFoundException {
        return null;
    }

    @Override
    public @NonNull List<SharedLibraryInfo> getSharedLibraries(int flags) {
        return null;
    }

    @Override
    public boolean isInstantApp() {
        // This is always false, and the delegate is not asked.
        return false;
    }

    @Override
    public boolean isInstantApp(String packageName) {
        // This is false for any name, including the real and override names, and no translation is
        // done.
        return false;
    }

    /**
     * Nothing is forwarded, and the hint is dropped for every package name.
     */
    @Override
    public void setApplicationCategoryHint(@NonNull String packageName, int categoryHint) {}

    /**
     * The cookie is discarded, and getInstantAppCookie still returns an empty array afterwards.
     */
    @Override
    public void updateInstantAppCookie(@Nullable byte[] cookie) {}


    // The methods below are the remaining abstract methods of PackageManager at the compile SDK, passed
    // through unchanged.

    @Override
    public android.content.pm.PackageInfo getPackageInfoAsUser(java.lang.String p0, int p1, int p2) throws android.content.pm.PackageManager.NameNotFoundException {
        return _packageManager.getPackageInfoAsUser(p0, p1, p2);
    }

    @Override
    public android.content.Intent getCarLaunchIntentForPackage(java.lang.String p0) {
        return _packageManager.getCarLaunchIntentForPackage(p0);
    }

    @Override
    public int getPackageUidAsUser(java.lang.String p0, int p1) throws android.content.pm.PackageManager.NameNotFoundException {
        return _packageManager.getPackageUidAsUser(p0, p1);
    }

    @Override
    public int getPackageUidAsUser(java.lang.String p0, int p1, int p2) throws android.content.pm.PackageManager.NameNotFoundException {
        return _packageManager.getPackageUidAsUser(p0, p1, p2);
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
    public android.content.pm.ApplicationInfo getApplicationInfoAsUser(java.lang.String p0, int p1, int p2) throws android.content.pm.PackageManager.NameNotFoundException {
        return _packageManager.getApplicationInfoAsUser(p0, p1, p2);
    }

    @Override
    public java.util.List<android.content.pm.PackageInfo> getInstalledPackagesAsUser(int p0, int p1) {
        return _packageManager.getInstalledPackagesAsUser(p0, p1);
    }

    @Override
    public void grantRuntimePermission(java.lang.String p0, java.lang.String p1, android.os.UserHandle p2) {
        _packageManager.grantRuntimePermission(p0, p1, p2);
    }

    @Override
    public void revokeRuntimePermission(java.lang.String p0, java.lang.String p1, android.os.UserHandle p2) {
        _packageManager.revokeRuntimePermission(p0, p1, p2);
    }

    @Override
    public int getPermissionFlags(java.lang.String p0, java.lang.String p1, android.os.UserHandle p2) {
        return _packageManager.getPermissionFlags(p0, p1, p2);
    }

    @Override
    public void updatePermissionFlags(java.lang.String p0, java.lang.String p1, int p2, int p3, android.os.UserHandle p4) {
        _packageManager.updatePermissionFlags(p0, p1, p2, p3, p4);
    }

    @Override
    public boolean shouldShowRequestPermissionRationale(java.lang.String p0) {
        return _packageManager.shouldShowRequestPermissionRationale(p0);
    }

    @Override
    public java.lang.String[] getNamesForUids(int[] p0) {
        return _packageManager.getNamesForUids(p0);
    }

    @Override
    public int getUidForSharedUser(java.lang.String p0) throws android.content.pm.PackageManager.NameNotFoundException {
        return _packageManager.getUidForSharedUser(p0);
    }

    @Override
    public java.util.List<android.content.pm.ApplicationInfo> getInstalledApplicationsAsUser(int p0, int p1) {
        return _packageManager.getInstalledApplicationsAsUser(p0, p1);
    }

    @Override
    public java.util.List<android.content.pm.InstantAppInfo> getInstantApps() {
        return _packageManager.getInstantApps();
    }

    @Override
    public android.graphics.drawable.Drawable getInstantAppIcon(java.lang.String p0) {
        return _packageManager.getInstantAppIcon(p0);
    }

    @Override
    public int getInstantAppCookieMaxSize() {
        return _packageManager.getInstantAppCookieMaxSize();
    }

    @Override
    public boolean setInstantAppCookie(byte[] p0) {
        return _packageManager.setInstantAppCookie(p0);
    }

    @Override
    public java.util.List<android.content.pm.SharedLibraryInfo> getSharedLibrariesAsUser(int p0, int p1) {
        return _packageManager.getSharedLibrariesAsUser(p0, p1);
    }

    @Override
    public java.lang.String getServicesSystemSharedLibraryPackageName() {
        return _packageManager.getServicesSystemSharedLibraryPackageName();
    }

    @Override
    public java.lang.String getSharedSystemSharedLibraryPackageName() {
        return _packageManager.getSharedSystemSharedLibraryPackageName();
    }

    @Override
    public android.content.pm.ResolveInfo resolveActivityAsUser(android.content.Intent p0, int p1, int p2) {
        return _packageManager.resolveActivityAsUser(p0, p1, p2);
    }

    @Override
    public java.util.List<android.content.pm.ResolveInfo> queryIntentActivitiesAsUser(android.content.Intent p0, int p1, int p2) {
        return _packageManager.queryIntentActivitiesAsUser(p0, p1, p2);
    }

    @Override
    public java.util.List<android.content.pm.ResolveInfo> queryBroadcastReceiversAsUser(android.content.Intent p0, int p1, int p2) {
        return _packageManager.queryBroadcastReceiversAsUser(p0, p1, p2);
    }

    @Override
    public android.content.pm.ResolveInfo resolveServiceAsUser(android.content.Intent p0, int p1, int p2) {
        return _packageManager.resolveServiceAsUser(p0, p1, p2);
    }

    @Override
    public java.util.List<android.content.pm.ResolveInfo> queryIntentServicesAsUser(android.content.Intent p0, int p1, int p2) {
        return _packageManager.queryIntentServicesAsUser(p0, p1, p2);
    }

    @Override
    public java.util.List<android.content.pm.ResolveInfo> queryIntentContentProvidersAsUser(android.content.Intent p0, int p1, int p2) {
        return _packageManager.queryIntentContentProvidersAsUser(p0, p1, p2);
    }

    @Override
    public android.content.pm.ProviderInfo resolveContentProviderAsUser(java.lang.String p0, int p1, int p2) {
        return _packageManager.resolveContentProviderAsUser(p0, p1, p2);
    }

    @Override
    public android.graphics.drawable.Drawable getUserBadgeForDensity(android.os.UserHandle p0, int p1) {
        return _packageManager.getUserBadgeForDensity(p0, p1);
    }

    @Override
    public android.graphics.drawable.Drawable getUserBadgeForDensityNoBackground(android.os.UserHandle p0, int p1) {
        return _packageManager.getUserBadgeForDensityNoBackground(p0, p1);
    }

    @Override
    public android.content.res.Resources getResourcesForApplicationAsUser(java.lang.String p0, int p1) throws android.content.pm.PackageManager.NameNotFoundException {
        return _packageManager.getResourcesForApplicationAsUser(p0, p1);
    }

    @Override
    public int installExistingPackage(java.lang.String p0) throws android.content.pm.PackageManager.NameNotFoundException {
        return _packageManager.installExistingPackage(p0);
    }

    @Override
    public int installExistingPackage(java.lang.String p0, int p1) throws android.content.pm.PackageManager.NameNotFoundException {
        return _packageManager.installExistingPackage(p0, p1);
    }

    @Override
    public int installExistingPackageAsUser(java.lang.String p0, int p1) throws android.content.pm.PackageManager.NameNotFoundException {
        return _packageManager.installExistingPackageAsUser(p0, p1);
    }

    @Override
    public void verifyIntentFilter(int p0, int p1, java.util.List<java.lang.String> p2) {
        _packageManager.verifyIntentFilter(p0, p1, p2);
    }

    @Override
    public int getIntentVerificationStatusAsUser(java.lang.String p0, int p1) {
        return _packageManager.getIntentVerificationStatusAsUser(p0, p1);
    }

    @Override
    public boolean updateIntentVerificationStatusAsUser(java.lang.String p0, int p1, int p2) {
        return _packageManager.updateIntentVerificationStatusAsUser(p0, p1, p2);
    }

    @Override
    public java.util.List<android.content.pm.IntentFilterVerificationInfo> getIntentFilterVerifications(java.lang.String p0) {
        return _packageManager.getIntentFilterVerifications(p0);
    }

    @Override
    public java.util.List<android.content.IntentFilter> getAllIntentFilters(java.lang.String p0) {
        return _packageManager.getAllIntentFilters(p0);
    }

    @Override
    public java.lang.String getDefaultBrowserPackageNameAsUser(int p0) {
        return _packageManager.getDefaultBrowserPackageNameAsUser(p0);
    }

    @Override
    public boolean setDefaultBrowserPackageNameAsUser(java.lang.String p0, int p1) {
        return _packageManager.setDefaultBrowserPackageNameAsUser(p0, p1);
    }

    @Override
    public void setUpdateAvailable(java.lang.String p0, boolean p1) {
        _packageManager.setUpdateAvailable(p0, p1);
    }

    @Override
    public void deletePackage(java.lang.String p0, android.content.pm.IPackageDeleteObserver p1, int p2) {
        _packageManager.deletePackage(p0, p1, p2);
    }

    @Override
    public void deletePackageAsUser(java.lang.String p0, android.content.pm.IPackageDeleteObserver p1, int p2, int p3) {
        _packageManager.deletePackageAsUser(p0, p1, p2, p3);
    }

    @Override
    public void clearApplicationUserData(java.lang.String p0, android.content.pm.IPackageDataObserver p1) {
        _packageManager.clearApplicationUserData(p0, p1);
    }

    @Override
    public void deleteApplicationCacheFiles(java.lang.String p0, android.content.pm.IPackageDataObserver p1) {
        _packageManager.deleteApplicationCacheFiles(p0, p1);
    }

    @Override
    public void deleteApplicationCacheFilesAsUser(java.lang.String p0, int p1, android.content.pm.IPackageDataObserver p2) {
        _packageManager.deleteApplicationCacheFilesAsUser(p0, p1, p2);
    }

    @Override
    public void freeStorageAndNotify(java.lang.String p0, long p1, android.content.pm.IPackageDataObserver p2) {
        _packageManager.freeStorageAndNotify(p0, p1, p2);
    }

    @Override
    public void freeStorage(java.lang.String p0, long p1, android.content.IntentSender p2) {
        _packageManager.freeStorage(p0, p1, p2);
    }

    @Override
    public void getPackageSizeInfoAsUser(java.lang.String p0, int p1, android.content.pm.IPackageStatsObserver p2) {
        _packageManager.getPackageSizeInfoAsUser(p0, p1, p2);
    }

    @Override
    public void replacePreferredActivity(android.content.IntentFilter p0, int p1, android.content.ComponentName[] p2, android.content.ComponentName p3) {
        _packageManager.replacePreferredActivity(p0, p1, p2, p3);
    }

    @Override
    public android.content.ComponentName getHomeActivities(java.util.List<android.content.pm.ResolveInfo> p0) {
        return _packageManager.getHomeActivities(p0);
    }

    @Override
    public void flushPackageRestrictionsAsUser(int p0) {
        _packageManager.flushPackageRestrictionsAsUser(p0);
    }

    @Override
    public boolean setApplicationHiddenSettingAsUser(java.lang.String p0, boolean p1, android.os.UserHandle p2) {
        return _packageManager.setApplicationHiddenSettingAsUser(p0, p1, p2);
    }

    @Override
    public boolean getApplicationHiddenSettingAsUser(java.lang.String p0, android.os.UserHandle p1) {
        return _packageManager.getApplicationHiddenSettingAsUser(p0, p1);
    }

    @Override
    public void addOnPermissionsChangeListener(android.content.pm.PackageManager.OnPermissionsChangedListener p0) {
        _packageManager.addOnPermissionsChangeListener(p0);
    }

    @Override
    public void removeOnPermissionsChangeListener(android.content.pm.PackageManager.OnPermissionsChangedListener p0) {
        _packageManager.removeOnPermissionsChangeListener(p0);
    }

    @Override
    public android.content.pm.KeySet getKeySetByAlias(java.lang.String p0, java.lang.String p1) {
        return _packageManager.getKeySetByAlias(p0, p1);
    }

    @Override
    public android.content.pm.KeySet getSigningKeySet(java.lang.String p0) {
        return _packageManager.getSigningKeySet(p0);
    }

    @Override
    public boolean isSignedBy(java.lang.String p0, android.content.pm.KeySet p1) {
        return _packageManager.isSignedBy(p0, p1);
    }

    @Override
    public boolean isSignedByExactly(java.lang.String p0, android.content.pm.KeySet p1) {
        return _packageManager.isSignedByExactly(p0, p1);
    }

    @Override
    public boolean isPackageSuspendedForUser(java.lang.String p0, int p1) {
        return _packageManager.isPackageSuspendedForUser(p0, p1);
    }

    @Override
    public int getMoveStatus(int p0) {
        return _packageManager.getMoveStatus(p0);
    }

    @Override
    public void registerMoveCallback(android.content.pm.PackageManager.MoveCallback p0, android.os.Handler p1) {
        _packageManager.registerMoveCallback(p0, p1);
    }

    @Override
    public void unregisterMoveCallback(android.content.pm.PackageManager.MoveCallback p0) {
        _packageManager.unregisterMoveCallback(p0);
    }

    @Override
    public int movePackage(java.lang.String p0, android.os.storage.VolumeInfo p1) {
        return _packageManager.movePackage(p0, p1);
    }

    @Override
    public android.os.storage.VolumeInfo getPackageCurrentVolume(android.content.pm.ApplicationInfo p0) {
        return _packageManager.getPackageCurrentVolume(p0);
    }

    @Override
    public java.util.List<android.os.storage.VolumeInfo> getPackageCandidateVolumes(android.content.pm.ApplicationInfo p0) {
        return _packageManager.getPackageCandidateVolumes(p0);
    }

    @Override
    public int movePrimaryStorage(android.os.storage.VolumeInfo p0) {
        return _packageManager.movePrimaryStorage(p0);
    }

    @Override
    public android.os.storage.VolumeInfo getPrimaryStorageCurrentVolume() {
        return _packageManager.getPrimaryStorageCurrentVolume();
    }

    @Override
    public java.util.List<android.os.storage.VolumeInfo> getPrimaryStorageCandidateVolumes() {
        return _packageManager.getPrimaryStorageCandidateVolumes();
    }

    @Override
    public android.content.pm.VerifierDeviceIdentity getVerifierDeviceIdentity() {
        return _packageManager.getVerifierDeviceIdentity();
    }

    @Override
    public boolean isUpgrade() {
        return _packageManager.isUpgrade();
    }

    @Override
    public void addCrossProfileIntentFilter(android.content.IntentFilter p0, int p1, int p2, int p3) {
        _packageManager.addCrossProfileIntentFilter(p0, p1, p2, p3);
    }

    @Override
    public void clearCrossProfileIntentFilters(int p0) {
        _packageManager.clearCrossProfileIntentFilters(p0);
    }

    @Override
    public android.graphics.drawable.Drawable loadItemIcon(android.content.pm.PackageItemInfo p0, android.content.pm.ApplicationInfo p1) {
        return _packageManager.loadItemIcon(p0, p1);
    }

    @Override
    public android.graphics.drawable.Drawable loadUnbadgedItemIcon(android.content.pm.PackageItemInfo p0, android.content.pm.ApplicationInfo p1) {
        return _packageManager.loadUnbadgedItemIcon(p0, p1);
    }

    @Override
    public boolean isPackageAvailable(java.lang.String p0) {
        return _packageManager.isPackageAvailable(p0);
    }

    @Override
    public int getInstallReason(java.lang.String p0, android.os.UserHandle p1) {
        return _packageManager.getInstallReason(p0, p1);
    }

    @Override
    public android.content.ComponentName getInstantAppResolverSettingsComponent() {
        return _packageManager.getInstantAppResolverSettingsComponent();
    }

    @Override
    public android.content.ComponentName getInstantAppInstallerComponent() {
        return _packageManager.getInstantAppInstallerComponent();
    }

    @Override
    public java.lang.String getInstantAppAndroidId(java.lang.String p0, android.os.UserHandle p1) {
        return _packageManager.getInstantAppAndroidId(p0, p1);
    }

    @Override
    public void registerDexModule(java.lang.String p0, android.content.pm.PackageManager.DexModuleRegisterCallback p1) {
        _packageManager.registerDexModule(p0, p1);
    }
}
