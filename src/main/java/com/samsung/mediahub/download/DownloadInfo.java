/*
 * Holds one download's product, order, size and file details and carries them across the binder
 * interface as a Parcelable. Three constructors fill it: from a ProductDetail, from a
 * ProductInfo's product and purchase data, or from just an id, a name and a code. The Parcel
 * constructor and CREATOR rebuild the object on the receiving side. writeToParcel and
 * readFromParcel must handle the same fields in the same order, because a Parcel carries no field
 * names.
 */
package com.samsung.mediahub.download;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.samsung.mediahub.common.CommonStructure;
import com.samsung.mediahub.common.MediaHubUtils;

import java.io.File;

/**
 * Carries one download request between the app and the download service. A cross-process Parcel
 * carries every field but context and file, which arrive null.
 */
public class DownloadInfo implements Parcelable {

    public String imageUrl;
    public String videoAttrTypeCode;
    /**
     * Filled from the product's parentProductId by the two product constructors.
     */
    public int format;
    public int productId;
    public long totalSize;
    public long downloadedSize;
    /**
     * Both positions stay 0 in the product constructors and are set to -1 by the id-and-name
     * constructor.
     */
    public long startPosition;
    public long endPosition;
    public String productName;
    public String message;
    public File file;
    public String savePath;
    public long orderId;
    public long orderItemId;
    public String pricingTypeCode;
    // Where the files go, and the URLs of the movie (tempPath), its index (tempUrl) and captions.
    public String downloadPath;
    public String captionUrl;
    /**
     * No constructor sets this except the Parcel one; it is the first value written and read.
     */
    public String fileName = null;

    public Context context           = null;
    public String tempPath          = null;
    public String tempUrl           = null;

    public DownloadInfo( Context context, CommonStructure.ProductDetail product, String videoAttrTypeCode ) {
        this.context    = context;
        this.tempPath   = null;
        // Expected size of the chosen format, looked up in the product's format list by
        // videoAttrTypeCode.
        this.totalSize  = MediaHubUtils.getFormatSize( product.formatList, videoAttrTypeCode );
        // Bytes already present for this product id, title and code as reported by
        // getVideoFileSize, so the space checks in DownloadHelper count only the remainder.
        this.downloadedSize = MediaHubUtils.getVideoFileSize( context, product.productId, product.productTitle, videoAttrTypeCode );
        this.productId  = product.productId;
        this.format     = product.parentProductId;
        this.productName = product.productTitle;
        this.orderId = product.orderId;
        this.orderItemId = product.orderItemId;
        this.imageUrl = product.thumbnailUrl;
        this.pricingTypeCode = product.pricingTypeCode;

        this.videoAttrTypeCode = videoAttrTypeCode;
        this.message = null;
        this.file = null;
    }

    public DownloadInfo( Context context, CommonStructure.ProductInfo product, String videoAttrTypeCode ) {
        this.context    = context;
        this.tempPath   = null;
        // Same steps as the ProductDetail constructor, except the order comes from the product's
        // purchase data.
        this.totalSize  = MediaHubUtils.getFormatSize( product.product.formatList, videoAttrTypeCode );
        this.downloadedSize = MediaHubUtils.getVideoFileSize( context, product.product.productId, product.product.productTitle, videoAttrTypeCode );
        this.productId  = product.product.productId;
        this.format     = product.product.parentProductId;
        this.productName = product.product.productTitle;
        this.orderId = product.purchaseData.orderId;
        this.orderItemId = product.purchaseData.orderItemId;
        this.imageUrl = product.product.thumbnailUrl;
        this.pricingTypeCode = product.purchaseData.pricingTypeCode;

        this.videoAttrTypeCode = videoAttrTypeCode;
        this.message = null;
        this.file = null;
    }

    /**
     * Builds a minimal request with no context: totalSize -1, downloadedSize 0 and both positions
     * -1, while the order, pricing and format fields keep their defaults.
     */
    public DownloadInfo( int productId, String productName, String videoAttrTypeCode ) {
        this.context = null;
        this.tempPath = null;
        this.tempUrl  = null;
        this.productId = productId;
        this.productName = productName;
        this.startPosition = -1;
        this.endPosition = -1;
        this.imageUrl = null;
        this.videoAttrTypeCode = videoAttrTypeCode;
        this.totalSize = -1;
        this.downloadedSize = 0;
        this.message = null;
        this.file   = null;
    }

    public DownloadInfo(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Returning 0 declares that no file descriptors are written.
     */
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match readFromParcel exactly; a new field has to be added at the same
        // place in both methods.
        dest.writeString(fileName);
        dest.writeString(imageUrl);
        dest.writeString(videoAttrTypeCode);
        dest.writeInt(format);
        dest.writeInt(productId);
        dest.writeLong(totalSize);
        dest.writeLong(downloadedSize);
        dest.writeLong(startPosition);
        dest.writeLong(endPosition);
        dest.writeString(productName);
        dest.writeString(message);
        dest.writeString(savePath);
        dest.writeLong(orderId);
        dest.writeLong(orderItemId);
        dest.writeString(pricingTypeCode);
        dest.writeString(downloadPath);
        dest.writeString(captionUrl);
        dest.writeString(tempPath);
        dest.writeString(tempUrl);
    }

    public void readFromParcel(Parcel in) {
        fileName = in.readString();
        imageUrl = in.readString();
        videoAttrTypeCode = in.readString();
        format = in.readInt();
        productId = in.readInt();
        totalSize = in.readLong();
        downloadedSize = in.readLong();
        startPosition = in.readLong();
        endPosition = in.readLong();
        productName = in.readString();
        message = in.readString();
        savePath = in.readString();
        orderId = in.readLong();
        orderItemId = in.readLong();
        pricingTypeCode = in.readString();
        downloadPath = in.readString();
        captionUrl = in.readString();
        tempPath = in.readString();
        tempUrl = in.readString();
    }

    /**
     * Raw Creator whose createFromParcel and newArray delegate to the typed helpers, so callers
     * cast the result to DownloadInfo, as IDownload does.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public DownloadInfo createInfo(Parcel in) {
            return new DownloadInfo(in);
        }

        public DownloadInfo[] createInfoArray(int size) {
            return new DownloadInfo[size];
        }

        @Override
        public Object createFromParcel(Parcel in) {
            return createInfo(in);
        }

        @Override
        public Object[] newArray(int size) {
            return createInfoArray(size);
        }
    };
}
