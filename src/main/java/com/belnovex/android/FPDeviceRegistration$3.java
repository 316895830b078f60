package com.belnovex.android;

import android.content.Context;

/**
 * Success and error handler for changeDeviceToken. reRegister is the isVersionChange flag and is
 * passed on unchanged to any retry.
 */
class FPDeviceRegistration$3 implements NetworkUtility.NetworkDeviceListener {
    public final FPDeviceRegistration registration;
    public final String appKey;
    public final String secretKey;
    public final String token;
    public final int versionCode;
    public final String appVersion;
    public final String osVersion;
    public final int timezoneOffset;
    public final int clientCode;
    public final NetworkUtility.ObjectListener listener;
    public final boolean reRegister;

    public FPDeviceRegistration$3(FPDeviceRegistration registration,
                           String appKey,
                           String secretKey,
                           String token,
                           int versionCode,
                           String appVersion,
                           String osVersion,
                           int timezoneOffset,
                           int clientCode,
                           NetworkUtility.ObjectListener listener,
                           boolean reRegister) {
        this.registration = registration;
        this.appKey = appKey;
        this.secretKey = secretKey;
        this.token = token;
        this.versionCode = versionCode;
        this.appVersion = appVersion;
        this.osVersion = osVersion;
        this.timezoneOffset = timezoneOffset;
        this.clientCode = clientCode;
        this.listener = listener;
        this.reRegister = reRegister;
    }

    @Override
    public void onComplete(String code, String message, String uuid) {
        Context context = registration.context;
        // Only 200 and 201 update the cache, so 504 is not treated as success here.
        if (code.equals("200") || code.equals("201")) {
            FPUtility fpUtility = FPUtility.getInstance(context);
            String storedUuid = FPUtility.getInstance(context).getStoredValue(4, appKey, FPConstants.getInstance().xix());
            FPPreferences.getInstance(fpUtility.appContext);
            String tokenIdKey = FPConstants.getInstance().ti();
            // Keep the token id already stored, falling back to the stored value
            String tokenId = FPPreferences.tokenPrefs.contains(tokenIdKey)
                    ? FPPreferences.tokenPrefs.getString(tokenIdKey, storedUuid)
                    : FPPreferences.defaultPrefs.getString(tokenIdKey, storedUuid);

            // An existing ti() value is written back unchanged. The xix() stored value is used
            // only when ti() is in neither file, and the server's uuid goes only to
            // updateTokenInfo.
            FPPreferences.getInstance(fpUtility.appContext).setStringWithTokenFileName(FPConstants.getInstance().ti(), tokenId);
            FPPreferences.getInstance(fpUtility.appContext).setStringWithTokenFileName(FPConstants.getInstance().tn(), token);
            FPPreferences.getInstance(fpUtility.appContext).setStringWithTokenFileName(FPConstants.getInstance().ak(), appKey);
            FPPreferences.getInstance(fpUtility.appContext).setStringWithTokenFileName(FPConstants.getInstance().tz(), timezoneOffset);
            FPPreferences.getInstance(fpUtility.appContext).setStringWithTokenFileName(FPConstants.getInstance().cc(), clientCode);
            FPPreferences.getInstance(fpUtility.appContext).setStringWithTokenFileName(FPConstants.getInstance().fpv(), "3802");
            FPPreferences.getInstance(fpUtility.appContext).setStringWithTokenFileName(FPConstants.getInstance().avc(), versionCode);
            FPPreferences.getInstance(fpUtility.appContext).setStringWithTokenFileName(FPConstants.getInstance().avn(), appVersion);
            FPPreferences.getInstance(fpUtility.appContext).setStringWithTokenFileName(FPConstants.getInstance().sv(), osVersion);

            FPUtility.getInstance(context).updateTokenInfo(appKey, uuid, token);

            BelnoVexManager.getInstance(context).onRegistered();

            if (reRegister) {
                FPDeviceRegistration.installApp(registration, appKey, secretKey, clientCode);
            }
        }
        // Runs for every code, so device info is refreshed even after a failed change.
        BelnoVexManager.getInstance(context).getDeviceInfo(new FPDeviceRegistration$5(registration));

        if (listener != null) {
            listener.onComplete(code, message, null);
        }

    }

    @Override
    public void onError(String code, String message) {
        Context context = registration.context;
        FPLogger.d("chgDeviceToken", "code : " + code + " | message : " + message);

        // 404 and 503 both clear all local data and fall back to a full setDevice with the same
        // listener.
        if ("404".equals(code)) {
            FPUtility.getInstance(context).clearAppData(appKey);
            FPUtility.getInstance(context).clearTokenInfo();
            FPUtility.getInstance(context).clearPushInfo();
            FPUtility.getInstance(context).clearDeviceInfo();
            registration.setDevice(appKey, secretKey, token, versionCode, appVersion, osVersion, timezoneOffset, clientCode, listener);
            return;
        }
        if ("503".equals(code)) {
            FPUtility.getInstance(context).clearAppData(appKey);
            FPUtility.getInstance(context).clearTokenInfo();
            FPUtility.getInstance(context).clearPushInfo();
            FPUtility.getInstance(context).clearDeviceInfo();
            registration.setDevice(appKey, secretKey, token, versionCode, appVersion, osVersion, timezoneOffset, clientCode, listener);
            return;
        } else if ("5301".equals(code) && registration.retryCount < 3) {
            // 5301 is retried while retryCount is 0, 1 or 2; at 3 the error reaches the listener.
            // This is the only place the counter changes, so the budget is shared by every call on
            // this instance.
            registration.retryCount++;
            registration.changeDeviceToken(appKey, secretKey, token, versionCode, appVersion, osVersion, timezoneOffset, clientCode, reRegister, listener);
            return;
        }
        // Reached for every code except 404, 503 and a 5301 that is still being retried.
        if (listener != null) {
            listener.onError(code, message);
        }
    }
}
