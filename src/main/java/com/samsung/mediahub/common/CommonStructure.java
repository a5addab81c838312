/*
 * Holds the data objects the media store client passes around: requests it sends, replies it
 * parses, and rows for its lists and menus. The Parcelable types write their fields to a Parcel in
 * a fixed order that their Parcel constructors read back the same way, with nested lists and
 * objects going through their element types' CREATORs. Several item types implement Labeled, so
 * one image loader can take up to two image URLs from any of them. A few constructors link the
 * types after a purchase: ProductDetail is built from a ContentsList or a Product plus a
 * ProductPurchaseRequest, ProductInfo is rebuilt from a ProductDetail, and ProductSummary draws
 * display text and format sizes from a Product or a ProductDetail. Apart from those constructors
 * and a few small methods, the types only hold public fields that callers fill and read directly.
 */
package com.samsung.mediahub.common;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import com.samsung.mediahub.customview.MHViewFlipper;
import com.samsung.mediahub.helper.NetworkHelper;

import java.util.ArrayList;

/**
 * CommonStructure has no fields or methods of its own; it only groups the static nested types, so
 * each one is created as new CommonStructure.X() without any outer instance.
 */
public class CommonStructure {

	/**
	 * Account request fields, parceled through readFromParcel so that one reading method serves
	 * both the Parcel constructor and the refilling of an existing instance.
	 */
	public static class AccountRequestInfo implements Parcelable {

		/**
		 * The platform finds this creator by the field name CREATOR when it unparcels;
		 * createFromParcel hands the Parcel to the Parcel constructor, and newArray only allocates
		 * an array of the given size whose slots are all null.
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

		/**
		 * Delegates to readFromParcel so the field order is kept in one place, and that order must
		 * match writeToParcel.
		 */
		public AccountRequestInfo(Parcel in) {
			readFromParcel(in);
		}

		/**
		 * Reads the eight fields in the exact order writeToParcel wrote them: string, int, string,
		 * int, then four strings. A Parcel carries no field names, so swapping two string reads
		 * would silently swap their values, and moving an int read among the strings would shift
		 * every later field.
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
		 * Returns 0 because no field is a file descriptor; every describeContents in these types
		 * returns 0 for the same reason.
		 */
		public int describeContents() {
			return 0;
		}

		/**
		 * Writes in the order readFromParcel reads. Null strings are allowed: writeString records
		 * a null and readString gives it back as null.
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
	/**
	 * One order item to archive or restore (request 38).
	 */
	public static class ArchiveRequestInfo implements Parcelable {

		public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
			public CommonStructure.ArchiveRequestInfo createFromParcel(Parcel in) {
				return new CommonStructure.ArchiveRequestInfo(in);
			}

			public CommonStructure.ArchiveRequestInfo[] newArray(int size) {
				return new CommonStructure.ArchiveRequestInfo[size];
			}
		};

		/**
		 * orderId and orderItemId are longs and go through writeLong and readLong, while productId
		 * is an int; changing the type of a field means changing both the write and the read.
		 */
		public long orderId;
		public long orderItemId;
		public int productId;

		public ArchiveRequestInfo() {
		}

		/**
		 * Reads long, long, int, the mirror of writeToParcel.
		 */
		public ArchiveRequestInfo(Parcel in) {
			orderId = in.readLong();
			orderItemId = in.readLong();
			productId = in.readInt();
		}

		public int describeContents() {
			return 0;
		}

		/**
		 * The order must stay identical to the Parcel constructor.
		 */
		public void writeToParcel(Parcel out, int flags) {
			out.writeLong(orderId);
			out.writeLong(orderItemId);
			out.writeInt(productId);
		}
	}

	/**
	 * Reply of the token requests (50, 51). On failure expiresIn is -1 and the error fields are set.
	 */
	public static class AccessTokenInfo {
		public String accessToken;
		public String tokenType;
		public String refreshToken;
		public int expiresIn;
		public String error;
		public String errorCode;
		public String errorDescription;
	}

	/**
	 * Plain mutable pair of ints with no equals or hashCode, so two pairs holding the same numbers
	 * are unequal under equals and count as different keys in a HashMap.
	 */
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

	/**
	 * One promotion banner: its products, and the flippers that show them.
	 */
	public static class ViewFlipperHolder {
		public String bannerName;
		public String bannerId;
		public String bannerType;
		public String landscapeImgUrl;
		/**
		 * flipper and altFlipper are view references kept next to the parsed banner data, so the
		 * views stay reachable for as long as the holder is.
		 */
		public MHViewFlipper flipper;
		public MHViewFlipper altFlipper;
		/**
		 * Starts as an empty list so a parser can add products without creating the list first.
		 */
		public ArrayList<ProductItem> productList = new ArrayList<ProductItem>();
	}

	/**
	 * getLabel and getSubLabel return label and subLabel as they are, so either can be null.
	 */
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
		/**
		 * items is a raw ArrayList, so its elements come back as Object and the reader has to cast
		 * them.
		 */
		public ArrayList items = new ArrayList();

		public String getLabel() {
			return label;
		}

