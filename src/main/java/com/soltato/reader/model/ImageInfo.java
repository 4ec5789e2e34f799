/*
 * Carries an image's url and title through a Parcel. writeToParcel writes url and then title, and
 * the Parcel constructor reads them back in the same order, so the two must change together.
 */
package com.soltato.reader.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ImageInfo implements Parcelable {

	public String url;
	public String title;

	public ImageInfo(String url, String title) {
		this.url = url;
		this.title = title;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(url);
		dest.writeString(title);
	}

	public ImageInfo(Parcel in) {
		readFromParcel(in);
	}

	public static final Parcelable.Creator<ImageInfo> CREATOR = new ImageInfoCreator();
	
	private void readFromParcel(Parcel in) {
		url = in.readString();
		title = in.readString();
	}

}
