/*
 * Keeps the login record, profile fields, birthday and a reference date in one private file.
 * getLoginInfo builds a new UserLoginInfo from the stored keys on each call, so changes to the
 * returned object are not saved until saveLoginInfo. putPassword turns every password into a
 * salted hash, for both savePassword and saveLoginInfo. Several getters are other names for one
 * value. clear removes every key, so getReferenceDate picks a new day.
 */
package com.wellarix.thermometer.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Base64;

import com.wellarix.thermometer.entity.DateBean;
import com.wellarix.thermometer.entity.UserLoginInfo;
import com.wellarix.thermometer.utils.DateUtils2;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * The logged-in user. Strings read as "" when unset; the login info is never null and has id ""
 * when logged out.
 */
public class UserInfoStore {
    private static final String prefsName = "user_info";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    /**
     * Reads each key on its own, so a missing key gives its default. passWord here is the stored
     * Base64 hash, not the password the user typed.
     */
    public static UserLoginInfo getLoginInfo(Context context) {
        SharedPreferences prefs = prefs(context);
        UserLoginInfo info = new UserLoginInfo();
        info.id = prefs.getString("id", "");
        info.userName = prefs.getString("userName", "");
        info.passWord = prefs.getString("passWord", "");
        info.authToken = prefs.getString("authToken", "");
        info.loginType = prefs.getString("loginType", "");
        info.isLogin = prefs.getBoolean("isLogin", false);
        return info;
    }

    public static UserLoginInfo getUserInfo(Context context) {
        return getLoginInfo(context);
    }

    public static UserLoginInfo getUserLoginInfo(Context context) {
        return getLoginInfo(context);
    }

    public static void saveLoginInfo(Context context, UserLoginInfo info) {
        // putPassword adds passWord and passWordSalt to the same editor, so all the login fields
        // and the hash are written by one apply.
        putPassword(prefs(context).edit().putString("id", info.id).putString("userName", info.userName)
                .putString("authToken", info.authToken)
                .putString("loginType", info.loginType).putBoolean("isLogin", info.isLogin), info.passWord).apply();
    }

    public static void saveUserInfo(Context context, UserLoginInfo info) {
        saveLoginInfo(context, info);
    }

    public static void savePassword(Context context, String password) {
        // Rehashes with a new salt and changes only the password keys.
        putPassword(prefs(context).edit(), password).apply();
    }

    // "passWord" keeps a salted PBKDF2 hash of the password, never the password itself.
    private static SharedPreferences.Editor putPassword(SharedPreferences.Editor editor, String password) {
        // An empty or null password stores "" and removes the salt, so no salt stays behind
        // without its hash.
        if (password == null || password.isEmpty()) {
            return editor.putString("passWord", "").remove("passWordSalt");
        }
        byte[] salt = new byte[16];
        // A new salt on each save means the same password saved twice gives different stored
        // hashes.
        new SecureRandom().nextBytes(salt);
        try {
            // 10000 iterations and a 256-bit key give 32 bytes. NO_WRAP Base64 writes them as 44
            // characters on one line, and the 16-byte salt as 24.
            byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
                    .generateSecret(new PBEKeySpec(password.toCharArray(), salt, 10000, 256)).getEncoded();
            return editor.putString("passWord", Base64.encodeToString(hash, Base64.NO_WRAP))
                    .putString("passWordSalt", Base64.encodeToString(salt, Base64.NO_WRAP));
        } catch (GeneralSecurityException e) {
            // The exception is thrown before apply runs, so when the algorithm is missing none of
            // the staged values are written, not even the login fields.
            throw new IllegalStateException(e);
        }
    }

    public static void savePhoneNumber(Context context, String phone) {
        prefs(context).edit().putString("phone", phone).apply();
    }

    public static String getPhoneNumber(Context context) {
        return prefs(context).getString("phone", "");
    }

    public static String getCellphone(Context context) {
        return getPhoneNumber(context);
    }

    public static String getMobile(Context context) {
        return getPhoneNumber(context);
    }

    public static void saveNickname(Context context, String nickname) {
        prefs(context).edit().putString("nickname", nickname).apply();
    }

    public static void saveEmail(Context context, String email) {
        prefs(context).edit().putString("email", email).apply();
    }

    public static String getNickname(Context context) {
        return prefs(context).getString("nickname", "");
    }

    public static String getEmail(Context context) {
        return prefs(context).getString("email", "");
    }

    // monthOfYears is 0-based; null when no birthday was saved.
    public static DateBean getBirthday(Context context) {
        SharedPreferences prefs = prefs(context);
        // Only the year key is checked. saveBirthday always writes all three keys together.
        if (!prefs.contains("birthYear")) {
            return null;
        }
        DateBean date = new DateBean();
        date.years = prefs.getInt("birthYear", 0);
        // Zero-based, so a March birthday is stored and returned as 2.
        date.monthOfYears = prefs.getInt("birthMonth", 0);
        date.dayOfMonths = prefs.getInt("birthDay", 0);
        return date;
    }

    public static void saveBirthday(Context context, DateBean date) {
        prefs(context).edit().putInt("birthYear", date.years).putInt("birthMonth", date.monthOfYears)
                .putInt("birthDay", date.dayOfMonths).apply();
    }

    /**
     * The yyyyMMdd day the user's records start from: the first day it is asked for after login,
     * kept until logout.
     */
    public static String getReferenceDate(Context context) {
        String date = prefs(context).getString("referenceDate", "");
        // The first call after login or clear stores today's value from DateUtils2.getToday. Later
        // calls return that same day until clear removes it.
        if (date.equals("")) {
            date = DateUtils2.getToday();
            prefs(context).edit().putString("referenceDate", date).apply();
        }
        return date;
    }

    public static String getStartTime(Context context) {
        return getReferenceDate(context);
    }

    public static String getDeviceIdentifier(Context context) {
        // The system ANDROID_ID, read live and not kept in this file, so clear does not change it.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static void clear(Context context) {
        // Removes the hash, salt, profile fields, birthday and reference date together. The next
        // getLoginInfo then has id "" and isLogin false.
        prefs(context).edit().clear().apply();
    }
}
