/*
 * Binds a list of CommonStructure.ProductDetail items into my_media_row views and decides, per
 * row, whether to show a series summary, a download button, a progress control with pause or
 * resume, or a play button. getView inflates or recycles a row through ViewHolder and rewires the
 * click callbacks. For non-series items it then hands off to getViewXlarge when NetworkHelper
 * reports screen class 1, or to getViewNormal otherwise. Both read the active download from
 * DownloadHelper and the downloaded size from MediaHubUtils, may query DrmManager, and recompute
 * item.fileStatus. A changed status is written to DownloadDatabase and an empty message is posted
 * to the constructor's handler; the item list, category and total size set by the public setters
 * are shared by every row.
 */
package com.samsung.mediahub.customview;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.samsung.mediahub.Main;
import com.samsung.mediahub.R;
import com.samsung.mediahub.helper.NetworkHelper;
import com.samsung.mediahub.database.DownloadDatabase;
import com.samsung.mediahub.common.CommonStructure;
import com.samsung.mediahub.common.HoveringUtils;
import com.samsung.mediahub.common.MediaHubUtils;
import com.samsung.mediahub.common.PlaybackLauncher;
import com.samsung.mediahub.contentProvider.HubSettings;
import com.samsung.mediahub.download.DownloadHelper;
import com.samsung.mediahub.download.DownloadInfo;
import com.samsung.mediahub.drm.DrmManager;

import java.util.ArrayList;

/**
 * The click handlers call the registered callbacks directly, so the owner is expected to register
 * each listener its category uses before rows are bound and tapped.
 */
public class MyMediaAdapter extends BaseAdapter {
    /**
     * Caches a row's child views in the convertView tag, so recycled rows skip findViewById.
     * progressText, nestingIcon and stopButton are looked up only for screen class 1 and stay null
     * otherwise. Every use of them in this class sits behind the same screen-class check, or
     * inside getViewXlarge, which getView calls only for that class.
     */
    class ViewHolder {
        ImageView coverArt;
        ImageView hdImage;
        TextView title;
        TextView guide;
        TextView license;
        TextView fileStatus;
        ImageView downloadLock;

        ImageView download;
        ImageView play;

        LinearLayout downloadControl;
        ImageView pause;
        ImageView resume;
        ProgressBar downloadBar;
        /**
         * Set to 100 of 100 when the row is created and never changed afterwards; binding only
         * swaps its visibility with downloadBar.
         */
        ProgressBar completeBar;
        TextView downloadText;
        TextView downloadSize;
        TextView progressText;
        ImageView nestingIcon;
        Button stopButton;
    }

    private DownloadDatabase mDBController;
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Raw list whose entries are cast to CommonStructure.ProductDetail on each read. refresh
     * replaces it by reference, and getList hands out this same object.
     */
    private ArrayList mItems = new ArrayList();
    private DownloadHelper mDownloadHelper;

    /**
     * Set by setCategory and read on every bind. The value 5 sends every non-series row to the
     * download-button layout in getView and skips wiring play, pause, resume and stop;
     * getViewXlarge switches on the values 0 through 4.
     */
    private int mCategory;
    /**
     * Total size of the active download as given to setDownloadingTotalSize. Only getViewNormal
     * reads it, and only when it is positive and the row matches DownloadHelper's current
     * productId and videoAttrTypeCode.
     */
    private long mTotalSize;

    /**
     * Receives one empty message each time a bind changes a row's fileStatus. sendMessage is
     * called on it directly, so the constructor needs a non-null handler.
     */
    private Handler mHandlerResultUpdataUI;

    /**
     * Progress at or above 100 minus this gap shows the full completeBar instead of downloadBar.
     * With a gap of 1, a row at 98% shows downloadBar and a row at 99% shows completeBar.
     */
    private int completeProgressGap = 1;

    /**
     * Each callback receives the ProductDetail and position captured when getView last bound the
     * row, not the values at the time of the tap.
     */
    public interface OnItemPlayClickListener {
        void onItemPlayClick(CommonStructure.ProductDetail item, int pos);
    }

    private OnItemPlayClickListener mOnItemPlayClickListener;

    public void setOnItemPlayClickListener(OnItemPlayClickListener listener) {
        mOnItemPlayClickListener = listener;
    }

    /**
     * Fired by a long press on the play button; getView reports the press as consumed only when
     * this callback actually ran.
     */
    public interface OnItemPlayLongClickListener {
        void onItemPlayLongClick(CommonStructure.ProductDetail item, int pos);
    }

    private OnItemPlayLongClickListener mOnItemPlayLongClickListener;

    public void setOnItemPlayLongClickListener(OnItemPlayLongClickListener listener) {
        mOnItemPlayLongClickListener = listener;
    }

    public interface OnItemDownloadClickListener {
        void onItemDownloadClick(CommonStructure.ProductDetail item, int pos);
    }

    private OnItemDownloadClickListener mOnItemDownloadClickListener;

    public void setOnItemDownloadClickListener(OnItemDownloadClickListener listener) {
        mOnItemDownloadClickListener = listener;
    }

    /**
     * Pause taps reach this callback without the isRapidClick filter that download, play and
     * resume use.
     */
    public interface OnItemDownloadPauseClickListener {
        void onItemDownloadPauseClick(CommonStructure.ProductDetail item, int pos);
    }

    private OnItemDownloadPauseClickListener mOnItemDownloadPauseClickListener;

    public void setOnItemDownloadPauseClickListener(OnItemDownloadPauseClickListener listener) {
        mOnItemDownloadPauseClickListener = listener;
    }

    public interface OnItemDownloadResumeClickListener {
        void onItemDownloadResumeClick(CommonStructure.ProductDetail item, int pos);
    }

    private OnItemDownloadResumeClickListener mOnItemDownloadResumeClickListener;

    public void setOnItemDownloadResumeClickListener(OnItemDownloadResumeClickListener listener) {
        mOnItemDownloadResumeClickListener = listener;
    }

    /**
     * Registered only on screen class 1 layouts, where the stop button exists, and only for
     * categories other than 5.
     */
    public interface OnItemDownloadStopClickListener {
        void onItemDownloadStopClick(CommonStructure.ProductDetail item, int pos);
    }

    private OnItemDownloadStopClickListener mOnItemDownloadStopClickListener;

    public void setOnItemDownloadStopClickListener(OnItemDownloadStopClickListener listener) {
        mOnItemDownloadStopClickListener = listener;
    }

