/*
 * Static helpers shared across screens: HTTP parameter lists, receiver registration, dp/px/sp
 * conversion, keyboard hiding, stack traces as text, avatar caching and round cropping, and
 * storage locations. The avatar methods build their path through avatarFile on top of
 * getExternalStorageDir, so saving and loading agree on where a user's image lives. Several
 * methods (hasSdCard, getSdCardDir, getInternalDir, prepareFile and others) only delegate to one
 * implementation, so a change there reaches all their callers.
 */
package com.wellarix.thermometer.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import org.apache.http.NameValuePair;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

public class CommonUtils {

    // A new, empty list for HTTP form parameters.
    public static <T extends NameValuePair> List<T> createParamList() {
        return new ArrayList<T>();
    }

    // The app's own broadcasts: targeting SDK 34 needs the export flag from API 33 on.
    public static void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= 33) context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else context.registerReceiver(receiver, filter);
    }

    /**
     * Prints the trace into a StringWriter, so the full trace, causes included, comes back as one
     * String instead of going to stderr.
     */
    public static String stackTraceToString(Throwable e) {
        StringWriter sw = new StringWriter();
        e.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating: 10 dp at density 1.5 gives
     * 15.5, cut to 15; 3 dp at 1.5 gives 5.0, so 5.
     */
    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Divides by scaledDensity, so the user's font scale counts: 30 px at 2.0 gives 15.5,
     * truncated to 15.
     */
    public static int px2sp(Context context, float px) {
        return (int) (px / context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    // DotView's stroke width in px; the dot is drawn filled, so it does not show.
    public static int getSampleLevel() {
        return 1;
    }

    public static String getVersionName(Context context) {
        return PrintLogUtils.getAppVersionName(context);
    }

    public static void hideKeyboard(Activity activity) {
        // Without a focused view there is no window token to pass, so nothing is hidden.
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    // The square avatar cached under the user id; null when none was saved.
    public static Bitmap getCachedBitmap(String userId) {
        return BitmapFactory.decodeFile(avatarFile(userId).getPath());
    }

    public static File saveBitmapToCache(String userId, Bitmap bitmap) {
        // Creates azs/avatar first so the stream can open the file; it writes JPEG at quality 100,
        // and the same File is returned whether or not the write threw.
        File file = avatarFile(userId);
        file.getParentFile().mkdirs();
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    private static File avatarFile(String userId) {
        // For user id 42 this is <external storage>/azs/avatar/42.jpg.
        return new File(getExternalStorageDir(), "azs/avatar/" + userId + ".jpg");
    }

    public static Bitmap toRoundBitmap(Bitmap bitmap) {
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The circle is drawn first with a plain paint as the mask; only then does SRC_IN keep
        // bitmap pixels where the circle is opaque, so swapping the order would lose the crop.
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // Centres the source on the square: a 200x100 bitmap gives size 100 and a left offset of
        // -50, so its middle 100 columns fill the circle.
        canvas.drawBitmap(bitmap, (size - bitmap.getWidth()) / 2f, (size - bitmap.getHeight()) / 2f, paint);
        return output;
    }

    // Camera output file under <external>/azs/, the folder the FileProvider shares.
    public static File getAzsFile(Context context, String name) {
        File dir = new File(getExternalStorageDir(), "azs");
        // Makes the folder up front so the camera has somewhere to write.
        dir.mkdirs();
        return new File(dir, name + ".jpg");
    }

    public static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean hasSdCard() {
        return isExternalStorageMounted();
    }

    public static boolean hasExternalStorage() {
        return isExternalStorageMounted();
    }

    public static File getExternalStorageDir() {
        return Environment.getExternalStorageDirectory();
    }

    public static File getSdCardDir() {
        return getExternalStorageDir();
    }

    public static File getExternalStoragePath() {
        return getExternalStorageDir();
    }

    // Internal fallback folder for the firmware image when no SD card is mounted.
    public static File getUpdateDir(Context context) {
        return context.getFilesDir();
    }

    public static File getInternalDir(Context context) {
        return getUpdateDir(context);
    }

    // Lets the internal image file be read by others.
    public static void grantFullPermission(String path) throws IOException {
        Runtime.getRuntime().exec("chmod 644 " + path);
    }

    public static void prepareFile(String path) throws IOException {
        grantFullPermission(path);
    }
}
