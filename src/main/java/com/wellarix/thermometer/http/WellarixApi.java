/*
 * Groups the server calls by area: account, device, temperature and sleep, calendar and tips, and
 * arbitrary addresses. Each public method hands its address, payload and result bean to the
 * private post helper. getAllTips and getCalendarTag build their own uid-only form. Every result
 * is typed Object, so a caller must check whether it holds the expected bean or a String message
 * before casting.
 */
package com.wellarix.thermometer.http;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.wellarix.thermometer.constants.ApiUrls;
import com.wellarix.thermometer.constants.NetworkConstants;
import com.wellarix.thermometer.entity.net.ApkUpdateRequest;
import com.wellarix.thermometer.entity.net.BaseResponsBean;
import com.wellarix.thermometer.entity.net.CalendarHealthyBean;
import com.wellarix.thermometer.entity.net.CalendarPageBean;
import com.wellarix.thermometer.entity.net.CalendarTagInfo;
import com.wellarix.thermometer.entity.net.KnowAboutWellarixUrl;
import com.wellarix.thermometer.entity.net.LoginResBean;
import com.wellarix.thermometer.entity.net.MeFragmentResponse;
import com.wellarix.thermometer.entity.net.ResponsBean;
import com.wellarix.thermometer.entity.net.SleepDataResponse;
import com.wellarix.thermometer.entity.net.ThirdPartyBoundState;
import com.wellarix.thermometer.entity.net.UpLoadImage;
import com.wellarix.thermometer.entity.net.UpLoadImageRequest;
import com.wellarix.thermometer.entity.net.UserBBTResponse;
import com.wellarix.thermometer.preferences.UserInfoStore;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The backend API (ApiClient is the same class under another name). Each call posts its form
 * (the avatar: JSON) through HttpUtils to its ApiUrls address with the login's auth_token and
 * returns the reply parsed into the bean callers cast to, or the error message as a String.
 */
public class WellarixApi {

    // 账号
    public static Object localLogin(List<? extends NameValuePair> params, Context context) {
        // Login, basicRegister and checkFindPwdVerifyCode all parse the reply as LoginResBean. The
        // other account calls get a BaseResponsBean.
        return post(ApiUrls.localLoginUrl, params, LoginResBean.class, context);
    }

    public static Object sendRegisterVerifyCode(List<? extends NameValuePair> params, Context context) {
        return post(ApiUrls.sendRegisterCodeUrl, params, BaseResponsBean.class, context);
    }

    public static Object basicRegister(List<? extends NameValuePair> params, Context context) {
        return post(ApiUrls.basicRegisterUrl, params, LoginResBean.class, context);
    }

    public static Object sendFindPwdVerifyCode(List<? extends NameValuePair> params, Context context) {
        return post(ApiUrls.sendFindPwdCodeUrl, params, BaseResponsBean.class, context);
    }

    public static Object checkFindPwdVerifyCode(List<? extends NameValuePair> params, Context context) {
        return post(ApiUrls.checkFindPwdCodeUrl, params, LoginResBean.class, context);
    }

    public static Object setPassword(List<? extends NameValuePair> params, Context context) {
        return post(ApiUrls.setPasswordUrl, params, BaseResponsBean.class, context);
    }

    public static Object updatePassword(List<? extends NameValuePair> params, Context context) {
        return post(ApiUrls.updatePasswordUrl, params, BaseResponsBean.class, context);
    }

    public static Object updateUserBasic(List<? extends NameValuePair> params, Context context) {
        return post(ApiUrls.updateUserBasicUrl, params, BaseResponsBean.class, context);
    }

    public static Object uploadUserPortrait(UpLoadImageRequest request, Context context) {
        // The one JSON call. fastjson turns the request into a String, and post sends any String
        // payload as a JSON body instead of a form.
        return post(ApiUrls.uploadUserPortraitUrl, JSON.toJSONString(request), UpLoadImage.class, context);
    }

    public static Object getThirdPartyBoundState(List<? extends NameValuePair> params, Context context) {
        return post(ApiUrls.thirdPartyUrl, params, ThirdPartyBoundState.class, context);
    }

    public static Object unbindThirdParty(List<? extends NameValuePair> params, Context context) {
        return post(ApiUrls.thirdPartyUnbindUrl, params, BaseResponsBean.class, context);
    }

    public static Object getAboutWellarixUrl(List<? extends NameValuePair> params, Context context) {
        return post(ApiUrls.aboutCompanyUrl, params, KnowAboutWellarixUrl.class, context);
    }

