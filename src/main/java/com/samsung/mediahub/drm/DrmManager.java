/*
 * Static facade around one shared engine instance: init builds the engine when the platform DRM
 * client class loads, then fills in its context, region setting and download database. Every other
 * method forwards to that engine. Each call first checks for a missing engine and returns a fixed
 * fallback instead, so callers work unchanged on devices without DRM support. Status queries
 * normally come from the download database, and a live engine query happens only once after the
 * busy flag is set.
 */
package com.samsung.mediahub.drm;

import android.content.Context;

import com.samsung.mediahub.Main;
import com.samsung.mediahub.database.DownloadDatabase;
import com.samsung.mediahub.contentProvider.HubSettings;

public class DrmManager {

    /**
     * Shared across the process; null until init succeeds, and null again after release.
     */
    public static DrmEngine drmManager = null;

    public static void release() {

        drmManager = null;
    }

    public static void init(Context context) {

        try {
            // forName either returns a class or throws, so reaching the constructor means the
            // platform DRM client class is present.
            if (Class.forName("android.drm.DrmManagerClient") != null)
                drmManager = new PlayReadyDrmManager(context);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return;
        } catch (ExceptionInInitializerError e) {
            e.printStackTrace();
            return;
        } catch (Throwable th) {
            th.printStackTrace();
            return;
        }

        // Runs only after construction succeeded, so the field is not null from here on.
        HubSettings config = Main.getContentApi(context);

        if (config != null)
            drmManager.region = config.getDomainSupportYn();

        drmManager.context = context;

        drmManager.cacheStore = DownloadDatabase.getInstance(context);

    }

    public static boolean isReady() {
        if (drmManager == null)
            return false;

        return drmManager.ready;
    }

    public static void setReady(boolean ready) {

        if (drmManager != null)
            drmManager.ready = ready;
    }

    public static void reset() {

        if (drmManager != null)
            drmManager.reset();
    }

    public static boolean hasDrmManager() {
        return drmManager != null;
    }

    public static void setEnabled(boolean enabled) {

        if (drmManager != null)
            drmManager.setEnabled(enabled);
    }

    public static boolean isEnabledFlag() {

        return drmManager != null ? drmManager.isEnabled() : false;
    }

    public static void clearItem(String ContentId) {

        if (drmManager != null)
            drmManager.clearItem(ContentId);
    }

    public static int queryRightsInfo(String URL, String seccion, String recordId) {

        if (drmManager != null)
            return drmManager.queryRightsInfo(URL, seccion, recordId);

        // Fallback when no engine exists; queryAttributeString returns the same value in that
        // case.
        return -2000;
    }

    public static int queryStatus(String URL, int action, String seccion) {
        if (drmManager != null) {

            // The busy flag works as a one-shot request: it is cleared before the live engine
            // query, so the next call reads from the database again.
            if (drmManager.isBusy()) {
                drmManager.setBusy(false);
                return drmManager.queryStatus(URL, action, seccion);
            } else {
                // Fetches the database again if init never stored it, so the lookup below has a
                // target.
                if (drmManager.cacheStore == null)
                    drmManager.cacheStore = DownloadDatabase
                            .getInstance(drmManager.context);

                return drmManager.cacheStore.getLicenseState(action, seccion);
            }
        } else {
            // Fallback status when no engine exists; queryAttribute and fetchStringValue return
            // the same value.
            return 1;
        }
    }

    public static int fetchStringValue(String URL, int action, String seccion) {

        // Calls the engine's queryStatus directly, bypassing the busy flag and the database path
        // used by queryStatus above.
        if (drmManager != null)
            return drmManager.queryStatus(URL, action, seccion);

        return 1;
    }

    public static void setPrimaryLevel(int level) {

        if (drmManager != null)
            drmManager.setPrimaryLevel(level);
    }

    public static void storeValue(String URL, long downloadId) {
        if (drmManager != null)
            drmManager.storeValue(URL, downloadId);
    }

    public static String fetchFromCache(String URL, int action, String seccion) {
        if (drmManager != null)
            return drmManager.fetchString(URL, action, seccion);

        return null;
    }

    public static void saveValue(String URL, long downloadId) {

        if (drmManager != null)
            drmManager.saveValue(URL, downloadId);
    }

    public static void setActive(boolean active) {
        if (drmManager != null)
            drmManager.setActive(active);
    }

    /**
     * Reports the engine's active flag; the enabled flag is read by isEnabledFlag instead.
     */
    public static boolean isEnabled() {
        return drmManager != null ? drmManager.isActive() : false;
    }

    public static void updateValue(String URL, long downloadId) {
        if (drmManager != null)
            drmManager.updateValue(URL, downloadId);
    }

    public static void setSecondaryLevel(int level) {
        if (drmManager != null)
            drmManager.setSecondaryLevel(level);
    }

    public static boolean hasRights(String file, String uri) {

        return drmManager != null ? drmManager.hasRights(file, uri) : false;
    }

    public static boolean isRunning() {
        return drmManager != null ? drmManager.isRunning() : false;
    }

    /**
     * Without an engine, both index lookups return 7 and both limit getters return 100.
     */
    public static int findThresholdIndex(int level) {
        return drmManager != null ? drmManager.findSecondaryLevelIndex(level)
                : 7;
    }

    public static int findLevelIndex(int level) {
        return drmManager != null ? drmManager.findLevelIndex(level) : 7;
    }

    public static int getPrimaryLimit() {
        return drmManager != null ? drmManager.getPrimaryLimit() : 100;
    }

    public static int getSecondaryLimit() {
        return drmManager != null ? drmManager.getSecondaryLimit() : 100;
    }

    public static int queryAttribute(String URL, int action, String seccion) {

        return drmManager != null ? drmManager.queryAttribute(URL, action,
                seccion) : 1;
    }

    public static int queryAttributeString(String URL, String seccion,
            String recordId) {

        return drmManager != null ? drmManager.queryAttributeString(URL, seccion,
                recordId) : -2000;

    }

}
