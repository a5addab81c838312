/*
 * Creates and versions the local SQLite database media_hub.db at schema version 23. onCreate
 * builds six tables and seeds tb_mediahub_info with a single row of zeros. onUpgrade does not
 * migrate anything: it drops all six tables and calls onCreate again, so every stored row is
 * discarded and the seed row is restored. Changing the version number passed to the constructor is
 * what triggers that rebuild.
 */
package com.samsung.mediahub.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

@SuppressWarnings ("javadoc") public class MediaHubDatabaseHelper extends SQLiteOpenHelper {

   public MediaHubDatabaseHelper(Context context) {
      // The null argument selects the default cursor factory. Raising 23 makes SQLiteOpenHelper
      // call onUpgrade the next time an older database is opened.
      super(context, "media_hub.db", null, 23);

   }

   @Override
   public void onCreate(SQLiteDatabase db) {
      db.execSQL("CREATE TABLE tb_mediahub_info (sim_card INTEGER, eula_version TEXT, did INTEGER, currency_symbol TEXT, currency_position INTEGER );");
      // After creation the table holds exactly one row. The eula_version column has TEXT affinity,
      // so SQLite stores its 0 as the text "0".
      db.execSQL("INSERT INTO tb_mediahub_info VALUES (0, 0, 0, 0, 0);");
      db.execSQL("CREATE TABLE tb_mediahub_data (mediahub_dgta_key TEXT, mediahub_data_vaule TEXT );");
      db.execSQL("CREATE TABLE tb_mediahub_card (mediahub_card_key TEXT, mediahub_card_data TEXT );");
      db.execSQL("CREATE TABLE tb_mediahub_hd_support_devices (hd_support_devices_nickname TEXT, hd_support_devices_id TEXT );");
      db.execSQL("CREATE TABLE tb_mediahub_first_play (first_play_product_id INTEGER, first_play_video_attr_type_code TEXT );");
      // The pricing columns repeat the same six fields for each format (hd, sd, 3d) and each deal
      // (buy, rent). Under SQLite's affinity rules, the LONG file size columns get NUMERIC
      // affinity.
      db.execSQL("CREATE TABLE tb_mediahub_mymedia_list (order_id INTEGER, order_item_id INTEGER, license INTEGER, pricing_type_code TEXT, episode_title TEXT, product_id INTEGER, saffron_item_id INTEGER, saffron_user_license_id INTEGER, product_title TEXT, parent_product_id INTEGER, parent_product_title TEXT, release_date TEXT, thumbnail_url TEXT, large_poster_url TEXT, parent_thumbnail_url TEXT, running_time TEXT, actor TEXT, DIRECTOR TEXT, genre TEXT, purchase_date TEXT, due_date TEXT, rent_days INTEGER, hd_file_size LONG, sd_file_size LONG, file_status TEXT, availability TEXT, hdmi_yn TEXT, archive_yn TEXT, nesting_status TEXT, paused_position INTEGER,video_attr_type_code TEXT, synopsis TEXT, download_storage INTEGER, drm_license_status INTEGER, product_type_code TEXT, mpaa_rating TEXT, licensed_date TEXT, charge_dialog_display TEXT, wfd_yn TEXT, last_episode_yn TEXT, audio_language TEXT, sub_title TEXT, pricing_type_hd_buy_type_code TEXT, pricing_type_hd_buy_re_rental_yn TEXT, pricing_type_hd_buy_promotion_id INTEGER, pricing_type_hd_buy_price REAL, pricing_type_hd_buy_rent_days INTEGER, pricing_type_hd_buy_display_promotion TEXT, pricing_type_hd_rent_type_code TEXT, pricing_type_hd_rent_re_rental_yn TEXT, pricing_type_hd_rent_promotion_id INTEGER, pricing_type_hd_rent_price REAL, pricing_type_hd_rent_rent_days INTEGER, pricing_type_hd_rent_display_promotion TEXT, pricing_type_sd_buy_type_code TEXT, pricing_type_sd_buy_re_rental_yn TEXT, pricing_type_sd_buy_promotion_id INTEGER, pricing_type_sd_buy_price REAL, pricing_type_sd_buy_rent_days INTEGER, pricing_type_sd_buy_display_promotion TEXT, pricing_type_sd_rent_type_code TEXT, pricing_type_sd_rent_re_rental_yn TEXT, pricing_type_sd_rent_promotion_id INTEGER, pricing_type_sd_rent_price REAL, pricing_type_sd_rent_rent_days INTEGER, pricing_type_sd_rent_display_promotion TEXT, pricing_type_3d_buy_type_code TEXT, pricing_type_3d_buy_re_rental_yn TEXT, pricing_type_3d_buy_promotion_id INTEGER, pricing_type_3d_buy_price REAL, pricing_type_3d_buy_rent_days INTEGER, pricing_type_3d_buy_display_promotion TEXT, pricing_type_3d_rent_type_code TEXT, pricing_type_3d_rent_re_rental_yn TEXT, pricing_type_3d_rent_promotion_id INTEGER, pricing_type_3d_rent_price REAL, pricing_type_3d_rent_rent_days INTEGER, pricing_type_3d_rent_display_promotion TEXT );");
   }

   @Override
   public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
      // Any difference between the two versions triggers a full rebuild, not a step-by-step
      // migration.
      if (oldVersion != newVersion) {
         // IF EXISTS keeps the drop from failing when an older schema lacks one of these tables.
         db.execSQL("DROP TABLE IF EXISTS tb_mediahub_info");
         db.execSQL("DROP TABLE IF EXISTS tb_mediahub_data");
         db.execSQL("DROP TABLE IF EXISTS tb_mediahub_card");
         db.execSQL("DROP TABLE IF EXISTS tb_mediahub_hd_support_devices");
         db.execSQL("DROP TABLE IF EXISTS tb_mediahub_first_play");
         db.execSQL("DROP TABLE IF EXISTS tb_mediahub_mymedia_list");
         // Recreating through onCreate also re-inserts the single seed row of tb_mediahub_info.
         onCreate(db);
      }
   }
}
