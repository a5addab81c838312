/*
 * Wraps three UI calls: a plain theme setter, a content-description setter that runs only on API
 * 15 or later, and a reflective call to a search view animation method that may be absent.
 */
package com.samsung.mediahub;

import android.app.Activity;
import android.os.Build;
import android.widget.RemoteViews;
import android.widget.SearchView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class UiCompat
{

    public static void setActivityTheme(Activity activity, int id)
    {
        activity.setTheme(id);
    }

    public static void setViewDescription(RemoteViews remoteViews, int sharePanelId, CharSequence shareApp)
    {
        if (Build.VERSION.SDK_INT >= 15)
            remoteViews.setContentDescription(sharePanelId, shareApp);
    }

    public static void enableSearchAnimation(SearchView searchView, boolean enabled)
    {
      try
      {
          // Looked up by name at runtime. If the method does not exist, the exception lands in the
          // last catch and is ignored, while failures inside the call are printed.
          Method actionBarSearchMethod = searchView.getClass().getMethod("setSearchViewAnimation", boolean.class);
          actionBarSearchMethod.invoke(searchView, enabled);
      } catch (InvocationTargetException e)
      {
          e.printStackTrace();
      } catch (IllegalArgumentException e)
      {

          e.printStackTrace();
      } catch (Exception e)
      {
          // do nothing
      }
    }
}
