/*
 * Parcelable holder for a type code (head, public or private) and a list of Photo items, so that a
 * set of photos can be passed through a Parcel. writeToParcel writes the type and then the typed
 * list, and the Parcel constructor reads them back in that same order, so the two must change
 * together.
 */
package com.ellenex.ggtalk.ui.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ellenex.ggtalk.model.Photo;

import java.util.ArrayList;

public class BigPhotos implements Parcelable {
	
	public static final int TYPE_HEAD = 0;
	public static final int TYPE_PUBLIC = 1;
	public static final int TYPE_PRIVATE = 2;
	
	private int mType = TYPE_HEAD;
	/**
	 * Created eagerly, so the Parcel constructor can read into it and getList never returns null.
	 */
	private ArrayList<Photo> mItems = new ArrayList<Photo>();
	
	public BigPhotos() {
		
	}

	/**
	 * Reads back mType and the items in the order writeToParcel wrote them.
	 */
	public BigPhotos(Parcel parcel) {
		mType = parcel.readInt();
		parcel.readTypedList(mItems, Photo.CREATOR);
	}

	
	public void add(Photo item) {
		mItems.add(item);
	}

	public void remove(int index){
		// An out-of-range index throws IndexOutOfBoundsException from ArrayList, unlike getChild,
		// which returns null.
		mItems.remove(index);
	}
	
	public Photo getChild(int index) {
		if (index >= 0 && index < mItems.size()){
			return mItems.get(index);
		}
		return null;
	}

	public int size() {
		return mItems.size();
	}
	
	
	public int getType() {
		return mType;
	}

	public void setType(int type) {
		this.mType = type;
	}

	public ArrayList<Photo> getList(){
		// Returns the backing list itself, so changes made through it change this object.
		return mItems;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(mType);
		out.writeTypedList(mItems);
	}

	/**
	 * Required by Parcelable; createFromParcel delegates to the Parcel constructor, and newArray
	 * only allocates an empty array.
	 */
	public static final Parcelable.Creator<BigPhotos> CREATOR = new Parcelable.Creator<BigPhotos>() {
		@Override
		public BigPhotos[] newArray(int size) {
			return new BigPhotos[size];
		}

		@Override
		public BigPhotos createFromParcel(Parcel in) {
			return new BigPhotos(in);
		}
	};

}