    /**
     * Obtains the shared DownloadDatabase instance and a DownloadHelper for the context once.
     * Every bind reuses both, and the handler is kept for status-change notices.
     */
    public MyMediaAdapter(Context context, Handler handlerResultUpdataUI) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mDBController = DownloadDatabase.getInstance(mContext);
        mDownloadHelper = DownloadHelper.create(mContext);
        mHandlerResultUpdataUI = handlerResultUpdataUI;
    }

    /**
     * Returns true only for pricing codes "02", "04" and "06", and then only when the rental is
     * judged over; every other code returns false. With domain support "Y" the due date alone
     * decides. If Main.getContentApi returns null, domainSupport stays null and the stricter path
     * below is taken. Example: code "04", domain support "N", rentDays 3 and a past due date gives
     * true, while code "01" gives false whatever the dates. pricingTypeCode is dereferenced, so it
     * must not be null.
     */
    public boolean checkLicenseExpired(CommonStructure.ProductDetail item) {
        String domainSupport = null;
        HubSettings settings = Main.getContentApi(mContext);
        if (settings != null) {
            domainSupport = settings.getDomainSupportYn();
        }

        if (item.pricingTypeCode.equals("02") || item.pricingTypeCode.equals("04") || item.pricingTypeCode.equals("06")) {
            if ("Y".equals(domainSupport)) {
                return MediaHubUtils.isExpired(mContext, item.dueDate);
            } else {
                // Without domain support, a rental period of 0 or less also counts as expired, even
                // before the deadline.
                if (item.rentDays <= 0 || MediaHubUtils.isExpired(mContext, item.dueDate)) {
                    return true;
                }
            }
        }
        return false;
    }

    public int getCount() {
        return mItems.size();
    }

    public CommonStructure.ProductDetail getItem(int position) {
        return (CommonStructure.ProductDetail) mItems.get(position);
    }

    /**
     * Uses the position itself as the id, so ids shift whenever refresh supplies a list in another
     * order.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returns the backing list itself. Changes made through it are seen by getView at the next
     * bind but do not call notifyDataSetChanged.
     */
    public ArrayList getList() {
        return mItems;
    }

    /**
     * Builds or recycles a row and binds it to the item at position. Series items (hasChildren)
     * get title, episode count and the nesting icon, with every download view hidden. Other items
     * get title, release date, a license line and status text. Their buttons are set here for
     * category 5 or an archive status, and by getViewXlarge or getViewNormal otherwise. Cover art
     * and hover popup are set for every row.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Final so the anonymous listeners can capture it. It is the same object later passed to
        // getViewXlarge or getViewNormal, which may change its fileStatus, downloadState and
        // dueDate.
        final CommonStructure.ProductDetail item = (CommonStructure.ProductDetail) mItems.get(position);

        if (convertView == null) {
            // Inflated without a parent, so layout_ attributes on the XML root are not applied and
            // the list supplies default layout params.
            convertView = mInflater.inflate(R.layout.my_media_row, null);
            holder = new ViewHolder();
            holder.coverArt = (ImageView) convertView.findViewById(R.id.iv_cover_art);
            holder.hdImage = (ImageView) convertView.findViewById(R.id.iv_hd_image);
            holder.title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.guide = (TextView) convertView.findViewById(R.id.tv_guide);
            holder.license = (TextView) convertView.findViewById(R.id.tv_license);
            holder.fileStatus = (TextView) convertView.findViewById(R.id.tv_file_status);
            holder.downloadLock = (ImageView) convertView.findViewById(R.id.iv_download_drm_lock);
            // buttons
            holder.download = (ImageView) convertView.findViewById(R.id.iv_download);
            holder.play = (ImageView) convertView.findViewById(R.id.iv_play);
            // download control
            holder.downloadControl = (LinearLayout) convertView
                    .findViewById(R.id.ll_download_control);
            holder.pause = (ImageView) convertView.findViewById(R.id.btn_pause);
            holder.resume = (ImageView) convertView.findViewById(R.id.btn_resume);
            holder.downloadBar = (ProgressBar) convertView.findViewById(R.id.pb_download);
            holder.completeBar = (ProgressBar) convertView.findViewById(R.id.pb_complete);
            holder.completeBar.setMax(100);
            holder.completeBar.setProgress(100);
            holder.downloadText = (TextView) convertView.findViewById(R.id.tv_download);
            holder.downloadSize = (TextView) convertView.findViewById(R.id.tv_download_size);

            // Only the screen class 1 layout is searched for these three views; other classes
            // leave the holder fields null.
            int screenClass = NetworkHelper.getScreenLayoutClass(mContext);
            if (screenClass == 1) {
                holder.progressText = (TextView) convertView.findViewById(R.id.tv_download_progress);
                holder.nestingIcon = (ImageView) convertView.findViewById(R.id.iv_nesting);
                holder.stopButton = (Button) convertView.findViewById(R.id.btn_stop);
            }

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // download
        holder.download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Listeners are attached again on every bind, not only at inflation, because a
                // recycled row must report the item and position it now shows. isRapidClick drops
                // a tap that follows another too quickly.
                if (!MediaHubUtils.isRapidClick()) {
                    mOnItemDownloadClickListener.onItemDownloadClick(item, position);
                }
            }
        });

        // For category 5 only the download button gets a fresh listener, matching the
        // download-button layout getView chooses below for that category.
        if (mCategory != 5) {
            // stop
            int screenClass = NetworkHelper.getScreenLayoutClass(mContext);
            // The screen class is queried again on each bind; it decides whether stopButton was
            // looked up at all.
            if (screenClass == 1) {
                holder.stopButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Stop, like pause, is forwarded on every tap without the isRapidClick
                        // check.
                        mOnItemDownloadStopClickListener.onItemDownloadStopClick(item, position);
                    }
                });
            }

            // play
            holder.play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!MediaHubUtils.isRapidClick()) {
                        mOnItemPlayClickListener.onItemPlayClick(item, position);
                    }
                }
            });

            // play long click
            holder.play.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returns true only when the callback ran, so a long press filtered by
                    // isRapidClick is left unconsumed for the view's default handling.
                    boolean consumed = false;
                    if (!MediaHubUtils.isRapidClick()) {
                        mOnItemPlayLongClickListener.onItemPlayLongClick(item, position);
                        consumed = true;
                    }
                    return consumed;
                }
            });

            // pause
            holder.pause.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemDownloadPauseClickListener.onItemDownloadPauseClick(item, position);
                }
            });

            // resume
            holder.resume.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!MediaHubUtils.isRapidClick()) {
                        mOnItemDownloadResumeClickListener.onItemDownloadResumeClick(item, position);
                    }
                }
            });
        }

        if (item.hasChildren) {
            // series case
            holder.title.setText(item.productTitle);

            // Every non-series view is hidden explicitly because a recycled row may last have
            // shown a downloadable item with these views visible.
            holder.fileStatus.setVisibility(View.GONE);
            holder.downloadControl.setVisibility(View.GONE);
            holder.download.setVisibility(View.GONE);
            holder.play.setVisibility(View.GONE);
            holder.license.setVisibility(View.GONE);
            holder.hdImage.setVisibility(View.GONE);
            holder.downloadLock.setVisibility(View.GONE);
            // Only a non-null "Y" selects the concluded wording. Null or any other value gives the
            // count followed by the lower-cased episodes label, so an episodeCount of 12 reads "12
            // " plus that label.
            if (item.lastEpisodeYn != null && item.lastEpisodeYn.equals("Y")) {
                holder.guide.setText(item.episodeCount + " "
                        + mContext.getString(R.string.episodes_concluded));
            } else {
                holder.guide.setText(Integer.toString(item.episodeCount) + " "
                        + mContext.getString(R.string.episodes).toLowerCase());
            }

            int screenClass = NetworkHelper.getScreenLayoutClass(mContext);
            if (screenClass == 1) {
                holder.nestingIcon.setVisibility(View.VISIBLE);
            }
        } else {
            // not series case
            int screenClass = NetworkHelper.getScreenLayoutClass(mContext);
            // Cleared because a recycled row may last have been a series row with the icon
            // showing.
            if (screenClass == 1) {
                holder.nestingIcon.setVisibility(View.GONE);
            }

            holder.title.setText(item.productTitle);
            holder.guide.setText(MediaHubUtils.formatServerDate(mContext, item.releaseDate, false));

            // Statuses are matched against resource strings of the current locale, so a status
            // stored under another locale's text will not match here or in the later comparisons.
            // item.fileStatus is dereferenced and must not be null for a non-series row.
            if (mCategory == 5
                    || item.fileStatus.equals(mContext.getResources().getString(
                            R.string.archive))) {
                // Unavailable case
                holder.download.setVisibility(View.VISIBLE);
                holder.download.setEnabled(true);
                holder.play.setVisibility(View.GONE);
                holder.downloadControl.setVisibility(View.GONE);

                // Picks one of four download drawables from two checks: whether NetworkHelper
                // reports a supported network, and whether the screen class is 1.
                if (NetworkHelper.isSupportedNetwork(mContext)) {
                    if (NetworkHelper.getScreenLayoutClass(mContext) == 1) {
                        holder.download.setImageResource(R.drawable.selector_btn_download);
                    } else {
                        holder.download.setImageResource(R.drawable.ics_selector_btn_download);
                    }
                } else {
                    int screenClass2 = NetworkHelper.getScreenLayoutClass(mContext);
                    if (screenClass2 == 1) {
                        holder.download.setImageResource(R.drawable.selector_btn_download_list_wifi);
                    } else {
                        holder.download.setImageResource(R.drawable.selector_btn_download_no_wifi);
                    }
                }
            } else {
                // Normal case
                int screenClass3 = NetworkHelper.getScreenLayoutClass(mContext);
                // Neither the archive status nor category 5 applies, so the per-screen helper
                // decides every button and may rewrite item.fileStatus before the status text is
                // set below.
                if (screenClass3 == 1) {
                    getViewXlarge(holder, item, position);
                } else {
                    getViewNormal(holder, item, position);
                }
            }

            // license
            String format = null;
            // Codes "01" and "02" label the license with the hd_sd text and "03" and "04" with the
            // sd text; other codes leave format null.
            if (item.pricingTypeCode.equals("01") || item.pricingTypeCode.equals("02")) {
                format = mContext.getText(R.string.hd_sd).toString();
            } else if (item.pricingTypeCode.equals("03") || item.pricingTypeCode.equals("04")) {
                format = mContext.getText(R.string.sd).toString();
            }

            // Codes "02", "04" and "06" get rental wording built from the due date; all others get
            // the license_buy text.
            if (item.pricingTypeCode.equals("02") || item.pricingTypeCode.equals("04") || item.pricingTypeCode.equals("06")) {
                // rent
                String duration = MediaHubUtils.getPriceTextForType(mContext, item.pricingTypeList, item.pricingTypeCode);

                String textBody;
                // Three outcomes, tried in this order. If isNotInFuture is false for the due date,
                // license_rental_invalid is formatted with the duration. Otherwise, if isExpired
                // is true, the my_media_expired text is used. Otherwise the wording depends on
                // downloadState. The order matters, because a date that passes the first test can
                // still count as expired in the second.
                if (!MediaHubUtils.isNotInFuture(mContext, item.dueDate)) {
                    textBody = String.format(mContext.getText(R.string.license_rental_invalid)
                            .toString(), duration);
                    holder.license.setVisibility(View.VISIBLE);
                } else if (MediaHubUtils.isExpired(mContext, item.dueDate)) {
                    textBody = mContext.getText(R.string.my_media_expired).toString();
                } else {
                    // downloadState 0 formats license_rental_after_activate with the remaining
                    // time computed from the due date and duration. Any other state formats
                    // license_rental_before_activate with the duration plus the remaining-days
                    // text.
                    if (item.downloadState == 0) {
                        duration = MediaHubUtils.getRemainingTime(mContext, item.dueDate, duration);
                        textBody = String.format(mContext
                                .getText(R.string.license_rental_after_activate).toString(),
                                duration);

                    } else {
                        String remainingTime = MediaHubUtils.getRemainingDaysText(mContext,
                                item.dueDate);

                        textBody = String.format(mContext
                                .getText(R.string.license_rental_before_activate).toString(),
                                duration, remainingTime);
                    }
                }

                // Appends the format label after " / ", for example the rental text followed by "
                // / " and the sd text for code "04".
                holder.license.setText(textBody + " / " + format);
            } else {
                // buy
                holder.license.setText(mContext.getText(R.string.license_buy) + " / " + format);
            }

            // Restored here because the series branch hides the license and status on rows that
            // may be recycled.
            holder.license.setVisibility(View.VISIBLE);
            holder.fileStatus.setVisibility(View.VISIBLE);
            // Reads fileStatus after the per-screen helpers ran, so it shows any status they just
            // computed.
            holder.fileStatus.setText(item.fileStatus);
        }

        // Cover art and hover popup are refreshed for series and non-series rows alike, so a
        // recycled row does not keep the previous item's image or synopsis.
        MediaHubUtils.loadImageOrDefault(holder.coverArt, item.thumbnailUrl, 0);
        HoveringUtils.showHoverPopup(mContext, holder.coverArt, item.thumbnailUrl, item.productTitle,
                item.synopsis, item.mpaaRating, null, null);

        return convertView;
    }

    /**
     * Binds download, progress and play views for a non-series item on screens other than class 1.
     * It also recomputes item.fileStatus from the rental license, the downloaded size and the
     * active download. It compares the result with the status captured on entry; a change is
     * copied into mItems, saved with updateStatus and announced to the handler. Along the way it
     * may reset the stored downloaded size, mark an expired active rental through updateDownload,
     * and overwrite downloadState and dueDate from DRM and database queries.
     */
    public void getViewNormal(ViewHolder holder, CommonStructure.ProductDetail item, int position) {
        long totalSize = 0;
        long downloadedSize = 0;
        int productId = 0;
        String videoAttrTypeCode = "";
        // When nothing is downloading, productId stays 0 and videoAttrTypeCode stays "". The "is
        // this the current download" tests below are then false for any item with a non-empty
        // code.
        DownloadInfo currentInfo = mDownloadHelper.getCurrentInfo();
        downloadedSize = MediaHubUtils.getDownloadedSize(mContext, mDownloadHelper,
                item.productId, item.productTitle, item.videoAttrTypeCode, item.formatList, item.startPosition,
                item.endPosition);
        if (currentInfo != null) {
            productId = currentInfo.productId;
            videoAttrTypeCode = currentInfo.videoAttrTypeCode;
        }

        // Example: the active download is product 42 with code "01" and mTotalSize is 700,000,000.
        // Row 42/"01" uses 700,000,000, while row 42/"02" and every other row use the format-list
        // size. Every code except "01" looks up the "02" size, and a null code gives 0.
        if (mTotalSize > 0 && productId == item.productId
                && videoAttrTypeCode.equals(item.videoAttrTypeCode)) {
            totalSize = mTotalSize;
        } else {
            if (item.videoAttrTypeCode != null) {
                if (item.videoAttrTypeCode.equals("01")) {
                    totalSize = MediaHubUtils.getFormatSize(item.formatList, "01");
                } else {
                    totalSize = MediaHubUtils.getFormatSize(item.formatList, "02");
                }
            } else {
                totalSize = 0;
            }
        }

        // isContentComplete works from the item's positions and totalSize. Its result decides the
        // finished layout below before any size comparison.
        boolean result = MediaHubUtils.isContentComplete(mContext, item.endPosition,
                item.startPosition, totalSize);
        // Example: 350,000,000 downloaded of 700,000,000 gives 50. With totalSize 0 the double
        // division yields Infinity, which casts to Integer.MAX_VALUE, or NaN when downloadedSize
        // is also 0, which casts to 0.
        int cur_progress = (int) (downloadedSize * 100.0 / totalSize);

        // Status captured on entry; the comparison at the end of the method uses it to decide
        // whether anything must be saved and announced.
        String statusText = item.fileStatus;
        holder.fileStatus.setVisibility(View.VISIBLE);
        // Lock and HD badge are reset first because the row may be recycled; later branches turn
        // the lock back on. INVISIBLE keeps their space in the layout, whereas getViewXlarge uses
        // GONE.
        holder.downloadLock.setVisibility(View.INVISIBLE);
        if ("01".equals(item.videoAttrTypeCode)) {
            holder.hdImage.setVisibility(View.VISIBLE);
        } else {
            holder.hdImage.setVisibility(View.INVISIBLE);
        }
        // With a gap of 1, progress 0 to 98 shows the moving bar and 99 or more shows the full
        // completeBar.
        if (cur_progress < (100 - completeProgressGap)) {
            holder.downloadBar.setVisibility(View.VISIBLE);
            holder.completeBar.setVisibility(View.GONE);
        } else {
            holder.downloadBar.setVisibility(View.GONE);
            holder.completeBar.setVisibility(View.VISIBLE);
        }

        // Only codes "02" and "04" are re-evaluated here. This runs before the layout branches
        // because the expired test further down reads the status set here.
        if (item.pricingTypeCode.equals("02") || item.pricingTypeCode.equals("04")) {
            if (!MediaHubUtils.isNotInFuture(mContext, item.dueDate)) {
                item.fileStatus = mContext.getResources().getString(R.string.downloadable);
            } else {

                if (checkLicenseExpired(item)) {
                    // Only the active download is passed to updateDownload with 5; a queued or
                    // paused rental just gets the expired status text.
                    if (item.productId == productId && videoAttrTypeCode.equals(item.videoAttrTypeCode)) {
                        mDownloadHelper.updateDownload(new DownloadInfo(item.productId,
                                item.productTitle, item.videoAttrTypeCode), 5);
                    }
                    item.fileStatus = mContext.getResources().getString(R.string.my_media_expired);
                } else {
                    item.fileStatus = mContext.getResources().getString(R.string.downloadable);
                }
            }
        }

        // Finished content: play is shown and enabled and the progress control is hidden, whatever
        // the rental status set above, and the status becomes downloaded.
        if (result) {
            holder.downloadControl.setVisibility(View.GONE);
            holder.download.setVisibility(View.GONE);
            holder.play.setVisibility(View.VISIBLE);
            holder.play.setEnabled(true);

            // DRM is queried only when downloadState is neither 0 nor 5 and PlaybackLauncher's
            // content id equals this product. A drmStatus of 0 or 5 is stored as the new
            // downloadState and hides the lock; any other status shows it. Without the query, a
            // due date for which isNotInFuture is false sets downloadState 1 and shows the lock.
            if (item.downloadState != 0 && item.downloadState != 5
                    && PlaybackLauncher.getContentId() == item.productId) {
                String filePath = MediaHubUtils.getContentFilePath(mContext, item.productId,
                        item.productTitle, item.videoAttrTypeCode);
                int drmStatus = DrmManager.queryStatus(filePath, item.productId, item.videoAttrTypeCode);
                if (drmStatus == 0 || drmStatus == 5) {
                    item.downloadState = drmStatus;
                    ((CommonStructure.ProductDetail) mItems.get(position)).downloadState = drmStatus;
                    holder.downloadLock.setVisibility(View.INVISIBLE);
                } else {
                    holder.downloadLock.setVisibility(View.VISIBLE);
                }
            } else if (!MediaHubUtils.isNotInFuture(mContext, item.dueDate)) {
                item.downloadState = 1;
                ((CommonStructure.ProductDetail) mItems.get(position)).downloadState = 1;
                holder.downloadLock.setVisibility(View.VISIBLE);
            }
            item.fileStatus = mContext.getResources().getString(R.string.downloaded);
        } else {
            // An expired rental hides every action, leaving only the title, dates and status text.
            if (item.fileStatus.equals(mContext.getResources().getString(R.string.my_media_expired))) {
                holder.downloadControl.setVisibility(View.GONE);
                holder.downloadLock.setVisibility(View.INVISIBLE);
                holder.download.setVisibility(View.GONE);
                holder.play.setVisibility(View.GONE);
            } else if (downloadedSize <= 0) {
                if (item.productId == productId && videoAttrTypeCode.equals(item.videoAttrTypeCode)) {
                    // download = requesting
                    if (NetworkHelper.isSupportedNetwork(mContext)) {
                        // On a supported network the requesting row reads "0%"; otherwise it shows
                        // the suspended text.
                        holder.downloadText.setText("0%");
                    } else {
                        holder.downloadText.setText(mContext
                                .getString(R.string.download_suspended));
                    }
                    // Shows the downloaded and total sizes side by side, for example 0 over the
                    // full formatted size.
                    holder.downloadSize.setText(MediaHubUtils.formatFileSize(mContext,
                            downloadedSize)
                            + "/" + MediaHubUtils.formatFileSize(mContext, totalSize));
                    holder.downloadControl.setVisibility(View.VISIBLE);
                    holder.downloadBar.setProgress(0);
                    holder.download.setVisibility(View.GONE);
                    holder.play.setVisibility(View.VISIBLE);
                    // Play is visible but disabled while no data has arrived.
                    holder.play.setEnabled(false);

                    holder.pause.setVisibility(View.VISIBLE);
                    holder.resume.setVisibility(View.GONE);
                    item.fileStatus = mContext.getResources().getString(
                            R.string.category_downloading);

                    // The lock follows downloadState alone here: any value other than 0 or 5 shows
                    // it.
                    if (item.downloadState != 0 && item.downloadState != 5) {
                        holder.downloadLock.setVisibility(View.VISIBLE);
                    } else {
                        holder.downloadLock.setVisibility(View.INVISIBLE);
                    }

                    // The pause drawable is picked from the same four network and screen
                    // combinations used for the download button.
                    if (NetworkHelper.isSupportedNetwork(mContext)) {
                        if (NetworkHelper.getScreenLayoutClass(mContext) == 1) {
                            holder.pause.setImageResource(R.drawable.selector_btn_pause_download);
                        } else {
                            holder.pause
                                    .setImageResource(R.drawable.ics_selector_mymedia_row_bottom_pause);
                        }
                    } else {
                        if (NetworkHelper.getScreenLayoutClass(mContext) == 1) {
                            holder.pause.setImageResource(R.drawable.selector_btn_download_no_wifi);
                        } else {
                            holder.pause
                                    .setImageResource(R.drawable.ics_selector_btn_download_no_wifi);
                        }
                    }
                } else if (mDownloadHelper.checkDownloaded(item.productId, item.videoAttrTypeCode)) {
                    // download = waiting
                    if ("01".equals(item.videoAttrTypeCode)) {
                        holder.downloadText.setText(mContext.getString(R.string.wait_to_download_hd));
                    } else {
                        holder.downloadText.setText(mContext.getString(R.string.wait_to_download_sd));
                    }
                    // A queued row shows resume instead of pause and clears the size text, since
                    // no bytes exist yet.
                    holder.downloadSize.setText("");
                    holder.downloadControl.setVisibility(View.VISIBLE);
                    holder.downloadBar.setProgress(0);
                    holder.download.setVisibility(View.GONE);
                    holder.play.setVisibility(View.VISIBLE);
                    holder.play.setEnabled(false);
                    holder.pause.setVisibility(View.GONE);
                    holder.resume.setVisibility(View.VISIBLE);
                    item.fileStatus = mContext.getResources().getString(
                            R.string.category_downloading);

                    // The lock follows downloadState alone, as in the requesting case.
                    if (item.downloadState != 0 && item.downloadState != 5) {
                        holder.downloadLock.setVisibility(View.VISIBLE);
                    } else {
                        holder.downloadLock.setVisibility(View.INVISIBLE);
                    }

                    if (NetworkHelper.isSupportedNetwork(mContext)) {
                        if (NetworkHelper.getScreenLayoutClass(mContext) == 1) {
                            holder.resume.setImageResource(R.drawable.selector_btn_resume_download);
                        } else {
                            holder.resume
                                    .setImageResource(R.drawable.ics_selector_mymedia_row_bottom_download);
                        }
                    } else {
                        if (NetworkHelper.getScreenLayoutClass(mContext) == 1) {
                            holder.resume.setImageResource(R.drawable.selector_btn_download_no_wifi);
                        } else {
                            holder.resume
                                    .setImageResource(R.drawable.ics_selector_btn_download_no_wifi);
                        }
                    }
                } else {
                    // normal case
                    holder.downloadControl.setVisibility(View.GONE);
                    // Neither active nor queued, so only the download button is offered. pause is
                    // reset here so the row starts with pause rather than resume if it becomes the
                    // active download.
                    holder.download.setVisibility(View.VISIBLE);
                    holder.download.setEnabled(true);
                    holder.play.setVisibility(View.GONE);
                    holder.pause.setVisibility(View.VISIBLE);
                    holder.resume.setVisibility(View.GONE);
                    holder.downloadLock.setVisibility(View.INVISIBLE);
                    item.fileStatus = mContext.getResources().getString(R.string.downloadable);
                    // A positive saved size is reset to 0 in the database, so the stored size
                    // agrees with the zero size found now.
                    if (item.savedSize > 0) {
                        mDBController.updateDownloadedSize(item.productId, item.videoAttrTypeCode, 0);
                    }

                    // Both the download and pause drawables are chosen, so a row that starts
                    // downloading already shows the matching pause icon.
                    if (NetworkHelper.isSupportedNetwork(mContext)) {
                        if (NetworkHelper.getScreenLayoutClass(mContext) == 1) {
                            holder.download.setImageResource(R.drawable.selector_btn_download);
                            holder.pause.setImageResource(R.drawable.selector_btn_pause_download);
                        } else {
                            holder.download.setImageResource(R.drawable.ics_selector_btn_download);
                            holder.pause
                                    .setImageResource(R.drawable.ics_selector_mymedia_row_bottom_pause);
                        }
                    } else {
                        if (NetworkHelper.getScreenLayoutClass(mContext) == 1) {
                            holder.download
                                    .setImageResource(R.drawable.selector_btn_download_list_wifi);
                            holder.pause.setImageResource(R.drawable.selector_btn_download_no_wifi);
                        } else {
                            holder.download.setImageResource(R.drawable.ics_selector_btn_download_no_wifi);
                            holder.pause.setImageResource(R.drawable.ics_selector_btn_download_no_wifi);
                        }
                    }
                }
            } else {
                // partially downloaded case
                if (productId == item.productId && videoAttrTypeCode.equals(item.videoAttrTypeCode)) {
                    // current download
                    if (item.downloadState != 0 && item.downloadState != 5) {
                        // Partial data on the active download with downloadState other than 0 or
                        // 5: DRM status is queried and dueDate is reloaded from the database
                        // deadline before the lock is chosen.
                        String filePath = MediaHubUtils.getContentFilePath(mContext,
                                item.productId, item.productTitle, item.videoAttrTypeCode);
                        int drmStatus = DrmManager.queryStatus(filePath, item.productId,
                                item.videoAttrTypeCode);

                        if (mDBController == null) {
                            mDBController = DownloadDatabase.getInstance(mContext);
                        }
                        // The reloaded deadline replaces dueDate on the shared item, so the
                        // isNotInFuture checks later in this bind use the stored value.
                        item.dueDate = mDBController.getDeadline(item.productId);

                        // A drmStatus of 0 or 5 becomes the new downloadState and hides the lock;
                        // any other status shows it and leaves downloadState unchanged.
                        if (drmStatus == 0 || drmStatus == 5) {
                            item.downloadState = drmStatus;
                            ((CommonStructure.ProductDetail) mItems.get(position)).downloadState = drmStatus;
                            holder.downloadLock.setVisibility(View.INVISIBLE);
                        } else {
                            holder.downloadLock.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // With downloadState 0 or 5, a due date for which isNotInFuture is false
                        // sets downloadState 1 and shows the lock.
                        if (!MediaHubUtils.isNotInFuture(mContext, item.dueDate)) {
                            item.downloadState = 1;
                            ((CommonStructure.ProductDetail) mItems.get(position)).downloadState = 1;
                            holder.downloadLock.setVisibility(View.VISIBLE);
                        } else {
                            holder.downloadLock.setVisibility(View.INVISIBLE);
                        }
                    }
                } else {
                    // Rows other than the active download show the lock whenever downloadState is
                    // neither 0 nor 5.
                    if (item.downloadState != 0 && item.downloadState != 5) {
                        holder.downloadLock.setVisibility(View.VISIBLE);
                    } else {
                        holder.downloadLock.setVisibility(View.INVISIBLE);
                    }
                }

                // Reached only when result was false, yet a size that meets the total still
                // produces the finished layout. Example: 700,000,000 of 700,000,000 goes here,
                // while 699,999,999 shows progress.
                if (downloadedSize >= totalSize) {
                    // download completed
                    holder.downloadControl.setVisibility(View.GONE);
                    holder.download.setVisibility(View.GONE);
                    holder.play.setVisibility(View.VISIBLE);
                    holder.play.setEnabled(true);

                    // Repeats the finished-content DRM and due-date handling so both completion
                    // paths leave downloadState and the lock in the same state.
                    if (item.downloadState != 0 && item.downloadState != 5
                            && PlaybackLauncher.getContentId() == item.productId) {
                        String filePath = MediaHubUtils.getContentFilePath(mContext,
                                item.productId, item.productTitle, item.videoAttrTypeCode);
                        int drmStatus = DrmManager.queryStatus(filePath, item.productId,
                                item.videoAttrTypeCode);
                        if (drmStatus == 0 || drmStatus == 5) {
                            item.downloadState = drmStatus;
                            ((CommonStructure.ProductDetail) mItems.get(position)).downloadState = drmStatus;
                            holder.downloadLock.setVisibility(View.INVISIBLE);
                        } else {
                            holder.downloadLock.setVisibility(View.VISIBLE);
                        }
                    } else if (!MediaHubUtils.isNotInFuture(mContext, item.dueDate)) {
                        item.downloadState = 1;
                        ((CommonStructure.ProductDetail) mItems.get(position)).downloadState = 1;
                        holder.downloadLock.setVisibility(View.VISIBLE);
                    }
                    item.fileStatus = mContext.getResources().getString(R.string.downloaded);
                } else {
                    // The progress text shows the percentage for the active download (or the
                    // suspended text off a supported network), queued text when checkDownloaded is
                    // true, and paused text otherwise, each in HD or SD wording by code "01".
                    if (item.productId == productId && videoAttrTypeCode.equals(item.videoAttrTypeCode)) {
                        // current download
                        if (NetworkHelper.isSupportedNetwork(mContext)) {
                            holder.downloadText.setText(cur_progress + "%");
                        } else {
                            holder.downloadText.setText(mContext
                                    .getString(R.string.download_suspended));
                        }
                    } else if (mDownloadHelper.checkDownloaded(item.productId, item.videoAttrTypeCode)) {
                        // download = waiting
                        if ("01".equals(item.videoAttrTypeCode)) {
                            holder.downloadText.setText(mContext
                                    .getString(R.string.wait_to_download_hd));
                        } else {
                            holder.downloadText.setText(mContext
                                    .getString(R.string.wait_to_download_sd));
                        }
                    } else {
                        if ("01".equals(item.videoAttrTypeCode)) {
                            holder.downloadText.setText(mContext
                                    .getString(R.string.download_paused_hd));
                        } else {
                            holder.downloadText.setText(mContext
                                    .getString(R.string.download_paused_sd));
                        }
                    }

                    holder.downloadSize.setText(MediaHubUtils.formatFileSize(mContext,
                            downloadedSize)
                            + "/" + MediaHubUtils.formatFileSize(mContext, totalSize));
                    // Uses cur_progress from above, so 350,000,000 of 700,000,000 sets the bar to
                    // 50.
                    holder.downloadBar.setProgress(cur_progress);
                    holder.downloadControl.setVisibility(View.VISIBLE);
                    holder.download.setVisibility(View.GONE);
                    holder.play.setVisibility(View.VISIBLE);
                    // Play becomes usable once more than 2,097,152 (2 × 1024 × 1024) has been
                    // downloaded. A size of 3,000,000 enables it; exactly 2,097,152 does not.
                    if (downloadedSize > 2097152L) {
                        holder.play.setEnabled(true);
                    } else {
                        holder.play.setEnabled(false);
                    }

                    // pause button for the current download, resume button otherwise
                    if (productId == item.productId && videoAttrTypeCode.equals(item.videoAttrTypeCode)) {
                        // The active download shows pause with a drawable chosen by network and
                        // screen class.
                        holder.pause.setVisibility(View.VISIBLE);
                        holder.resume.setVisibility(View.GONE);
                        if (NetworkHelper.isSupportedNetwork(mContext)) {
                            if (NetworkHelper.getScreenLayoutClass(mContext) == 1) {
                                holder.pause.setImageResource(R.drawable.selector_btn_pause_download);
                            } else {
                                holder.pause
                                        .setImageResource(R.drawable.ics_selector_mymedia_row_bottom_pause);
                            }
                        } else {
                            if (NetworkHelper.getScreenLayoutClass(mContext) == 1) {
                                holder.pause
                                        .setImageResource(R.drawable.selector_btn_download_no_wifi);
                            } else {
                                holder.pause.setImageResource(R.drawable.ics_selector_btn_download_no_wifi);
                            }
                        }
                    } else {
                        // Any other partial row shows resume instead of pause.
                        holder.pause.setVisibility(View.GONE);
                        holder.resume.setVisibility(View.VISIBLE);
                        if (NetworkHelper.isSupportedNetwork(mContext)) {
                            if (NetworkHelper.getScreenLayoutClass(mContext) == 1) {
                                holder.resume
                                        .setImageResource(R.drawable.selector_btn_resume_download);
                            } else {
                                holder.resume.setImageResource(R.drawable.ics_selector_mymedia_row_bottom_download);
                            }
                        } else {
                            if (NetworkHelper.getScreenLayoutClass(mContext) == 1) {
                                holder.resume
                                        .setImageResource(R.drawable.selector_btn_download_no_wifi);
                            } else {
                                holder.resume.setImageResource(R.drawable.ics_selector_btn_download_no_wifi);
                            }
                        }
                    }
                    // Partial rows keep the downloading status whether active, queued or paused.
                    item.fileStatus = mContext.getResources().getString(
                            R.string.category_downloading);
                }

            }
        }

        // A status that matches the one captured on entry causes no write and no message. The size
        // check skips the list copy when position is beyond the current list. The new status is
        // still saved with updateStatus and announced with one empty handler message.
        if (!statusText.equals(item.fileStatus)) {
            if (mItems.size() > position) {
                ((CommonStructure.ProductDetail) mItems.get(position)).fileStatus = item.fileStatus;
            }
            mDBController.updateStatus(mContext, item.productId, item.videoAttrTypeCode, item.fileStatus);
            mHandlerResultUpdataUI.sendMessage(mHandlerResultUpdataUI.obtainMessage());
        }

        // Runs last and overrides earlier choices: with downloadState 0 or 5 and a code other than
        // "01", the HD badge is removed and the lock is hidden.
        if (item.downloadState == 0 || item.downloadState == 5) {
            if (!"01".equals(item.videoAttrTypeCode)) {
                holder.hdImage.setVisibility(View.GONE);
                holder.downloadLock.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Binds the row for screen class 1, which is the only case in which getView calls it. Finished
     * content (result true) always gets the play layout; otherwise mCategory decides. Category 0
     * reads the current fileStatus text, 1 always shows the progress control, 2 the download
     * button, 3 play, and 4 hides every action; other values leave the views as they were. Only
     * after the views are set does it re-evaluate the rental and recompute fileStatus, so a new
     * status reaches these views on a later bind, while it is saved and announced straight away.
     */
    public void getViewXlarge(ViewHolder holder, CommonStructure.ProductDetail item, int position) {
        // The separate status text is hidden on this layout.
        holder.fileStatus.setVisibility(View.GONE);
        long totalSize = 0;
        long downloadedSize = 0;

        int productId = 0;
        String videoAttrTypeCode = "";
        DownloadInfo currentInfo = mDownloadHelper.getCurrentInfo();
        if (currentInfo != null) {
            productId = currentInfo.productId;
            videoAttrTypeCode = currentInfo.videoAttrTypeCode;
        }

        // Unlike getViewNormal, mTotalSize is never consulted here: the size always comes from the
        // format list, "01" for code "01" and "02" for any other non-null code.
        if (item.videoAttrTypeCode != null) {
            if (item.videoAttrTypeCode.equals("01")) {
                totalSize = MediaHubUtils.getFormatSize(item.formatList, "01");
            } else {
                totalSize = MediaHubUtils.getFormatSize(item.formatList, "02");
            }
        } else {
            totalSize = 0;
        }
        boolean result = MediaHubUtils.isContentComplete(mContext, item.endPosition,
                item.startPosition, totalSize);
        downloadedSize = MediaHubUtils.getDownloadedSize(mContext, mDownloadHelper,
                item.productId, item.productTitle, item.videoAttrTypeCode, item.formatList, item.startPosition,
                item.endPosition);

        // Same arithmetic as in getViewNormal: 140,000,000 of 700,000,000 gives 20, and a zero
        // total yields the Infinity or NaN cast described there.
        int cur_progress = (int) (downloadedSize * 100.0 / totalSize);

        String statusText = item.fileStatus;
        if (cur_progress < (100 - completeProgressGap)) {
            holder.downloadBar.setVisibility(View.VISIBLE);
            holder.completeBar.setVisibility(View.GONE);
        } else {
            holder.downloadBar.setVisibility(View.GONE);
            holder.completeBar.setVisibility(View.VISIBLE);
        }

        // GONE removes the lock and badge from the layout entirely, unlike the INVISIBLE used in
        // getViewNormal.
        holder.downloadLock.setVisibility(View.GONE);
        if ("01".equals(item.videoAttrTypeCode)) {
            holder.hdImage.setVisibility(View.VISIBLE);
        } else {
            holder.hdImage.setVisibility(View.GONE);
        }

        // In the finished layout the lock shows only for downloadState 1.
        if (result) {
            if (item.downloadState == 1) {
                holder.downloadLock.setVisibility(View.VISIBLE);
            } else {
                holder.downloadLock.setVisibility(View.GONE);
            }
            holder.downloadControl.setVisibility(View.GONE);
            holder.download.setVisibility(View.GONE);
            holder.play.setVisibility(View.VISIBLE);
            holder.play.setEnabled(true);

        } else {

            // Only reached when result is false. A category value outside 0 to 4 matches no case,
            // and the row keeps the button visibility it already had.
            switch (mCategory) {

                case 0:
                    // Category 0 decides from the status text stored with the item, which may come
                    // from the list or from an earlier bind.
                    if (item.fileStatus.equals(mContext
                            .getResources()
                            .getString(R.string.category_downloading))) {
                        // download = waiting, requesting
                        holder.progressText.setText(MediaHubUtils.formatFileSize(mContext,
                                downloadedSize)
                                + "/" + MediaHubUtils.formatFileSize(mContext, totalSize));
                        // Size text and bar are filled before the branches below, so queued and
                        // requesting rows show 0 over the total.
                        holder.downloadBar.setProgress(cur_progress);
                        holder.downloadControl.setVisibility(View.VISIBLE);
                        holder.download.setVisibility(View.GONE);
                        holder.play.setVisibility(View.VISIBLE);

                        // Zero bytes: the active item is shown as downloading (or suspended off a
                        // supported network), any other as waiting; either way play stays
                        // disabled.
                        if (downloadedSize <= 0) {
                            if (item.productId == productId
                                    && videoAttrTypeCode.equals(item.videoAttrTypeCode)) {
                                // download = requesting
                                if (NetworkHelper.isSupportedNetwork(mContext)) {
                                    holder.downloadText.setText(mContext
                                            .getString(R.string.downloading));
                                } else {
                                    holder.downloadText.setText(mContext
                                            .getString(R.string.download_suspended));
                                }

                                holder.resume.setVisibility(View.GONE);
                                holder.pause.setVisibility(View.VISIBLE);

                                if (NetworkHelper.isSupportedNetwork(mContext)) {
                                    if (NetworkHelper.getScreenLayoutClass(mContext) == 1) {
                                        holder.pause
                                                .setImageResource(R.drawable.selector_btn_pause_download);
                                    } else {
                                        holder.pause
                                                .setImageResource(R.drawable.ics_selector_detail_download_pause_btn);
                                    }
                                } else {
                                    if (NetworkHelper.getScreenLayoutClass(mContext) == 1) {
                                        holder.pause
                                                .setImageResource(R.drawable.selector_btn_download_no_wifi);
                                    } else {
                                        holder.pause
                                                .setImageResource(R.drawable.ics_selector_btn_download_no_wifi);
                                    }
                                }
                            } else {
                                // download = waiting
                                if (item.videoAttrTypeCode.equals("01")) {
                                    // Code "01" selects the HD waiting text; any other code
                                    // selects the SD text.
                                    holder.downloadText
                                            .setText(mContext
                                                    .getString(R.string.wait_to_download_hd));
                                } else {
                                    holder.downloadText
                                            .setText(mContext
                                                    .getString(R.string.wait_to_download_sd));
                                }

                                holder.resume.setVisibility(View.VISIBLE);
                                holder.pause.setVisibility(View.GONE);

                                if (NetworkHelper.isSupportedNetwork(mContext)) {
                                    if (NetworkHelper.getScreenLayoutClass(mContext) == 1) {
                                        holder.resume
                                                .setImageResource(R.drawable.selector_btn_resume_download);
                                    } else {
                                        holder.resume
                                                .setImageResource(R.drawable.ics_selector_detail_download_resume_btn);
                                    }
                                } else {
                                    if (NetworkHelper.getScreenLayoutClass(mContext) == 1) {
                                        holder.resume
                                                .setImageResource(R.drawable.selector_btn_download_no_wifi);
                                    } else {
                                        holder.resume
                                                .setImageResource(R.drawable.ics_selector_btn_download_no_wifi);
                                    }
                                }
                            }

                            // The lock follows downloadState: any value other than 0 or 5 shows
                            // it.
                            if (item.downloadState != 0 && item.downloadState != 5) {
                                holder.downloadLock.setVisibility(View.VISIBLE);
                            } else {
                                holder.downloadLock.setVisibility(View.GONE);
                            }

                            holder.play.setEnabled(false);
                        } else {
                            // Partial data on the active download. With downloadState other than 0
                            // or 5, DRM is queried and the deadline reloaded, and a drmStatus of 0
                            // or 5 becomes the new downloadState. Otherwise a due date for which
                            // isNotInFuture is false sets downloadState 1.
                            if (item.productId == productId
                                    && videoAttrTypeCode.equals(item.videoAttrTypeCode)) {
                                if (item.downloadState != 0 && item.downloadState != 5) {
                                    String filePath = MediaHubUtils.getContentFilePath(mContext,
                                            item.productId, item.productTitle, item.videoAttrTypeCode);
                                    int drmStatus = DrmManager.queryStatus(filePath, item.productId, item.videoAttrTypeCode);

                                    if (mDBController == null) {
                                        mDBController = DownloadDatabase.getInstance(mContext);
                                    }
                                    item.dueDate = mDBController.getDeadline(item.productId);

                                    if (drmStatus == 0 || drmStatus == 5) {
                                        item.downloadState = drmStatus;
                                        ((CommonStructure.ProductDetail) mItems.get(position)).downloadState = drmStatus;
                                        holder.downloadLock.setVisibility(View.GONE);
                                    } else {
                                        holder.downloadLock.setVisibility(View.VISIBLE);
                                    }
                                } else if (!MediaHubUtils.isNotInFuture(mContext, item.dueDate)) {
                                    item.downloadState = 1;
                                    ((CommonStructure.ProductDetail) mItems.get(position)).downloadState = 1;
                                    holder.downloadLock.setVisibility(View.VISIBLE);
                                }

                                // The same text choice as the requesting case, written with the
                                // condition inverted: suspended off a supported network,
                                // downloading otherwise.
                                if (!NetworkHelper.isSupportedNetwork(mContext)) {
                                    holder.downloadText.setText(mContext
                                            .getString(R.string.download_suspended));
                                } else {
                                    holder.downloadText.setText(mContext
                                            .getString(R.string.downloading));
                                }

                                holder.resume.setVisibility(View.GONE);
                                holder.pause.setVisibility(View.VISIBLE);

                                if (NetworkHelper.isSupportedNetwork(mContext)) {
                                    if (NetworkHelper.getScreenLayoutClass(mContext) == 1) {
                                        holder.pause
                                                .setImageResource(R.drawable.selector_btn_pause_download);
                                    } else {
                                        holder.pause
                                                .setImageResource(R.drawable.ics_selector_detail_download_pause_btn);
                                    }
                                } else {
                                    if (NetworkHelper.getScreenLayoutClass(mContext) == 1) {
                                        holder.pause
                                                .setImageResource(R.drawable.selector_btn_download_no_wifi);
                                    } else {
                                        holder.pause
                                                .setImageResource(R.drawable.ics_selector_btn_download_no_wifi);
                                    }
                                }
                            } else {
                                // download = pause
                                if (item.downloadState != 0 && item.downloadState != 5) {
                                    holder.downloadLock.setVisibility(View.VISIBLE);
                                } else {
                                    holder.downloadLock.setVisibility(View.GONE);
                                }

                                if (mDownloadHelper.checkDownloaded(item.productId, item.videoAttrTypeCode)) {
                                    if (item.videoAttrTypeCode.equals("01")) {
                                        holder.downloadText.setText(mContext
                                                .getString(R.string.wait_to_download_hd));
                                    } else {
                                        holder.downloadText.setText(mContext
                                                .getString(R.string.wait_to_download_sd));
                                    }
                                } else {
                                    if (item.videoAttrTypeCode.equals("01")) {
                                        holder.downloadText.setText(mContext
                                                .getString(R.string.download_paused_hd));
                                    } else {
                                        holder.downloadText.setText(mContext
                                                .getString(R.string.download_paused_sd));
                                    }
                                }

                                if (NetworkHelper.isSupportedNetwork(mContext)) {
                                    if (NetworkHelper.getScreenLayoutClass(mContext) == 1) {
                                        holder.resume
                                                .setImageResource(R.drawable.selector_btn_resume_download);
                                    } else {
                                        holder.resume
                                                .setImageResource(R.drawable.ics_selector_detail_download_resume_btn);
                                    }
                                } else {
                                    if (NetworkHelper.getScreenLayoutClass(mContext) == 1) {
                                        holder.resume
                                                .setImageResource(R.drawable.selector_btn_download_no_wifi);
                                    } else {
                                        holder.resume
                                                .setImageResource(R.drawable.ics_selector_btn_download_no_wifi);
                                    }
                                }
                                // Resume is shown and pause hidden only after the drawable is set,
                                // the reverse of the order used for the active download.
                                holder.resume.setVisibility(View.VISIBLE);
                                holder.pause.setVisibility(View.GONE);
                            }

                            // The same 2,097,152 threshold as in getViewNormal gates the play
                            // button for partial downloads.
                            if (downloadedSize > 2097152L) {
                                holder.play.setEnabled(true);
                            } else {
                                holder.play.setEnabled(false);
                            }
                        }
                    } else if (item.fileStatus.equals(mContext
                            .getResources()
                            .getString(R.string.downloadable))) {
                        // downloadable
                        holder.downloadControl.setVisibility(View.GONE);
                        // Downloadable status: only the download button, with one of the four
                        // network and screen-class drawables.
                        holder.download.setVisibility(View.VISIBLE);
                        holder.download.setEnabled(true);
                        holder.play.setVisibility(View.GONE);

                        if (NetworkHelper.isSupportedNetwork(mContext)) {
                            if (NetworkHelper.getScreenLayoutClass(mContext) == 1) {
                                holder.download
                                        .setImageResource(R.drawable.selector_btn_download);
                            } else {
                                holder.download.setImageResource(R.drawable.ics_selector_btn_download);
                            }
                        } else {
                            if (NetworkHelper.getScreenLayoutClass(mContext) == 1) {
                                holder.download
                                        .setImageResource(R.drawable.selector_btn_download_list_wifi);
                            } else {
                                holder.download
                                        .setImageResource(R.drawable.selector_btn_download_no_wifi);
                            }
                        }
                    } else if (item.fileStatus.equals(mContext
                            .getResources()
                            .getString(R.string.downloaded))) {
                        // downloaded
                        if (item.downloadState == 1) {
                            // Downloaded status: play is enabled, and the lock shows only for
                            // downloadState 1.
                            holder.downloadLock.setVisibility(View.VISIBLE);
                        } else {
                            holder.downloadLock.setVisibility(View.GONE);
                        }
                        holder.downloadControl.setVisibility(View.GONE);
                        holder.download.setVisibility(View.GONE);
                        holder.play.setVisibility(View.VISIBLE);
                        holder.play.setEnabled(true);
                    } else if (item.fileStatus.equals(mContext
                            .getResources()
                            .getString(R.string.my_media_expired))) {
                        // expired
                        holder.downloadLock.setVisibility(View.GONE);
                        holder.downloadControl.setVisibility(View.GONE);
                        holder.download.setVisibility(View.GONE);
                        holder.play.setVisibility(View.GONE);
                    }
                    break;

                case 1:
                    // Category 1 skips the status test that category 0 makes and always treats
                    // unfinished content as in progress, using the same requesting, queued, active
                    // and paused rules.
                    holder.progressText.setText(MediaHubUtils.formatFileSize(mContext,
                            downloadedSize)
                            + "/" + MediaHubUtils.formatFileSize(mContext, totalSize));
                    holder.downloadBar.setProgress(cur_progress);
                    holder.downloadControl.setVisibility(View.VISIBLE);
                    holder.download.setVisibility(View.GONE);
                    holder.play.setVisibility(View.VISIBLE);

                    if (downloadedSize <= 0) {
                        if (item.productId == productId && videoAttrTypeCode.equals(item.videoAttrTypeCode)) {
                            // download = requesting
                            if (NetworkHelper.isSupportedNetwork(mContext)) {
                                holder.downloadText.setText(mContext
                                        .getString(R.string.downloading));
                            } else {
                                holder.downloadText.setText(mContext
                                        .getString(R.string.download_suspended));
                            }

                            holder.resume.setVisibility(View.GONE);
                            holder.pause.setVisibility(View.VISIBLE);

                            if (NetworkHelper.isSupportedNetwork(mContext)) {
                                if (NetworkHelper.getScreenLayoutClass(mContext) == 1) {
                                    holder.pause
                                            .setImageResource(R.drawable.selector_btn_pause_download);
                                } else {
                                    holder.pause
                                            .setImageResource(R.drawable.ics_selector_detail_download_pause_btn);
                                }
                            } else {
                                if (NetworkHelper.getScreenLayoutClass(mContext) == 1) {
                                    holder.pause
                                            .setImageResource(R.drawable.selector_btn_download_no_wifi);
                                } else {
                                    holder.pause
                                            .setImageResource(R.drawable.ics_selector_btn_download_no_wifi);
                                }
                            }
                        } else {
                            // download = waiting
                            if (item.videoAttrTypeCode.equals("01")) {
                                holder.downloadText.setText(mContext
                                        .getString(R.string.wait_to_download_hd));
                            } else {
                                holder.downloadText.setText(mContext
                                        .getString(R.string.wait_to_download_sd));
                            }

                            holder.resume.setVisibility(View.VISIBLE);
                            holder.pause.setVisibility(View.GONE);

                            if (NetworkHelper.isSupportedNetwork(mContext)) {
                                if (NetworkHelper.getScreenLayoutClass(mContext) == 1) {
                                    holder.resume
                                            .setImageResource(R.drawable.selector_btn_resume_download);
                                } else {
                                    holder.resume
                                            .setImageResource(R.drawable.ics_selector_detail_download_resume_btn);
                                }
                            } else {
                                if (NetworkHelper.getScreenLayoutClass(mContext) == 1) {
                                    holder.resume
                                            .setImageResource(R.drawable.selector_btn_download_no_wifi);
                                } else {
                                    holder.resume
                                            .setImageResource(R.drawable.ics_selector_btn_download_no_wifi);
                                }
                            }
                        }

                        if (item.downloadState != 0 && item.downloadState != 5) {
                            holder.downloadLock.setVisibility(View.VISIBLE);
                        } else {
                            holder.downloadLock.setVisibility(View.GONE);
                        }
                        holder.play.setEnabled(false);
                    } else {
                        if (item.productId == productId && videoAttrTypeCode.equals(item.videoAttrTypeCode)) {
                            if (item.downloadState != 0 && item.downloadState != 5) {
                                String filePath = MediaHubUtils.getContentFilePath(mContext,
                                        item.productId, item.productTitle, item.videoAttrTypeCode);
                                int drmStatus = DrmManager.queryStatus(filePath, item.productId, item.videoAttrTypeCode);

                                if (mDBController == null) {
                                    mDBController = DownloadDatabase.getInstance(mContext);
                                }
                                item.dueDate = mDBController.getDeadline(item.productId);

                                if (drmStatus == 0 || drmStatus == 5) {
                                    item.downloadState = drmStatus;
                                    ((CommonStructure.ProductDetail) mItems.get(position)).downloadState = drmStatus;
                                    holder.downloadLock.setVisibility(View.GONE);
                                } else {
                                    holder.downloadLock.setVisibility(View.VISIBLE);
                                }
                            } else if (!MediaHubUtils.isNotInFuture(mContext, item.dueDate)) {
                                item.downloadState = 1;
                                ((CommonStructure.ProductDetail) mItems.get(position)).downloadState = 1;
                                holder.downloadLock.setVisibility(View.VISIBLE);
                            } else {
                                holder.downloadLock.setVisibility(View.GONE);
                            }

                            if (!NetworkHelper.isSupportedNetwork(mContext)) {
                                holder.downloadText.setText(mContext
                                        .getString(R.string.download_suspended));
                            } else {
                                holder.downloadText.setText(mContext
                                        .getString(R.string.downloading));
                            }

                            holder.resume.setVisibility(View.GONE);
                            holder.pause.setVisibility(View.VISIBLE);

                            if (NetworkHelper.isSupportedNetwork(mContext)) {
                                if (NetworkHelper.getScreenLayoutClass(mContext) == 1) {
                                    holder.pause
                                            .setImageResource(R.drawable.selector_btn_pause_download);
                                } else {
                                    holder.pause
                                            .setImageResource(R.drawable.ics_selector_detail_download_pause_btn);
                                }
                            } else {
                                if (NetworkHelper.getScreenLayoutClass(mContext) == 1) {
                                    holder.pause
                                            .setImageResource(R.drawable.selector_btn_download_no_wifi);
                                } else {
                                    holder.pause
                                            .setImageResource(R.drawable.ics_selector_btn_download_no_wifi);
                                }
                            }
                        } else {
                            // download = pause
                            if (item.downloadState != 0 && item.downloadState != 5) {
                                holder.downloadLock.setVisibility(View.VISIBLE);
                            } else {
                                holder.downloadLock.setVisibility(View.GONE);
                            }

                            if (mDownloadHelper.checkDownloaded(item.productId, item.videoAttrTypeCode)) {
                                if (item.videoAttrTypeCode.equals("01")) {
                                    holder.downloadText.setText(mContext
                                            .getString(R.string.wait_to_download_hd));
                                } else {
                                    holder.downloadText.setText(mContext
                                            .getString(R.string.wait_to_download_sd));
                                }
                            } else {
                                if (item.videoAttrTypeCode.equals("01")) {
                                    holder.downloadText.setText(mContext
                                            .getString(R.string.download_paused_hd));
                                } else {
                                    holder.downloadText.setText(mContext
                                            .getString(R.string.download_paused_sd));
                                }
                            }

                            if (NetworkHelper.isSupportedNetwork(mContext)) {
                                if (NetworkHelper.getScreenLayoutClass(mContext) == 1) {
                                    holder.resume
                                            .setImageResource(R.drawable.selector_btn_resume_download);
                                } else {
                                    holder.resume.setImageResource(R.drawable.ics_selector_detail_download_resume_btn);
                                }
                            } else {
                                if (NetworkHelper.getScreenLayoutClass(mContext) == 1) {
                                    holder.resume
                                            .setImageResource(R.drawable.selector_btn_download_no_wifi);
                                } else {
                                    holder.resume.setImageResource(R.drawable.ics_selector_btn_download_no_wifi);
                                }
                            }

                            holder.resume.setVisibility(View.VISIBLE);
                            holder.pause.setVisibility(View.GONE);
                        }

                        // Play is enabled only past 2,097,152 downloaded, as in category 0.
                        if (downloadedSize > 2097152L) {
                            holder.play.setEnabled(true);
                        } else {
                            holder.play.setEnabled(false);
                        }
                    }
                    break;

                case 2:
                    // Category 2 offers the download button alone, whatever the downloaded size.
                    holder.downloadControl.setVisibility(View.GONE);
                    holder.download.setVisibility(View.VISIBLE);
                    holder.download.setEnabled(true);
                    holder.play.setVisibility(View.GONE);

                    if (NetworkHelper.isSupportedNetwork(mContext)) {
                        if (NetworkHelper.getScreenLayoutClass(mContext) == 1) {
                            holder.download.setImageResource(R.drawable.selector_btn_download);
                        } else {
                            holder.download.setImageResource(R.drawable.ics_selector_btn_download);
                        }
                    } else {
                        if (NetworkHelper.getScreenLayoutClass(mContext) == 1) {
                            holder.download
                                    .setImageResource(R.drawable.selector_btn_download_list_wifi);
                        } else {
                            holder.download.setImageResource(R.drawable.selector_btn_download_no_wifi);
                        }
                    }
                    break;

                case 3:
                    // Category 3 shows the play layout with the lock for downloadState 1, even
                    // though result was false.
                    if (item.downloadState == 1) {
                        holder.downloadLock.setVisibility(View.VISIBLE);
                    } else {
                        holder.downloadLock.setVisibility(View.GONE);
                    }
                    holder.downloadControl.setVisibility(View.GONE);
                    holder.download.setVisibility(View.GONE);
                    holder.play.setVisibility(View.VISIBLE);
                    holder.play.setEnabled(true);
                    break;

                case 4:
                    // Category 4 hides the lock and every action.
                    holder.downloadLock.setVisibility(View.GONE);
                    holder.downloadControl.setVisibility(View.GONE);
                    holder.download.setVisibility(View.GONE);
                    holder.play.setVisibility(View.GONE);
                    break;
            }
        }

        // Rental re-evaluation for codes "02" and "04" runs after the views, so its outcome only
        // affects the status saved below and the next bind.
        if (item.pricingTypeCode.equals("02") || item.pricingTypeCode.equals("04")) {
            if (!MediaHubUtils.isNotInFuture(mContext, item.dueDate)) {
                item.fileStatus = mContext.getResources().getString(R.string.downloadable);
            } else {
                if (checkLicenseExpired(item)) {
                    // As in getViewNormal, only the active download is passed to updateDownload
                    // with 5 when its rental has expired.
                    if (item.productId == productId && videoAttrTypeCode.equals(item.videoAttrTypeCode)) {
                        mDownloadHelper.updateDownload(new DownloadInfo(item.productId,
                                item.productTitle, item.videoAttrTypeCode), 5);
                    }
                    item.fileStatus = mContext.getResources().getString(R.string.my_media_expired);
                } else {
                    item.fileStatus = mContext.getResources().getString(R.string.downloadable);
                }
            }
        }

        // Recomputes the status from sizes unless the rental is expired. Zero bytes gives
        // downloading when checkDownloaded is true and downloadable otherwise, and a positive
        // saved size is then reset to 0.
        if (!item.fileStatus.equals(mContext.getResources().getString(R.string.my_media_expired))) {
            if (downloadedSize <= 0) {
                if (mDownloadHelper.checkDownloaded(item.productId, item.videoAttrTypeCode)) {
                    item.fileStatus = mContext.getResources().getString(
                            R.string.category_downloading);
                } else {
                    item.fileStatus = mContext.getResources().getString(R.string.downloadable);

                    if (item.savedSize > 0) {
                        mDBController.updateDownloadedSize(item.productId, item.videoAttrTypeCode, 0);
                    }
                }
            } else {
                // Example: 100 of 700 with result false stays downloading. 700 of 700, or any size
                // once result is true, becomes downloaded.
                if (downloadedSize < totalSize && !result) {
                    item.fileStatus = mContext.getResources().getString(
                            R.string.category_downloading);
                } else {
                    item.fileStatus = mContext.getResources().getString(R.string.downloaded);
                }
            }
        }

        // Same persistence as in getViewNormal: an unchanged status does nothing, while a changed
        // one is copied into the list when in range, saved with updateStatus and announced with
        // one empty handler message.
        if (!statusText.equals(item.fileStatus)) {
            if (mItems.size() > position) {
                ((CommonStructure.ProductDetail) mItems.get(position)).fileStatus = item.fileStatus;
            }
            mDBController.updateStatus(mContext, item.productId, item.videoAttrTypeCode, item.fileStatus);
            mHandlerResultUpdataUI.sendMessage(mHandlerResultUpdataUI.obtainMessage());
        }
    }

    /**
     * Adopts the caller's list as the backing list rather than copying it, then asks the attached
     * view to rebind its rows.
     */
    public void refresh(ArrayList data) {
        mItems = data;
        notifyDataSetChanged();
    }

    /**
     * Takes effect at the next bind; notifyDataSetChanged is not called here, so visible rows keep
     * their old layout until something rebinds them.
     */
    public void setCategory(int id) {
        mCategory = id;
    }

    /**
     * Read only by getViewNormal when the row is the active download; like setCategory it does not
     * trigger a rebind by itself.
     */
    public void setDownloadingTotalSize(long size) {
        mTotalSize = size;
    }
}
