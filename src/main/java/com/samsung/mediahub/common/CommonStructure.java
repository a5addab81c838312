package com.samsung.mediahub.common;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import com.samsung.mediahub.customview.MHViewFlipper;
import com.samsung.mediahub.helper.NetworkHelper;

import java.util.ArrayList;

public class CommonStructure {

	public static class AccountRequestInfo implements Parcelable {

		/**
		 * The platform looks up this field by the name CREATOR to unparcel the class, so the name
		 * must not change.
		 */
		public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
			public CommonStructure.AccountRequestInfo createFromParcel(Parcel in) {
				return new CommonStructure.AccountRequestInfo(in);
			}

			public CommonStructure.AccountRequestInfo[] newArray(int size) {
				return new CommonStructure.AccountRequestInfo[size];
			}
		};

		public String accountId;
		public int accountType;
		public String accountName;
		public int accountFlag;
		public String emailAddress;
		public String password;
		public String countryCode;
		public String languageCode;

		public AccountRequestInfo() {
		}

		public AccountRequestInfo(Parcel in) {
			readFromParcel(in);
		}

		/**
		 * Parcel data is positional. Fields must be read in exactly the order writeToParcel writes
		 * them, or every later field is misread.
		 */
		public void readFromParcel(Parcel in) {
			accountId = in.readString();
			accountType = in.readInt();
			accountName = in.readString();
			accountFlag = in.readInt();
			emailAddress = in.readString();
			password = in.readString();
			countryCode = in.readString();
			languageCode = in.readString();
		}

		/**
		 * Returns 0 because no field holds a file descriptor.
		 */
		public int describeContents() {
			return 0;
		}

