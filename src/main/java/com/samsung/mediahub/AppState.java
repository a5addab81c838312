/*
 * Global mutable flags; skipSimCheck is fixed once, at class load, as the inverse of
 * simCheckEnabled.
 */
package com.samsung.mediahub;

public class AppState
{
    public static boolean simCheckEnabled = true;
    public static boolean skipSimCheck = false;
    public static boolean stagingServer = false;

    public static int logLevel = 0;

    static 
    {
        if (simCheckEnabled) {
        	skipSimCheck = false;
        } else {
        	skipSimCheck = true;
        }

    }

}
