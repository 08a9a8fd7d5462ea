/*
 * Parcelable snapshot of one day's display data: date, bbt and sleep-hours strings, a background
 * colour string that defaults to "#ff94a3", and a nested HomeCircleInfo. The nested object is
 * written with writeParcelable and read back in the same position, so the read order in CREATOR
 * must mirror writeToParcel.
 */
package com.wellarix.thermometer.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class HomeCurrentDayInfo implements Parcelable{
	
	public String date="";
	public HomeCircleInfo homecircleInfo =new HomeCircleInfo();
	public String bbt="";
	public String sleepHours="";
	public String backgroundColor="#ff94a3";


	 @Override
	    public int describeContents() {
	        return 0;
	    }

	    @Override
	    public void writeToParcel(Parcel parcel, int i) {
	        parcel.writeString(date);
	        parcel.writeParcelable(homecircleInfo,0);
	        parcel.writeString(bbt);
	        parcel.writeString(sleepHours);
	        parcel.writeString(backgroundColor);
	    }
	
	    public static Parcelable.Creator<HomeCurrentDayInfo> CREATOR = new Creator<HomeCurrentDayInfo>() {

	        @Override
	        public HomeCurrentDayInfo createFromParcel(Parcel parcel) {
	        	HomeCurrentDayInfo user = new HomeCurrentDayInfo();
	            user.date = parcel.readString();
	            // Passing HomeCircleInfo's class loader lets Parcel find that class's CREATOR when
	            // it unmarshals the nested object.
	            user.homecircleInfo = parcel.readParcelable(HomeCircleInfo.class.getClassLoader());
	            user.bbt = parcel.readString();
	            user.sleepHours = parcel.readString();
	            user.backgroundColor = parcel.readString();

	            return user;
	        }

	        @Override
	        public HomeCurrentDayInfo[] newArray(int i) {
	            return new HomeCurrentDayInfo[i];
	        }
	    };

}
