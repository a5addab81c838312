/*
 * Attaches hover popups to views, but only on devices whose package manager reports the hovering
 * feature. The content is filled lazily, each time the popup asks for it. showListingHovering and
 * showDetailHovering map a list entry or a product onto showHoverPopup. That method shows title,
 * genre, release or air date, audio and subtitle lines, and hides any line whose value is empty.
 * showCategoryDetail looks up a grouped list by ID and shows up to three of its items. Both
 * registration paths set the same popup type, offset, gravity and toast animation. Because the
 * inflated content is kept and reused on later hovers, each fill resets visibility before it
 * decides what to show.
 */
package com.samsung.mediahub.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HoverPopupWindow;
import android.widget.ImageView;
import android.widget.TextView;

import com.samsung.mediahub.R;

import java.util.ArrayList;

@SuppressWarnings ("javadoc") public class HoveringUtils {

   public static void showListingHovering(final Context context, final View view, final CommonStructure.ContentsList items) {

      // Audio is passed as null, so for listings the audio line is always hidden.
      showHoverPopup(context, view, items.productType, items.productTitle, items.genre, items.releaseDate, null, items.captionLanguageList);

   }

   public static void showDetailHovering(final Context context, final View view, final CommonStructure.ProductItem product) {

      // Like the listing case, audio is null here, so only title, genre, date and subtitles can
      // appear.
      showHoverPopup(context, view, product.productTypeCode, product.productTitle, product.genre, product.releaseDate, null, product.captionLanguageList);

   }

   public static void showHoverPopup(final Context context, final View view, final String contentType, final String title,
         final String genre, final String released, final String audio,
         final ArrayList<CommonStructure.CaptionLanguageList> subtitles) {
      // A null context or view means no listener is registered, and the call returns without
      // effect.
      if (context != null && view != null) {
         if (isSupportHovering(context)) {
            HoverPopupWindow.setHoverPopupType(view, 3);

            HoverPopupWindow.getHoverPopupWindow(view).setHoverPopupListener(new HoverPopupWindow.HoverPopupListener() {
               @Override
               public boolean onSetContentView(View panelOwner, HoverPopupWindow hwindow) {

                  // The layout is inflated only on the first show. Later calls reuse the same
                  // content, so each line must have its state set again.
                  if (hwindow.getContent() == null) {
                     hwindow.setContent(LayoutInflater.from(panelOwner.getContext())
                           .inflate(R.layout.hovering_contents_detail_info, null));
                  }
                  TextView titleText = ((TextView) hwindow.getContent().findViewById(R.id.tv_hovering_title));
                  titleText.setText(title);

                  TextView genreText = ((TextView) hwindow.getContent().findViewById(R.id.tv_hovering_genre));
                  // The line is reset to visible before the check because a previous fill may have
                  // hidden it.
                  genreText.setVisibility(View.VISIBLE);

                  if (genre == null || genre.equals("")) {
                     genreText.setVisibility(View.GONE);
                  } else {
                     genreText.setText(context.getText(R.string.genre) + " : " + genre);
                  }

                  TextView releasedText = ((TextView) hwindow.getContent().findViewById(R.id.tv_hovering_released));
                  releasedText.setVisibility(View.VISIBLE);

                  // An empty date hides the line whatever the content type. Otherwise a null or
                  // "01" content type gets the released label, and any other type, such as "02",
                  // gets the air date label.
                  if (released == null || released.equals("")) {
                     releasedText.setVisibility(View.GONE);
                  } else if (contentType == null || contentType.equals("01")) {
                     releasedText.setText(context.getText(R.string.released) + " : " + released);
                  } else {
                     releasedText.setText(context.getText(R.string.air_date) + " : " + released);
                  }

                  TextView audioText = ((TextView) hwindow.getContent().findViewById(R.id.tv_hovering_audio));
                  audioText.setVisibility(View.VISIBLE);
                  if (audio == null || audio.equals("")) {
                     audioText.setVisibility(View.GONE);
                  } else {
                     audioText.setText(context.getText(R.string.audio) + " : " + audio);
                  }

                  TextView subtitleText = ((TextView) hwindow.getContent().findViewById(R.id.tv_hovering_subtitles));
                  subtitleText.setVisibility(View.VISIBLE);
                  // The subtitle line is hidden for an empty list, and also for a single entry
                  // with no language.
                  if (subtitles == null || subtitles.size() == 0) {
                     subtitleText.setVisibility(View.GONE);
                  } else if (subtitles.size() == 1
                        && (subtitles.get(0).captionLanguage == null || subtitles.get(0).captionLanguage.equals(""))) {
                     subtitleText.setVisibility(View.GONE);
                  } else {
                     String tempSubtitle = context.getText(R.string.subtitles) + " : ";
                     // The entries are joined with ", " and no separator follows the last one. For
                     // example, languages en and fr give "<subtitles label> : en, fr".
                     for (int i = 0; i < subtitles.size(); i++) {

                        tempSubtitle += (subtitles.get(i).captionLanguage);
                        if (i != subtitles.size() - 1) {
                           tempSubtitle += ", ";
                        }
                     }

                     subtitleText.setText(tempSubtitle);
                  }
                  return true;
               }
            });
            // These three settings apply on every call, even when a listener is already attached
            // to the view.
            HoverPopupWindow.getHoverPopupWindow(view).setPopupPosOffset(0, 0);
            HoverPopupWindow.getHoverPopupWindow(view).setPopupGravity(20561);
            HoverPopupWindow.getHoverPopupWindow(view).setAnimationStyle(android.R.style.Animation_Toast);

         }
      }
   }

   // Each ID must resolve to a view inside content, because the lookup result is used directly.
   private static void hideViews(View content, int... ids) {
      for (int id : ids) {
         content.findViewById(id).setVisibility(View.GONE);
      }
   }

   // Returns true only when the package manager reports the "com.sec.feature.hovering_ui" feature
   // string.
   public static boolean isSupportHovering(Context context) {
      PackageManager pm = context.getPackageManager();
      if (pm.hasSystemFeature("com.sec.feature.hovering_ui")) {
         return true;
      } else {
         return false;
      }
   }

   public static void showCategoryDetail(final Context context, final View view, String stringID) {

      // The cache lookup runs before the null and feature checks. A null group or a null contents
      // list means no popup is registered.
      CommonStructure.GroupedList statsGroup = CategoryCache.buildPrimaryItemResult(stringID);
      if (context != null && view != null && statsGroup != null && statsGroup.contentsList != null) {
         if (isSupportHovering(context)) {
            // The listener reads this list reference each time the popup asks for content.
            final ArrayList<CommonStructure.ContentsList> items = statsGroup.contentsList;
            HoverPopupWindow.setHoverPopupType(view, 3);

            HoverPopupWindow.getHoverPopupWindow(view).setHoverPopupListener(new HoverPopupWindow.HoverPopupListener() {
               @Override
               public boolean onSetContentView(View panelOwner, HoverPopupWindow hwindow) {

                  if (hwindow.getContent() == null) {
                     hwindow.setContent(LayoutInflater.from(panelOwner.getContext())
                           .inflate(R.layout.hovering_category_list_info, null));
                  }
                  // Fills at most the first three items. Slots past the list size are hidden,
                  // and item 1 has no image view set here.
                  hideViews(hwindow.getContent(), R.id.tv_item_1_title, R.id.tv_item_1_genre, R.id.iv_item_2_image,
                        R.id.tv_item_2_title, R.id.tv_item_2_genre, R.id.iv_item_3_image, R.id.tv_item_3_title,
                        R.id.tv_item_3_genre);
                  // Each nested check reveals one more slot. For example, with two items, slots 1
                  // and 2 are filled and slot 3 keeps the hidden state set by hideViews.
                  if (items.size() > 0) {
                     TextView title1 = (TextView) hwindow.getContent().findViewById(R.id.tv_item_1_title);
                     title1.setVisibility(View.VISIBLE);
                     title1.setText(items.get(0).productTitle);
                     TextView genere1 = (TextView) hwindow.getContent().findViewById(R.id.tv_item_1_genre);
                     genere1.setVisibility(View.VISIBLE);
                     genere1.setText(items.get(0).genre);
                     if (items.size() > 1) {
                        ImageView image2 = (ImageView) hwindow.getContent().findViewById(R.id.iv_item_2_image);
                        image2.setVisibility(View.VISIBLE);
                        TextView title2 = (TextView) hwindow.getContent().findViewById(R.id.tv_item_2_title);
                        title2.setVisibility(View.VISIBLE);
                        title2.setText(items.get(1).productTitle);
                        TextView genere2 = (TextView) hwindow.getContent().findViewById(R.id.tv_item_2_genre);
                        genere2.setVisibility(View.VISIBLE);
                        genere2.setText(items.get(1).genre);
                        if (items.size() > 2) {
                           ImageView image3 = (ImageView) hwindow.getContent().findViewById(R.id.iv_item_3_image);
                           image3.setVisibility(View.VISIBLE);
                           TextView title3 = (TextView) hwindow.getContent().findViewById(R.id.tv_item_3_title);
                           title3.setVisibility(View.VISIBLE);
                           title3.setText(items.get(2).productTitle);
                           TextView genere3 = (TextView) hwindow.getContent().findViewById(R.id.tv_item_3_genre);
                           genere3.setVisibility(View.VISIBLE);
                           genere3.setText(items.get(2).genre);
                        }
                     }
                  }

                  return true;
               }
            });
            HoverPopupWindow.getHoverPopupWindow(view).setPopupPosOffset(0, 0);
            HoverPopupWindow.getHoverPopupWindow(view).setPopupGravity(20561);
            HoverPopupWindow.getHoverPopupWindow(view).setAnimationStyle(android.R.style.Animation_Toast);

         }
      }
   }

}