		public String getSubLabel() {
			return subLabel;
		}
	}
	/**
	 * A device to be removed from the account domain (request 28).
	 */
	public static class ClipInfo {
		public String oldUserId;
		public String deviceLeaveDomainUrl;
		public String oldServiceId;
		public String oldAccountId;
	}

	/**
	 * One caption language, code then display text, parceled as two strings; instances sit in the
	 * captionLanguageList of ContentsList, Product, ProductDetail and ProductItem.
	 */
	public static class CaptionLanguageList implements Parcelable {

		/**
		 * Referenced by the readTypedList calls of ContentsList and Product to rebuild their
		 * caption lists.
		 */
		public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
			public CommonStructure.CaptionLanguageList createFromParcel(Parcel in) {
				return new CommonStructure.CaptionLanguageList(in);
			}

			public CommonStructure.CaptionLanguageList[] newArray(int size) {
				return new CommonStructure.CaptionLanguageList[size];
			}
		};

		public String captionLanguageCode;
		public String captionLanguage;

		public CaptionLanguageList() {
		}

		/**
		 * Reads the code first and then the text, as writeToParcel writes them.
		 */
		public CaptionLanguageList(Parcel in) {
			captionLanguageCode = in.readString();
			captionLanguage = in.readString();
		}

		public int describeContents() {
			return 0;
		}

		/**
		 * The order must stay identical to the Parcel constructor.
		 */
		public void writeToParcel(Parcel out, int flags) {
			out.writeString(captionLanguageCode);
			out.writeString(captionLanguage);
		}
	}

	/**
	 * Card details parceled as one int followed by nine strings.
	 */
	public static class CardRequestInfo implements Parcelable {

		public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
			public CommonStructure.CardRequestInfo createFromParcel(Parcel in) {
				return new CommonStructure.CardRequestInfo(in);
			}

			public CommonStructure.CardRequestInfo[] newArray(int size) {
				return new CommonStructure.CardRequestInfo[size];
			}
		};

		public int paymentMethodId;
		public String cardTypeCode;
		public String cardNumber;
		public String nameOnCard;
		/**
		 * Month and year are strings, so a value such as "07" keeps its leading zero, which an int
		 * would drop.
		 */
		public String expiryMonth;
		public String expiryYear;
		public String address;
		public String city;
		public String state;
		public String zipCode;

		public CardRequestInfo() {
		}

		/**
		 * Reads paymentMethodId as an int, then the nine strings from cardTypeCode to zipCode in
		 * field order.
		 */
		public CardRequestInfo(Parcel in) {
			paymentMethodId = in.readInt();
			cardTypeCode = in.readString();
			cardNumber = in.readString();
			nameOnCard = in.readString();
			expiryMonth = in.readString();
			expiryYear = in.readString();
			address = in.readString();
			city = in.readString();
			state = in.readString();
			zipCode = in.readString();
		}

		public int describeContents() {
			return 0;
		}

		/**
		 * The order must stay identical to the Parcel constructor.
		 */
		public void writeToParcel(Parcel out, int flags) {
			out.writeInt(paymentMethodId);
			out.writeString(cardTypeCode);
			out.writeString(cardNumber);
			out.writeString(nameOnCard);
			out.writeString(expiryMonth);
			out.writeString(expiryYear);
			out.writeString(address);
			out.writeString(city);
			out.writeString(state);
			out.writeString(zipCode);
		}
	}

	/**
	 * A store category (request 8), also a row of the left menus.
	 * thumbnail and the row state are not parceled.
	 */
	public static class CategoryList implements Parcelable, Labeled {

		public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
			public CommonStructure.CategoryList createFromParcel(Parcel in) {
				return new CommonStructure.CategoryList(in);
			}

			public CommonStructure.CategoryList[] newArray(int size) {
				return new CommonStructure.CategoryList[size];
			}
		};

		public String categoryId;
		public String categoryName;
		public String categoryType;
		public String categoryImageUrl;
		/**
		 * focusedYn and focusedProductId are the last two parceled fields; the row state below
		 * them is not written.
		 */
		public String focusedYn;
		public int focusedProductId;
		public Drawable thumbnail;
		public boolean expanded;
		public boolean selected;
		public boolean disabled;
		public boolean visible;
		public int itemCount;
		public String categoryValue;

		/**
		 * Only visible starts true; expanded, selected and disabled keep the Java default of
		 * false, and itemCount is 0.
		 */
		public CategoryList() {
			visible = true;
		}

		/**
		 * Calls this() first, so a row rebuilt from a Parcel is visible. thumbnail, expanded,
		 * selected, disabled, itemCount and categoryValue are not in the parcel, so they come back
		 * as null, false and 0 even if the sender had set them.
		 */
		public CategoryList(Parcel in) {
			this();
			categoryId = in.readString();
			categoryName = in.readString();
			categoryType = in.readString();
			categoryImageUrl = in.readString();
			focusedYn = in.readString();
			// The single int, read after the five strings, as writeToParcel writes it last.
			focusedProductId = in.readInt();
		}

		public int describeContents() {
			return 0;
		}

		/**
		 * The order must stay identical to the Parcel constructor.
		 */
		public void writeToParcel(Parcel out, int flags) {
			out.writeString(categoryId);
			out.writeString(categoryName);
			out.writeString(categoryType);
			out.writeString(categoryImageUrl);
			out.writeString(focusedYn);
			out.writeInt(focusedProductId);
		}

		/**
		 * Also chains to this(), so the row is visible; only categoryName is set and every other
		 * string stays null.
		 */
		public CategoryList(String categoryName) {
			this();
			this.categoryName = categoryName;
		}

		/**
		 * The image loader fetches categoryImageUrl for type 0; getSubLabel returns null, so there
		 * is no type-1 image for a category.
		 */
		public String getLabel() {
			return categoryImageUrl;
		}

		public String getSubLabel() {
			return null;
		}
	}

	public static class CodeEntry {
		public int code;
		public String name;
		public String value;
		public String description;
		public String note;
	}
	/**
	 * An untyped value paired with an int; NodeLink holds one of these as its child.
	 */
	public static class ObjectIntPair {
		public Object value;
		public int type;

		public ObjectIntPair() {
		}

		public ObjectIntPair(Object value, int type) {
			this.value = value;
			this.type = type;
		}
	}
	/**
	 * A content item of a store list. position, itemType and thumbnailDrawable are not parceled.
	 */
	public static class ContentsList implements Parcelable, Labeled, Comparable {

		public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
			public CommonStructure.ContentsList createFromParcel(Parcel in) {
				return new CommonStructure.ContentsList(in);
			}

			public CommonStructure.ContentsList[] newArray(int size) {
				return new CommonStructure.ContentsList[size];
			}
		};

		public int productId;
		public String productTitle;
		public String episodeTitle;
		public String titleDuplicateYn;
		public int parentProductId;
		public String parentProductTitle;
		public String filmCompany;
		public String thumbnailUrl;
		public String promoUrl;
		public String largePosterUrl;
		public String landscapeImageUrl;
		public String landscapeImageUrl2;
		public String trailerUrl;
		public String releaseDate;
		public String synopsis;
		public String mpaaRating;
		public int userRating;
		public String runningTime;
		public String actor;
		public String director;
		public String genre;
		public String productType;
		public int seasonEpisodeNo;
		public String lastEpisodeYn;
		public String leafProductFg;
		public String availability;
		public String hdmiYn;
		public String wfdYn;
		public String audioLanguage;
		public String focusedYn;
		public String favoriteYn;
		public String iconUrl;
		public String captionLanguages;
		/**
		 * The three lists are created by their initializers, which run before any constructor
		 * body, so the Parcel constructor can fill them in place and the other constructors leave
		 * them empty but non-null.
		 */
		public ArrayList<PricingTypeList> pricingTypeList = new ArrayList<PricingTypeList>();
		public ArrayList<CaptionLanguageList> captionLanguageList = new ArrayList<CaptionLanguageList>();
		public ArrayList<FormatList> formatList = new ArrayList<FormatList>();
		/**
		 * After unparceling, position and itemType are 0 and thumbnailDrawable is null, whatever
		 * the sender held.
		 */
		public int position;
		public int itemType;
		public Drawable thumbnailDrawable;

		public ContentsList() {
		}

		/**
		 * Reads 33 single fields, four of them ints (productId, parentProductId, userRating,
		 * seasonEpisodeNo) and the rest strings, then the pricing, caption and format lists in
		 * that order.
		 */
		public ContentsList(Parcel in) {
			productId = in.readInt();
			productTitle = in.readString();
			episodeTitle = in.readString();
			titleDuplicateYn = in.readString();
			parentProductId = in.readInt();
			parentProductTitle = in.readString();
			filmCompany = in.readString();
			thumbnailUrl = in.readString();
			promoUrl = in.readString();
			largePosterUrl = in.readString();
			landscapeImageUrl = in.readString();
			landscapeImageUrl2 = in.readString();
			trailerUrl = in.readString();
			releaseDate = in.readString();
			synopsis = in.readString();
			mpaaRating = in.readString();
			userRating = in.readInt();
			runningTime = in.readString();
			actor = in.readString();
			director = in.readString();
			genre = in.readString();
			productType = in.readString();
			seasonEpisodeNo = in.readInt();
			lastEpisodeYn = in.readString();
			leafProductFg = in.readString();
			availability = in.readString();
			hdmiYn = in.readString();
			wfdYn = in.readString();
			audioLanguage = in.readString();
			focusedYn = in.readString();
			favoriteYn = in.readString();
			iconUrl = in.readString();
			captionLanguages = in.readString();
			// Each readTypedList must use the CREATOR of the list written at the same position;
			// reading the caption list with the pricing creator would take caption data for prices
			// and throw off every later read.
			in.readTypedList(pricingTypeList, CommonStructure.PricingTypeList.CREATOR);
			in.readTypedList(captionLanguageList, CommonStructure.CaptionLanguageList.CREATOR);
			in.readTypedList(formatList, CommonStructure.FormatList.CREATOR);
		}

		public int describeContents() {
			return 0;
		}

		/**
		 * The order must stay identical to the Parcel constructor.
		 */
		public void writeToParcel(Parcel out, int flags) {
			// writeTypedList writes the list size and then each element through that element's own
			// writeToParcel, so a change to PricingTypeList, CaptionLanguageList or FormatList
			// also changes this layout.
			out.writeInt(productId);
			out.writeString(productTitle);
			out.writeString(episodeTitle);
			out.writeString(titleDuplicateYn);
			out.writeInt(parentProductId);
			out.writeString(parentProductTitle);
			out.writeString(filmCompany);
			out.writeString(thumbnailUrl);
			out.writeString(promoUrl);
			out.writeString(largePosterUrl);
			out.writeString(landscapeImageUrl);
			out.writeString(landscapeImageUrl2);
			out.writeString(trailerUrl);
			out.writeString(releaseDate);
			out.writeString(synopsis);
			out.writeString(mpaaRating);
			out.writeInt(userRating);
			out.writeString(runningTime);
			out.writeString(actor);
			out.writeString(director);
			out.writeString(genre);
			out.writeString(productType);
			out.writeInt(seasonEpisodeNo);
			out.writeString(lastEpisodeYn);
			out.writeString(leafProductFg);
			out.writeString(availability);
			out.writeString(hdmiYn);
			out.writeString(wfdYn);
			out.writeString(audioLanguage);
			out.writeString(focusedYn);
			out.writeString(favoriteYn);
			out.writeString(iconUrl);
			out.writeString(captionLanguages);
			out.writeTypedList(pricingTypeList);
			out.writeTypedList(captionLanguageList);
			out.writeTypedList(formatList);
		}

		/**
		 * Sets only productId; the lists still exist, but productTitle stays null, so compareTo on
		 * such an item throws NullPointerException.
		 */
		public ContentsList(int productId) {
			this.productId = productId;
		}

		/**
		 * Both labels are thumbnailUrl, so the loader fetches the same image for type 0 and type
		 * 1.
		 */
		public String getLabel() {
			return thumbnailUrl;
		}

		public String getSubLabel() {
			return thumbnailUrl;
		}

		/**
		 * Orders by productTitle with case-sensitive String.compareTo, so "Zoo" sorts before
		 * "apple" because 'Z' (90) is below 'a' (97). Throws ClassCastException for an argument
		 * that is not a ContentsList and NullPointerException if either title is null.
		 */
		public int compareTo(Object o) {
			return productTitle.compareTo(((CommonStructure.ContentsList) o).productTitle);
		}
	}

	/**
	 * Five strings, parceled in field order; the five-argument constructor takes them in that same
	 * order.
	 */
	public static class DeviceDetail implements Parcelable {

		public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
			public CommonStructure.DeviceDetail createFromParcel(Parcel in) {
				return new CommonStructure.DeviceDetail(in);
			}

			public CommonStructure.DeviceDetail[] newArray(int size) {
				return new CommonStructure.DeviceDetail[size];
			}
		};

		public String name;
		public String model;
		public String version;
		public String added;
		public String status;

		public DeviceDetail() {
		}

		/**
		 * Reads name, model, version, added and status, the order writeToParcel writes them.
		 */
		public DeviceDetail(Parcel in) {
			name = in.readString();
			model = in.readString();
			version = in.readString();
			added = in.readString();
			status = in.readString();
		}

		public int describeContents() {
			return 0;
		}

		/**
		 * The order must stay identical to the Parcel constructor.
		 */
		public void writeToParcel(Parcel out, int flags) {
			out.writeString(name);
			out.writeString(model);
			out.writeString(version);
			out.writeString(added);
			out.writeString(status);
		}

		public DeviceDetail(String name, String model, String version, String added, String status) {
			this.name = name;
			this.model = model;
			this.version = version;
			this.added = added;
			this.status = status;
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
	/**
	 * Wraps a bare string as Labeled; getSubLabel returns null, so only a type-0 URL is offered.
	 */
	public static class LabelItem implements Labeled {
		public String label;

		public LabelItem(String label) {
			this.label = label;
		}

		public String getLabel() {
			return label;
		}

		public String getSubLabel() {
			return null;
		}
	}

	/**
	 * The order item whose download URL is asked for (request 32).
	 */
	public static class OrderRequestInfo {
		public long orderId;
		public long orderItemId;
		public int productId;
		public String videoAttrTypeCode;
		public String locale;
	}

	/**
	 * Purchase history page (request 35).
	 */
	public static class AdditionalInfo {
		public int resultCode;
		public String clientMessage;
		public int totalCount;
		public int startNum;
		public int endNum;
		public ArrayList<PlayableItem> purchaseList = new ArrayList<PlayableItem>();
	}

	/**
	 * A file format of a product: typeCode "01" is SD, "02" HD.
	 */
	public static class FormatList implements Parcelable {

		public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
			public CommonStructure.FormatList createFromParcel(Parcel in) {
				return new CommonStructure.FormatList(in);
			}

			public CommonStructure.FormatList[] newArray(int size) {
				return new CommonStructure.FormatList[size];
			}
		};

		public String typeName;
		public String typeCode;
		/**
		 * A long, so a size above 2,147,483,647 still fits; it is parceled with writeLong after
		 * the two strings.
		 */
		public long fileSize;

		public FormatList() {
		}

		/**
		 * Reads typeName, typeCode and then fileSize, the order writeToParcel uses.
		 */
		public FormatList(Parcel in) {
			typeName = in.readString();
			typeCode = in.readString();
			fileSize = in.readLong();
		}

		public int describeContents() {
			return 0;
		}

		/**
		 * The order must stay identical to the Parcel constructor.
		 */
		public void writeToParcel(Parcel out, int flags) {
			out.writeString(typeName);
			out.writeString(typeCode);
			out.writeLong(fileSize);
		}
	}

	public static class IdName {
		public int id;
		public String name;
	}
	/**
	 * Ties a data object to a child ObjectIntPair and an int type; the constructors differ only in
	 * whether the caller gives the type.
	 */
	public static class NodeLink {
		public Object data;
		public CommonStructure.ObjectIntPair child;
		public int type;

		public NodeLink() {
		}

		public NodeLink(Object data, CommonStructure.ObjectIntPair child) {
			this.data = data;
			this.child = child;
			// Same as the no-arg constructor's type, which is also 0.
			this.type = 0;
		}

		/**
		 * Stores all three values as given, with no check on the child or the type.
		 */
		public NodeLink(Object data, CommonStructure.ObjectIntPair child, int type) {
			this.data = data;
			this.child = child;
			this.type = type;
		}
	}

	/**
	 * An HD-capable device of the account.
	 */
	public static class KeyValue {
		public String deviceNickname;
		public String deviceId;
	}

	/**
	 * Help text reply (request 4).
	 */
	public static class IdTitle {
		public int resultCode;
		public String clientMessage;
		public String helpDescription;
	}

	/**
	 * An item of a list handed to the image loader (ContentProviderHelper.submitList): getLabel is
	 * the image URL fetched for type 0, getSubLabel the one for type 1. Several implementations
	 * return null from getSubLabel, so callers must accept null.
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
		public String languageCode;
	}

	public static class TimedIdRecord {
		public int resultCode;
		public String clientMessage;
		public long lastPlayPosition;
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
	/**
	 * EULA reply (request 3).
	 */
	public static class LabelQuad {
		public int resultCode;
		public String clientMessage;
		public String eulaDescription;
		public String eulaVersion;
	}

	/**
	 * A title of My Media: a row of tb_mediahub_mymedia_list, or an item of the My Media reply (request 37).
	 */
	public static class ProductDetail implements Labeled {
		public long orderId;
		public long orderItemId;
		/**
		 * license is an int here, whereas the order and pricing values around it are longs and
		 * strings.
		 */
		public int license;
		public String pricingTypeCode;
		public String episodeTitle;
		public int productId;
		public int saffronItemId;
		public int saffronUserLicenseId;
		public String productTitle;
		public int parentProductId;
		public String parentProductTitle;
		public String releaseDate;
		public String thumbnailUrl;
		public String largePosterUrl;
		public String parentThumbnailUrl;
		public String promoUrl;
		public String runningTime;
		public String actor;
		public String director;
		public String genre;
		public String purchaseDate;
		public String purchaseDateGmt;
		public String dueDate;
		public int rentDays;
		public int seasonEpisodeNo;
		public long hdFileSize;
		public long sdFileSize;
		public String fileStatus;
		public String availability;
		public String hdmiYn;
		public String archiveYn;
		public String nestingStatus;
		public int pausedPosition;
		public String videoAttrTypeCode;
		public String synopsis;
		public int downloadStorage;
		public int drmLicenseStatus;
		public String productTypeCode;
		public String mpaaRating;
		/**
		 * userRating is a String on this class but an int on ContentsList and Product; the
		 * constructors below convert with String.valueOf.
		 */
		public String userRating;
		public String licensedDate;
		public String chargeDialogDisplay;
		public String wfdYn;
		public String lastEpisodeYn;
		public String audioLanguage;
		public String captionLanguages;
		public ArrayList<PricingTypeList> pricingTypeList = new ArrayList<PricingTypeList>();
		public ArrayList<FormatList> formatList = new ArrayList<FormatList>();
		public ArrayList<CaptionLanguageList> captionLanguageList = new ArrayList<CaptionLanguageList>();
		/**
		 * From selected down, the fields are state kept on this object alongside the stored or
		 * parsed data.
		 */
		public boolean selected;
		public int downloadState;
		public int savedSize;
		public int episodeCount;
		public int formatCategory;
		public int formatIndex;
		public int categoryType;
		public int imageResolution;
		public int videoType;
		public int startPosition;
		public int endPosition;
		public boolean hasChildren;
		public boolean downloaded;
		public String network;
		public String rentalInfo;
		public String purchaseInfo;
		public String packageInfo;

		public ProductDetail() {
			selected = false;
		}

		/**
		 * A new My Media row for one item of a bought package or season. The lists are copied with
		 * addAll, so their elements stay shared with the source item.
		 */
		public ProductDetail(ContentsList list, ProductPurchaseRequest request, String parentProductTitle, int rentDays) {
			// setPurchase runs before the product fields are copied; the copies touch no order
			// field, so in this constructor archiveYn keeps the "N" it sets.
			setPurchase(request, rentDays);
			productId = list.productId;
			productTitle = list.productTitle;
			episodeTitle = list.episodeTitle;
			parentProductId = list.parentProductId;
			this.parentProductTitle = parentProductTitle;
			thumbnailUrl = list.thumbnailUrl;
			largePosterUrl = list.largePosterUrl;
			promoUrl = list.promoUrl;
			releaseDate = list.releaseDate;
			runningTime = list.runningTime;
			genre = list.genre;
			director = list.director;
			actor = list.actor;
			synopsis = list.synopsis;
			mpaaRating = list.mpaaRating;
			// String.valueOf turns an int rating of 4 into "4", and the default 0 into "0", so
			// this field is never null here.
			userRating = String.valueOf(list.userRating);
			availability = list.availability;
			hdmiYn = list.hdmiYn;
			wfdYn = list.wfdYn;
			lastEpisodeYn = list.lastEpisodeYn;
			audioLanguage = list.audioLanguage;
			captionLanguages = list.captionLanguages;
			// Items of a package are episodes.
			productTypeCode = "02";
			formatList.addAll(list.formatList);
			// Only the captionLanguages string carries over; captionLanguageList stays empty, and
			// saffronItemId and saffronUserLicenseId stay 0 because ContentsList has neither.
			pricingTypeList.addAll(list.pricingTypeList);
		}

		/**
		 * A new My Media row for a bought product; productTypeCode comes from the caller.
		 */
		public ProductDetail(Product product, ProductPurchaseRequest request, String productTypeCode, int rentDays) {
			// As in the other constructor, the order fields come from the purchase reply and
			// rentDays from the caller.
			setPurchase(request, rentDays);
			productId = product.productId;
			saffronItemId = product.saffronItemId;
			saffronUserLicenseId = product.saffronUserLicenseId;
			productTitle = product.productTitle;
			episodeTitle = product.episodeTitle;
			parentProductId = product.parentProductId;
			parentProductTitle = product.parentProductTitle;
			thumbnailUrl = product.thumbnailUrl;
			largePosterUrl = product.largePosterUrl;
			promoUrl = product.promoUrl;
			releaseDate = product.releaseDate;
			runningTime = product.runningTime;
			genre = product.genre;
			director = product.director;
			actor = product.actor;
			synopsis = product.synopsis;
			mpaaRating = product.mpaaRating;
			// The int rating becomes its decimal text, e.g. 3 becomes "3".
			userRating = String.valueOf(product.userRating);
			availability = product.availability;
			hdmiYn = product.hdmiYn;
			wfdYn = product.wfdYn;
			lastEpisodeYn = product.lastEpisodeYn;
			// This copy overwrites the "N" that setPurchase wrote, so a product already marked
			// archived stays archived; running setPurchase after the copies would reset it to "N".
			// A null on the product becomes null here.
			archiveYn = product.archiveYn;
			audioLanguage = product.audioLanguage;
			captionLanguages = product.captionLanguages;
			// Unlike the ContentsList constructor, which always writes "02", the type code comes
			// from the caller.
			this.productTypeCode = productTypeCode;
			formatList.addAll(product.formatList);
			pricingTypeList.addAll(product.pricingTypeList);
		}

		// A new purchase starts not downloaded, at position 0.
		private void setPurchase(ProductPurchaseRequest request, int rentDays) {
			// dueDate comes from the reply but rentDays from the argument, since
			// ProductPurchaseRequest has no rentDays field.
			orderId = request.orderId;
			orderItemId = request.orderItemId;
			pricingTypeCode = request.pricingTypeCode;
			purchaseDate = request.purchaseDate;
			purchaseDateGmt = request.purchaseDateGmt;
			dueDate = request.dueDate;
			this.rentDays = rentDays;
			archiveYn = "N";
			pausedPosition = 0;
			selected = false;
		}

		@Override
		public String getLabel() {
			// Both labels return thumbnailUrl, so type 0 and type 1 fetch the same image.
			return thumbnailUrl;
		}

		@Override
		public String getSubLabel() {
			return thumbnailUrl;
		}
	}

	/**
	 * A page of a store list (requests 6, 9, 11, 12, 14).
	 */
	public static class GroupedList {
		public int resultCode;
		public String clientMessage;
		public String listTitle;
		public int totalCount;
		public int startNum;
		public int endNum;
		/**
		 * contentsList and widgetList are two separate lists, each with its own total, start and
		 * end counters.
		 */
		public ArrayList<ContentsList> contentsList = new ArrayList<ContentsList>();
		public int widgetTotalCount;
		public int widgetStartNum;
		public int widgetEndNum;
		public ArrayList<ProductRecord> widgetList = new ArrayList<ProductRecord>();
		public int errorLevel;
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
	/**
	 * A mediahub:// link: target screen, content type, target id and the device model.
	 */
	public static class DeepLink {
		public String target;
		public String contentType;
		public String targetId;
		public String model;

		/**
		 * Stores the four parts exactly as given, with no parsing or null check.
		 */
		public DeepLink(String target, String contentType, String targetId, String model) {
			this.target = target;
			this.contentType = contentType;
			this.targetId = targetId;
			this.model = model;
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
	/**
	 * A payment method of the user (request 19). billingPrice is the part of a price that the
	 * checkout puts on it.
	 */
	public static class SortableItem implements Labeled, Comparable {
		public int userPaymentMethodId;
		public String nickname;
		public String paymentMethod;
		/**
		 * An int flag; isValid counts only the value 1 as usable, so 0 and any other number mean
		 * not usable.
		 */
		public int availableMethodYn;
		public String imageUrl;
		public String cardTypeCode;
		public String cardNumber;
		public String newCardYn;
		public double balance;
		public String expirationDate;
		public double billingPrice;
		public String cvvRequired;
		/**
		 * selected and checked are independent flags, each with its own getter and setter, and
		 * setting one leaves the other alone.
		 */
		public boolean selected;
		public boolean checked;

		// Same type: by nickname; otherwise by a fixed order of the numeric type codes
		public int compareSort(SortableItem other) {
			// result starts at -1, which is what remains when the left code is 2, or when 0 meets
			// 3. Traced through the switch, the codes sort as 2, 1, 0, 3: 1 against 0 gives -1, 0
			// against 1 gives 1, 1 against 2 gives 1, and 3 against any other code gives 1.
			int result = -1;
			if (paymentMethod.equals(other.paymentMethod)) {
				// Equal type strings fall back to the nickname with compareToIgnoreCase, so
				// "alpha" sorts before "Beta"; nickname must be non-null on both items.
				result = nickname.compareToIgnoreCase(other.nickname);
			} else {
				// Reached only when the two type strings differ; Integer.parseInt throws
				// NumberFormatException for a code that is not a decimal int, such as "A".
				int sa = Integer.parseInt(paymentMethod);
				int sb = Integer.parseInt(other.paymentMethod);

				switch (sa) {
				case 0:
					// 0 sorts after every code except 3, which it precedes.
					if (sb != 3) {
						result = 1;
					}
					break;
				case 1:
					// 1 sorts before every code except 2.
					result = sb != 2 ? -1 : 1;
					break;
				case 2:
					break;
				case 3:
					result = 1;
					break;
				// A left code outside 0 to 3 makes the pair compare equal, whatever the right code
				// is.
				default:
					result = 0;
					break;
				}
			}

			return result;
		}

		// A method the server marks usable (availableMethodYn 1).
		public boolean isValid() {
			return availableMethodYn == 1;
		}

		/**
		 * imageUrl serves as the type-0 URL; getSubLabel returns null, so no type-1 image is
		 * fetched.
		 */
		public String getLabel() {
			return imageUrl;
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
		 * Throws ClassCastException for anything that is not a SortableItem. paymentMethod and
		 * nickname must be non-null on both items.
		 */
		public int compareTo(Object o) {
			return compareSort((SortableItem) o);
		}

		public boolean isChecked() {
			return checked;
		}
	}

	/**
	 * A price of a product: pricingTypeCode "01" buy SD, "02" rent SD, "03" buy HD, "04" rent HD.
	 */
	public static class PricingTypeList implements Parcelable {

		public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
			public CommonStructure.PricingTypeList createFromParcel(Parcel in) {
				return new CommonStructure.PricingTypeList(in);
			}

			public CommonStructure.PricingTypeList[] newArray(int size) {
				return new CommonStructure.PricingTypeList[size];
			}
		};

		public String pricingTypeCode;
		public String typeName;
		public String reRentalYn;
		public int promotionId;
		public String displayPromotion;
		public String qualityCode;
		/**
		 * The only double among the parceled fields, written with writeDouble and read with
		 * readDouble at the same position.
		 */
		public double discountPrice;
		public String desc;
		public int rentDays;
		public String productTypeCode;
		public int freeCount;
		public String priceText;

		public PricingTypeList() {
		}

		/**
		 * Reads twelve fields in writeToParcel's order: strings, ints at promotionId, rentDays and
		 * freeCount, and one double at discountPrice.
		 */
		public PricingTypeList(Parcel in) {
			pricingTypeCode = in.readString();
			typeName = in.readString();
			reRentalYn = in.readString();
			promotionId = in.readInt();
			displayPromotion = in.readString();
			qualityCode = in.readString();
			discountPrice = in.readDouble();
			desc = in.readString();
			rentDays = in.readInt();
			productTypeCode = in.readString();
			freeCount = in.readInt();
			priceText = in.readString();
		}

		public int describeContents() {
			return 0;
		}

		/**
		 * The order must stay identical to the Parcel constructor.
		 */
		public void writeToParcel(Parcel out, int flags) {
			out.writeString(pricingTypeCode);
			out.writeString(typeName);
			out.writeString(reRentalYn);
			out.writeInt(promotionId);
			out.writeString(displayPromotion);
			out.writeString(qualityCode);
			out.writeDouble(discountPrice);
			out.writeString(desc);
			out.writeInt(rentDays);
			out.writeString(productTypeCode);
			out.writeInt(freeCount);
			out.writeString(priceText);
		}
	}

	/**
	 * The product of a product-info reply (request 10).
	 */
	public static class Product implements Parcelable, Labeled {

		public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
			public CommonStructure.Product createFromParcel(Parcel in) {
				return new CommonStructure.Product(in);
			}

			public CommonStructure.Product[] newArray(int size) {
				return new CommonStructure.Product[size];
			}
		};

		public int productId;
		public String productTitle;
		public String episodeTitle;
		public String titleDuplicateYn;
		public int parentProductId;
		public String parentProductTitle;
		public String filmCompany;
		public String thumbnailUrl;
		public String promoUrl;
		public String largePosterUrl;
		public String landscapeImageUrl;
		public String landscapeImageUrl2;
		public String trailerUrl;
		public String releaseDate;
		public String synopsis;
		public String mpaaRating;
		public int userRating;
		public String runningTime;
		public String actor;
		public String director;
		public String genre;
		public String productType;
		public int seasonEpisodeNo;
		public String lastEpisodeYn;
		public String leafProductFg;
		public String availability;
		public String hdmiYn;
		public String wfdYn;
		public String audioLanguage;
		public String focusedYn;
		public String favoriteYn;
		public String iconUrl;
		public String captionLanguages;
		public ArrayList<PricingTypeList> pricingTypeList = new ArrayList<PricingTypeList>();
		public ArrayList<CaptionLanguageList> captionLanguageList = new ArrayList<CaptionLanguageList>();
		public ArrayList<FormatList> formatList = new ArrayList<FormatList>();
		public int saffronItemId;
		public int saffronUserLicenseId;
		public int categoryId;
		public String archiveYn;
		public String rentalInfo;
		public String purchaseInfo;
		public String packageInfo;

		public Product() {
		}

		/**
		 * Reads the same 33 single fields and three lists as ContentsList, in the same order, then
		 * seven more fields that only Product has.
		 */
		public Product(Parcel in) {
			productId = in.readInt();
			productTitle = in.readString();
			episodeTitle = in.readString();
			titleDuplicateYn = in.readString();
			parentProductId = in.readInt();
			parentProductTitle = in.readString();
			filmCompany = in.readString();
			thumbnailUrl = in.readString();
			promoUrl = in.readString();
			largePosterUrl = in.readString();
			landscapeImageUrl = in.readString();
			landscapeImageUrl2 = in.readString();
			trailerUrl = in.readString();
			releaseDate = in.readString();
			synopsis = in.readString();
			mpaaRating = in.readString();
			userRating = in.readInt();
			runningTime = in.readString();
			actor = in.readString();
			director = in.readString();
			genre = in.readString();
			productType = in.readString();
			seasonEpisodeNo = in.readInt();
			lastEpisodeYn = in.readString();
			leafProductFg = in.readString();
			availability = in.readString();
			hdmiYn = in.readString();
			wfdYn = in.readString();
			audioLanguage = in.readString();
			focusedYn = in.readString();
			favoriteYn = in.readString();
			iconUrl = in.readString();
			captionLanguages = in.readString();
			in.readTypedList(pricingTypeList, CommonStructure.PricingTypeList.CREATOR);
			in.readTypedList(captionLanguageList, CommonStructure.CaptionLanguageList.CREATOR);
			in.readTypedList(formatList, CommonStructure.FormatList.CREATOR);
			// Fields after formatList exist only on Product: three ints, then four strings. A new
			// field must go at the same place in writeToParcel.
			saffronItemId = in.readInt();
			saffronUserLicenseId = in.readInt();
			categoryId = in.readInt();
			archiveYn = in.readString();
			rentalInfo = in.readString();
			purchaseInfo = in.readString();
			packageInfo = in.readString();
		}

		public int describeContents() {
			return 0;
		}

		/**
		 * The order must stay identical to the Parcel constructor.
		 */
		public void writeToParcel(Parcel out, int flags) {
			out.writeInt(productId);
			out.writeString(productTitle);
			out.writeString(episodeTitle);
			out.writeString(titleDuplicateYn);
			out.writeInt(parentProductId);
			out.writeString(parentProductTitle);
			out.writeString(filmCompany);
			out.writeString(thumbnailUrl);
			out.writeString(promoUrl);
			out.writeString(largePosterUrl);
			out.writeString(landscapeImageUrl);
			out.writeString(landscapeImageUrl2);
			out.writeString(trailerUrl);
			out.writeString(releaseDate);
			out.writeString(synopsis);
			out.writeString(mpaaRating);
			out.writeInt(userRating);
			out.writeString(runningTime);
			out.writeString(actor);
			out.writeString(director);
			out.writeString(genre);
			out.writeString(productType);
			out.writeInt(seasonEpisodeNo);
			out.writeString(lastEpisodeYn);
			out.writeString(leafProductFg);
			out.writeString(availability);
			out.writeString(hdmiYn);
			out.writeString(wfdYn);
			out.writeString(audioLanguage);
			out.writeString(focusedYn);
			out.writeString(favoriteYn);
			out.writeString(iconUrl);
			out.writeString(captionLanguages);
			// The three lists go between the shared fields and the Product-only fields, matching
			// the reads in the Parcel constructor.
			out.writeTypedList(pricingTypeList);
			out.writeTypedList(captionLanguageList);
			out.writeTypedList(formatList);
			out.writeInt(saffronItemId);
			out.writeInt(saffronUserLicenseId);
			out.writeInt(categoryId);
			out.writeString(archiveYn);
			out.writeString(rentalInfo);
			out.writeString(purchaseInfo);
			out.writeString(packageInfo);
		}

		/**
		 * Both labels are thumbnailUrl, as for ContentsList.
		 */
		public String getLabel() {
			return thumbnailUrl;
		}

		public String getSubLabel() {
			return thumbnailUrl;
		}
	}

	public static class CountedGroup {
		public int groupId;
		public String groupName;
		public int itemCount;
		public ArrayList items = new ArrayList();
	}
	/**
	 * A category with its products (request 13).
	 */
	public static class CategoryItem {
		public String categoryId;
		public String categoryName;
		public String categoryType;
		public String productTypeCode;
		public String categoryImageUrl;
		public ArrayList<ContentsList> productList = new ArrayList<ContentsList>();
		public int count;
	}

	/**
	 * Download URL reply (request 32).
	 */
	public static class TimedDetail {
		public int resultCode;
		public String clientMessage;
		public String serviceId;
		public String contentId;
		public String downloadUrl;
		public String indexUrl;
		public String captionUrl;
		public long lastPlayPosition;
		public long fileSize;
	}

	/**
	 * Product-info reply (request 10).
	 */
	public static class ProductInfo implements Parcelable {

		public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
			public CommonStructure.ProductInfo createFromParcel(Parcel in) {
				return new CommonStructure.ProductInfo(in);
			}

			public CommonStructure.ProductInfo[] newArray(int size) {
				return new CommonStructure.ProductInfo[size];
			}
		};

		public int resultCode;
		public String clientMessage;
		/**
		 * Any of the three parts may be null when built with the no-argument constructor; the
		 * ProductDetail constructor sets all three.
		 */
		public PurchaseData purchaseData;
		public Product product;
		public RelevantProductList relevantProductList;

		public ProductInfo() {
		}

		public ProductInfo(Parcel in) {
			resultCode = in.readInt();
			clientMessage = in.readString();
			// Each readParcelable gets the class loader of the expected class so the class named
			// in the parcel can be loaded. writeParcelable writes a null marker for a null field,
			// and readParcelable then returns null, so a missing part travels as null.
			purchaseData = in.readParcelable(CommonStructure.PurchaseData.class.getClassLoader());
			product = in.readParcelable(CommonStructure.Product.class.getClassLoader());
			relevantProductList = in.readParcelable(CommonStructure.RelevantProductList.class.getClassLoader());
		}

		public int describeContents() {
			return 0;
		}

		/**
		 * The order must stay identical to the Parcel constructor.
		 */
		public void writeToParcel(Parcel out, int flags) {
			out.writeInt(resultCode);
			out.writeString(clientMessage);
			// writeParcelable records the object's class name before its fields, which is how
			// readParcelable knows which CREATOR to call.
			out.writeParcelable(purchaseData, flags);
			out.writeParcelable(product, flags);
			out.writeParcelable(relevantProductList, flags);
		}

		/**
		 * The product and purchase of a My Media title, for a screen that buys it again.
		 */
		public ProductInfo(ProductDetail detail) {
			// Copies only titles, ids, the type code, artwork URLs, ratings, the output flags and
			// the archive state; synopsis, actor, director and genre stay null, the caption list
			// stays empty, and userRating stays 0 because the detail holds it as a String.
			product = new Product();
			product.productId = detail.productId;
			product.productTitle = detail.productTitle;
			product.episodeTitle = detail.episodeTitle;
			product.parentProductId = detail.parentProductId;
			product.parentProductTitle = detail.parentProductTitle;
			// The detail's productTypeCode becomes the product's productType.
			product.productType = detail.productTypeCode;
			product.thumbnailUrl = detail.thumbnailUrl;
			product.largePosterUrl = detail.largePosterUrl;
			product.mpaaRating = detail.mpaaRating;
			product.hdmiYn = detail.hdmiYn;
			product.wfdYn = detail.wfdYn;
			product.archiveYn = detail.archiveYn;
			// addAll fills new lists with the detail's own FormatList and PricingTypeList objects,
			// so changing an element through one object changes it for the other.
			product.formatList.addAll(detail.formatList);
			product.pricingTypeList.addAll(detail.pricingTypeList);
			// purchaseData carries the order identity, price type, due date and rent days;
			// purchaseDate stays null.
			purchaseData = new PurchaseData();
			purchaseData.orderId = detail.orderId;
			purchaseData.orderItemId = detail.orderItemId;
			purchaseData.pricingTypeCode = detail.pricingTypeCode;
			purchaseData.dueDate = detail.dueDate;
			purchaseData.rentDays = detail.rentDays;
			// An empty object rather than null, so readers can iterate its list; parceled, it
			// writes three zero counters and an empty list.
			relevantProductList = new RelevantProductList();
		}
	}

	/**
	 * One payment line of a purchase.
	 */
	public static class PriceInfo {
		public String paymentMethod;
		public double paymentAmount;
		public String cardNumber;
	}

	/**
	 * Purchase reply (requests 31 and 34). purchaseState and muid are set on this device.
	 */
	public static class ProductPurchaseRequest implements Parcelable {

		public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
			public CommonStructure.ProductPurchaseRequest createFromParcel(Parcel in) {
				return new CommonStructure.ProductPurchaseRequest(in);
			}

			public CommonStructure.ProductPurchaseRequest[] newArray(int size) {
				return new CommonStructure.ProductPurchaseRequest[size];
			}
		};

		public int resultCode;
		public String clientMessage;
		public long orderId;
		public long orderItemId;
		public String orderStatus;
		public int productId;
		public String pricingTypeCode;
		public String purchaseDate;
		public String purchaseDateGmt;
		/**
		 * Prices are doubles, parceled with writeDouble in the order netPrice, taxPrice,
		 * grossPrice, costAmount, additionalCostSeq.
		 */
		public double netPrice;
		public double taxPrice;
		public double grossPrice;
		public double costAmount;
		public double additionalCostSeq;
		public String dueDate;
		public String message;
		public ArrayList<PriceInfo> paymentList = new ArrayList<PriceInfo>();
		public int purchaseState;
		public long muid;

		public ProductPurchaseRequest() {
		}

		/**
		 * The payment list stays with the purchase screen; the screens it returns to read the
		 * order, product, prices and dates.
		 */
		public ProductPurchaseRequest(Parcel in) {
			resultCode = in.readInt();
			clientMessage = in.readString();
			orderId = in.readLong();
			orderItemId = in.readLong();
			orderStatus = in.readString();
			productId = in.readInt();
			pricingTypeCode = in.readString();
			purchaseDate = in.readString();
			purchaseDateGmt = in.readString();
			netPrice = in.readDouble();
			taxPrice = in.readDouble();
			grossPrice = in.readDouble();
			costAmount = in.readDouble();
			additionalCostSeq = in.readDouble();
			dueDate = in.readString();
			message = in.readString();
			// purchaseState and muid come last in both methods. paymentList is skipped on both
			// sides, so an unparceled copy has an empty paymentList.
			purchaseState = in.readInt();
			muid = in.readLong();
		}

		public int describeContents() {
			return 0;
		}

		/**
		 * The order must stay identical to the Parcel constructor.
		 */
		public void writeToParcel(Parcel out, int flags) {
			out.writeInt(resultCode);
			out.writeString(clientMessage);
			out.writeLong(orderId);
			out.writeLong(orderItemId);
			out.writeString(orderStatus);
			out.writeInt(productId);
			out.writeString(pricingTypeCode);
			out.writeString(purchaseDate);
			out.writeString(purchaseDateGmt);
			out.writeDouble(netPrice);
			out.writeDouble(taxPrice);
			out.writeDouble(grossPrice);
			out.writeDouble(costAmount);
			out.writeDouble(additionalCostSeq);
			out.writeString(dueDate);
			out.writeString(message);
			out.writeInt(purchaseState);
			out.writeLong(muid);
		}
	}

	/**
	 * A page of a category's products (request 9).
	 */
	public static class ProductsRequestInfo implements Parcelable {

		public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
			public CommonStructure.ProductsRequestInfo createFromParcel(Parcel in) {
				return new CommonStructure.ProductsRequestInfo(in);
			}

			public CommonStructure.ProductsRequestInfo[] newArray(int size) {
				return new CommonStructure.ProductsRequestInfo[size];
			}
		};

		public String categoryId;
		public String categoryType;
		public int startNum;
		public int endNum;
		public String sort;

		public ProductsRequestInfo() {
		}

		/**
		 * Reads two strings, startNum and endNum as ints, then sort, the order writeToParcel
		 * writes them.
		 */
		public ProductsRequestInfo(Parcel in) {
			categoryId = in.readString();
			categoryType = in.readString();
			startNum = in.readInt();
			endNum = in.readInt();
			sort = in.readString();
		}

		public int describeContents() {
			return 0;
		}

		/**
		 * The order must stay identical to the Parcel constructor.
		 */
		public void writeToParcel(Parcel out, int flags) {
			out.writeString(categoryId);
			out.writeString(categoryType);
			out.writeInt(startNum);
			out.writeInt(endNum);
			out.writeString(sort);
		}
	}

	/**
	 * My Media reply (request 37).
	 */
	public static class SectionGroup {
		public int resultCode;
		public String clientMessage;
		public int totalCount;
		public int startNum;
		public int endNum;
		public ArrayList<ProductDetail> myMediaList = new ArrayList<ProductDetail>();
	}

	/**
	 * What the user holds of a product; orderId 0 when not bought.
	 */
	public static class PurchaseData implements Parcelable {

		public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
			public CommonStructure.PurchaseData createFromParcel(Parcel in) {
				return new CommonStructure.PurchaseData(in);
			}

			public CommonStructure.PurchaseData[] newArray(int size) {
				return new CommonStructure.PurchaseData[size];
			}
		};

		public long orderId;
		public long orderItemId;
		public String pricingTypeCode;
		public String dueDate;
		public int rentDays;
		public String purchaseDate;

		public PurchaseData() {
		}

		/**
		 * Reads long, long, string, string, int, string, the order writeToParcel writes them.
		 */
		public PurchaseData(Parcel in) {
			orderId = in.readLong();
			orderItemId = in.readLong();
			pricingTypeCode = in.readString();
			dueDate = in.readString();
			rentDays = in.readInt();
			purchaseDate = in.readString();
		}

		public int describeContents() {
			return 0;
		}

		/**
		 * The order must stay identical to the Parcel constructor.
		 */
		public void writeToParcel(Parcel out, int flags) {
			out.writeLong(orderId);
			out.writeLong(orderItemId);
			out.writeString(pricingTypeCode);
			out.writeString(dueDate);
			out.writeInt(rentDays);
			out.writeString(purchaseDate);
		}
	}

	/**
	 * Purchase lock state: state and period.
	 */
	public static class CounterState {
		public int state;
		public long period;
	}

	/**
	 * A purchase to send (requests 31 and 33).
	 */
	public static class PurchaseRequestInfo implements Parcelable {

		public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
			public CommonStructure.PurchaseRequestInfo createFromParcel(Parcel in) {
				return new CommonStructure.PurchaseRequestInfo(in);
			}

			public CommonStructure.PurchaseRequestInfo[] newArray(int size) {
				return new CommonStructure.PurchaseRequestInfo[size];
			}
		};

		public int productId;
		public String pricingTypeCode;
		public String productTypeCode;
		public String reRentalYn;
		public String freeYn;
		public int freeCount;
		public String securityCode;
		/**
		 * Both string lists start empty and non-null, so callers can add to them straight away and
		 * writeStringList always has a list to write.
		 */
		public ArrayList<String> credits = new ArrayList<String>();
		public ArrayList<String> paymentMethodAmounts = new ArrayList<String>();

		public PurchaseRequestInfo() {
		}

		public PurchaseRequestInfo(Parcel in) {
			productId = in.readInt();
			pricingTypeCode = in.readString();
			productTypeCode = in.readString();
			reRentalYn = in.readString();
			freeYn = in.readString();
			freeCount = in.readInt();
			securityCode = in.readString();
			// readStringList fills the lists created by the field initializers and must meet the
			// list writeStringList wrote at the same position, credits first.
			in.readStringList(credits);
			in.readStringList(paymentMethodAmounts);
		}

		public int describeContents() {
			return 0;
		}

		/**
		 * The order must stay identical to the Parcel constructor.
		 */
		public void writeToParcel(Parcel out, int flags) {
			out.writeInt(productId);
			out.writeString(pricingTypeCode);
			out.writeString(productTypeCode);
			out.writeString(reRentalYn);
			out.writeString(freeYn);
			out.writeInt(freeCount);
			out.writeString(securityCode);
			out.writeStringList(credits);
			out.writeStringList(paymentMethodAmounts);
		}
	}

	/**
	 * A row of the price choice dialogs.
	 */
	public static class SubtitleInfo {
		public String code;
		public String text;
		public boolean selected;
		public String pricingType;
		public String reRental;

		/**
		 * Stores the five values as given; nothing is checked or derived.
		 */
		public SubtitleInfo(String code, String text, boolean selected, String pricingType, String reRental) {
			this.code = code;
			this.text = text;
			this.selected = selected;
			this.pricingType = pricingType;
			this.reRental = reRental;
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
	/**
	 * The first play of a rented title (request 39).
	 */
	public static class RegisterFirstPlayExpirationInfo implements Parcelable {

		public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
			public CommonStructure.RegisterFirstPlayExpirationInfo createFromParcel(Parcel in) {
				return new CommonStructure.RegisterFirstPlayExpirationInfo(in);
			}

			public CommonStructure.RegisterFirstPlayExpirationInfo[] newArray(int size) {
				return new CommonStructure.RegisterFirstPlayExpirationInfo[size];
			}
		};

		public long orderId;
		public int productId;
		public String qualityCode;
		public String firstPlayTime;

		public RegisterFirstPlayExpirationInfo() {
		}

		/**
		 * Reads orderId as a long, productId as an int, then the two strings, the order
		 * writeToParcel uses.
		 */
		public RegisterFirstPlayExpirationInfo(Parcel in) {
			orderId = in.readLong();
			productId = in.readInt();
			qualityCode = in.readString();
			firstPlayTime = in.readString();
		}

		public int describeContents() {
			return 0;
		}

		/**
		 * The order must stay identical to the Parcel constructor.
		 */
		public void writeToParcel(Parcel out, int flags) {
			out.writeLong(orderId);
			out.writeInt(productId);
			out.writeString(qualityCode);
			out.writeString(firstPlayTime);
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

		public int relevantTotalCount;
		public int relevantStartNum;
		public int relevantEndNum;
		/**
		 * Each ContentsList is parceled in full, including its own three lists.
		 */
		public ArrayList<ContentsList> relevantProducts = new ArrayList<ContentsList>();

		public RelevantProductList() {
		}

		public RelevantProductList(Parcel in) {
			relevantTotalCount = in.readInt();
			relevantStartNum = in.readInt();
			relevantEndNum = in.readInt();
			// Each element is rebuilt through ContentsList.CREATOR, so position, itemType and
			// thumbnailDrawable come back as 0, 0 and null.
			in.readTypedList(relevantProducts, CommonStructure.ContentsList.CREATOR);
		}

		public int describeContents() {
			return 0;
		}

		/**
		 * The order must stay identical to the Parcel constructor.
		 */
		public void writeToParcel(Parcel out, int flags) {
			out.writeInt(relevantTotalCount);
			out.writeInt(relevantStartNum);
			out.writeInt(relevantEndNum);
			out.writeTypedList(relevantProducts);
		}
	}

	/**
	 * Remove-device reply (request 29).
	 */
	public static class RemoveDeviceResult {
		public int resultCode;
		public String clientMessage;
		public ArrayList<KeyValue> hdSupportDevices = new ArrayList<KeyValue>();
		public String accountInfo;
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

		public String keyword;
		public String searchType;
		public String productTypeCode;
		public String sort;
		public int startNum;
		public int endNum;

		public SearchRequestInfo() {
		}

		/**
		 * Reads the four strings and then startNum and endNum, the order writeToParcel uses.
		 */
		public SearchRequestInfo(Parcel in) {
			keyword = in.readString();
			searchType = in.readString();
			productTypeCode = in.readString();
			sort = in.readString();
			startNum = in.readInt();
			endNum = in.readInt();
		}

		public int describeContents() {
			return 0;
		}

		/**
		 * The order must stay identical to the Parcel constructor.
		 */
		public void writeToParcel(Parcel out, int flags) {
			out.writeString(keyword);
			out.writeString(searchType);
			out.writeString(productTypeCode);
			out.writeString(sort);
			out.writeInt(startNum);
			out.writeInt(endNum);
		}
	}

	/**
	 * Sign-in reply (request 17).
	 */
	public static class SeasonDetail {
		public int resultCode;
		public String clientMessage;
		public String userId;
		public int blackListCheck;
		public String blackListReason;
		public int deviceRegistResult;
		public String hdAvailableDevice;
		public String migrationYn;
		public ArrayList<KeyValue> hdSupportDevices = new ArrayList<KeyValue>();
		public String accountInfo;
		public String appKey;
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
	/**
	 * A reply that carries only its result.
	 */
	public static class IdLabel {
		public int resultCode;
		public String clientMessage;
	}

	public static class ContentPage {
		public int resultCode;
		public String resultMessage;
		public int totalCount;
		public int startIndex;
		public int endIndex;
		public ArrayList items = new ArrayList();
	}
	/**
	 * Device domain reply (request 28): the DRM domain to join and the devices to remove.
	 */
	public static class StatsGroup {
		public int resultCode;
		public String clientMessage;
		public String serviceId;
		public String accountId;
		public String deviceJoinDomainUrl;
		/**
		 * Starts empty, so a reply that lists no devices still gives an empty, non-null list.
		 */
		public ArrayList<ClipInfo> beDeletedDevices = new ArrayList<ClipInfo>();
	}

	public static class ProductSummary {
		public String mpaaRating;
		public String releaseDate;
		public String directors;
		public String actors;
		public String studio;
		public String description;
		public long sdSize;
		public long hdSize;
		public int formatType;

		public ProductSummary() {
		}

		/**
		 * Renames as it copies: director becomes directors, actor becomes actors, filmCompany
		 * becomes studio and synopsis becomes description.
		 */
		public ProductSummary(Product product) {
			mpaaRating = product.mpaaRating;
			releaseDate = product.releaseDate;
			directors = product.director;
			actors = product.actor;
			studio = product.filmCompany;
			description = product.synopsis;
			// sdSize is looked up with format code "01" and hdSize with "02".
			sdSize = MediaHubUtils.getFormatSize(product.formatList, "01");
			hdSize = MediaHubUtils.getFormatSize(product.formatList, "02");
			// formatType is derived from the whole format list by MediaHubUtils.getFormatMode.
			formatType = MediaHubUtils.getFormatMode(product.formatList);
		}

		/**
		 * Same as the Product version except that studio stays null, because ProductDetail has no
		 * film company field. The sizes come from the detail's formatList, which the ProductDetail
		 * constructors fill from the purchased item.
		 */
		public ProductSummary(ProductDetail productDetail) {
			mpaaRating = productDetail.mpaaRating;
			releaseDate = productDetail.releaseDate;
			directors = productDetail.director;
			actors = productDetail.actor;
			description = productDetail.synopsis;
			sdSize = MediaHubUtils.getFormatSize(productDetail.formatList, "01");
			hdSize = MediaHubUtils.getFormatSize(productDetail.formatList, "02");
			formatType = MediaHubUtils.getFormatMode(productDetail.formatList);
		}
	}

	/**
	 * A card type the store takes.
	 */
	public static class CaptionItem implements Labeled {
		public String cardTypeCode;
		public String cardName;
		public String imageUrl;

		/**
		 * imageUrl serves as the type-0 URL; getSubLabel returns null.
		 */
		public String getLabel() {
			return imageUrl;
		}

		public String getSubLabel() {
			return null;
		}
	}

	/**
	 * Card types reply (request 20).
	 */
	public static class ListBundle {
		public int resultCode;
		public String clientMessage;
		public int paymentMethodId;
		public int totalCount;
		public int startNum;
		public int endNum;
		public ArrayList<CaptionItem> cardList = new ArrayList<CaptionItem>();
	}

	/**
	 * The device values the store requests carry.
	 */
	public static class ProductLabels {
		public String deviceId;
		public String deviceUid;
		public String deviceModel;
		public String mobileCountryCode;
		public String mobileNetworkCode;
		public String csc;
		public String userAgent;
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
	/**
	 * A device of the account (request 25).
	 */
	public static class FlagInfo {
		public String deviceNickname;
		public String deviceId;
		public String deviceUid;
		public String deviceStatus;
		public String deviceTypeCode;
		public String domainHardeningYn;
		public String regDate;
		/**
		 * expanded is row state held with the parsed device fields.
		 */
		public boolean expanded;
		public String myDeviceFlag;
	}

	/**
	 * The product of one order (request 36).
	 */
	public static class UserPurchaseProduct {
		public int productId;
		public String productTitle;
		public String episodeTitle;
		public String releaseDate;
		public String filmCompany;
		public String actor;
		public String director;
		public String genre;
		public String mpaaRating;
		public int userRating;
		public String productType;
		public String runningTime;
		public String availability;
		public String hdmiYn;
		public String wfdYn;
		public String synopsis;
		public String thumbnailUrl;
		public String promoUrl;
		public String largePosterUrl;
		public String purchaseDateGmt;
		public String purchaseDate;
		/**
		 * An int, unlike the double price fields of ExtendedProduct and PlayableItem.
		 */
		public int purchasePrice;
		public ArrayList<FormatList> formatList = new ArrayList<FormatList>();
	}

	/**
	 * One order of the purchase history (request 36).
	 */
	public static class ExtendedProduct {
		public int resultCode;
		public String clientMessage;
		public long orderId;
		public long orderItemId;
		public String orderStatus;
		public int license;
		public String pricingTypeCode;
		public String pricingTypeDescription;
		public double netPrice;
		public double taxPrice;
		public double grossPrice;
		public double costAmount;
		public double additionalCostSeq;
		public String dueDate;
		public String paymentMethod;
		public int rentDays;
		public String cardNumber;
		/**
		 * The order's product as a nested object, null until a reader sets it.
		 */
		public UserPurchaseProduct product;
		public String userId;
	}

	public static class ProductPage {
		public int resultCode;
		public String resultMessage;
		public int totalCount;
		public int startIndex;
		public int endIndex;
		public ArrayList items = new ArrayList();
	}
	/**
	 * A row of the purchase history (request 35).
	 */
	public static class PlayableItem implements Labeled {
		public long orderId;
		public long orderItemId;
		public String orderStatus;
		public int license;
		public String paymentMethod;
		public String cardNumber;
		public double netPrice;
		public double taxPrice;
		public double grossPrice;
		public String pricingTypeCode;
		public String pricingTypeDescription;
		public int productId;
		public String productTitle;
		public int parentProductId;
		public String parentProductTitle;
		public String lastEpisodeYn;
		public String releaseDate;
		public String thumbnailUrl;
		public String promoUrl;
		public String largePosterUrl;
		public String mpaaRating;
		public String userRating;
		public String runningTime;
		public String synopsis;
		public String actor;
		public String director;
		public String genre;
		public String purchaseDateGmt;
		public String purchaseDate;
		public String dueDate;
		public String productType;
		public ArrayList<FormatList> formatList = new ArrayList<FormatList>();
		/**
		 * rowType is an int set apart from the parsed purchase fields.
		 */
		public int rowType;

		/**
		 * Both labels return thumbnailUrl, so type 0 and type 1 fetch the same image.
		 */
		public String getLabel() {
			return thumbnailUrl;
		}

		public String getSubLabel() {
			return thumbnailUrl;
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

	/**
	 * Bootstrap reply (request 1). The time texts are filled by the screens that show a clock
	 * mismatch.
	 */
	public static class ExtendedDetail {
		public int resultCode;
		public String clientMessage;
		public String noticeMessage;
		public String storeUrl;
		public String shopId;
		public String channelId;
		public int ratingLevel;
		public String ratingMark;
		public String ratingRequest;
		public String eulaVersion;
		public int clientVer;
		public String forceUpgradeYn;
		public String downloadNetwork;
		public String domainSupportYn;
		public String currentTime;
		public String threeDSupportYn;
		/**
		 * Starts empty, so a reply without languages still gives an empty, non-null list.
		 */
		public ArrayList<TextHolder> languageList = new ArrayList<TextHolder>();
		/**
		 * The nested popup object; it stays null until a reader sets it.
		 */
		public ContentDetail smartPopup;
		public String serverTimeText;
		public String deviceTimeText;
		public String gmtOffset;
	}

	/**
	 * Store data reply (request 2).
	 */
	public static class DetailInfo {
		public int resultCode;
		public String clientMessage;
		public String countryCode;
		public String currencyUnit;
		public String currencySymbol;
		public int currencyPosition;
		public String shopTimeZone;
		public String deviceStatus;
		public String deviceOldUserId;
		public String deviceUid;
		public String deviceKey;
	}

	/**
	 * Promotion banner reply (request 7).
	 */
	public static class OptionGroup {
		public int resultCode;
		public String clientMessage;
		public String listTitle;
		public int totalCount;
		public int startNum;
		public int endNum;
		/**
		 * Each banner holder carries its own product list and its own flipper views.
		 */
		public ArrayList<ViewFlipperHolder> bannerList = new ArrayList<ViewFlipperHolder>();
	}

	/**
	 * A product of a promotion banner. The sub titles are filled by the screens that show them.
	 */
	public static class ProductItem implements Labeled {
		/**
		 * productId is a String here, while ContentsList, Product and ProductDetail hold it as an
		 * int.
		 */
		public String productId;
		public String productTypeCode;
		public String productType;
		public String productTitle;
		public String imgUrl;
		public String largePosterUrl;
		public String landscapeImageUrl;
		public String landscapeImageUrl2;
		public String releaseDate;
		public String favoriteYn;
		public String audioLanguage;
		public ArrayList<CaptionLanguageList> captionLanguageList = new ArrayList<CaptionLanguageList>();
		public String subTitle;
		public String subTitlePrefix;
		public String subTitleSuffix;
		public String genre;
		public int groupPosition;

		/**
		 * One of only two Labeled types whose labels differ (ContentEntry is the other): imgUrl is
		 * fetched for type 0 and largePosterUrl for type 1.
		 */
		public String getLabel() {
			return imgUrl;
		}

		public String getSubLabel() {
			return largePosterUrl;
		}
	}

	/**
	 * Store categories reply (request 8).
	 */
	public static class StoreCategory {
		public int resultCode;
		public String clientMessage;
		public int totalCount;
		public int startNum;
		public int endNum;
		public ArrayList<CategoryList> categoryList = new ArrayList<CategoryList>();
	}

	/**
	 * All categories with their products (request 13).
	 */
	public static class TrackGroup {
		public int resultCode;
		public String clientMessage;
		public int categoryCount;
		public ArrayList<CategoryItem> categoryList = new ArrayList<CategoryItem>();
	}

	/**
	 * Server time reply (request 53).
	 */
	public static class CheckTimeResult {
		public int resultCode;
		public String currentTime;
		public String serverTimeText;
		public String deviceTimeText;
		public String gmtOffset;
	}

	/**
	 * New episodes reply (request 18).
	 */
	public static class ChapterGroup {
		public int resultCode;
		public String clientMessage;
		public int totalCount;
		public int startNum;
		public int endNum;
		/**
		 * Starts empty, so a reply with no new episodes still gives an empty, non-null list.
		 */
		public ArrayList<TypedEntry> newEpisodeList = new ArrayList<TypedEntry>();
	}

	/**
	 * A series with new episodes.
	 */
	public static class TypedEntry {
		public int productId;
		public String productTitle;
		public String thumbnailUrl;
		/**
		 * newEpCnt is an int count kept beside the series id, title and thumbnail.
		 */
		public int newEpCnt;
	}

	/**
	 * The smart popup of the bootstrap reply: a product to promote.
	 */
	public static class ContentDetail {
		public int popupId;
		public String popupTitle;
		public String popupMessage;
		public int productId;
		public int saffronItemId;
		public int saffronUserLicenseId;
		public String productTitle;
		public String episodeTitle;
		public int parentProductId;
		public String parentProductTitle;
		public String productType;
		/**
		 * seasonEpisodeNo is a String here but an int on ContentsList and Product.
		 */
		public String seasonEpisodeNo;
		public String availability;
		public String hdmiYn;
		public String wfdYn;
		public String lastEpisodeYn;
		public String releaseDate;
		public String filmCompany;
		public String thumbnailUrl;
		public String promoUrl;
		public String largePosterUrl;
		public String trailerUrl;
		public int userRating;
		public String mpaaRating;
		public String runningTime;
		public String genre;
		public String synopsis;
		public String actor;
		public String director;
		public ArrayList<FormatList> formatList = new ArrayList<FormatList>();
		public ArrayList<PricingTypeList> pricingTypeList = new ArrayList<PricingTypeList>();
	}

	/**
	 * Direct billing start reply (request 33).
	 */
	public static class DetailRecord {
		public int resultCode;
		public String clientMessage;
		public long orderId;
		public long orderItemId;
		public int productId;
		public String initToken;
		public String authUrl;
		/**
		 * retryCount is an int carried next to the token and URL strings.
		 */
		public int retryCount;
	}

	/**
	 * Payment methods reply (requests 19, 30).
	 */
	public static class EpisodeGroup {
		public int resultCode;
		public String clientMessage;
		public int totalCount;
		public int startNum;
		public int endNum;
		/**
		 * Starts empty; SortableItem's compareTo defines the order if the list is sorted.
		 */
		public ArrayList<SortableItem> paymentMethodList = new ArrayList<SortableItem>();
	}

	/**
	 * Favourites reply (request 16).
	 */
	public static class ListGroup {
		public int resultCode;
		public String clientMessage;
		public int totalCount;
		public int startNum;
		public int endNum;
		public ArrayList<ContentsList> contentsList = new ArrayList<ContentsList>();
	}

	/**
	 * A home-screen widget item of the main list (request 6).
	 */
	public static class ProductRecord {
		/**
		 * widgetTitle comes first; the remaining fields are a subset of the ContentsList fields
		 * with the same names and types. Not Parcelable.
		 */
		public String widgetTitle;
		public int productId;
		public String productTitle;
		public String episodeTitle;
		public String titleDuplicateYn;
		public int parentProductId;
		public String parentProductTitle;
		public String thumbnailUrl;
		public String promoUrl;
		public String largePosterUrl;
		public String landscapeImageUrl;
		public String landscapeImageUrl2;
		public String synopsis;
		public String productType;
		public int seasonEpisodeNo;
		public String lastEpisodeYn;
	}

	/**
	 * Devices reply (request 25).
	 */
	public static class UserDeviceInfo {
		public int resultCode;
		public String clientMessage;
		public int deletePeriod;
		public String lastRemovalDate;
		public int totalCount;
		public int startNum;
		public int endNum;
		/**
		 * Starts empty, so a reply with no devices still gives an empty, non-null list.
		 */
		public ArrayList<FlagInfo> deviceList = new ArrayList<FlagInfo>();
	}

	/**
	 * A row of the key/value settings table.
	 */
	public static class StoredSetting {
		/**
		 * A key and a value, both plain strings, with no conversion here.
		 */
		public String key;
		public String value;
	}
}
