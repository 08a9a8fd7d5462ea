/*
 * Keeps failed form posts in SharedPreferences so they can be sent again later. saveForRecommit
 * stores the URL and parameters as JSON under a millisecond timestamp key, and recommitIfFailed
 * calls it whenever a result is not a success. resubmitCached parses all stored entries, posts
 * each one and deletes those that succeeded, failed too often or threw. A second preference file
 * keeps per-entry failure counters under the entry key plus "count".
 */
package com.wellarix.thermometer.parser2;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONReader;
import com.wellarix.thermometer.entity.net.BaseResponsBean;
import com.wellarix.thermometer.entity.net.ReCommitedBean;
import com.wellarix.thermometer.entity.net.ReCommitedParameterBean;
import com.wellarix.thermometer.http.WellarixApi;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 重发管理类
 */
public class RecommitCache {

    /**
     * Holds the JSON of each pending request, keyed by its timestamp.
     */
    private static final String PREF_NAME = "recommitedCache";
    /**
     * Holds failure counters, one per pending request, keyed by timestamp + "count".
     */
    private static final String COUNT_PREF_NAME = "recommitedCache_count";

    public static void clearAll(Context context){
        // Both files are cleared, so pending requests and their counters are dropped together.
        getCachePreferences(context).edit().clear().commit();
        getCountPreferences(context).edit().clear().commit();
    }

    private static SharedPreferences getCountPreferences(Context c) {
        return c.getSharedPreferences(COUNT_PREF_NAME, Context.MODE_PRIVATE);
    }

