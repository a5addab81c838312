/*
 * Static holder for a cached PackageManager reference; clearPackageManager drops it by setting the
 * field to null.
 */
package com.samsung.mediahub.helper;

import android.content.pm.PackageManager;

public class PackageHolder
{
    private static PackageManager cachedPackageManager;

    public static void clearPackageManager()
    {
        PackageHolder.cachedPackageManager = null;
    }
}
