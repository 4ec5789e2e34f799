/*
 * Rebuilds ImageInfo objects from a Parcel for ImageInfo.CREATOR by delegating to the ImageInfo
 * Parcel constructor. It also allocates ImageInfo arrays of the requested size.
 */
package com.soltato.reader.model;

import android.os.Parcel;
import android.os.Parcelable;

final class ImageInfoCreator implements Parcelable.Creator<ImageInfo> {
		public ImageInfo createFromParcel(Parcel in) {
			return readInfo(in);
		}

		public ImageInfo[] newArray(int size) {
			return createArray(size);
		}
		
		public ImageInfo readInfo(Parcel in) {
			return new ImageInfo(in);
		}
		
		public ImageInfo[] createArray(int size) {
			return new ImageInfo[size];
		}
	}
