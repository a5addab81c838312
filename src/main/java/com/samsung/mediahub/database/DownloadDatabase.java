package com.samsung.mediahub.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.samsung.mediahub.R;
import com.samsung.mediahub.common.CommonStructure.FormatList;
import com.samsung.mediahub.common.CommonStructure.KeyValue;
import com.samsung.mediahub.common.CommonStructure.PricingTypeList;
import com.samsung.mediahub.common.CommonStructure.ProductDetail;
import com.samsung.mediahub.common.CommonStructure.StoredSetting;
import com.samsung.mediahub.download.DownloadHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * The app's store on the device, over the tables of MediaHubDatabaseHelper: the key/value
 * settings, the info row (SIM check, accepted EULA version, device info delivery, currency), the
 * HD-capable devices, the payment card failures, the first plays, and My Media, which holds one
 * row per title and video attribute code ("01", "02"): its purchase, file status, file size, play
 * position and DRM licence.
 */
public class DownloadDatabase {

    private static final String MY_MEDIA = "tb_mediahub_mymedia_list";
    private static final String WHERE_ITEM = "product_id = ? AND video_attr_type_code = ?";
    // Pricing columns by pricing type code: 01 SD buy, 02 SD rent, 03 HD buy, 04 HD rent, 05 3D buy,
    // 06 3D rent.
    private static final String[] PRICING_SLOTS = { "sd_buy", "sd_rent", "hd_buy", "hd_rent", "3d_buy", "3d_rent" };

    private static DownloadDatabase instance;

    private final Context context;
    private final MediaHubDatabaseHelper helper;

    private DownloadDatabase(Context context) {
        this.context = context;
        this.helper = new MediaHubDatabaseHelper(context);
    }