		/**
		 * The order must stay identical to readFromParcel.
		 */
		public void writeToParcel(Parcel out, int flags) {
			out.writeString(accountId);
			out.writeInt(accountType);
			out.writeString(accountName);
			out.writeInt(accountFlag);
			out.writeString(emailAddress);
			out.writeString(password);
			out.writeString(countryCode);
			out.writeString(languageCode);
		}
	}

	public static class ArchiveRequestInfo implements Parcelable {

		public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
			public CommonStructure.ArchiveRequestInfo createFromParcel(Parcel in) {
				return new CommonStructure.ArchiveRequestInfo(in);
			}

			public CommonStructure.ArchiveRequestInfo[] newArray(int size) {
				return new CommonStructure.ArchiveRequestInfo[size];
			}
		};

		public long startTime;
		public long endTime;
		public int archiveType;
		public String archiveName;

		public ArchiveRequestInfo() {
		}

		public ArchiveRequestInfo(Parcel in) {
			readFromParcel(in);
		}

		/**
		 * Read order: two longs, then an int, then a String. It must match writeToParcel.
		 */
		public void readFromParcel(Parcel in) {
			startTime = in.readLong();
			endTime = in.readLong();
			archiveType = in.readInt();
			archiveName = in.readString();
		}

		public int describeContents() {
			return 0;
		}

		public void writeToParcel(Parcel out, int flags) {
			out.writeLong(startTime);
			out.writeLong(endTime);
			out.writeInt(archiveType);
			out.writeString(archiveName);
		}
	}

	public static class ContentInfo {
		public int contentType;
		public String contentId;
		public String contentUrl;
		public String contentTitle;
		public String contentDesc;
		public String contentImage;
		public String contentGuid;
	}

	public static class IntPair {
		public int first;
		public int second;

		public IntPair() {
		}

		public IntPair(int first, int second) {
			this.first = first;
			this.second = second;
		}
	}

	public static class ViewFlipperHolder {
		public String title;
		public String subtitle;
		public String detail;
		public String footer;
		public MHViewFlipper flipper;
		public MHViewFlipper altFlipper;
		public ArrayList items = new ArrayList();
	}

	public static class ContentEntry implements Labeled {
		public String contentId;
		public String contentName;
		public String contentCode;
		public String contentType;
		public String label;
		public String subLabel;
		public String description;
		public String url;
		public String imageUrl;
		public String iconUrl;
		public String genre;
		public String rating;
		public String note;
		public int count;
		public ArrayList items = new ArrayList();

		public String getLabel() {
			return label;
		}

		public String getSubLabel() {
			return subLabel;
		}
	}

	public static class ClipInfo {
		public String clipId;
		public String clipTitle;
		public String clipUrl;
		public String clipPath;
	}

	public static class CaptionLanguageList implements Parcelable {

		public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
			public CommonStructure.CaptionLanguageList createFromParcel(Parcel in) {
				return new CommonStructure.CaptionLanguageList(in);
			}

			public CommonStructure.CaptionLanguageList[] newArray(int size) {
				return new CommonStructure.CaptionLanguageList[size];
			}
		};

		public String captionLang;
		public String captionUrl;

		public CaptionLanguageList() {
		}

		/**
		 * Reads directly instead of through a readFromParcel method. The order must still match
		 * writeToParcel.
		 */
		public CaptionLanguageList(Parcel in) {
			captionLang = in.readString();
			captionUrl = in.readString();
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			out.writeString(captionLang);
			out.writeString(captionUrl);
		}
	}

	public static class CardRequestInfo implements Parcelable {

		public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
			public CommonStructure.CardRequestInfo createFromParcel(Parcel in) {
				return new CommonStructure.CardRequestInfo(in);
			}

			public CommonStructure.CardRequestInfo[] newArray(int size) {
				return new CommonStructure.CardRequestInfo[size];
			}
		};

		public int requestType;
		public String cardId;
		public String cardType;
		public String cardName;
		public String expiryDate;
		public String holderName;
		public String countryCode;
		public String currencyCode;
		public String userId;
		public String deviceId;

		public CardRequestInfo() {
		}

		public CardRequestInfo(Parcel in) {
			readFromParcel(in);
		}

		/**
		 * The requestType int comes first, then nine Strings in this order. It must match
		 * writeToParcel.
		 */
		public void readFromParcel(Parcel in) {
			requestType = in.readInt();
			cardId = in.readString();
			cardType = in.readString();
			cardName = in.readString();
			expiryDate = in.readString();
			holderName = in.readString();
			countryCode = in.readString();
			currencyCode = in.readString();
			userId = in.readString();
			deviceId = in.readString();
		}

		public int describeContents() {
			return 0;
		}

		public void writeToParcel(Parcel out, int flags) {
			out.writeInt(requestType);
			out.writeString(cardId);
			out.writeString(cardType);
			out.writeString(cardName);
			out.writeString(expiryDate);
			out.writeString(holderName);
			out.writeString(countryCode);
			out.writeString(currencyCode);
			out.writeString(userId);
			out.writeString(deviceId);
		}
	}

	public static class CategoryList implements Parcelable, Labeled {

		public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
			public CommonStructure.CategoryList createFromParcel(Parcel in) {
				return new CommonStructure.CategoryList(in);
			}

			public CommonStructure.CategoryList[] newArray(int size) {
				return new CommonStructure.CategoryList[size];
			}
		};

		/**
		 * categoryIcon and expanded are not parceled. An unparceled CategoryList has a null icon
		 * and expanded false.
		 */
		public Drawable categoryIcon;
		public boolean expanded = false;
		public String categoryId;
		public String categoryName;
		public String categoryCode;
		public String categoryLabel;
		public String categoryNote;
		public int categoryLevel;
		public int categoryOrder;

		public CategoryList() {
		}

		/**
		 * Seven fields in this order must match writeToParcel.
		 */
		public CategoryList(Parcel in) {
			categoryId = in.readString();
			categoryName = in.readString();
			categoryCode = in.readString();
			categoryLabel = in.readString();
			categoryNote = in.readString();
			categoryLevel = in.readInt();
			categoryOrder = in.readInt();
		}

		/**
		 * Sets only categoryName. getLabel returns categoryLabel, so the label is null for items
		 * built this way.
		 */
		public CategoryList(String categoryName) {
			this.categoryName = categoryName;
		}

		public String getLabel() {
			return categoryLabel;
		}

		public String getSubLabel() {
			return null;
		}

		public int describeContents() {
			return 0;
		}

		public void writeToParcel(Parcel out, int flags) {
			out.writeString(categoryId);
			out.writeString(categoryName);
			out.writeString(categoryCode);
			out.writeString(categoryLabel);
			out.writeString(categoryNote);
			out.writeInt(categoryLevel);
			out.writeInt(categoryOrder);
		}
	}

	public static class CodeEntry {
		public int code;
		public String name;
		public String value;
		public String description;
		public String note;
	}

	public static class ObjectIntPair {
		public Object value;
		public int count;

		public ObjectIntPair() {
		}

		public ObjectIntPair(Object value, int count) {
			this.value = value;
			this.count = count;
		}
	}

	public static class ContentsList implements Parcelable, Labeled, Comparable {

		public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
			public CommonStructure.ContentsList createFromParcel(Parcel in) {
				return new CommonStructure.ContentsList(in);
			}

			public CommonStructure.ContentsList[] newArray(int size) {
				return new CommonStructure.ContentsList[size];
			}
		};

		/**
		 * extraLabel, purchaseState, position and thumbnailDrawable are not written to the parcel.
		 * After unparceling they are null or 0.
		 */
		public String extraLabel;
		public String purchaseState;
		public int position;
		public Drawable thumbnailDrawable;
		/**
		 * These lists are created at declaration, so they already exist when the Parcel
		 * constructor body reads into them.
		 */
		public ArrayList pricingTypes = new ArrayList();
		public ArrayList captionLanguages = new ArrayList();
		public ArrayList formats = new ArrayList();
		public int productSeq;
		public String productName;
		public String productId;
		public String productFlags;
		public int productCount;
		public String productCategory;
		public String productCountry;
		public String subtitle;
		public String detailText;
		public String thumbnail;
		public String imageUrl;
		public String iconUrl;
		public String bannerUrl;
		public String title;
		public String rating;
		public String productImage;
		public int contentLevel;
		public String genre;
		public String director;
		public String actor;
		public String releaseDate;
		public String coverUrl;
		public int contentRank;
		public String extraInfo;
		public String summaryText;
		public String ratingLabel;
		public String ratingCode;
		public String ratingName;
		public String ratingImage;
		public String sourceId;
		public String downloadType;

		public ContentsList() {
		}

		public ContentsList(int productSeq) {
			this.productSeq = productSeq;
		}

		public ContentsList(Parcel in) {
			productSeq = in.readInt();
			productName = in.readString();
			productId = in.readString();
			productFlags = in.readString();
			productCount = in.readInt();
			productCategory = in.readString();
			productCountry = in.readString();
			subtitle = in.readString();
			detailText = in.readString();
			thumbnail = in.readString();
			imageUrl = in.readString();
			iconUrl = in.readString();
			bannerUrl = in.readString();
			title = in.readString();
			rating = in.readString();
			productImage = in.readString();
			contentLevel = in.readInt();
			genre = in.readString();
			director = in.readString();
			actor = in.readString();
			releaseDate = in.readString();
			coverUrl = in.readString();
			contentRank = in.readInt();
			extraInfo = in.readString();
			summaryText = in.readString();
			ratingLabel = in.readString();
			ratingCode = in.readString();
			ratingName = in.readString();
			ratingImage = in.readString();
			sourceId = in.readString();
			downloadType = in.readString();
			// These three lists are read in the order pricingTypes, formats, captionLanguages,
			// matching writeToParcel. Product uses formats, pricingTypes, captionLanguages
			// instead, so the two layouts cannot be read with each other's constructor.
			in.readTypedList(pricingTypes, CommonStructure.PricingTypeList.CREATOR);
			in.readTypedList(formats, CommonStructure.FormatList.CREATOR);
			in.readTypedList(captionLanguages, CommonStructure.CaptionLanguageList.CREATOR);
		}

		public String getLabel() {
			return subtitle;
		}

		public String getSubLabel() {
			return thumbnail;
		}

		/**
		 * Both titles must be non-null, and o must be a ContentsList. The order is case-sensitive
		 * String order.
		 */
		public int compareTo(Object o) {
			return title.compareTo(((CommonStructure.ContentsList) o).title);
		}

		public int describeContents() {
			return 0;
		}

		public void writeToParcel(Parcel out, int flags) {
			out.writeInt(productSeq);
			out.writeString(productName);
			out.writeString(productId);
			out.writeString(productFlags);
			out.writeInt(productCount);
			out.writeString(productCategory);
			out.writeString(productCountry);
			out.writeString(subtitle);
			out.writeString(detailText);
			out.writeString(thumbnail);
			out.writeString(imageUrl);
			out.writeString(iconUrl);
			out.writeString(bannerUrl);
			out.writeString(title);
			out.writeString(rating);
			out.writeString(productImage);
			out.writeInt(contentLevel);
			out.writeString(genre);
			out.writeString(director);
			out.writeString(actor);
			out.writeString(releaseDate);
			out.writeString(coverUrl);
			out.writeInt(contentRank);
			out.writeString(extraInfo);
			out.writeString(summaryText);
			out.writeString(ratingLabel);
			out.writeString(ratingCode);
			out.writeString(ratingName);
			out.writeString(ratingImage);
			out.writeString(sourceId);
			out.writeString(downloadType);
			// Must stay in the same order as the readTypedList calls in the Parcel constructor.
			// Each element must be the class whose CREATOR is used when reading.
			out.writeTypedList(pricingTypes);
			out.writeTypedList(formats);
			out.writeTypedList(captionLanguages);
		}
	}

	public static class DeviceDetail implements Parcelable {

		public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
			public DeviceDetail createFromParcel(Parcel in) {
				return new DeviceDetail(in);
			}

			public DeviceDetail[] newArray(int size) {
				return new DeviceDetail[size];
			}
		};

		public String deviceId;
		public String deviceName;
		public String deviceModel;
		public String deviceType;
		public String deviceOs;

		/**
		 * There is no no-arg constructor. Instances come only from a Parcel or from all five
		 * values.
		 */
		public DeviceDetail(Parcel in) {
			deviceId = in.readString();
			deviceName = in.readString();
			deviceModel = in.readString();
			deviceType = in.readString();
			deviceOs = in.readString();
		}

		public DeviceDetail(String deviceId, String deviceName, String deviceModel, String deviceType, String deviceOs) {
			this.deviceId = deviceId;
			this.deviceName = deviceName;
			this.deviceModel = deviceModel;
			this.deviceType = deviceType;
			this.deviceOs = deviceOs;
		}

		public int describeContents() {
			return 0;
		}

		public void writeToParcel(Parcel out, int flags) {
			out.writeString(deviceId);
			out.writeString(deviceName);
			out.writeString(deviceModel);
			out.writeString(deviceType);
			out.writeString(deviceOs);
		}
	}

	public static class InfoGroup {
		public int code;
		public String name;
		public String title;
		public String description;
		public String imageUrl;
		public ArrayList items = new ArrayList();
	}

	public static class LabelInfo implements Labeled {
		public String label;

		public LabelInfo(String label) {
			this.label = label;
		}

		public String getLabel() {
			return label;
		}

		public String getSubLabel() {
			return null;
		}
	}

	public static class TimedRecord {
		public int recordId;
		public String recordName;
		public long startTime;
		public long endTime;
		public String recordNote;
	}

	public static class ChannelGroup {
		public int channelId;
		public String channelName;
		public int channelRank;
		public int channelNo;
		public int channelType;
		public ArrayList channels = new ArrayList();
	}

	public static class FormatList implements Parcelable {

		public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
			public CommonStructure.FormatList createFromParcel(Parcel in) {
				return new CommonStructure.FormatList(in);
			}

			public CommonStructure.FormatList[] newArray(int size) {
				return new CommonStructure.FormatList[size];
			}
		};

		public String formatCode;
		public String formatName;
		public long formatSize;

		public FormatList() {
		}

		public FormatList(Parcel in) {
			formatCode = in.readString();
			formatName = in.readString();
			formatSize = in.readLong();
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			out.writeString(formatCode);
			out.writeString(formatName);
			out.writeLong(formatSize);
		}
	}

	public static class IdName {
		public int id;
		public String name;
	}

	public static class NodeLink {
		public Object node;
		public CommonStructure.ObjectIntPair link;
		public int level;

		public NodeLink() {
		}

		public NodeLink(Object node, CommonStructure.ObjectIntPair link) {
			this.node = node;
			this.link = link;
			// Same as the no-arg constructor's level, which is also 0.
			this.level = 0;
		}

		public NodeLink(Object node, CommonStructure.ObjectIntPair link, int level) {
			this.node = node;
			this.link = link;
			this.level = level;
		}
	}

	public static class KeyValue {
		public String key;
		public String value;
	}

	public static class IdTitle {
		public int id;
		public String title;
		public String subtitle;
	}

	/**
	 * Several implementations return null from getSubLabel, so callers must accept null.
	 */
	public interface Labeled {
		String getLabel();

		String getSubLabel();
	}

	public static class ScheduleRecord {
		public int id;
		public String name;
		public long startTime;
		public long endTime;
		public int type;
		public String title;
		public String description;
		public int status;
	}

	public static class TextHolder {
		public String text;
	}

	public static class TimedIdRecord {
		public int id;
		public String name;
		public long time;
	}

	public static class ContentRecord {
		public int id;
		public String code;
		public String name;
		public String title;
		public String description;
		public int type;
		public String url;
		public String path;
		public String note;
	}

	public static class LabelQuad {
		public int code;
		public String label;
		public String subLabel;
		public String note;
	}

	public static class ProductDetail implements Labeled {
		public String expireDate;
		public String downloadPath;
		public boolean expired;
		public String filePath;
		public int fileFormat;
		public int retryCount;
		public String orderId;
		public int typeCode;
		public int statusCode;
		public String posterUrl;
		public int duration;
		public String description;
		public String previewUrl;
		public ArrayList formats = new ArrayList();
		public ArrayList pricingTypes = new ArrayList();
		public ArrayList captionLanguages = new ArrayList();
		public boolean selected;
		public long purchaseId;
		public long purchaseTime;
		public int status;
		public String priceType;
		public String productId;
		public int productSeq;
		public String productName;
		public int productCount;
		public String categoryCode;
		public String title;
		public String subtitle;
		public String thumbnail;
		public String genre;
		public String director;
		public String actor;
		public String releaseDate;
		public String userId;
		public String paymentMethod;
		public int pricingCode;
		public String ratingLabel;
		public String ratingCode;
		public String ratingName;
		public String purchaseFlag;
		public String rating;
		public String contentType;
		public String productImage;
		public String extraInfo;
		public String downloadType;
		public String ratingImage;
		public long progressTime;
		public int progress;
		public String priceGroup;
		public String productMedia;

		public ProductDetail() {
			selected = false;
		}

		/**
		 * contentType is fixed to "02" here. typeCode, statusCode, duration, description,
		 * posterUrl and productMedia keep their defaults because ContentsList does not supply
		 * them.
		 */
		public ProductDetail(ContentsList list, ProductPurchaseRequest request, String categoryCode, int pricingCode) {
			purchaseId = request.purchaseId;
			purchaseTime = request.purchaseTime;
			status = 1;
			// request.priceType must be non-null, because the price group step at the end calls
			// equals on it.
			priceType = request.priceType;
			productId = list.productId;
			productSeq = list.productSeq;
			productName = list.productName;
			productCount = list.productCount;
			this.categoryCode = categoryCode;
			title = list.title;
			subtitle = list.subtitle;
			thumbnail = list.thumbnail;
			genre = list.genre;
			director = list.director;
			actor = list.actor;
			releaseDate = list.releaseDate;
			userId = request.userId;
			paymentMethod = request.paymentMethod;
			this.pricingCode = pricingCode;
			// addAll copies only the list, so the elements stay shared with the source
			// ContentsList.
			formats.addAll(list.formats);
			ratingLabel = list.ratingLabel;
			ratingCode = list.ratingCode;
			ratingName = list.ratingName;
			purchaseFlag = "N";
			rating = list.rating;
			contentType = "02";
			pricingTypes.addAll(list.pricingTypes);
			captionLanguages.addAll(list.captionLanguages);
			productImage = list.productImage;
			extraInfo = list.extraInfo;
			downloadType = list.downloadType;
			ratingImage = list.ratingImage;
			selected = false;
			// A new purchase starts with progressTime 0 and progress -1, status 1 and purchaseFlag
			// "N".
			progressTime = 0L;
			progress = -1;
			// Price types "01" and "03" fall into group "01", all others into "02"
			if (!priceType.equals("01") && !priceType.equals("03")) {
				priceGroup = "02";
			} else {
				priceGroup = "01";
			}
		}

		/**
		 * Unlike the ContentsList constructor, contentType comes from the parameter and
		 * categoryCode from the product. typeCode, statusCode, duration, description and posterUrl
		 * are still not copied.
		 */
		public ProductDetail(Product product, ProductPurchaseRequest request, String contentType, int pricingCode) {
			purchaseId = request.purchaseId;
			purchaseTime = request.purchaseTime;
			status = 1;
			// request.priceType must be non-null for the price group step below.
			priceType = request.priceType;
			productId = product.productId;
			productSeq = product.productSeq;
			productName = product.productName;
			productCount = product.productCount;
			categoryCode = product.categoryCode;
			title = product.title;
			subtitle = product.subtitle;
			thumbnail = product.thumbnail;
			ratingImage = product.ratingImage;
			downloadType = product.downloadType;
			productMedia = product.productMedia;
			genre = product.genre;
			director = product.director;
			actor = product.actor;
			releaseDate = product.releaseDate;
			userId = request.userId;
			paymentMethod = request.paymentMethod;
			this.pricingCode = pricingCode;
			// The lists are copied with addAll, but their elements stay shared with the Product.
			formats.addAll(product.formats);
			ratingLabel = product.ratingLabel;
			ratingCode = product.ratingCode;
			ratingName = product.ratingName;
			purchaseFlag = "N";
			rating = product.rating;
			this.contentType = contentType;
			pricingTypes.addAll(product.pricingTypes);
			captionLanguages.addAll(product.captionLanguages);
			productImage = product.productImage;
			extraInfo = product.extraInfo;
			selected = false;
			progressTime = 0L;
			progress = -1;
			// Price types "01" and "03" fall into group "01", all others into "02"
			if (!priceType.equals("01") && !priceType.equals("03")) {
				priceGroup = "02";
			} else {
				priceGroup = "01";
			}
		}

		@Override
		public String getLabel() {
			return subtitle;
		}

		@Override
		public String getSubLabel() {
			return thumbnail;
		}
	}

	public static class GroupedList {
		public int groupId;
		public String groupName;
		public int groupRows;
		public int groupCols;
		public int groupCount;
		public ArrayList groupItems = new ArrayList();
	}

	public static class ItemPage {
		public int resultCode;
		public String resultMessage;
		public int totalCount;
		public int startIndex;
		public int endIndex;
		public ArrayList items = new ArrayList();
	}

	public static class StatusInfo {
		public int code;
		public String name;
		public String value;
		public int count;
	}

	public static class StringQuad {
		public String first;
		public String second;
		public String third;
		public String fourth;

		public StringQuad(String first, String second, String third, String fourth) {
			this.first = first;
			this.second = second;
			this.third = third;
			this.fourth = fourth;
		}
	}

	public static class ResultPage {
		public int resultCode;
		public String resultMessage;
		public int totalCount;
		public int startIndex;
		public int endIndex;
		public ArrayList items = new ArrayList();
	}

	public static class SortableItem implements Labeled, Comparable {
		public int sortIndex;
		public String sortName;
		public String sortType;
		public int sortLevel;
		public String sortLabel;
		public String sortKey;
		public String sortSubLabel;
		public String sortDesc;
		public double sortScore;
		public String sortNote;
		public double sortWeight;
		private boolean selected;
		private boolean checked;

		// Same type: by name; otherwise by a fixed order of the numeric type codes
		public int compareSort(SortableItem other) {
			// For differing type codes the ascending order is 2, 1, 0, 3. For example "1" against
			// "2" returns 1, so type 2 sorts first, and type 3 always sorts last. Case 2, and case
			// 0 against type 3, leave this initial -1 in place.
			int result = -1;
			if (sortType.equals(other.sortType)) {
				result = sortName.compareToIgnoreCase(other.sortName);
			} else {
				// Both types must be numeric strings, or parseInt throws NumberFormatException.
				// Strings such as "01" and "1" differ under equals, so they reach this branch and
				// are not compared by name.
				int sa = Integer.parseInt(sortType);
				int sb = Integer.parseInt(other.sortType);

				switch (sa) {
				case 0:
					if (sb != 3) {
						result = 1;
					}
					break;
				case 1:
					result = sb != 2 ? -1 : 1;
					break;
				case 2:
					break;
				case 3:
					result = 1;
					break;
				// A left-hand type outside 0 to 3 returns 0 for any right-hand type.
				default:
					result = 0;
					break;
				}
			}

			return result;
		}

		public String getLabel() {
			return sortLabel;
		}

		public void setSelected(boolean selected) {
			this.selected = selected;
		}

		public String getSubLabel() {
			return null;
		}

		public void setChecked(boolean checked) {
			this.checked = checked;
		}

		public boolean isSelected() {
			return selected;
		}

		/**
		 * Throws ClassCastException for anything that is not a SortableItem. sortType and sortName
		 * must be non-null on both items.
		 */
		public int compareTo(Object o) {
			return compareSort((SortableItem) o);
		}

		public boolean isChecked() {
			return checked;
		}
	}

	public static class PricingTypeList implements Parcelable {

		public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
			public CommonStructure.PricingTypeList createFromParcel(Parcel in) {
				return new CommonStructure.PricingTypeList(in);
			}

			public CommonStructure.PricingTypeList[] newArray(int size) {
				return new CommonStructure.PricingTypeList[size];
			}
		};

		public String priceType;
		public String priceTitle;
		public String priceCode;
		public int period;
		public String currencyCode;
		public double price;
		public String priceText;
		public int pricingCode;
		public String paymentMethod;

		public PricingTypeList() {
		}

		public PricingTypeList(Parcel in) {
			priceType = in.readString();
			priceTitle = in.readString();
			priceCode = in.readString();
			period = in.readInt();
			currencyCode = in.readString();
			price = in.readDouble();
			priceText = in.readString();
			pricingCode = in.readInt();
			paymentMethod = in.readString();
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			out.writeString(priceType);
			out.writeString(priceTitle);
			out.writeString(priceCode);
			out.writeInt(period);
			out.writeString(currencyCode);
			out.writeDouble(price);
			out.writeString(priceText);
			out.writeInt(pricingCode);
			out.writeString(paymentMethod);
		}
	}

	public static class Product implements Parcelable, Labeled {

		public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
			public CommonStructure.Product createFromParcel(Parcel in) {
				return new CommonStructure.Product(in);
			}

			public CommonStructure.Product[] newArray(int size) {
				return new CommonStructure.Product[size];
			}
		};

		/**
		 * extraCode is not written to the parcel, so it is null after unparceling.
		 */
		public String extraCode;
		public ArrayList formats = new ArrayList();
		public ArrayList pricingTypes = new ArrayList();
		public ArrayList captionLanguages = new ArrayList();
		public int productSeq;
		public int typeCode;
		public int statusCode;
		public int displayOrder;
		public String productName;
		public String productId;
		public int productCount;
		public String categoryCode;
		public String contentType;
		public int duration;
		public String ratingLabel;
		public String ratingCode;
		public String ratingName;
		public String extraInfo;
		public String title;
		public String productMedia;
		public String subtitle;
		public String description;
		public String thumbnail;
		public String posterUrl;
		public int ratingLevel;
		public String productImage;
		public String genre;
		public String releaseDate;
		public String rating;
		public String director;
		public String actor;
		public String purchaseFlag;
		public String downloadType;
		public String ratingImage;

		public Product() {
		}

		public Product(Parcel in) {
			productSeq = in.readInt();
			typeCode = in.readInt();
			statusCode = in.readInt();
			displayOrder = in.readInt();
			productName = in.readString();
			productId = in.readString();
			productCount = in.readInt();
			categoryCode = in.readString();
			contentType = in.readString();
			duration = in.readInt();
			ratingLabel = in.readString();
			ratingCode = in.readString();
			ratingName = in.readString();
			extraInfo = in.readString();
			title = in.readString();
			productMedia = in.readString();
			subtitle = in.readString();
			description = in.readString();
			thumbnail = in.readString();
			posterUrl = in.readString();
			ratingLevel = in.readInt();
			productImage = in.readString();
			genre = in.readString();
			releaseDate = in.readString();
			rating = in.readString();
			director = in.readString();
			actor = in.readString();
			purchaseFlag = in.readString();
			downloadType = in.readString();
			ratingImage = in.readString();
			// The order here is formats, pricingTypes, captionLanguages. It differs from
			// ContentsList and must match writeToParcel below.
			in.readTypedList(formats, CommonStructure.FormatList.CREATOR);
			in.readTypedList(pricingTypes, CommonStructure.PricingTypeList.CREATOR);
			in.readTypedList(captionLanguages, CommonStructure.CaptionLanguageList.CREATOR);
		}

		// Image mode 1 shows the thumbnail, any other mode the subtitle
		public String getLabel() {
			return NetworkHelper.getImageMode(null) == 1 ? thumbnail : subtitle;
		}

		public String getSubLabel() {
			return thumbnail;
		}

		public int describeContents() {
			return 0;
		}

		public void writeToParcel(Parcel out, int flags) {
			out.writeInt(productSeq);
			out.writeInt(typeCode);
			out.writeInt(statusCode);
			out.writeInt(displayOrder);
			out.writeString(productName);
			out.writeString(productId);
			out.writeInt(productCount);
			out.writeString(categoryCode);
			out.writeString(contentType);
			out.writeInt(duration);
			out.writeString(ratingLabel);
			out.writeString(ratingCode);
			out.writeString(ratingName);
			out.writeString(extraInfo);
			out.writeString(title);
			out.writeString(productMedia);
			out.writeString(subtitle);
			out.writeString(description);
			out.writeString(thumbnail);
			out.writeString(posterUrl);
			out.writeInt(ratingLevel);
			out.writeString(productImage);
			out.writeString(genre);
			out.writeString(releaseDate);
			out.writeString(rating);
			out.writeString(director);
			out.writeString(actor);
			out.writeString(purchaseFlag);
			out.writeString(downloadType);
			out.writeString(ratingImage);
			// Mirrors the readTypedList order in the Parcel constructor.
			out.writeTypedList(formats);
			out.writeTypedList(pricingTypes);
			out.writeTypedList(captionLanguages);
		}
	}

	public static class CountedGroup {
		public int groupId;
		public String groupName;
		public int itemCount;
		public ArrayList items = new ArrayList();
	}

	public static class CategoryItem {
		public ArrayList items = new ArrayList();
		public String categoryId;
		public String categoryName;
		public String categoryCode;
		public String parentId;
		public String categoryLabel;
		public int depth;

		public CategoryItem() {
		}

		/**
		 * items must be non-null. Its entries are copied into this object's own list but stay
		 * shared.
		 */
		public CategoryItem(CommonStructure.CategoryList cat, String parentId, ArrayList items, int depth) {
			categoryId = cat.categoryId;
			categoryName = cat.categoryName;
			categoryCode = cat.categoryCode;
			this.parentId = parentId;
			categoryLabel = cat.categoryLabel;
			this.items.addAll(items);
			this.depth = depth;
		}
	}

	public static class TimedDetail {
		public int detailId;
		public String detailTitle;
		public String detailType;
		public String detailCode;
		public String detailNote;
		public String detailUrl;
		public String detailPath;
		public long startTime;
		public long endTime;
	}

	public static class ProductInfo implements Parcelable {

		public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
			public CommonStructure.ProductInfo createFromParcel(Parcel in) {
				return new CommonStructure.ProductInfo(in);
			}

			public CommonStructure.ProductInfo[] newArray(int size) {
				return new CommonStructure.ProductInfo[size];
			}
		};

		/**
		 * These defaults exist for the no-arg and ProductDetail constructors. The Parcel
		 * constructor replaces all three with whatever readParcelable returns.
		 */
		public PurchaseData purchaseData = new PurchaseData();
		public Product product = new Product();
		public RelevantProductList relevantProducts = new RelevantProductList();
		public int resultCode;
		public String resultMessage;

		public ProductInfo() {
		}

		public ProductInfo(Parcel in) {
			resultCode = in.readInt();
			resultMessage = in.readString();
			// The three objects are read in the order purchaseData, product, relevantProducts,
			// matching writeToParcel. A null written there reads back as null here and replaces
			// the default object.
			purchaseData = (PurchaseData) in.readParcelable(PurchaseData.class.getClassLoader());
			product = (Product) in.readParcelable(Product.class.getClassLoader());
			relevantProducts = (RelevantProductList) in.readParcelable(RelevantProductList.class.getClassLoader());
		}

		public ProductInfo(ProductDetail productDetail) {
			product.productSeq = productDetail.productSeq;
			product.productName = productDetail.productName;
			product.contentType = productDetail.contentType;
			product.title = productDetail.title;
			// Assigns the same list objects, so later changes to either side's formats or
			// pricingTypes show in both. ProductDetail's own constructors copy with addAll
			// instead.
			product.formats = productDetail.formats;
			product.productCount = productDetail.productCount;
			product.pricingTypes = productDetail.pricingTypes;
			product.thumbnail = productDetail.thumbnail;
			product.typeCode = productDetail.typeCode;
			product.statusCode = productDetail.statusCode;
			product.productId = productDetail.productId;
			product.categoryCode = productDetail.categoryCode;
			product.duration = productDetail.duration;
			product.extraInfo = productDetail.extraInfo;
			product.subtitle = productDetail.subtitle;
			product.description = productDetail.description;
			product.productImage = productDetail.productImage;
			product.genre = productDetail.genre;
			product.director = productDetail.director;
			product.actor = productDetail.actor;
			product.purchaseFlag = productDetail.purchaseFlag;
			product.releaseDate = productDetail.releaseDate;
			product.rating = productDetail.rating;
			product.ratingLabel = productDetail.ratingLabel;
			product.ratingCode = productDetail.ratingCode;
			// captionLanguages, ratingName, ratingImage, downloadType, productMedia and posterUrl
			// are not carried over. relevantProducts stays empty and resultCode stays 0.
			purchaseData.paymentMethod = productDetail.paymentMethod;
			purchaseData.pricingCode = productDetail.pricingCode;
			purchaseData.purchaseId = productDetail.purchaseId;
			purchaseData.purchaseTime = productDetail.purchaseTime;
			purchaseData.priceType = productDetail.priceType;
		}

		public int describeContents() {
			return 0;
		}

		public void writeToParcel(Parcel out, int flags) {
			out.writeInt(resultCode);
			out.writeString(resultMessage);
			// Each object is written with its class name, so the classes read in the Parcel
			// constructor must match the classes written here.
			out.writeParcelable(purchaseData, 0);
			out.writeParcelable(product, 0);
			out.writeParcelable(relevantProducts, 0);
		}
	}

	public static class PriceInfo {
		public String priceCode;
		public double priceValue;
		public String priceLabel;
	}

	public static class ProductPurchaseRequest implements Parcelable {

		public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
			public CommonStructure.ProductPurchaseRequest createFromParcel(Parcel in) {
				return new CommonStructure.ProductPurchaseRequest(in);
			}

			public CommonStructure.ProductPurchaseRequest[] newArray(int size) {
				return new CommonStructure.ProductPurchaseRequest[size];
			}
		};

		public int requestType;
		public String requestKey;
		public long purchaseId;
		public long purchaseTime;
		public String requestCode;
		public int quantity;
		public String priceType;
		// Not written to the parcel
		public String extraCode;
		public String userId;
		public double price;
		public double tax;
		public double discount;
		public double fee;
		public double total;
		public String paymentMethod;
		public String currencyCode;
		// Not written to the parcel
		public ArrayList options = new ArrayList();

		public ProductPurchaseRequest() {
		}

		public ProductPurchaseRequest(Parcel in) {
			readFromParcel(in);
		}

		/**
		 * extraCode and options are skipped, so after reading they keep whatever this instance
		 * already held.
		 */
		public void readFromParcel(Parcel in) {
			requestType = in.readInt();
			requestKey = in.readString();
			purchaseId = in.readLong();
			purchaseTime = in.readLong();
			requestCode = in.readString();
			quantity = in.readInt();
			priceType = in.readString();
			userId = in.readString();
			price = in.readDouble();
			tax = in.readDouble();
			discount = in.readDouble();
			fee = in.readDouble();
			total = in.readDouble();
			paymentMethod = in.readString();
			currencyCode = in.readString();
		}

		public int describeContents() {
			return 0;
		}

		public void writeToParcel(Parcel out, int flags) {
			out.writeInt(requestType);
			out.writeString(requestKey);
			out.writeLong(purchaseId);
			out.writeLong(purchaseTime);
			out.writeString(requestCode);
			out.writeInt(quantity);
			out.writeString(priceType);
			out.writeString(userId);
			out.writeDouble(price);
			out.writeDouble(tax);
			out.writeDouble(discount);
			out.writeDouble(fee);
			out.writeDouble(total);
			out.writeString(paymentMethod);
			out.writeString(currencyCode);
		}
	}

	public static class ProductsRequestInfo implements Parcelable {

		public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
			public CommonStructure.ProductsRequestInfo createFromParcel(Parcel in) {
				return new CommonStructure.ProductsRequestInfo(in);
			}

			public CommonStructure.ProductsRequestInfo[] newArray(int size) {
				return new CommonStructure.ProductsRequestInfo[size];
			}
		};

		public int pageIndex;
		public int pageSize;
		public String query;
		public String sortOrder;
		public String filter;

		public ProductsRequestInfo() {
		}

		public ProductsRequestInfo(Parcel in) {
			readFromParcel(in);
		}

		public void readFromParcel(Parcel in) {
			pageIndex = in.readInt();
			pageSize = in.readInt();
			query = in.readString();
			sortOrder = in.readString();
			filter = in.readString();
		}

		public int describeContents() {
			return 0;
		}

		public void writeToParcel(Parcel out, int flags) {
			out.writeInt(pageIndex);
			out.writeInt(pageSize);
			out.writeString(query);
			out.writeString(sortOrder);
			out.writeString(filter);
		}
	}

	public static class SectionList {
		public int sectionId;
		public String sectionName;
		public String sectionCode;
		public int totalCount;
		public int startIndex;
		public int endIndex;
		public ArrayList items = new ArrayList();
	}

	public static class PurchaseData implements Parcelable {

		public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
			public CommonStructure.PurchaseData createFromParcel(Parcel in) {
				return new CommonStructure.PurchaseData(in);
			}

			public CommonStructure.PurchaseData[] newArray(int size) {
				return new CommonStructure.PurchaseData[size];
			}
		};

		public long purchaseId;
		public long purchaseTime;
		public String priceType;
		public String paymentMethod;
		public int pricingCode;

		public PurchaseData() {
		}

		public PurchaseData(Parcel in) {
			purchaseId = in.readLong();
			purchaseTime = in.readLong();
			priceType = in.readString();
			paymentMethod = in.readString();
			pricingCode = in.readInt();
		}

		public int describeContents() {
			return 0;
		}

		public void writeToParcel(Parcel out, int flags) {
			out.writeLong(purchaseId);
			out.writeLong(purchaseTime);
			out.writeString(priceType);
			out.writeString(paymentMethod);
			out.writeInt(pricingCode);
		}
	}

	public static class CounterState {
		public int count = 0;
		public long lastTime = 0L;
	}

	public static class PurchaseRequestInfo implements Parcelable {

		public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
			public CommonStructure.PurchaseRequestInfo createFromParcel(Parcel in) {
				return new CommonStructure.PurchaseRequestInfo(in);
			}

			public CommonStructure.PurchaseRequestInfo[] newArray(int size) {
				return new CommonStructure.PurchaseRequestInfo[size];
			}
		};

		public int requestType;
		public String requestId;
		public String userId;
		public String deviceId;
		public int quantity;
		public String note;
		/**
		 * Must hold only Strings, because it is written with writeStringList and read with
		 * readStringList.
		 */
		public ArrayList productIds = new ArrayList();

		public PurchaseRequestInfo() {
		}

		public PurchaseRequestInfo(Parcel in) {
			readFromParcel(in);
		}

		public void readFromParcel(Parcel in) {
			requestType = in.readInt();
			requestId = in.readString();
			userId = in.readString();
			deviceId = in.readString();
			quantity = in.readInt();
			note = in.readString();
			// Reads into the list held by the field, which the declaration guarantees is non-null.
			in.readStringList(productIds);
		}

		public int describeContents() {
			return 0;
		}

		public void writeToParcel(Parcel out, int flags) {
			out.writeInt(requestType);
			out.writeString(requestId);
			out.writeString(userId);
			out.writeString(deviceId);
			out.writeInt(quantity);
			out.writeString(note);
			out.writeStringList(productIds);
		}
	}

	public static class SubtitleInfo {
		public String language;
		public String label;
		public boolean isDefault;
		public String url;
		public String format;

		public SubtitleInfo(String language, String label, boolean isDefault, String url, String format) {
			this.language = language;
			this.label = label;
			this.isDefault = isDefault;
			this.url = url;
			this.format = format;
		}
	}

	public static class ContentResponse {
		public int resultCode;
		public String resultMessage;
		public String contentId;
		public String contentCode;
		public String title;
		public String subtitle;
		public int category;
		public String description;
		public String imageUrl;
		public String thumbnail;
		public int rank;
		public String genre;
		public String director;
		public String actor;
		public String releaseDate;
		public String rating;
		public ContentMetadata metadata;
		public String country;
		public String language;
		public String note;
		public ArrayList items = new ArrayList();
	}

	public static class RegisterFirstPlayExpirationInfo implements Parcelable {

		public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
			public CommonStructure.RegisterFirstPlayExpirationInfo createFromParcel(Parcel in) {
				return new CommonStructure.RegisterFirstPlayExpirationInfo(in);
			}

			public CommonStructure.RegisterFirstPlayExpirationInfo[] newArray(int size) {
				return new CommonStructure.RegisterFirstPlayExpirationInfo[size];
			}
		};

		public long startTime;
		public long endTime;
		public int expireType;
		public String contentId;
		public String expireNote;

		public RegisterFirstPlayExpirationInfo() {
		}

		public RegisterFirstPlayExpirationInfo(Parcel in) {
			readFromParcel(in);
		}

		public void readFromParcel(Parcel in) {
			startTime = in.readLong();
			endTime = in.readLong();
			expireType = in.readInt();
			contentId = in.readString();
			expireNote = in.readString();
		}

		public int describeContents() {
			return 0;
		}

		public void writeToParcel(Parcel out, int flags) {
			out.writeLong(startTime);
			out.writeLong(endTime);
			out.writeInt(expireType);
			out.writeString(contentId);
			out.writeString(expireNote);
		}
	}

	public static class RelevantProductList implements Parcelable {

		public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
			public CommonStructure.RelevantProductList createFromParcel(Parcel in) {
				return new CommonStructure.RelevantProductList(in);
			}

			public CommonStructure.RelevantProductList[] newArray(int size) {
				return new CommonStructure.RelevantProductList[size];
			}
		};

		/**
		 * Only ContentsList elements survive a round trip, because the Parcel constructor reads
		 * them with ContentsList.CREATOR.
		 */
		public ArrayList products = new ArrayList();
		public int pageNo;
		public int pageSize;
		public int totalCount;

		public RelevantProductList() {
		}

		public RelevantProductList(Parcel in) {
			pageNo = in.readInt();
			pageSize = in.readInt();
			totalCount = in.readInt();
			// Reads into the list created at declaration. The field initializer runs before this
			// constructor body, so the list is never null here.
			in.readTypedList(products, CommonStructure.ContentsList.CREATOR);
		}

		public int describeContents() {
			return 0;
		}

		/**
		 * arg1 is unused. The products list is written after the three ints, matching the Parcel
		 * constructor.
		 */
		public void writeToParcel(Parcel out, int arg1) {
			out.writeInt(pageNo);
			out.writeInt(pageSize);
			out.writeInt(totalCount);
			out.writeTypedList(products);
		}
	}

	public static class ItemGroup {
		public int groupId;
		public String groupName;
		public ArrayList items = new ArrayList();
	}

	public static class IdValue {
		public int id;
		public String value;
	}

	public static class SearchRequestInfo implements Parcelable {

		public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
			public CommonStructure.SearchRequestInfo createFromParcel(Parcel in) {
				return new CommonStructure.SearchRequestInfo(in);
			}

			public CommonStructure.SearchRequestInfo[] newArray(int size) {
				return new CommonStructure.SearchRequestInfo[size];
			}
		};

		public int pageIndex;
		public int pageSize;
		public String keyword;
		public String category;
		// Not written to the parcel
		public String searchType;
		public String sortOrder;

		public SearchRequestInfo() {
		}

		public SearchRequestInfo(Parcel in) {
			readFromParcel(in);
		}

		/**
		 * searchType is skipped. The order is pageIndex, pageSize, keyword, category, sortOrder,
		 * matching writeToParcel.
		 */
		public void readFromParcel(Parcel in) {
			pageIndex = in.readInt();
			pageSize = in.readInt();
			keyword = in.readString();
			category = in.readString();
			sortOrder = in.readString();
		}

		public int describeContents() {
			return 0;
		}

		public void writeToParcel(Parcel out, int flags) {
			out.writeInt(pageIndex);
			out.writeInt(pageSize);
			out.writeString(keyword);
			out.writeString(category);
			out.writeString(sortOrder);
		}
	}

	public static class SeasonDetail {
		public int seasonId;
		public String seasonTitle;
		public String seasonCode;
		public int seasonNo;
		public String seasonDesc;
		public int seasonCount;
		public String seasonUrl;
		public String seasonImage;
		public ArrayList episodes = new ArrayList();
	}

	public static class ContentMetadata {
		public String ratingImage;
		public String downloadType;
		public String productMedia;
		public int contentSeq;
		public String contentId;
		public String contentName;
		public int contentCount;
		public int typeCode;
		public int statusCode;
		public String categoryCode;
		public String contentType;
		public int duration;
		public String title;
		public String subtitle;
		public String description;
		public String thumbnail;
		public String imageUrl;
		public String iconUrl;
		public String bannerUrl;
		public String rating;
		public String genre;
		public String director;
		public String actor;
		public String releaseDate;
		public String productImage;
		public int rank;
		public String ratingLabel;
		public String ratingCode;
		public String ratingName;
		public ArrayList formats = new ArrayList();
		public ArrayList pricingTypes = new ArrayList();
	}

	public static class IdLabel {
		public int id;
		public String label;
	}

	public static class ContentPage {
		public int resultCode;
		public String resultMessage;
		public int totalCount;
		public int startIndex;
		public int endIndex;
		public ArrayList items = new ArrayList();
	}

	public static class StatsGroup {
		public int statsId;
		public String statsName;
		public String statsCode;
		public int statsCount;
		public int statsTotal;
		public int statsMin;
		public int statsMax;
		public int statsAvg;
		public int statsMode;
		public ArrayList statsItems = new ArrayList();
		public ArrayList statsFilters = new ArrayList();
	}

	public static class ProductSummary {
		public String rating;
		public String releaseDate;
		public String productMedia;
		public String director;
		public String actor;
		public long sdSize;
		public long hdSize;
		public int formatMode;

		public ProductSummary() {
		}

		public ProductSummary(Product products) {
			rating = products.rating;
			releaseDate = products.releaseDate;
			productMedia = products.productMedia;
			director = products.director;
			actor = products.actor;
			// sdSize is looked up with format code "01" and hdSize with "02". The same pair is
			// used in the ProductDetail constructor.
			sdSize = MediaHubUtils.getFormatSize(products.formats, "01");
			hdSize = MediaHubUtils.getFormatSize(products.formats, "02");
			formatMode = MediaHubUtils.getFormatMode(products.formats);
		}

		public ProductSummary(ProductDetail productDetail) {
			rating = productDetail.rating;
			releaseDate = productDetail.releaseDate;
			productMedia = productDetail.productMedia;
			director = productDetail.director;
			actor = productDetail.actor;
			sdSize = MediaHubUtils.getFormatSize(productDetail.formats, "01");
			hdSize = MediaHubUtils.getFormatSize(productDetail.formats, "02");
			formatMode = MediaHubUtils.getFormatMode(productDetail.formats);
		}
	}

	public static class CaptionItem implements Labeled {
		public String captionCode;
		public String captionName;
		public String captionLabel;

		public String getLabel() {
			return captionLabel;
		}

		public String getSubLabel() {
			return null;
		}
	}

	public static class ListBundle {
		public int bundleId;
		public String bundleName;
		public int bundleIndex;
		public int bundleCount;
		public int bundleRows;
		public int bundleCols;
		public ArrayList bundleItems = new ArrayList();
	}

	public static class ProductLabels {
		public String labelCode;
		public String labelName;
		public String labelTitle;
		public String labelNote;
		public String labelIcon;
		public String labelColor;
	}

	public static class CategoryPage {
		public int resultCode;
		public String resultMessage;
		public int categoryId;
		public String categoryName;
		public int totalCount;
		public int startIndex;
		public int endIndex;
		public ArrayList items = new ArrayList();
	}

	public static class FlagInfo {
		public String flagCode;
		public String flagName;
		public String flagValue;
		public String flagLabel;
		public String flagIcon;
		public String flagColor;
		public String flagNote;
		public boolean isEnabled = false;
	}

	public static class PurchasedContent implements Labeled {
		public int contentSeq;
		public String contentId;
		public String contentName;
		public String categoryCode;
		public String contentType;
		public String genre;
		public String director;
		public String actor;
		public int duration;
		public String releaseDate;
		public String rating;
		public String title;
		public String description;
		public String subtitle;
		public String imageUrl;
		public String thumbnail;
		public String ratingLabel;
		public String ratingCode;
		public String ratingName;
		public String productImage;
		public String downloadType;
		public int rank;
		public ArrayList formats = new ArrayList();
		public ArrayList captionLanguages = new ArrayList();

		public String getLabel() {
			return subtitle;
		}

		public String getSubLabel() {
			return thumbnail;
		}
	}

	public static class PurchaseDetail {
		public int resultCode;
		public String resultMessage;
		public long purchaseId;
		public long purchaseTime;
		public String priceType;
		public int pricingCode;
		public String paymentMethod;
		public String currencyCode;
		public double price;
		public double tax;
		public double discount;
		public double fee;
		public double total;
		public String userId;
		public int quantity;
		public String orderId;
		public String note;
		public PurchasedContent content = new PurchasedContent();
	}

	public static class ProductPage {
		public int resultCode;
		public String resultMessage;
		public int totalCount;
		public int startIndex;
		public int endIndex;
		public ArrayList items = new ArrayList();
	}

	public static class PurchaseHistoryItem implements Labeled {
		public String ratingLabel;
		public String ratingCode;
		public String ratingName;
		public String downloadType;
		public int downloadState;
		public long purchaseId;
		public long purchaseTime;
		public String priceType;
		public int pricingCode;
		public String paymentMethod;
		public String currencyCode;
		public double price;
		public double tax;
		public double total;
		public String userId;
		public String productId;
		public int productSeq;
		public String productName;
		public int productCount;
		public String categoryCode;
		public String contentType;
		public String title;
		public String subtitle;
		public String description;
		public String thumbnail;
		public String genre;
		public String director;
		public String actor;
		public String releaseDate;
		public String rating;
		public String productImage;
		public ArrayList formats = new ArrayList();

		public String getLabel() {
			return subtitle;
		}

		public String getSubLabel() {
			return thumbnail;
		}
	}

	public static class ServiceInfo {
		public String serviceId;
		public int serviceType;
		public String serviceName;
		public String serviceCode;
		public String version;
		public int versionCode;
		public String packageName;
		public String description;
		public String iconUrl;
		public String imageUrl;
		public String downloadUrl;
		public String updateDate;
		public String fileSize;
		public String note;
		public int status;
		public String category;
	}
}
