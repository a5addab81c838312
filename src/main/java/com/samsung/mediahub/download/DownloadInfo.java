package com.samsung.mediahub.download;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.samsung.mediahub.common.CommonStructure;
import com.samsung.mediahub.common.MediaHubUtils;

import java.io.File;

/**
 * Carries one download request between the app and the download service. Only what writeToParcel
 * writes survives a cross-process Parcel; every other field arrives at its default value.
 */
public class DownloadInfo implements Parcelable {

    public String imageUrl;
    public String videoAttrTypeCode;
    public int format;
    public int productId;
    public long totalSize;
    public long downloadedSize;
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
     * Field initializers run before any constructor body, so fileName and tempUrl start null
     * unless a constructor sets them.
     */
    public String fileName = null;

    public Context context           = null;
    public String tempPath          = null;
    public String tempUrl           = null;

    public DownloadInfo( Context context, CommonStructure.ProductDetail product, String videoAttrTypeCode ) {
        this.context    = context;
        this.tempPath   = null;
        // The total size is looked up per videoAttrTypeCode, so one product can have a different
        // total for each attribute code.
        this.totalSize  = MediaHubUtils.getFormatSize( product.formatList, videoAttrTypeCode );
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
     * Bare request with no context: totalSize and both positions are -1, downloadedSize is 0, and
     * savePath and fileName stay null.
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

    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fileName);
    }

    /**
     * Must read the same fields in the same order as writeToParcel writes them, or every later
     * value in the Parcel is misread.
     */
    public void readFromParcel(Parcel in) {
        fileName = in.readString();
    }

    /**
     * Raw Creator, so createFromParcel returns Object and callers cast it, as the Stub does.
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