    public static synchronized DownloadDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadDatabase(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Closes the database; the next call of getInstance opens it again.
     */
    public static synchronized void closeInstance() {
        if (instance != null) {
            instance.helper.close();
            instance = null;
        }
    }

    public void close() {
        closeInstance();
    }

    private SQLiteDatabase db() {
        return helper.getWritableDatabase();
    }

    private String queryString(String sql, String... args) {
        Cursor c = db().rawQuery(sql, args);
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    // ---- settings ----------------------------------------------------------------------------

    public String getSetting(String key) {
        return queryString("SELECT mediahub_data_vaule FROM tb_mediahub_data WHERE mediahub_dgta_key = ?", key);
    }

    public void insertSetting(String key, String value) {
        ContentValues values = new ContentValues();
        values.put("mediahub_dgta_key", key);
        values.put("mediahub_data_vaule", value);
        db().insert("tb_mediahub_data", null, values);
    }

    public void deleteSetting(String key) {
        db().delete("tb_mediahub_data", "mediahub_dgta_key = ?", new String[] { key });
    }

    public ArrayList<StoredSetting> getStoredSettings() {
        ArrayList<StoredSetting> settings = new ArrayList<StoredSetting>();
        Cursor c = db().rawQuery("SELECT mediahub_dgta_key, mediahub_data_vaule FROM tb_mediahub_data", null);
        while (c.moveToNext()) {
            StoredSetting setting = new StoredSetting();
            setting.key = c.getString(0);
            setting.value = c.getString(1);
            settings.add(setting);
        }
        c.close();
        return settings;
    }

    private void putSetting(String key, String value) {
        deleteSetting(key);
        if (value != null) {
            insertSetting(key, value);
        }
    }

    // ---- the info row ------------------------------------------------------------------------

    private void setInfo(String column, Object value) {
        ContentValues values = new ContentValues();
        values.put(column, value == null ? null : value.toString());
        db().update("tb_mediahub_info", values, null, null);
    }

    public boolean isSimChecked() {
        return "1".equals(queryString("SELECT sim_card FROM tb_mediahub_info"));
    }

    public void setSimChecked(boolean checked) {
        setInfo("sim_card", checked ? 1 : 0);
    }

    public boolean isDeviceInfoDelivered() {
        return "1".equals(queryString("SELECT did FROM tb_mediahub_info"));
    }

    public void setDeviceInfoDelivered(boolean delivered) {
        setInfo("did", delivered ? 1 : 0);
    }

    public String getCurrencySymbol() {
        return queryString("SELECT currency_symbol FROM tb_mediahub_info");
    }

    public int getCurrencyPosition() {
        String position = queryString("SELECT currency_position FROM tb_mediahub_info");
        return position == null ? 0 : Integer.parseInt(position);
    }

    /** Stores the currency symbol of the store. */
    public void setFirstField(String currencySymbol) {
        setInfo("currency_symbol", currencySymbol);
    }

    /** Stores where the currency symbol stands (the store's currencyPosition). */
    public void setSecondField(int currencyPosition) {
        setInfo("currency_position", currencyPosition);
    }

    /**
     * The EULA version the user accepted on this device, "0" before the first acceptance.
     */
    public String getStatusCode() {
        return queryString("SELECT eula_version FROM tb_mediahub_info");
    }

    /**
     * Records the accepted EULA version; null withdraws the acceptance.
     */
    public void setAccountId(String eulaVersion) {
        setInfo("eula_version", eulaVersion == null ? "0" : eulaVersion);
    }

    // ---- the user ----------------------------------------------------------------------------

    /** The user id that the store settings hold for the signed-in user. */
    public String getUserId() {
        return getSetting("user_id");
    }

    /** Records the user that a bought title belongs to, when the server names one. */
    public void updateUserId(int productId, String userId) {
        if (userId != null) {
            putSetting("user_id", userId);
        }
    }

    public void setDeviceUid(String deviceUid) {
        putSetting("device_uid", deviceUid);
    }

    public void setDeviceKey(String deviceKey) {
        putSetting("device_key", deviceKey);
    }

    /**
     * Forgets what belongs to the signed-in user: My Media, the first plays and the card failures.
     */
    public void clearUserData() {
        db().delete(MY_MEDIA, null, null);
        db().delete("tb_mediahub_first_play", null, null);
        db().delete("tb_mediahub_card", null, null);
    }

    // ---- HD-capable devices ------------------------------------------------------------------

    public void addNetworkItem(KeyValue device) {
        ContentValues values = new ContentValues();
        values.put("hd_support_devices_nickname", device.deviceNickname);
        values.put("hd_support_devices_id", device.deviceId);
        db().insert("tb_mediahub_hd_support_devices", null, values);
    }

    public void clearNetworkItems() {
        db().delete("tb_mediahub_hd_support_devices", null, null);
    }

    public ArrayList<KeyValue> getNetworkItems() {
        ArrayList<KeyValue> devices = new ArrayList<KeyValue>();
        Cursor c = db().rawQuery("SELECT hd_support_devices_nickname, hd_support_devices_id FROM tb_mediahub_hd_support_devices", null);
        while (c.moveToNext()) {
            KeyValue device = new KeyValue();
            device.deviceNickname = c.getString(0);
            device.deviceId = c.getString(1);
            devices.add(device);
        }
        c.close();
        return devices;
    }

    // ---- payment cards -----------------------------------------------------------------------

    /** How many wrong security codes the card has had, or null. */
    public String getFailCount(String cardId) {
        return queryString("SELECT mediahub_card_data FROM tb_mediahub_card WHERE mediahub_card_key = ?", cardId);
    }

    public void setFailCount(String cardId, String count) {
        deleteByProductId(cardId);
        ContentValues values = new ContentValues();
        values.put("mediahub_card_key", cardId);
        values.put("mediahub_card_data", count);
        db().insert("tb_mediahub_card", null, values);
    }

    /** Forgets a removed card. */
    public void deleteByProductId(String cardId) {
        db().delete("tb_mediahub_card", "mediahub_card_key = ?", new String[] { cardId });
    }

    // ---- first plays -------------------------------------------------------------------------

    /**
     * Records that a rented title was played for the first time; its licence date starts now if
     * none is set.
     */
    public void saveFirstPlay(int productId, String videoAttrTypeCode) {
        ContentValues values = new ContentValues();
        values.put("first_play_product_id", productId);
        values.put("first_play_video_attr_type_code", videoAttrTypeCode);
        db().insert("tb_mediahub_first_play", null, values);
        if (getFirstPlayTime(productId).length() == 0) {
            ContentValues date = new ContentValues();
            date.put("licensed_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            db().update(MY_MEDIA, date, "product_id = ?", new String[] { Integer.toString(productId) });
        }
    }

    public boolean hasFirstPlay(int productId, String videoAttrTypeCode) {
        return queryString("SELECT first_play_product_id FROM tb_mediahub_first_play WHERE first_play_product_id = ? AND first_play_video_attr_type_code = ?",
                Integer.toString(productId), videoAttrTypeCode) != null;
    }

    /** When the title's licence started ("yyyy-MM-dd HH:mm:ss"), or "" before its first play. */
    public String getFirstPlayTime(int productId) {
        String date = queryString("SELECT licensed_date FROM " + MY_MEDIA + " WHERE product_id = ? AND licensed_date IS NOT NULL",
                Integer.toString(productId));
        return date == null ? "" : date;
    }

    // ---- My Media ----------------------------------------------------------------------------

    private String text(int resId) {
        return context.getResources().getString(resId);
    }

    private static String[] key(int productId, String videoAttrTypeCode) {
        return new String[] { Integer.toString(productId), videoAttrTypeCode };
    }

    // Video attribute code "02" is SD and any other code HD, as in the content folders.
    private static String sizeColumn(String videoAttrTypeCode) {
        return "02".equals(videoAttrTypeCode) ? "sd_file_size" : "hd_file_size";
    }

    /** The server's and the purchase's values of a title, without this device's state. */
    private static ContentValues productValues(ProductDetail product) {
        ContentValues v = new ContentValues();
        v.put("order_id", product.orderId);
        v.put("order_item_id", product.orderItemId);
        v.put("license", product.license);
        v.put("pricing_type_code", product.pricingTypeCode);
        v.put("episode_title", product.episodeTitle);
        v.put("product_id", product.productId);
        v.put("saffron_item_id", product.saffronItemId);
        v.put("saffron_user_license_id", product.saffronUserLicenseId);
        v.put("product_title", product.productTitle);
        v.put("parent_product_id", product.parentProductId);
        v.put("parent_product_title", product.parentProductTitle);
        v.put("release_date", product.releaseDate);
        v.put("thumbnail_url", product.thumbnailUrl);
        v.put("large_poster_url", product.largePosterUrl);
        v.put("parent_thumbnail_url", product.parentThumbnailUrl);
        v.put("running_time", product.runningTime);
        v.put("actor", product.actor);
        v.put("DIRECTOR", product.director);
        v.put("genre", product.genre);
        v.put("purchase_date", product.purchaseDate);
        v.put("due_date", product.dueDate);
        v.put("rent_days", product.rentDays);
        v.put("availability", product.availability);
        v.put("hdmi_yn", product.hdmiYn);
        v.put("archive_yn", product.archiveYn);
        v.put("synopsis", product.synopsis);
        v.put("product_type_code", product.productTypeCode);
        v.put("mpaa_rating", product.mpaaRating);
        v.put("wfd_yn", product.wfdYn);
        v.put("last_episode_yn", product.lastEpisodeYn);
        v.put("audio_language", product.audioLanguage);
        v.put("sub_title", product.captionLanguages);
        for (int i = 0; i < product.formatList.size(); i++) {
            FormatList format = product.formatList.get(i);
            v.put(sizeColumn(format.typeCode), format.fileSize);
        }
        for (int i = 0; i < product.pricingTypeList.size(); i++) {
            PricingTypeList price = product.pricingTypeList.get(i);
            int slot = price.pricingTypeCode == null ? -1 : Integer.parseInt(price.pricingTypeCode) - 1;
            if (slot >= 0 && slot < PRICING_SLOTS.length) {
                String p = "pricing_type_" + PRICING_SLOTS[slot] + "_";
                v.put(p + "type_code", price.pricingTypeCode);
                v.put(p + "re_rental_yn", price.reRentalYn);
                v.put(p + "promotion_id", price.promotionId);
                v.put(p + "price", price.discountPrice);
                v.put(p + "rent_days", price.rentDays);
                v.put(p + "display_promotion", price.displayPromotion);
            }
        }
        return v;
    }

    private ProductDetail readProduct(Cursor c) {
        ProductDetail p = new ProductDetail();
        p.orderId = c.getLong(c.getColumnIndex("order_id"));
        p.orderItemId = c.getLong(c.getColumnIndex("order_item_id"));
        p.license = c.getInt(c.getColumnIndex("license"));
        p.pricingTypeCode = c.getString(c.getColumnIndex("pricing_type_code"));
        p.episodeTitle = c.getString(c.getColumnIndex("episode_title"));
        p.productId = c.getInt(c.getColumnIndex("product_id"));
        p.saffronItemId = c.getInt(c.getColumnIndex("saffron_item_id"));
        p.saffronUserLicenseId = c.getInt(c.getColumnIndex("saffron_user_license_id"));
        p.productTitle = c.getString(c.getColumnIndex("product_title"));
        p.parentProductId = c.getInt(c.getColumnIndex("parent_product_id"));
        p.parentProductTitle = c.getString(c.getColumnIndex("parent_product_title"));
        p.releaseDate = c.getString(c.getColumnIndex("release_date"));
        p.thumbnailUrl = c.getString(c.getColumnIndex("thumbnail_url"));
        p.largePosterUrl = c.getString(c.getColumnIndex("large_poster_url"));
        p.parentThumbnailUrl = c.getString(c.getColumnIndex("parent_thumbnail_url"));
        p.runningTime = c.getString(c.getColumnIndex("running_time"));
        p.actor = c.getString(c.getColumnIndex("actor"));
        p.director = c.getString(c.getColumnIndex("DIRECTOR"));
        p.genre = c.getString(c.getColumnIndex("genre"));
        p.purchaseDate = c.getString(c.getColumnIndex("purchase_date"));
        p.dueDate = c.getString(c.getColumnIndex("due_date"));
        p.rentDays = c.getInt(c.getColumnIndex("rent_days"));
        p.hdFileSize = c.getLong(c.getColumnIndex("hd_file_size"));
        p.sdFileSize = c.getLong(c.getColumnIndex("sd_file_size"));
        p.fileStatus = c.getString(c.getColumnIndex("file_status"));
        p.availability = c.getString(c.getColumnIndex("availability"));
        p.hdmiYn = c.getString(c.getColumnIndex("hdmi_yn"));
        p.archiveYn = c.getString(c.getColumnIndex("archive_yn"));
        p.nestingStatus = c.getString(c.getColumnIndex("nesting_status"));
        p.pausedPosition = c.getInt(c.getColumnIndex("paused_position"));
        p.videoAttrTypeCode = c.getString(c.getColumnIndex("video_attr_type_code"));
        p.synopsis = c.getString(c.getColumnIndex("synopsis"));
        p.downloadStorage = c.getInt(c.getColumnIndex("download_storage"));
        p.drmLicenseStatus = c.getInt(c.getColumnIndex("drm_license_status"));
        p.productTypeCode = c.getString(c.getColumnIndex("product_type_code"));
        p.mpaaRating = c.getString(c.getColumnIndex("mpaa_rating"));
        p.licensedDate = c.getString(c.getColumnIndex("licensed_date"));
        p.chargeDialogDisplay = c.getString(c.getColumnIndex("charge_dialog_display"));
        p.wfdYn = c.getString(c.getColumnIndex("wfd_yn"));
        p.lastEpisodeYn = c.getString(c.getColumnIndex("last_episode_yn"));
        p.audioLanguage = c.getString(c.getColumnIndex("audio_language"));
        p.captionLanguages = c.getString(c.getColumnIndex("sub_title"));
        p.downloaded = text(R.string.downloaded).equals(p.fileStatus);
        String[] codes = { "01", "02" };
        long[] sizes = { p.hdFileSize, p.sdFileSize };
        for (int i = 0; i < codes.length; i++) {
            FormatList format = new FormatList();
            // The format prompt (CommonDialog.showFormatSelect) reads the stored format by name.
            format.typeName = codes[i];
            format.typeCode = codes[i];
            format.fileSize = sizes[i];
            p.formatList.add(format);
        }
        for (int i = 0; i < PRICING_SLOTS.length; i++) {
            String prefix = "pricing_type_" + PRICING_SLOTS[i] + "_";
            String code = c.getString(c.getColumnIndex(prefix + "type_code"));
            if (code != null) {
                PricingTypeList price = new PricingTypeList();
                price.pricingTypeCode = code;
                price.reRentalYn = c.getString(c.getColumnIndex(prefix + "re_rental_yn"));
                price.promotionId = c.getInt(c.getColumnIndex(prefix + "promotion_id"));
                price.discountPrice = c.getDouble(c.getColumnIndex(prefix + "price"));
                price.rentDays = c.getInt(c.getColumnIndex(prefix + "rent_days"));
                price.displayPromotion = c.getString(c.getColumnIndex(prefix + "display_promotion"));
                p.pricingTypeList.add(price);
            }
        }
        return p;
    }

    private ArrayList<ProductDetail> readProducts(String where, String[] args, int sortOrder) {
        String[] orders = { "purchase_date DESC", "product_title COLLATE NOCASE", "video_attr_type_code DESC, product_title COLLATE NOCASE" };
        String order = orders[sortOrder >= 0 && sortOrder < orders.length ? sortOrder : 0];
        ArrayList<ProductDetail> list = new ArrayList<ProductDetail>();
        Cursor c = db().query(MY_MEDIA, null, where, args, null, null, order);
        while (c.moveToNext()) {
            list.add(readProduct(c));
        }
        c.close();
        return list;
    }

    /**
     * Adds a bought title, in the video attribute code it carries, or in both when it carries
     * none. With replace, rows already stored for the title are dropped first.
     */
    public void insertProduct(Context context, ProductDetail product, boolean replace) {
        if (replace) {
            db().delete(MY_MEDIA, "product_id = ?", new String[] { Integer.toString(product.productId) });
        }
        String[] codes = product.videoAttrTypeCode != null ? new String[] { product.videoAttrTypeCode } : new String[] { "01", "02" };
        for (int i = 0; i < codes.length; i++) {
            ContentValues values = productValues(product);
            values.put("video_attr_type_code", codes[i]);
            values.put("file_status", text(R.string.downloadable));
            values.put("paused_position", 0);
            values.put("nesting_status", product.parentProductId > 0 ? "Y" : "N");
            db().insert(MY_MEDIA, null, values);
        }
    }

    /**
     * Takes the My Media list of the server (request 37): titles are added or updated, and the
     * ones the server no longer lists are removed unless they are being downloaded. The state of
     * each title on this device is kept. A title is kept in the tracks that My Media reads, as a
     * purchase keeps it: an HD order in both, an SD order in "02", the one it downloads in.
     */
    public void saveProducts(Context context, DownloadHelper helper, ArrayList<ProductDetail> products) {
        HashMap<Integer, Boolean> listed = new HashMap<Integer, Boolean>();
        for (int i = 0; i < products.size(); i++) {
            ProductDetail product = products.get(i);
            String pricing = product.pricingTypeCode;
            String code = product.videoAttrTypeCode == null ? "01" : product.videoAttrTypeCode;
            String[] codes = "01".equals(pricing) || "02".equals(pricing) ? new String[] { "01", "02" }
                    : "03".equals(pricing) || "04".equals(pricing) ? new String[] { "02" } : new String[] { code };
            listed.put(product.productId, Boolean.TRUE);
            String given = product.videoAttrTypeCode;
            for (int j = 0; j < codes.length; j++) {
                if (db().update(MY_MEDIA, productValues(product), WHERE_ITEM, key(product.productId, codes[j])) == 0) {
                    product.videoAttrTypeCode = codes[j];
                    insertProduct(context, product, false);
                }
            }
            product.videoAttrTypeCode = given;
        }
        ArrayList<ProductDetail> stored = readProducts(null, null, 0);
        for (int i = 0; i < stored.size(); i++) {
            ProductDetail product = stored.get(i);
            if (listed.get(product.productId) == null
                    && (helper == null || !helper.checkDownloaded(product.productId, product.videoAttrTypeCode))) {
                db().delete(MY_MEDIA, WHERE_ITEM, key(product.productId, product.videoAttrTypeCode));
            }
        }
    }

    /** The title, or null when it is not in My Media. */
    public ProductDetail getProduct(Context context, int productId) {
        ArrayList<ProductDetail> rows = readProducts("product_id = ?", new String[] { Integer.toString(productId) }, 2);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** Every row of My Media, with the given file status or any when status is null. */
    public ArrayList<ProductDetail> getProducts(Context context, String status, int sortOrder) {
        return status == null ? readProducts(null, null, sortOrder) : readProducts("file_status = ?", new String[] { status }, sortOrder);
    }

    /**
     * The My Media list of one level: with parentProductId 0 the titles that stand alone and one
     * group row per series (hasChildren, episodeCount), otherwise the episodes of that series. A
     * status keeps only the rows with that file status.
     */
    public ArrayList<ProductDetail> queryList(Context context, int parentProductId, String status, int sortOrder) {
        ArrayList<ProductDetail> rows = parentProductId > 0
                ? readProducts("parent_product_id = ?", new String[] { Integer.toString(parentProductId) }, sortOrder)
                : getProducts(context, null, sortOrder);
        ArrayList<ProductDetail> list = new ArrayList<ProductDetail>();
        HashMap<Integer, ProductDetail> groups = new HashMap<Integer, ProductDetail>();
        for (int i = 0; i < rows.size(); i++) {
            ProductDetail row = rows.get(i);
            if (status != null && !status.equals(row.fileStatus)) {
                continue;
            }
            if (parentProductId > 0 || row.parentProductId <= 0) {
                list.add(row);
                continue;
            }
            ProductDetail group = groups.get(row.parentProductId);
            if (group == null) {
                group = new ProductDetail();
                group.productId = row.parentProductId;
                group.parentProductId = row.parentProductId;
                group.productTitle = row.parentProductTitle;
                group.thumbnailUrl = row.parentThumbnailUrl;
                group.productTypeCode = row.productTypeCode;
                group.pricingTypeCode = row.pricingTypeCode;
                group.fileStatus = row.fileStatus;
                group.videoAttrTypeCode = row.videoAttrTypeCode;
                group.purchaseDate = row.purchaseDate;
                group.dueDate = row.dueDate;
                group.archiveYn = row.archiveYn;
                group.hasChildren = true;
                groups.put(row.parentProductId, group);
                list.add(group);
            }
            group.episodeCount++;
        }
        return list;
    }

    public boolean hasProduct(int productId) {
        return queryString("SELECT product_id FROM " + MY_MEDIA + " WHERE product_id = ?", Integer.toString(productId)) != null;
    }

    public boolean hasRecord(int productId, String videoAttrTypeCode) {
        return queryString("SELECT product_id FROM " + MY_MEDIA + " WHERE " + WHERE_ITEM, key(productId, videoAttrTypeCode)) != null;
    }

    public int count() {
        return Integer.parseInt(queryString("SELECT COUNT(*) FROM " + MY_MEDIA));
    }

    /** Empties My Media. */
    public void deleteAll(Context context) {
        db().delete(MY_MEDIA, null, null);
    }

    /** How many rows of My Media have the file status that a My Media category shows. */
    public String getCategoryValue(String categoryName) {
        return queryString("SELECT COUNT(*) FROM " + MY_MEDIA + " WHERE file_status = ?", categoryName);
    }

    /** Reopens the database file, so that rows written by another process are read. */
    public void reloadData() {
        helper.close();
    }

    private void updateItem(int productId, String videoAttrTypeCode, String column, Object value) {
        ContentValues values = new ContentValues();
        values.put(column, value == null ? null : value.toString());
        db().update(MY_MEDIA, values, WHERE_ITEM, key(productId, videoAttrTypeCode));
    }

    private String getItem(int productId, String videoAttrTypeCode, String column) {
        return queryString("SELECT " + column + " FROM " + MY_MEDIA + " WHERE " + WHERE_ITEM, key(productId, videoAttrTypeCode));
    }

    /** The file status text of the title in that video attribute code, or null. */
    public String getStatusText(int productId, String videoAttrTypeCode) {
        return getItem(productId, videoAttrTypeCode, "file_status");
    }

    public void updateStatus(Context context, int productId, String videoAttrTypeCode, String status) {
        updateItem(productId, videoAttrTypeCode, "file_status", status);
    }

    /** The licence state the DRM framework last gave (0 licensed); none given yet is not licensed (1). */
    public int getLicenseState(int productId, String videoAttrTypeCode) {
        String state = getItem(productId, videoAttrTypeCode, "drm_license_status");
        return state == null ? 1 : Integer.parseInt(state);
    }

    public void setLicenseStatus(int productId, String videoAttrTypeCode, int state) {
        updateItem(productId, videoAttrTypeCode, "drm_license_status", state);
    }

    /** When the licence of the file starts. */
    public void setStartDate(int productId, String videoAttrTypeCode, String date) {
        updateItem(productId, videoAttrTypeCode, "licensed_date", date);
    }

    /** When the title's licence ends, for every file of the title. */
    public void setExpiryDate(int productId, String date) {
        ContentValues values = new ContentValues();
        values.put("due_date", date);
        db().update(MY_MEDIA, values, "product_id = ?", new String[] { Integer.toString(productId) });
    }

    /** When the title's rental or licence ends, or null. */
    public String getDeadline(int productId) {
        return queryString("SELECT due_date FROM " + MY_MEDIA + " WHERE product_id = ?", Integer.toString(productId));
    }

    /** The size of the file in that video attribute code; 0 resets it. */
    public void updateDownloadedSize(int productId, String videoAttrTypeCode, long size) {
        updateItem(productId, videoAttrTypeCode, sizeColumn(videoAttrTypeCode), size);
    }

    public long getSavedSize(int productId, String videoAttrTypeCode) {
        String size = getItem(productId, videoAttrTypeCode, sizeColumn(videoAttrTypeCode));
        return size == null ? 0 : Long.parseLong(size);
    }

    public void setPlayPosition(int productId, String videoAttrTypeCode, long position) {
        updateItem(productId, videoAttrTypeCode, "paused_position", position);
    }

    public long getPausedPosition(int productId, String videoAttrTypeCode) {
        String position = getItem(productId, videoAttrTypeCode, "paused_position");
        return position == null ? 0 : Long.parseLong(position);
    }

    /** Whether the user agreed to the data charges of this download ("charge_dialog_display_y"). */
    public String getChargeDisplay(int productId, String videoAttrTypeCode) {
        return getItem(productId, videoAttrTypeCode, "charge_dialog_display");
    }

    public void insertEvent(int productId, String videoAttrTypeCode, String chargeDisplay) {
        updateItem(productId, videoAttrTypeCode, "charge_dialog_display", chargeDisplay);
    }

    /** The licence of a bought title as the purchase reported it. */
    public void updatePurchaseState(int productId, String pricingTypeCode, int state) {
        ContentValues values = new ContentValues();
        values.put("license", state);
        db().update(MY_MEDIA, values, "product_id = ? AND pricing_type_code = ?", new String[] { Integer.toString(productId), pricingTypeCode });
    }
}
