/*
 * Helpers for device identity and JSON. getUUID creates a random ID once, hashes it with MD5 and
 * stores it through SPUtil, so later calls return the same value. baseJson packs that ID with the
 * app version code, brand, model, OS release and a millisecond timestamp into one JSON string. The
 * JSON checks parse their input and report any parse failure as false.
 */
package com.lannetra.chess.utils;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.lannetra.chess.AppLoader;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonUtils {
    // md5
    private static String md5(String string) {
        byte[] hash;
        try {
            hash = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Huh, MD5 should be supported?", e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Huh, UTF-8 should be supported?", e);
        }
        // Each byte becomes exactly two lowercase hex digits, so a 16-byte MD5 yields 32
        // characters. The padded zero keeps small values at full width: 0x0A gives "0a" rather
        // than "a".
        StringBuilder hex = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            if ((b & 0xFF) < 0x10) hex.append("0");
            hex.append(Integer.toHexString(b & 0xFF));
        }
        return hex.toString();
    }

    /**
     * 获取UUID
     */
    public static String getUUID() {
        String devicecode = SPUtil.getString("key.uuid");
        // A new ID is generated only when the stored value is missing or empty, so the ID stays
        // the same across calls until that preference is cleared.
        if (TextUtils.isEmpty(devicecode)) {
            devicecode = md5(UUID.randomUUID().toString());
            SPUtil.putString("key.uuid",devicecode);
        }
        return devicecode;
    }

    /**
     * 生成GUID
     */
    public static String createGUID() {
        return UUID.randomUUID().toString();
    }


    public static boolean isJson(String json) {
        try {
            // Only a JSON object counts here; an array such as "[1]" makes the constructor throw,
            // so the method returns false.
            new JSONObject(json);
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    public static boolean hasMember(String json, String key) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.has(key)) {
                return true;
            }
            return false;
        } catch (JSONException e) {
            return false;
        }
    }

    public static String baseJson() {
        // Both failure paths return an empty string, not null, so callers must check for empty
        // rather than null.
        try {
            PackageInfo packageInfo = AppLoader.getApplication().getPackageManager().getPackageInfo(AppLoader.getApplication().getPackageName(), 0);
            JSONObject json = new JSONObject();
            json.put("type", "3");
            json.put("device", Build.BRAND);
            json.put("version",packageInfo.versionCode+"");
            json.put("imei", CommonUtils.getUUID());
            json.put("ts", System.currentTimeMillis() + "");
            json.put("sysversion", Build.VERSION.RELEASE);
            json.put("device_model", Build.MODEL);
            return json.toString();
        } catch (JSONException e) {
            return "";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getTime() {
        return System.currentTimeMillis() + "";
    }
}
