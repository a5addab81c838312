/*
 * Parcelable carrier for one queued content request, holding its id, type and extra data, so it
 * can be put in Bundles and broadcast intents.
 */
package com.samsung.mediahub.contentProvider;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class RequestMessage implements Parcelable {
	public long requestId;
	public int requestType;
	public Bundle extras;

	/**
	 * The two named helpers do the actual work, and the Parcelable.Creator overrides call them.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public RequestMessage createMessageFromParcel(Parcel in) {
			return new RequestMessage(in);
		}

		public RequestMessage[] newMessageArray(int size) {
			return new RequestMessage[size];
		}

		@Override
		public RequestMessage createFromParcel(Parcel source) {
			return createMessageFromParcel(source);
		}

		@Override
		public RequestMessage[] newArray(int size) {
			return newMessageArray(size);
		}
	};

	public RequestMessage() {

	}

	public RequestMessage(Parcel in) {
		readFromParcel(in);
	}

	/**
	 * Fields must be read in the order writeToParcel writes them: long, then int, then Bundle.
	 * Otherwise the values come back out of place.
	 */
	public void readFromParcel(Parcel in) {
		requestId = in.readLong();
		requestType = in.readInt();
		extras = in.readBundle();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(requestId);
		dest.writeInt(requestType);
		dest.writeBundle(extras);
	}
}
