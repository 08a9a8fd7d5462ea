/*
 * Checks the connected device's firmware version against the server and downloads a newer image
 * file. loadDeviceInfo reads the firmware version over BleHelper; that callback then reads the
 * DEVICE_INFO_SN value into imei, and that second callback calls startCheck. startCheck requires
 * the session id, the serial value and the version, all kept in fields. checkUpdate queries
 * WellarixApi in an AsyncTask, compares the versions as floats and calls downloadOta only for a
 * newer one. Each failure path reports through listener.onResult(false, ...), and success is
 * reported only from the download handler.
 */
package com.wellarix.thermometer.parser;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.wellarix.thermometer.entity.ApkUpdateInfo;
import com.wellarix.thermometer.entity.net.ApkUpdateRequest;
import com.wellarix.thermometer.http.WellarixApi;
import com.wellarix.thermometer.preferences.DeviceStore;
import com.wellarix.thermometer.utils.CommonUtils;
import com.wellarix.thermometer.utils.LogUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ApkUpdateChecker {

    /**
     * Set by the BleHelper callbacks and by startCheck, then read by the background request.
     */
    private String firmwareVersion = null;
    private String uid = null;
    private String imei = null;

    private Context context;

    public ApkUpdateChecker(Context context) {
        this.context = context;
    }

    /**
     * Must be set before any check starts, since the failure paths call it without a null check.
     */
    ResultCallback listener;

    private void checkUpdate() {
        new AsyncTask<Void, Void, Object>() {

            @Override
            protected Object doInBackground(Void... params) {
                // Runs off the main thread and reads the three fields as they stand when the task
                // starts.
                List<NameValuePair> paramList = CommonUtils.createParamList();
                paramList.add(new BasicNameValuePair("uid", uid));
                paramList.add(new BasicNameValuePair("device_imei", imei));
                paramList.add(new BasicNameValuePair("firmware_version", firmwareVersion));
                LogUtils.logError("check doInBackground","v=" + firmwareVersion);
                return WellarixApi.getApkVersion(context, paramList);
            }

            @Override
            protected void onPostExecute(Object result) {
                // onPostExecute runs on the main thread; a result of another type, a code other
                // than "0", or a missing name or URL each report false.
                if (result != null && result instanceof ApkUpdateRequest) {
                    ApkUpdateRequest request = (ApkUpdateRequest) result;
                    LogUtils.logError("check ApkUpdateInfo","v=" + request.return_code);

                    if (request.return_code.equals("0")) {
                        ApkUpdateInfo apkUpdateInfo = request.return_data;

                        if (!TextUtils.isEmpty(apkUpdateInfo.version_name) && !TextUtils.isEmpty(apkUpdateInfo.version_url)) {
                            LogUtils.logError("check ApkUpdateInfo","v=" + apkUpdateInfo.version_name);

                            float currV = 0;
                            float newV = 0;
                            // Versions are compared as floats: a current "1.2" against "1.3" leads
                            // to a download, while "1.2.3" fails to parse and reports false.
                            try {
                                currV = Float.parseFloat(firmwareVersion) ;
                                newV = Float.parseFloat(apkUpdateInfo.version_name);
                            } catch (Exception ex) {
                                LogUtils.logError("check Exception","v=" + ex.getMessage());
                                listener.onResult(false, "", "", "");
                                return;
                            }

                            // An equal or lower server version reports false without downloading.
                            if (newV > currV) {
                                LogUtils.logError("check downLoadOTA","v=" + apkUpdateInfo.version_name);
                                downloadOta(context, apkUpdateInfo);
                            } else {
                                listener.onResult(false, "", "", "");
                            }
                        } else {
                            listener.onResult(false, "", "", "");
                        }
                    } else {
                        listener.onResult(false, "", "", "");
                    }
                } else {
                    listener.onResult(false, "", "", "");
                }
            }
        }.execute();
    }

    public void startCheck() {
        // The user id comes from BleHelper's session at call time; if any of the three values is
        // empty, false is reported at once on the calling thread and no request is made.
        uid = BleHelper.sessionId;
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(imei) || TextUtils.isEmpty(firmwareVersion)){
            listener.onResult(false, "", "", "");
            return;
        }
        LogUtils.logError("check startDeviceImgUpdate","v=" + firmwareVersion);
        checkUpdate();
    }

    public void loadDeviceInfo() {

        // Declared first because the version callback below refers to it.
        ValueCallback snCallback = new ValueCallback() {
            @Override
            public void onValue(String charUid, String result) {
                imei = result;
                LogUtils.logError("check update2","v=" + firmwareVersion + "  sn=" + imei);
                startCheck();
            }
        };

        ValueCallback firmwareVersionCallback = new ValueCallback() {
            @Override
            public void onValue(String charUid, String result) {
                firmwareVersion = result;
                LogUtils.logError("check update1","v=" + firmwareVersion + "  sn=" + imei);
                // The serial read starts only after the version arrives, so both values are in
                // place before startCheck runs.
                BleHelper.readDeviceInfo(BleHelper.DEVICE_INFO_SN, snCallback);
            }
        };
        // Starts the chain without waiting for it, so this method returns before any result
        // arrives.
        BleHelper.readDeviceInfo(BleHelper.DEVICE_INFO_FIRMWARE_VERSION, firmwareVersionCallback);

    }

    private void downloadOta(final Context context, final ApkUpdateInfo apkInfo) {
        LogUtils.logError("check downLoadOTA","version_url=" + apkInfo.version_url);

        net.tsz.afinal.c finalHttp = new net.tsz.afinal.c();
        // The target path depends only on the version, so a second download of the same version
        // reuses the same path.
        final String path = getOtaFile(context, apkInfo.version_name).getPath();

        LogUtils.logError("check downLoadOTA","path=" + path);

        // Of the three overrides, the one taking a File stores the path in DeviceStore and reports
        // true with the server's name, URL and info. The one taking a Throwable reports false, and
        // the one taking two longs only logs.
        finalHttp.a(apkInfo.version_url, path, new net.tsz.afinal.i.a_2<File>() {
            @Override
            public void a(File o) {
                super.a(o);
                LogUtils.logError("check downLoadOTA2","version_url=" + apkInfo.version_url);
                DeviceStore.saveOtaPath(ApkUpdateChecker.this.context, path);
                listener.onResult(true, apkInfo.version_name, apkInfo.version_url, apkInfo.version_info);
            }

            @Override
            public void a(long count, long current) {
                LogUtils.logError("check downLoadOTA onLoading","version_url=" + apkInfo.version_url);
                super.a(count, current);
            }

            @Override
            public void a(Throwable t, String errorMsg) {
                LogUtils.logError("check downLoadOTA onFailure","version_url=" + errorMsg);
                LogUtils.logError("check downLoadOTA onFailure","t=" + t.getMessage());
                super.a(t, errorMsg);
                listener.onResult(false, "", "", "");
            }
        });

    }

    private static File getOtaFile(Context attachContext, String version) {
        File resultFile = null;
        // With external storage mounted, the file goes under an azs/ota folder there, created if
        // missing. Otherwise it goes in CommonUtils' update directory with its permissions
        // widened, and an IOException there is only printed.
        if (CommonUtils.isExternalStorageMounted()) {
            File file = CommonUtils.getExternalStorageDir();
            String directory = file + "/azs/ota/";
            File updateDir = new File(directory);
            if (!updateDir.exists()) {
                updateDir.mkdirs();
            }
            // The file name is a fixed prefix, then the version, then an .img suffix.
            resultFile = new File(updateDir, "iSarah" + version + ".img");
        } else {
            File updateDir = CommonUtils.getUpdateDir(attachContext);
            resultFile = new File(updateDir, "iSarah" + version + ".img");
            try {
                CommonUtils.grantFullPermission(resultFile.getAbsolutePath());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return resultFile;
    }

    public void setListener(ResultCallback listener) {
        this.listener = listener;
    }

}
