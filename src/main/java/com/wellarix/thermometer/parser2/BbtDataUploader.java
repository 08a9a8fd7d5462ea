/*
 * Uploads every locally stored basal temperature record in one batch. It runs only when the user
 * is logged in and a preference flag is non-empty. uploadIfLoggedIn checks both, stores the
 * context in a static field and starts a thread that reads the records. uploadRecords then maps
 * each record to a server entry in an AsyncTask, posts them all as one JSON array and clears the
 * flag when the server answers with return_code "0".
 */
package com.wellarix.thermometer.parser2;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.wellarix.thermometer.cycle.BbtRecord;
import com.wellarix.thermometer.database.TemperatureDao;
import com.wellarix.thermometer.entity.UserLoginInfo;
import com.wellarix.thermometer.entity.ble.SmartDevice;
import com.wellarix.thermometer.entity.net.BBT2ServerInfo;
import com.wellarix.thermometer.entity.net.BaseResponsBean;
import com.wellarix.thermometer.http.WellarixApi;
import com.wellarix.thermometer.preferences.DeviceStore;
import com.wellarix.thermometer.preferences.PreferenceStore;
import com.wellarix.thermometer.preferences.UserInfoStore;
import com.wellarix.thermometer.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class BbtDataUploader {

    /**
     * Shared between uploadIfLoggedIn, which sets it, and the worker thread, which reads it. It
     * holds whichever context was passed last.
     */
    public static Context context;

    /**
     * Reloaded on every uploadIfLoggedIn call and used only for that call's login check.
     */
    private static UserLoginInfo loginInfo;

    private static void uploadPendingRecords() {
        // Every stored record is read and passed on, not only the ones added since the last
        // upload.
        List<BbtRecord> records = TemperatureDao.getInstance(context)
                .getAllBbtAsc();
        final List<BbtRecord> bbts = new ArrayList<BbtRecord>();
        uploadRecords(context, records);
    }

    /**
     * 若有新上传的体温数据,且用户已登录,则自动上传
     */
    public static void uploadIfLoggedIn(Context context) {
        loginInfo = UserInfoStore.getLoginInfo(context);
        if (!loginInfo.isLogin) {// 未登录,不处理
            return;
        }

        // Only emptiness is checked. Any non-empty value triggers an upload, and only a successful
        // upload resets the flag.
        String res = PreferenceStore.getString(context, "save_bbtedata_key");
        if (TextUtils.isEmpty(res)) {
            return;
        }

        BbtDataUploader.context = context;

        // The database read runs on its own thread so the caller is not blocked.
        new Thread() {
            @Override
            public void run() {
                uploadPendingRecords();
            }
        }.start();

    }

    /**
     * 上传体温数据,若未登录直接返回
     */
    @SuppressWarnings("unchecked")
    private static void uploadRecords(final Context context,
                                      List<BbtRecord> records) {
        // A null or empty list returns before any network work. Login is checked again against
        // freshly loaded info.
        if (null == records || records.size() < 1)
            return;
        final UserLoginInfo user = UserInfoStore.getLoginInfo(context);
        if (!user.isLogin) { // validate login
            return;
        }
        final SmartDevice smartDevice = DeviceStore.getSmartDevice(context);

        new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... voids) {
                List<BBT2ServerInfo> serverInfoList = new ArrayList<>();
                for (BbtRecord bbtRecord : records) {
                    BBT2ServerInfo serverInfo = new BBT2ServerInfo();
                    serverInfo.uid = user.id;
                    // When no device is stored, device_id is sent as an empty string instead of
                    // failing.
                    serverInfo.device_id = smartDevice == null ? "" : smartDevice.getDeviceAddress();
                    // Non-string fields are turned into text by concatenation, so each value is
                    // sent in its plain string form.
                    serverInfo.temperature_value = "" + bbtRecord.bbt;
                    serverInfo.type = bbtRecord.method;
                    serverInfo.is_adorn = "" + bbtRecord.valid;
                    serverInfo.is_fever = "" + bbtRecord.shifted;
                    serverInfo.time_range = bbtRecord.period;
                    serverInfo.bbt_range = bbtRecord.range + "";
                    serverInfo.create_date = bbtRecord.date;
                    serverInfo.ext = "";
                    serverInfoList.add(serverInfo);
                }
                // The uid is sent both as its own form field and inside each JSON entry. The whole
                // list goes as a single JSON array in "data".
                List<NameValuePair> params = CommonUtils.createParamList();
                params.add(new BasicNameValuePair("uid", user.id));
                String json = JSON.toJSONString(serverInfoList);
                params.add(new BasicNameValuePair("data", json));
                return WellarixApi.uploadDayTemperature(params, context);
            }

            @Override
            protected void onPostExecute(Object o) {
                // Any other result, including null or a non-zero code, leaves the flag set, so the
                // next uploadIfLoggedIn call sends every record again.
                if (null != o && o instanceof BaseResponsBean) {
                    String code = ((BaseResponsBean) o).return_code;
                    if ("0".equals(code)) {
                        // 已成功保存到服务器, 清掉本地缓存标记
                        PreferenceStore.putString(context, "save_bbtedata_key", "");
                    }
                }
            }
        }.execute();
    }
}
