/*
 * Declares native methods with no Java bodies. They take arrays of float readings with an explicit
 * length and numeric settings, and return Status arrays, int arrays, a TotalStatus or interpolated
 * floats. updateStatus also takes ModifyStatus entries.
 */
package com.wellarix.thermometer.jni;

import com.wellarix.thermometer.entity.jnibean.ModifyStatus;
import com.wellarix.thermometer.entity.jnibean.Status;
import com.wellarix.thermometer.entity.jnibean.TotalStatus;

public class JNI {
    public native Status[] getStatus(float[] arrDate, int length, int peroid, int a1, float a2, int a3, int a4, float a5);

    public native int[] getMenstruationDate();

    public native int[] getOvulationDate();

    public native TotalStatus getTotalStatus();


    public native boolean updateStatus(float[] arrDate, int length, int a,int b, float d, int peroid, ModifyStatus[] arrStatus, int modifyPeroid,int e, float threshold);

    public native float[] getInterpolation(float[] tm);

    public native Status[] getrReviseStatus();

}
