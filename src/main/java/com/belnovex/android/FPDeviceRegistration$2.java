package com.belnovex.android;

import android.content.Context;

/**
 * Success handler for setDevice. It caches exactly the values that were sent, so the next
 * registerDevice can tell whether anything changed.
 */
class FPDeviceRegistration$2 implements NetworkUtility.NetworkDeviceListener {
    public final FPDeviceRegistration registration;
    public final NetworkUtility.ObjectListener listener;
    public final String token;
    public final String appKey;
    public final int timezoneOffset;
    public final int clientCode;
    public final int versionCode;
    public final String appVersion;
    public final String osVersion;
    public final String secretKey;

    public FPDeviceRegistration$2(FPDeviceRegistration registration,
                           NetworkUtility.ObjectListener listener,
                           String token,
                           String appKey,
                           int timezoneOffset,
                           int clientCode,
                           int versionCode,
                           String appVersion,
                           String osVersion,
                           String secretKey) {
        this.registration = registration;
        this.listener = listener;
        this.token = token;
        this.appKey = appKey;
        this.timezoneOffset = timezoneOffset;
        this.clientCode = clientCode;
        this.versionCode = versionCode;
        this.appVersion = appVersion;
        this.osVersion = osVersion;
        this.secretKey = secretKey;
    }

    @Override
    public void onComplete(String code, String message, String uuid) {
        Context context = registration.context;
        // 504 counts as success here, unlike in FPDeviceRegistration$3.
        if ("200".equals(code) || "201".equals(code) || "504".equals(code)) {
            FPUtility fpUtility = FPUtility.getInstance(context);
            // The server's uuid becomes the cached ti() value, which registerDevice later uses to
            // choose changeDeviceToken over setDevice.
            FPPreferences.getInstance(fpUtility.appContext).setStringWithTokenFileName(FPConstants.getInstance().ti(), uuid);
            FPPreferences.getInstance(fpUtility.appContext).setStringWithTokenFileName(FPConstants.getInstance().tn(), token);
            FPPreferences.getInstance(fpUtility.appContext).setStringWithTokenFileName(FPConstants.getInstance().ak(), appKey);
            FPPreferences.getInstance(fpUtility.appContext).setStringWithTokenFileName(FPConstants.getInstance().tz(), timezoneOffset);
            FPPreferences.getInstance(fpUtility.appContext).setStringWithTokenFileName(FPConstants.getInstance().cc(), clientCode);
            FPPreferences.getInstance(fpUtility.appContext).setStringWithTokenFileName(FPConstants.getInstance().fpv(), "3802");
            FPPreferences.getInstance(fpUtility.appContext).setStringWithTokenFileName(FPConstants.getInstance().avc(), versionCode);
            FPPreferences.getInstance(fpUtility.appContext).setStringWithTokenFileName(FPConstants.getInstance().avn(), appVersion);
            FPPreferences.getInstance(fpUtility.appContext).setStringWithTokenFileName(FPConstants.getInstance().sv(), osVersion);

            // dpr() is removed from defaultPrefs with a synchronous commit. The other keys go
            // through FPPreferences.remove.
            FPPreferences.getInstance(fpUtility.appContext).defaultPrefs.edit().remove(FPConstants.getInstance().dpr()).commit();
            FPPreferences.getInstance(fpUtility.appContext).remove(FPConstants.getInstance().pr());
            FPPreferences.getInstance(fpUtility.appContext).remove(FPConstants.getInstance().dapr());
            FPPreferences.getInstance(fpUtility.appContext).remove(FPConstants.getInstance().apr());

            FPUtility.getInstance(context).updatePreOptOutFlag();

            FPPreferences.getInstance(fpUtility.appContext).remove(FPConstants.getInstance().segid());
            FPPreferences.getInstance(fpUtility.appContext).remove(FPConstants.getInstance().segd());

            // installApp runs after the cache writes and before onRegistered. Its result does not
            // reach listener.
            FPDeviceRegistration.installApp(registration, appKey, secretKey, clientCode);

            FPUtility.getInstance(context).updateTokenInfo(appKey, uuid, token);

            BelnoVexManager.getInstance(context).onRegistered();
        }

        // Runs for every code, including those that skipped the caching above.
        if (listener != null) {
            listener.onComplete(code, message, null);
        }
    }

    @Override
    public void onError(String code, String message) {
        if (listener != null) {
            listener.onError(code, message);
        }
    }
}
