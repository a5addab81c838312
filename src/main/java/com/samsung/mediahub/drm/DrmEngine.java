/*
 * Abstract base for a DRM engine. Subclasses supply the license queries, storage and reset, while
 * this class holds state that the static facade reads and writes directly: context, download
 * database, region code and the ready and busy flags. Two level setters map a level onto the
 * ten-entry thresholds table to fix the primary and secondary limits, and two lookups map a value
 * back to an index in that table. File-name helpers derive a MIME type and a scheme name from the
 * extension.
 */
package com.samsung.mediahub.drm;

import android.content.Context;

import com.samsung.mediahub.database.DownloadDatabase;

public abstract class DrmEngine {

    protected int primaryLimit;

    protected int secondaryLimit;

    protected boolean active;

    protected Context context = null;

    /**
     * Ascending limit table, indexed by level minus one; the two index lookups search it for the
     * first entry above a value.
     */
    protected final int [] thresholds = {1, 1, 3, 5, 20, 40, 60, 80, 100, 100};

    protected DownloadDatabase cacheStore = null;

    protected boolean enabled;

    /**
     * Last index chosen by either level setter; both setters write this one field, so the most
     * recent call wins.
     */
    protected int level = 0;

    protected int counter = 0;

    /**
     * Written only through the facade's setReady and read by its isReady.
     */
    protected boolean ready = false;

    public boolean isActive() {
        return active;
    }

    public DrmEngine() {

    }

    public abstract int queryStatus(String URL, int action, String seccion);

    public abstract int queryRightsInfo(String URL, String seccion,
            String recordId);

    public abstract String fetchString(String URL, int action, String seccion);

    public abstract void reset();

    /**
     * Levels 1 to 10 map to table indexes 0 to 9, and 0 is treated like 1. For example, level 3
     * gives index 2 and a limit of 3, while 0 and 1 both give a limit of 1. A level must stay
     * within 0..10 for the index to land inside the table.
     */
    public void setPrimaryLevel(int level) {
        if (level > 0)
            level = level - 1;

        primaryLimit = thresholds[level];

        this.level = level;

    }

    public abstract void saveValue(String URL, long downloadId);

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public abstract boolean hasRights(String URL, String seccion);

    public abstract void clearItem(String ContentId);

    public abstract int queryAttribute(String URL, int action, String seccion);

    public abstract int queryAttributeString(String URL, String seccion,
            String recordId);

    public abstract void storeValue(String URL, long downloadId);

    /**
     * Matches on the exact, case-sensitive suffix; an unknown extension yields an empty string
     * rather than null.
     */
    protected String getMimeType(String fileName) {
        if (fileName.endsWith(".dcf")) {
            return "application/vnd.oma.drm.content";
        } else if (fileName.endsWith(".avi")) {
            return "video/mux/AVI";
        } else if (fileName.endsWith(".mkv")) {
            return "video/mux/MKV";
        } else if (fileName.endsWith(".divx")) {
            return "video/mux/DivX";
        } else if (fileName.endsWith(".pyv")) {
            return "video/vnd.ms-playready.media.pyv";
        } else if (fileName.endsWith(".pya")) {
            return "audio/vnd.ms-playready.media.pya";
        } else if (fileName.endsWith(".wmv")) {
            return "video/x-ms-wmv";
        } else if (fileName.endsWith(".wma")) {
            return "audio/x-ms-wma";
        } else if (fileName.endsWith(".pye")) {
            return "video/vnd.ms-playready.media.pye";
        } else {
            return ("");
        }
    }

    /**
     * Unlike getMimeType, an unknown extension gives null here, and .pye, which does have a MIME
     * type, gets no scheme.
     */
    protected String getDrmScheme(String fileName) {
        if (fileName.endsWith(".dcf")) {
            return "omadrm";
        } else if (fileName.endsWith(".avi") || fileName.endsWith(".mkv")
                || fileName.endsWith(".divx")) {
            return "divx";
        } else if (fileName.endsWith(".pyv") || fileName.endsWith(".pya")
                || fileName.endsWith(".wmv") || fileName.endsWith(".wma")) {
            return "playready";
        }

        return null;
    }

    public void setSecondaryLevel(int level) {
        if (level > 0)
            level = level - 1;

        secondaryLimit = thresholds[level];

        this.level = level;
    }

    public abstract void updateValue(String URL, long downloadId);

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Set through the facade; while true, the facade's queryStatus makes one live engine call and
     * clears the flag, otherwise it answers from the download database.
     */
    protected boolean busy = false;

    public abstract boolean isRunning();

    /**
     * Returns the first index whose threshold exceeds the value: 4 passes 1, 1 and 3 and stops at
     * 5, giving index 3. A value of 100 or more exceeds no entry and gives 0, the same as a value
     * of 0.
     */
    public int findLevelIndex(int level) {

        for (int i = 0; i < thresholds.length; i++) {
            if (level < thresholds[i]) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Default region code, replaced in init by the setting read from the content API when that
     * setting object is available.
     */
    protected String region = "N";

    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Same search as findLevelIndex over the same table, so both return identical results for the
     * same value.
     */
    public int findSecondaryLevelIndex(int level) {

        for (int i = 0; i < thresholds.length; i++) {
            if (level < thresholds[i]) {
                return i;
            }
        }
        return 0;
    }

    public int getPrimaryLimit() {
        return primaryLimit;
    }

    public int getSecondaryLimit() {
        return secondaryLimit;
    }

    public boolean isBusy() {
        return busy;
    }

}