    private static SharedPreferences getCachePreferences(Context c) {
        return c.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 提交所有缓存的请求
     *
     * @param context the context
     */
    public static synchronized void resubmitCached(Context context) {
        SharedPreferences prefs = getCachePreferences(context);
        SharedPreferences countPrefs = getCountPreferences(context);

        Set<? extends Map.Entry<String, ?>> entries = prefs.getAll().entrySet();
        if (entries.isEmpty()) return;

        List<ReCommitedBean> beans = new ArrayList<>();

        // 遍历
        Iterator<? extends Map.Entry<String, ?>> items = entries.iterator();
        while (items.hasNext()) {
            try {
                // Every cached value must be a String. An entry that fails to cast or parse is
                // skipped, and the rest of the pass goes on.
                String json = (String) items.next().getValue();
                JSONReader r = new JSONReader(new StringReader(json));
                ReCommitedBean bean = r.readObject(ReCommitedBean.class);
                r.close();
                beans.add(bean);
            } catch (Exception ex) { // 解析出错
                ex.printStackTrace();
            }
        }

        // If nothing could be parsed, the method returns and leaves every stored entry in place,
        // including ones that failed to parse.
        if (beans.size() == 0) return;

        //提交， 成功则添加到成功名单中, 准备删除
        List<String> successItems = new ArrayList<>();
        // successItems lists every request key to delete, not only successes. This list holds the
        // matching counter keys.
        List<String> successItems2 = new ArrayList<>();

        for (ReCommitedBean bean : beans) {
            try {
                List<ReCommitedParameterBean> parameters = bean.parameters;
                List<NameValuePair> paramPairs = new ArrayList<>();
                for (ReCommitedParameterBean param : parameters) {
                    paramPairs.add(new BasicNameValuePair(param.key, param.value));
                }
                // The post runs synchronously on the calling thread, so callers must not run this
                // on a thread that cannot block.
                Object res = WellarixApi.postForm(bean.url, paramPairs, BaseResponsBean.class, context, 1);
                if (res instanceof BaseResponsBean) {
                    if (((BaseResponsBean) res).return_code.equals("0")) {
                        successItems.add(bean.key);
                        successItems2.add(bean.key + "count");
                    } else {
                        // Worked example of the count: a request that keeps failing is stored with
                        // counts 1, 2, 3 and 4 after its first four tries. On the fifth failing
                        // try the read value is 4, which is greater than 3, so the entry is
                        // dropped after five attempts in total.
                        int counts = countPrefs.getInt(bean.key + "count", 0);
                        if (counts > 3) { // 错误次数超过3次，删除
                            successItems.add(bean.key);
                            successItems2.add(bean.key + "count");
                        } else { // 记录错误次数，下次再提交
                            countPrefs.edit().putInt(bean.key + "count", counts + 1).commit();
                        }
                    }
                } else {
                    // A result that is not a BaseResponsBean, such as null, counts as a failure
                    // the same way.
                    int counts = countPrefs.getInt(bean.key + "count", 0);
                    if (counts > 3) { // 错误次数超过3次，删除
                        successItems.add(bean.key);
                        successItems2.add(bean.key + "count");
                    } else { // 记录错误次数，下次再提交
                        countPrefs.edit().putInt(bean.key + "count", counts + 1).commit();
                    }
                }
            } catch (Exception e) { // 重新发送失败,删除
                // Any exception thrown while building the parameters or posting drops the entry at
                // once, with no further retry.
                successItems.add(bean.key);
                successItems2.add(bean.key + "count");
            }
        }
        // 执行删除
        if (successItems.size() > 0) {
            // All removals for each file go into one editor and one commit.
            SharedPreferences.Editor edit = prefs.edit();
            for (String key: successItems) {
                edit.remove(key);
            }
            edit.commit();
        }

        if (successItems2.size() > 0) {
            SharedPreferences.Editor edit = countPrefs.edit();
            for (String key: successItems2) {
                edit.remove(key);
            }
            edit.commit();
        }

        // 全部处理完毕
       if (beans.size() == successItems.size()) {
            // When every entry was removed, all keys read in this pass and all counters are
            // cleared.
            SharedPreferences.Editor readEdit = prefs.edit();
            // This also removes entries that failed to parse, which the deletion loops above never
            // touch.
            for (Map.Entry<String, ?> readEntry : entries) {
                readEdit.remove(readEntry.getKey());
            }
            readEdit.commit();
           // Every counter is cleared, including counters whose keys were not part of this pass.
           countPrefs.edit().clear().commit();
        }


    }

    /**
     * 如果请求失败,保存起来，以便稍后重试
     *
     * @param result 请求返回的结果
     * @param url
     * @param list
     * @param context
     */
    public static void recommitIfFailed(Object result, String url, List<NameValuePair> list, Context context) {
        // A null result or a result of another type is saved, and so is a BaseResponsBean whose
        // code is not "0".
        if (null != result && result instanceof BaseResponsBean) {
            String code = ((BaseResponsBean) result).return_code;
            if (!code.equals("0")) {
                saveForRecommit(url, list, context);
            }
        } else {
            saveForRecommit(url, list, context);
        }
    }

    /**
     * 保存到sharepreference中
     *
     * @param context
     */
    public static void saveForRecommit(String url, List<NameValuePair> list, Context context) {
        // The timestamp is both the preference key and bean.key, which lets resubmitCached remove
        // the entry by bean.key. Two saves in the same millisecond share a key, and the later one
        // replaces the earlier.
        String timestamp = String.valueOf(System.currentTimeMillis());

        List<ReCommitedParameterBean> params = new ArrayList<>();

        // The list must be non-null. Each name/value pair is copied into a parameter bean so the
        // entry can be serialised with fastjson.
        for (NameValuePair pair : list) {
            ReCommitedParameterBean param = new ReCommitedParameterBean();
            param.key = pair.getName();
            param.value = pair.getValue();
            params.add(param);
        }

        ReCommitedBean reCommitedBean = new ReCommitedBean();
        reCommitedBean.url = url;
        reCommitedBean.parameters = params;
        reCommitedBean.key = timestamp;

        String json = JSON.toJSONString(reCommitedBean);

        // commit writes to disk synchronously before returning.
        getCachePreferences(context).edit().putString(timestamp, json).commit();
    }




}
