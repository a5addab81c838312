/*
 * Holds the app's main tab set and a corrupt-content file key.
 */
package com.samsung.mediahub.config;

public class MediaHubConstants
{
    public static enum MainTab
    {
        HOME,
        MOVIES,
        TV_SHOWS,
        MY_MEDIA
    }

    public static String corruptContentFile = "corrupt_content_file";

}
