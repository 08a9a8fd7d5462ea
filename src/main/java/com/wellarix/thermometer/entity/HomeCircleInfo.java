/*
 * Parcelable bundle of two circle title strings and three floats (ovulateWhichDay, cycleWhichDay,
 * cycleDays) with defaults of 5, 15 and 90. writeToParcel and CREATOR handle the fields in the
 * same order, which is what makes a round trip work. Adding a field means adding it at matching
 * positions in both.
 */
package com.wellarix.thermometer.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class HomeCircleInfo implements Parcelable{

	public String circleTitleTop="";
	public String circleTitleBottom="";
	public float ovulateWhichDay=5f;
	public float cycleWhichDay=15f;
	public float cycleDays =90f;
	
	 @Override
	    public int describeContents() {
	        // No file descriptors are written, so this returns 0.
	        return 0;
	    }

	    @Override
	    public void writeToParcel(Parcel parcel, int i) {
	        parcel.writeString(circleTitleTop);
	        parcel.writeString(circleTitleBottom);
	        parcel.writeFloat(ovulateWhichDay);
	        parcel.writeFloat(cycleWhichDay);
	        parcel.writeFloat(cycleDays);
	    }
	
	    /**
	     * Reads the two strings and then the three floats, mirroring the write sequence exactly.
	     */
	    public static Parcelable.Creator<HomeCircleInfo> CREATOR = new Creator<HomeCircleInfo>() {

	        @Override
	        public HomeCircleInfo createFromParcel(Parcel parcel) {
	        	HomeCircleInfo user = new HomeCircleInfo();
	            user.circleTitleTop = parcel.readString();
	            user.circleTitleBottom = parcel.readString();
	            user.ovulateWhichDay = parcel.readFloat();
	            user.cycleWhichDay = parcel.readFloat();
	            user.cycleDays = parcel.readFloat();

	            return user;
	        }

	        @Override
	        public HomeCircleInfo[] newArray(int i) {
	            return new HomeCircleInfo[i];
	        }
	    };
}
