package com.belnovex.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import androidx.core.app.NotificationManagerCompat;

/**
 * The push client's cached state: the token info of the last registration (default file), the app data
 * kept per app key (its own file), the push switch and the device info (token file).
 */
public class FPUtility {
    private static final String DEVICE_TOKEN = "device_token";
    private static final String SERVICE_TOKEN = "service_token";
    private static final String TOKEN_USER_ID = "token_user_id";
    private static final FPUtility instance = new FPUtility();
    public static Context appContext;

    public static FPUtility getInstance(Context context) {
        appContext = context.getApplicationContext();
        FPPreferences.getInstance(appContext);
        return instance;
    }

    private SharedPreferences appData(String appKey) {
        return appContext.getSharedPreferences("belnovex_app_" + appKey, Context.MODE_PRIVATE);
    }

    /** The value stored under key in appKey's app data. The callers' index (the field's place) is not needed: fields are kept by name. */
    public String getStoredValue(int index, String appKey, String key) {
        return appData(appKey).getString(key, null);
    }

    public void clearAppData(String appKey) {
        appData(appKey).edit().clear().apply();
    }

    /** Caches the registration's token info, and keeps the app data that a later registration is checked against. */
    public void updateTokenInfo(String appKey, String uuid, String token) {
        FPPreferences.defaultPrefs.edit().putString(SERVICE_TOKEN, appKey).putString(TOKEN_USER_ID, uuid)
                .putString(DEVICE_TOKEN, token).apply();
        appData(appKey).edit().putString(FPConstants.getInstance().xpkg(), appContext.getPackageName())
                .putString(FPConstants.getInstance().xak(), appKey).putString(FPConstants.getInstance().xix(), uuid).apply();
    }

    public void clearTokenInfo() {
        FPPreferences.defaultPrefs.edit().remove(SERVICE_TOKEN).remove(TOKEN_USER_ID).remove(DEVICE_TOKEN).apply();
    }

    public String getDeviceToken() {
        return FPPreferences.defaultPrefs.getString(DEVICE_TOKEN, null);
    }

    public String getServiceToken() {
        return FPPreferences.defaultPrefs.getString(SERVICE_TOKEN, null);
    }

    public String getDiviceTokenUserID() {
        return FPPreferences.defaultPrefs.getString(TOKEN_USER_ID, null);
    }

    /** The token id the server gave this device for appKey. */
    public String convertSegmentNumber(String appKey) {
        FPConstants names = FPConstants.getInstance();
        if (FPPreferences.tokenPrefs.contains(names.ti())) return FPPreferences.getString(names.ti());
        if (FPPreferences.tokenPrefs.contains(names.dti())) return FPPreferences.getString(names.dti());
        return getStoredValue(4, appKey, names.xix());
    }

    /** Push is on unless the switch was turned off since the last registration. */
    public Boolean isPushEnabled() {
        return !FPPreferences.tokenPrefs.contains(FPConstants.getInstance().pr())
                || FPPreferences.getInt(FPConstants.getInstance().pr()) == 1;
    }

    /** A new registration starts with push on. */
    public void updatePreOptOutFlag() {
        FPPreferences.getInstance(appContext).setStringWithTokenFileName(FPConstants.getInstance().pr(), 1);
    }

    public void clearPushInfo() {
        FPConstants names = FPConstants.getInstance();
        FPPreferences.tokenPrefs.edit().remove(names.pr()).remove(names.apr()).remove(names.dapr()).apply();
        FPPreferences.defaultPrefs.edit().remove(names.dpr()).apply();
    }

    public void clearDeviceInfo() {
        FPConstants names = FPConstants.getInstance();
        FPPreferences.tokenPrefs.edit().remove(names.cd()).remove(names.segid()).remove(names.segd()).apply();
        FPPreferences.defaultPrefs.edit().remove(names.cd()).apply();
    }

    /** An empty value goes to the listener as the error code and message. */
    public boolean checkValue(String value, String code, String message, NetworkUtility.ObjectListener listener) {
        if (value != null && !value.isEmpty()) return true;
        if (listener != null) listener.onError(code, message);
        return false;
    }

    public String getVersionName() {
        try {
            return appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** 1 while the app may show notifications, else 0. */
    public int getMessageServiceFlag() {
        return NotificationManagerCompat.from(appContext).areNotificationsEnabled() ? 1 : 0;
    }
}
