/*
 * Holds per-device layout dimensions in static fields, chosen by the screen size class that
 * NetworkHelper reports, and hands them out for the current orientation. applyLayoutForDevice has
 * to run before the getters return the values meant for the device; Eula calls it on every
 * configuration change. No case assigns every field, so a field a case skips keeps the value from
 * an earlier call, or zero if nothing has set it. The getters pick the landscape or the portrait
 * value using MediaHubUtils.isLandscape.
 */
package com.samsung.mediahub.config;

import android.app.Activity;
import android.content.Context;

import com.samsung.mediahub.common.MediaHubUtils;
import com.samsung.mediahub.helper.NetworkHelper;

public class LayoutMetrics {

   /**
    * These static fields are shared by all callers in the process, so one apply call changes what
    * every getter returns.
    */
   private static int landscapeItemHeight;
   private static int portraitItemHeight;
   private static int landscapeItemMargin;
   private static int portraitItemMargin;
   private static int extraHeight;
   private static int textSize;
   private static int landscapeSpacing;
   private static int portraitSpacing;
   private static int landscapeTitleHeight;
   private static int portraitTitleHeight;
   private static int landscapeTitleMargin;
   private static int portraitTitleMargin;
   private static int thumbnailStartInset;
   private static int thumbnailWidth;

   public static int getLandscapeSpacing() {
      return landscapeSpacing;
   }


   /**
    * Size classes 10, 13 and 15 are the only ones that read the display width, so for them the
    * context must be an Activity.
    */
   public static void applyLayoutForDevice(Context context) {
      switch (NetworkHelper.getScreenSizeClass(context)) {

      case 5:
         landscapeItemHeight = 6;
         portraitItemHeight  = 90;
         landscapeItemMargin = 0;
         portraitItemMargin  =0;

         portraitTitleHeight = 118;
         landscapeTitleHeight = 131;
         portraitTitleMargin  = 168;
         landscapeTitleMargin = 187;
         break;
      case 6:
         landscapeItemHeight = 18;
         portraitItemHeight  = 105;
         landscapeItemMargin = 0;
         portraitItemMargin  =0;

         portraitTitleHeight = 118;
         landscapeTitleHeight = 131;
         portraitTitleMargin  = 168;
         landscapeTitleMargin = 187;
         break;
      case 7:
      // Classes 7, 8 and 12 share one set of values, and this is the only branch that sets
      // extraHeight and textSize.
      case 8:
      case 12:
         landscapeItemHeight = 12;
         portraitItemHeight  = 124;
         landscapeItemMargin = 0;
         portraitItemMargin  =0;

         extraHeight = 502;
         textSize = 120;
         portraitTitleHeight = 178;
         landscapeTitleHeight = 211;
         portraitTitleMargin  = 252;
         landscapeTitleMargin = 301;
         break;
      case 10:
         landscapeItemHeight = 15;
         portraitItemHeight  = 20;
         landscapeItemMargin = 2;
         portraitItemMargin  =0;

         landscapeSpacing = 7;
         portraitSpacing = 8;

         // Integer division truncates the result. For example, a 1080-pixel-wide display gives an
         // inset of 8640/100 = 86 and a width of 71280/100 = 712.
         thumbnailStartInset = (getDisplayWidth(context) * 8) / 100;
         thumbnailWidth = (getDisplayWidth(context) * 66) / 100;
         break;
      case 11:
         landscapeItemHeight = 19;
         portraitItemHeight  = 110;
         landscapeItemMargin = 0;
         portraitItemMargin  =170;

         portraitTitleHeight = 118;
         landscapeTitleHeight = 126;
         portraitTitleMargin  = 168;
         landscapeTitleMargin = 179;
         break;
      case 13:
         landscapeItemHeight = 15;
         portraitItemHeight  = 20;
         landscapeItemMargin = 26;
         portraitItemMargin  =0;

         landscapeSpacing = 11;
         portraitSpacing = 11;

         thumbnailStartInset = (getDisplayWidth(context) * 8) / 100;
         thumbnailWidth = (getDisplayWidth(context) * 66) / 100;
         break;
      case 15:
         landscapeItemHeight = 20;
         portraitItemHeight  = 26;
         landscapeItemMargin = 35;
         portraitItemMargin  =0;

         landscapeSpacing = 14;
         portraitSpacing = 15;

         thumbnailStartInset = (getDisplayWidth(context) * 8) / 100;
         thumbnailWidth = (getDisplayWidth(context) * 66) / 100;
         break;
      case 16:
      // Classes 16 and 17 set spacing but leave the title fields and the thumbnail values as they
      // were.
      case 17:
         landscapeItemHeight = 30;
         portraitItemHeight  = 80;
         landscapeItemMargin = 2;
         portraitItemMargin  =28;

         landscapeSpacing = 7;
         portraitSpacing = 8;
         break;
      // Any unlisted class gets case 5's values, except that the landscape item margin is 11
      // instead of 0.
      default:
         landscapeItemHeight = 6;
         portraitItemHeight  = 90;
         landscapeItemMargin = 11;
         portraitItemMargin  =0;

         portraitTitleHeight = 118;
         landscapeTitleHeight = 131;
         portraitTitleMargin  = 168;
         landscapeTitleMargin = 187;
         break;
      }

   }

 public static int getPortraitSpacing() {
      return portraitSpacing;
   }

   public static int getDisplayWidth(Context context) {
      // The cast throws ClassCastException when the context is not an Activity, such as an
      // application context.
      return ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
   }

   public static int getItemHeight(Context context) {
      // The orientation is checked on every call, so after a rotation the other stored value is
      // returned without reapplying.
      return MediaHubUtils.isLandscape(context) ? landscapeItemHeight : portraitItemHeight;
   }

   public static int getItemMargin(Context context) {
      return MediaHubUtils.isLandscape(context) ? landscapeItemMargin : portraitItemMargin;
   }

   public static int getTitleHeight(Context context) {
      return MediaHubUtils.isLandscape(context) ? landscapeTitleHeight : portraitTitleHeight;
   }

   public static int getTitleMargin(Context context) {
      return MediaHubUtils.isLandscape(context) ? landscapeTitleMargin : portraitTitleMargin;
   }
}
