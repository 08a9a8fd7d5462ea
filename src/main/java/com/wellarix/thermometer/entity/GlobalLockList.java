/*
 * Lazily created singleton that holds a list of LockCycle entries built from the user's stored
 * health data. setList runs at construction and again through notifyList. It clears the list and
 * adds an entry with a 28-day cycle that starts at the stored menses date, or at today when that
 * date is 0. It then sorts the list by menses_date in ascending order; entries from getLastcycle
 * are added only when it returns one. releaseInstans drops the singleton, so the next getInstans
 * call rebuilds the list from current data.
 */
package com.wellarix.thermometer.entity;

import android.content.Context;

import com.wellarix.thermometer.entity.net.LockCycle;
import com.wellarix.thermometer.entity.net.UserHealthBean;
import com.wellarix.thermometer.preferences.UserPrefs;
import com.wellarix.thermometer.utils.DateUtils2;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GlobalLockList {

	private static GlobalLockList globalLockList;
	private List<LockCycle> list ;

	/**
	 * Double-checked locking builds the instance once; the context passed on later calls is
	 * ignored.
	 */
	public static GlobalLockList getInstans(Context context){
		if(globalLockList == null){
			synchronized (GlobalLockList.class) {
				if(globalLockList == null){
					globalLockList = new GlobalLockList(context);
				}
			}
		}
		return globalLockList;
	}
	/**
	 * Only clears the static reference; code still holding the old instance keeps its list.
	 */
	public static void releaseInstans(){
		if(globalLockList != null){
			globalLockList = null;
		}
	}
	
	private GlobalLockList(Context context){
		list = new ArrayList<LockCycle>();
		setList(context);
	}
	
	public void clearListAll(){
		list.clear();
	}
	
	/**
	 * A null context leaves the current list untouched.
	 */
	public void notifyList(Context context){
		if(context != null){
			setList(context);
		}
	}
	
	private void setList(Context context){
		// Any exception, such as an unparsable date, is printed, and the list stays in whatever
		// state it had reached.
		try{
			UserHealthBean.Data data = UserPrefs.getUserHealthData(context);
			long lastMenstruationData;
			// menses_date is a yyyyMMdd number; 0 falls back to today's date in the same numeric
			// form.
			if(data.menses_date== 0){
				lastMenstruationData = Long.parseLong(DateUtils2.getyyyyMMdd((DateUtils2.getNowDate())));
			}else{
				lastMenstruationData = data.menses_date;
			}
			
			LockCycle lockcycle = getLastcycle(28, lastMenstruationData);
			if(list != null && list.size() > 0){
				list.clear();
			}
			if(lockcycle != null){
				LockCycle lc = 	getLastcycle(lockcycle.menses_cycle,lockcycle.menses_date);
				if(lc != null){
					Calendar ca = Calendar.getInstance();
					ca.setTime(DateUtils2.stringToDate(""+lockcycle.menses_date));
					ca.add(Calendar.DATE, lockcycle.menses_cycle);
					list.add(lc);
				}
				list.add(lockcycle);
			}
			LockCycle cc = new LockCycle();
			cc.menses_cycle = 28;
			cc.menses_date = lastMenstruationData;
			cc.menses_day = data.menses_day == 0 ? 0 : data.menses_day;
			list.add(cc);
			// Sorting puts the entries in ascending menses_date order for readers of getList.
			ListSort lisort = new ListSort();
			Collections.sort(list, lisort);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	
	
	/**
	 * 按周期长度推算上一个周期的起止日期，目前始终返回 null。
	 */
	private LockCycle getLastcycle(int cycleLen, long nowdate){
		Calendar ca = Calendar.getInstance();
		ca.setTime(DateUtils2.stringToDate(""+nowdate));
		// cycleLen/2 is integer division done before rounding. For 28, center is 14, so the start
		// moves back 42 days and the end lands 28 days later, 14 days before nowdate.
		int center = Math.round(cycleLen/2);
		ca.add(Calendar.DATE, -(center + cycleLen));
		long date_start = Long.parseLong(DateUtils2.getyyyyMMdd((ca.getTime())));
		ca.add(Calendar.DATE, cycleLen);
		long date_end = Long.parseLong(DateUtils2.getyyyyMMdd((ca.getTime())));
		LockCycle cycle = null;
		return cycle;
		
	}
	
	public List<LockCycle> getList(){
		return list;
	}
	
	
	/**
	 * Orders cycles by ascending menses_date; because the dates are yyyyMMdd numbers, numeric
	 * order matches calendar order.
	 */
	public class ListSort implements Comparator<LockCycle> {

		@Override
		public int compare(LockCycle arg0, LockCycle arg1) {
			Long start0 = Long.valueOf(arg0.menses_date);
			Long start1 = Long.valueOf(arg1.menses_date);
			int value = start0.compareTo(start1);
			return value;
			
		}


		
	}
}
