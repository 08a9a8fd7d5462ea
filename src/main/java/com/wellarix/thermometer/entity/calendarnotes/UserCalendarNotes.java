/*
 * Per-date calendar state: the two flags start false, mStage starts at 0, and the same-room and
 * white fields use -1 as their unset marker.
 */
package com.wellarix.thermometer.entity.calendarnotes;

/*经期笔记*/
public class UserCalendarNotes {
    public boolean mIsRecorded = false;//标志该日期是否有记录
    public int mStage;
    public boolean mItemPressed = false;//item是否被Press,默认没有
    public int mSameRoom = -1;
    public int mWhiteColor = -1;
    public int mWhiteStatus = -1;
}
