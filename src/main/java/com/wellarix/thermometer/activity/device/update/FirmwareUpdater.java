/*
 * Checks the server for firmware newer than the device's, downloads the image and broadcasts an
 * OTA request. check() reads the user id, the device serial and its hex version, then converts the
 * version to a decimal string. checkUpdate() queries ApiClient on an AsyncTask, and onPostExecute
 * compares the server's version name with the device's before calling downloadApk. When the
 * download succeeds, the image path is saved in DeviceStore and broadcastUpdate sends the new
 * version, the current version and the notes. The fields set in check() and onPostExecute carry
 * state between these steps, so check() must run first.
 */
package com.wellarix.thermometer.activity.device.update;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.wellarix.thermometer.entity.ApkUpdateInfo;
import com.wellarix.thermometer.entity.ble.SmartDevice;
import com.wellarix.thermometer.entity.net.ApkUpdateRequest;
import com.wellarix.thermometer.http.ApiClient;
import com.wellarix.thermometer.preferences.DeviceStore;
import com.wellarix.thermometer.preferences.UserInfoStore;
import com.wellarix.thermometer.utils.ByteUtils;
import com.wellarix.thermometer.utils.CommonUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FirmwareUpdater implements UpdateChecker {

    private Context context;
    private SmartDevice device;

    /* 固件版本号 */
    private String firmwareVersion = null;
    /**
     * Filled from the server response in onPostExecute and read later by the download success
     * callback.
     */
    private String newVersion = null;
    private String versionInfo = null;


    public FirmwareUpdater(Context context, SmartDevice device){
        this.device = device;
        this.context = context;
    }

    /**
     * Set in check() and read by the background request.
     */
    private String userId = null;
    private String imei = null;

    @Override
    public void check() {
        // A null device returns without any request.
        if(device == null) {
            return ;
        }

        userId = UserInfoStore.getUserInfo(context).id ;
        imei = device.getSnNumber();
        firmwareVersion = device.getDeviceVersion();
        // If any of the three values is empty, the check returns without contacting the server.
        if(TextUtils.isEmpty(userId)
                || TextUtils.isEmpty(imei)
                || TextUtils.isEmpty(firmwareVersion)) {
            return  ;
        }

        // The hex version string is parsed as a float from offset 0, and its decimal text replaces
        // the raw hex that is sent to the server.
        byte[] versionBuffer = ByteUtils.hexStringToBytes(device.getDeviceVersion());
        float version = ByteUtils.bytesToFloat(versionBuffer, 0);
        // float 显示
        firmwareVersion = String.valueOf(version);

        // 检查更新
        checkUpdate();
    }

    private void checkUpdate(){
        new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... params) {
                // Request parameters are the common list plus the user id, the serial and the
                // decimal firmware version.
                List<NameValuePair> pairs = CommonUtils.createParamList();
                pairs.add(new BasicNameValuePair("uid", userId));
                pairs.add(new BasicNameValuePair("device_imei", imei));
                pairs.add(new BasicNameValuePair("firmware_version", firmwareVersion));
                return ApiClient.getApkVersion(context, pairs);
            }

            @Override
            protected void onPostExecute(Object result) {
                // Only an ApkUpdateRequest with return_code "0" goes on; any other result is
                // ignored without notice.
                if (result != null && result instanceof ApkUpdateRequest) {
                    ApkUpdateRequest request = (ApkUpdateRequest) result;
                    if (request.return_code.equals("0")) {
                        ApkUpdateInfo thisApkUpdateInfo = request.return_data;         // 此次升级信息
                        if(TextUtils.isEmpty(thisApkUpdateInfo.version_name)
                                || TextUtils.isEmpty(thisApkUpdateInfo.version_url)) {
                            return ;
                        }
                        // The current version is parsed again from the device rather than from the
                        // firmwareVersion string.
                        byte[] versionBuffer = ByteUtils.hexStringToBytes(device.getDeviceVersion());
                        float nowApkVersion = ByteUtils.bytesToFloat(versionBuffer, 0);	// 设备当前固件版本
                        try {
                            newVersion = thisApkUpdateInfo.version_name;
                            versionInfo = thisApkUpdateInfo.version_info;
                            float newApkVersion = Float.parseFloat(newVersion);
                            // A download happens only when the server version is strictly greater:
                            // device 1.2 with server "1.3" downloads, server "1.2" returns, and an
                            // unparsable name is caught and returns.
                            if(!(newApkVersion > nowApkVersion)) {
                                return;
                            }
                        } catch (Exception ex) {
                            return;
                        }
                        // 下载更新
                        downloadApk(context, thisApkUpdateInfo);
                    }
                }
            }
        }.execute();
    }

    private void downloadApk(Context context, ApkUpdateInfo info){

        /* 下载文件 */
        FinalHttp fineDownloader = new FinalHttp();
        final String apkfilePath = apkFile(context, info.version_name).getPath();
        fineDownloader.download(info.version_url, apkfilePath, new AjaxCallBack<File>(){

            @Override
            public void onLoading(long allCount, long now) {
                super.onLoading(allCount, now);
            }

            @Override
            public void onSuccess(File file) {
                super.onSuccess(file);
                // The path is stored before the broadcast so that a receiver of the OTA request
                // can find the image.
                DeviceStore.saveOtaImagePath(FirmwareUpdater.this.context, apkfilePath);
                broadcastUpdate("com.wellarix.smartpregnancy.ACTION_OTA_REQUEST", newVersion , firmwareVersion, versionInfo);
            }
        });
    }


    /**
     * The file name is built from the version. With an SD card the file goes under azs/ota, which
     * is created if missing; without one it goes in the internal directory and is prepared by
     * CommonUtils. An IOException is printed and the file is still returned.
     */
    private static File apkFile(Context context, String version) {
        File destDir = null;
        String fileName = "iSarah" + version + ".img";
        boolean hasSdCard = CommonUtils.hasSdCard();
        if (hasSdCard) {
            destDir = new File(CommonUtils.getSdCardDir() + "/azs/ota/");
            if (!destDir.exists()) {
                destDir.mkdirs();
            }
        } else {
            destDir = CommonUtils.getInternalDir(context);
        }

        File file = new File(destDir, fileName);
        if(!hasSdCard){
            try{
                CommonUtils.prepareFile(file.getAbsolutePath());
            }catch (IOException ex){
                ex.printStackTrace();
            }
        }
        return file;
    }


    public void broadcastUpdate(final String action, String imgV, String fV, String vInfo) {

        final Intent intent = new Intent(action);
        // Extras are attached only when all three strings are non-empty, in the order new version,
        // current version, notes; otherwise the intent is sent without them.
        if(!TextUtils.isEmpty(imgV) && !TextUtils.isEmpty(fV)
                && !TextUtils.isEmpty(vInfo)){
            ArrayList<String> deviceImg = new ArrayList<>();
            deviceImg.add(imgV);
            deviceImg.add(fV);
            deviceImg.add(vInfo);
            Bundle deviceImgBundle = new Bundle();
            deviceImgBundle.putStringArrayList("com.wellarix.smartpregnancy.DEVICE_IMG_V",deviceImg);		// 要更新的 img
            intent.putExtras(deviceImgBundle);
        }

        context.sendBroadcast(intent);
    }


}
