package com.wellarix.thermometer.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;

import com.wellarix.thermometer.activity.SmartPregnancyApplication;

public class AppContext {

    // The application context set in SmartPregnancyApplication.onCreate.
    public static Context getContext() {
        return SmartPregnancyApplication.appContext;
    }

    public static Resources getResources() {
        return getContext().getResources();
    }

    public static View inflateView(Context context, int layoutRes) {
        return LayoutInflater.from(context).inflate(layoutRes, null);
    }

    public static int findMax(int[] values) {
        int max = values[0];
        for (int value : values) {
            if (value > max) {
                max = value;
            }
        }
        return max;
    }

    // Decodes the file halving its size while it stays at least reqWidth x reqHeight.
    public static Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
            sample *= 2;
        }
        options.inSampleSize = sample;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    // Called on logout; AppContext keeps no user or session state, so there is nothing to drop.
    public static void reset() {
    }
}