    // 设备
    public static Object getApkVersion(Context context, List<? extends NameValuePair> params) {
        // Takes the context first, unlike most methods here, as do getIndexCalendarHealthy and
        // getCalendarPage. The result bean is ApkUpdateRequest.
        return post(ApiUrls.deviceVersionUrl, params, ApkUpdateRequest.class, context);
    }

    public static Object bindUserDevice(List<? extends NameValuePair> params, Context context) {
        return post(ApiUrls.userDeviceBindUrl, params, BaseResponsBean.class, context);
    }

    public static Object addPrintLog(List<? extends NameValuePair> params, Context context) {
        return post(ApiUrls.addPrintLogUrl, params, BaseResponsBean.class, context);
    }

    // 体温、睡眠
    public static Object uploadMinuteTemperature(List<? extends NameValuePair> params, Context context) {
        return post(ApiUrls.createUserMinuteTemperatureUrl, params, BaseResponsBean.class, context);
    }

    public static Object uploadDayTemperature(List<? extends NameValuePair> params, Context context) {
        return post(ApiUrls.createUserDayTemperatureUrl, params, BaseResponsBean.class, context);
    }

    public static Object getUserBaseTemperature(List<? extends NameValuePair> params, Context context) {
        return post(ApiUrls.getUserBaseTemperatureUrl, params, UserBBTResponse.class, context);
    }

    public static Object uploadSleep(List<? extends NameValuePair> params, Context context) {
        return post(ApiUrls.createUserSleepUrl, params, BaseResponsBean.class, context);
    }

    public static Object getUserSleep(List<? extends NameValuePair> params, Context context) {
        return post(ApiUrls.getUserSleepUrl, params, SleepDataResponse.class, context);
    }

    // 日历、贴士
    public static Object getIndexCalendarHealthy(Context context, List<? extends NameValuePair> params) {
        return post(ApiUrls.getIndexCalendarHealthyUrl, params, CalendarHealthyBean.class, context);
    }

    public static Object getCalendarPage(Context context, List<? extends NameValuePair> params) {
        return post(ApiUrls.getCalendarPageUrl, params, CalendarPageBean.class, context);
    }

    public static Object editUserHealth(List<? extends NameValuePair> params, Context context) {
        return post(ApiUrls.editUserHealthUrl, params, BaseResponsBean.class, context);
    }

    public static Object getAllTips(Context context) {
        // Needs no caller params. uidParams reads the stored login, so when logged out the request
        // carries uid="".
        return post(ApiUrls.allTipsUrl, uidParams(context), MeFragmentResponse.class, context);
    }

    public static Object getCalendarTag(Context context) {
        return post(ApiUrls.getCalendarTagUrl, uidParams(context), CalendarTagInfo.class, context);
    }

    // 任意地址
    public static Object postForm(String url, List<? extends NameValuePair> params, Class<?> beanClass, Context context, int flag) {
        // Posts to any address and parses into the bean class the caller passes.
        return post(url, params, beanClass, context);
    }

    public static Object postAndLog(String url, List<? extends NameValuePair> params, Context context) {
        // Parses the reply into the general ResponsBean, whatever the address.
        return post(url, params, ResponsBean.class, context);
    }

    private static List<NameValuePair> uidParams(Context context) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // getLoginInfo never returns null, so this never fails. The id is "" when no one is logged
        // in.
        params.add(new BasicNameValuePair("uid", UserInfoStore.getLoginInfo(context).id));
        return params;
    }

    /**
     * A List is sent as a form, a String as JSON. Any failure (connection, HTTP status, a null
     * form value, an unparsable reply) comes back as its message; an empty reply as noDataMessage.
     */
    private static Object post(String url, Object params, Class<?> beanClass, Context context) {
        try {
            // The stored auth token goes with every call. It is "" when logged out.
            String body = HttpUtils.httpPost(url, UserInfoStore.getLoginInfo(context).authToken, params, context);
            // TextUtils.isEmpty is true for both a null and a "" body, so either one returns
            // noDataMessage instead of going to the parser.
            if (TextUtils.isEmpty(body)) {
                return NetworkConstants.noDataMessage;
            }
            // A body that is not valid JSON for beanClass makes fastjson throw, and the catch
            // below turns that into a String.
            return JSON.parseObject(body, beanClass);
        } catch (Exception e) {
            // Whatever fails comes back as its message. For example, HttpStatusException("404")
            // makes this method return "404". An exception with no message gives null.
            return e.getMessage();
        }
    }
}
