/*
 * Looks up a server-side image version and records where that image was written. checkForUpdate
 * fetches version info off the main thread, then compares the returned version name with the one
 * kept in the "otaInfo" preferences. It calls downloadUpdate when the versions differ, when
 * nothing is stored yet ("0"), or when the stored path is empty or points to no file.
 * downloadUpdate passes the URL and a target path to a helper object, and its callback override
 * saves path, version and description together. The static getters read those same preferences.
 */
package com.wellarix.thermometer.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.wellarix.thermometer.entity.ApkUpdateInfo;
import com.wellarix.thermometer.entity.net.ApkUpdateRequest;
import com.wellarix.thermometer.http.ApiClient;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;

public class OtaUpdater {

    private static final String TAG = "OTAUpdate";
    private static final String PREFS_NAME = "otaInfo";
    private static final String VERSION_KEY = "ota_version";
    public static final String PATH_KEY = "img_path";
    private static final String INFO_KEY = "img_info";

    /**
     * "0" means no version has been stored yet; checkForUpdate treats it as a first run.
     */
    public static String getOtaVersion(Context context) {
        return getPrefs(context).getString(VERSION_KEY, "0");
    }

    /**
     * The empty default means no path was saved, and it is mapped to null so callers test a single
     * case.
     */
    public static String getImagePath(Context context) {
        String path = getPrefs(context).getString(PATH_KEY, "");
        if (path.equals("")) {
            return null;
        } else {
            return path;
        }
    }

    public static String getImageInfo(Context context) {
        return getPrefs(context).getString(INFO_KEY, "");
    }

    /**
     * A stored name such as "1.2" gives 1.2f; any name that does not parse, including one with two
     * dots, gives 0f.
     */
    public static float getVersionNumber(Context context) {
        try {
            return Float.parseFloat(getOtaVersion(context));
        } catch (Exception e) {
            LogUtils.logWarn(TAG, "ota版本号转换异常");
            return 0f;
        }
    }

    public static SharedPreferences getPrefs(Context context) {
        SharedPreferences sharedPo = (SharedPreferences) context
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return sharedPo;
    }

    /**
     * All three values go into one commit so that path, version and description stay in step;
     * commit writes synchronously.
     */
    private static void saveUpdateInfo(Context context,
                                             String imageFile, String version, String info) {
        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PATH_KEY, imageFile);
        editor.putString(VERSION_KEY, version);
        editor.putString(INFO_KEY, info);
        editor.commit();
    }

    /**
     * 获取文件
     */
    private static File getImageFile(Context context, String version) {
        // The name is "iSarah" + version + ".img", so version "2.1" gives iSarah2.1.img under
        // azs/ota/ on external storage, and each version gets its own file.
        File file;
        if(CommonUtils.isExternalStorageMounted()){
            File sdCardDir = CommonUtils.getExternalStorageDir();
            File path =new File(sdCardDir+"/azs/ota/");
            if(!path.exists()){
                path.mkdirs();
            }
            file = new File(path, "iSarah" + version + ".img");
        }else {
            // Without mounted external storage, the app's update directory is used and permissions
            // are widened on the file's path; an IOException there is only printed and the file is
            // still returned.
            File updateDir = CommonUtils.getUpdateDir(context);
            file = new File(updateDir, "iSarah" + version + ".img");

            try {
                CommonUtils.grantFullPermission(file.getAbsolutePath());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


        return file;
    }

    private static void downloadUpdate(final Context context,
                                       final ApkUpdateInfo info) {
        net.tsz.afinal.c fh = new net.tsz.afinal.c();

        // The target path depends only on version_name, so fetching the same version again writes
        // to the same file.
        final String filePath = getImageFile(context, info.version_name)
                .getPath();

        fh.a(
                info.version_url,
                filePath,
                new net.tsz.afinal.i.a_2<File>() {
                    // Preferences are updated only inside this override, after the helper calls
                    // it, not when downloadUpdate returns.
                    @Override
                    public void a(File t) {
                        super.a(t);
                        saveUpdateInfo(context, filePath, info.version_name,
                                info.version_info);
                    }

                    @Override
                    public void a(long count, long current) {
                        super.a(count, current);
                    }

                });
    }

    /**
     * The version request runs in doInBackground; the comparison and any download start run in
     * onPostExecute on the main thread.
     */
    public static void checkForUpdate(final Context context) {
        new AsyncTask<Void, Void, Object>() {

            @Override
            protected Object doInBackground(Void... params) {
                ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                return ApiClient.getApkVersion(context, nameValuePairs);
            }

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                // Any other result, including null or a response without return_data, ends here
                // without action.
                if (result instanceof ApkUpdateRequest && ((ApkUpdateRequest) result).return_data != null) {
                    ApkUpdateInfo info = ((ApkUpdateRequest) result).return_data;
                    String curOtaVersion = getOtaVersion(context);
                    if (!curOtaVersion.equals("0")) {
                        // Plain string equality, so "1.0" and "1.00" count as different versions
                        // and trigger a download.
                        if (!info.version_name.equals(curOtaVersion)) {//更新的版本与当前版本不一致
                            downloadUpdate(context, info);
                        } else {//版本一致->检查本地文件

                            String updateImagePath = OtaUpdater.getImagePath(context);
                            if (updateImagePath == null) {//本地文件不存在，下载
                                downloadUpdate(context, info);
                            } else {
                                // The version matches but the saved file was removed from disk, so
                                // it is fetched again.
                                File updateImageFile = new File(updateImagePath);
                                if (!updateImageFile.exists()) {//存储路径下文件不存在，下载
                                    downloadUpdate(context, info);
                                }
                            }
                        }
                    } else {//第一次获取OTA版本
                        downloadUpdate(context, info);
                    }
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }
        }.execute();

    }
}
