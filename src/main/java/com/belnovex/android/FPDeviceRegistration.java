package com.belnovex.android;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;


import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Registers the device token with the push server, choosing between setDevice, changeDeviceToken
 * and the bc() request based on values cached after the last success. context must be set before
 * any method runs. retryCount is the retry budget that FPDeviceRegistration$3 shares across calls
 * on this instance.
 */
public class FPDeviceRegistration {
    public Context context;
    public int retryCount;

    /**
     * Full registration, and unlike changeDeviceToken it sends no pti() entry. The values go into
     * params and are also handed to FPDeviceRegistration$2, which caches them on success.
     */
    public final void setDevice(String appKey, String secretKey, String token, int appVersionInfo, String versionName,
                           String OSVersion, int clientTimeZone, int messageServiceFlag, NetworkUtility.ObjectListener objectListener) {
            HashMap<String, Object> params = new HashMap<>();
            params.put(FPConstants.getInstance().pak(), appKey);
            params.put(FPConstants.getInstance().psk(), secretKey);
            params.put(FPConstants.getInstance().pd(), token);
            params.put(FPConstants.getInstance().pdt(), "A");
            params.put(FPConstants.getInstance().pav(), versionName);
            params.put(FPConstants.getInstance().paiv(), appVersionInfo);
            params.put(FPConstants.getInstance().pov(), OSVersion);
            // The same literal is cached on success and compared in registerDevice. If it is
            // changed in one place only, every later start takes the token-change path.
            params.put(FPConstants.getInstance().psv(), "3802");
            params.put(FPConstants.getInstance().ptz(), clientTimeZone);
            params.put(FPConstants.getInstance().pdc(), messageServiceFlag);

            NetworkUtility networkRequestRegDevice = new NetworkUtility(context);
            String url = FPConstants.getInstance().sd();
            FPDeviceRegistration$2 deviceListener = new FPDeviceRegistration$2(this, objectListener, token, appKey,
                    clientTimeZone, messageServiceFlag, appVersionInfo, versionName, OSVersion, secretKey);

            // When the network is not available, no request is made and the listener gets onNetworkUnavailable
            // instead.
            if (NetworkUtility.isNetworkAvailable(networkRequestRegDevice.context)) {
                networkRequestRegDevice.params = params;
                networkRequestRegDevice.setListener(deviceListener);
                networkRequestRegDevice.new setDeviceClass().executeOnExecutor(networkRequestRegDevice.executor, url);
                return;
            }
            NetworkUtility.onNetworkUnavailable(deviceListener);
    }


    /**
     * Updates an existing registration. isVersionChange adds the pa() entry and makes the success
     * handler also call installApp.
     */
    public final void changeDeviceToken(String appKey, String secretKey, String token, int appVersionInfo,
                    String versionName, String OSVersion, int clientTimeZone, int messageServiceFlag, boolean isVersionChange, NetworkUtility.ObjectListener objectListener) {


            HashMap<String, Object> params = new HashMap<>();
            params.put(FPConstants.getInstance().pak(), appKey);
            params.put(FPConstants.getInstance().psk(), secretKey);
            params.put(FPConstants.getInstance().pti(), FPUtility.getInstance(context).convertSegmentNumber(appKey));
            params.put(FPConstants.getInstance().pd(), token);
            params.put(FPConstants.getInstance().pdt(), "A");
            params.put(FPConstants.getInstance().pav(), versionName);
            params.put(FPConstants.getInstance().paiv(), appVersionInfo);
            params.put(FPConstants.getInstance().pov(), OSVersion);
            params.put(FPConstants.getInstance().psv(), "3802");
            params.put(FPConstants.getInstance().ptz(), clientTimeZone);
            params.put(FPConstants.getInstance().pdc(), messageServiceFlag);
            if (isVersionChange) {
                params.put(FPConstants.getInstance().pa(), "A");
            }

            NetworkUtility networkUtility = new NetworkUtility(context);
            String url = FPConstants.getInstance().cdt();
            FPDeviceRegistration$3 deviceListener = new FPDeviceRegistration$3(this, appKey, secretKey, token,
                    appVersionInfo, versionName, OSVersion, clientTimeZone, messageServiceFlag, objectListener, isVersionChange);

            if (NetworkUtility.isNetworkAvailable(networkUtility.context)) {
                networkUtility.params = params;
                networkUtility.setListener(deviceListener);
                networkUtility.new chgDeviceTokenClass().executeOnExecutor(networkUtility.executor, url);
                return;
            }
            NetworkUtility.onNetworkUnavailable(deviceListener);
    }




    public final void registerDevice(String AppKey, String SecretKey, String token, NetworkUtility.ObjectListener objectListener) {


        // The || chain stops at the first failed check, so token is checked before AppKey and
        // SecretKey, and the later checks do not run.
        if (!FPUtility.getInstance(context).checkValue(token, "901", "Token 값이 없습니다.", objectListener) ||
                !FPUtility.getInstance(context).checkValue(AppKey, "904", "AppKey 값이 없습니다.", objectListener) ||
                !FPUtility.getInstance(context).checkValue(SecretKey, "903", "SecretKey 값이 없습니다.", objectListener)) {
            return;
        }

        String versionName = FPUtility.getInstance(context).getVersionName();
        // The returned instance is unused. The call comes before the read of the static
        // FPUtility.appContext.
        FPUtility.getInstance(context);
        PackageManager packageManager = FPUtility.appContext.getPackageManager();
        int appVersionInfo;
        try {
            appVersionInfo = packageManager.getPackageInfo(FPUtility.appContext.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // A failed lookup sends -1, which differs from any real version code cached earlier,
            // so the version-code check below triggers a change.
            appVersionInfo = -1;
        }
        String OSVersion = String.valueOf(Build.VERSION.SDK_INT);

        // Offset of the default time zone in minutes
        TimeZone timeZone = TimeZone.getDefault();
        // getOffset includes daylight saving at this instant. Example: UTC+9 gives 32,400,000 ms /
        // 60000 = 540, and UTC-3:30 gives -210.
        int clientTimeZone = timeZone.getOffset(Calendar.getInstance(timeZone).getTimeInMillis()) / 60000;
        int messageServiceFlag = FPUtility.getInstance(context).getMessageServiceFlag();

        FPPreferences.getInstance(FPUtility.appContext);
        String savedTimeKey = FPConstants.getInstance().cd();
        long savedTime;
        // The token file is preferred, with the default prefs as the fallback. 0 means no time was
        // ever saved.
        if (FPPreferences.tokenPrefs.contains(savedTimeKey)) {
            savedTime = FPPreferences.tokenPrefs.getLong(savedTimeKey, 0L);
        } else {
            savedTime = FPPreferences.defaultPrefs.getLong(savedTimeKey, 0L);
        }

        // Refresh the device info first when the saved time is more than 180 days old
        if (savedTime != 0L
                && TimeUnit.MILLISECONDS.toDays(Math.abs(System.currentTimeMillis() - savedTime)) > 180L) {
            Boolean isPushEnable = FPUtility.getInstance(context).isPushEnabled();
            // Returns without registering. FPDeviceRegistration$1 calls registerDevice again once
            // getDeviceInfo finishes or fails.
            BelnoVexManager.getInstance(context).getDeviceInfo(
                    new FPDeviceRegistration$1(this, AppKey, SecretKey, token, isPushEnable, objectListener));
            return;
        }

        // The token and app key match the cache, so each cached value below is compared in turn.
        // The first mismatch ends the method with a change where isVersionChange is false.
        if (token.equals(FPUtility.getInstance(context).getDeviceToken())
                && AppKey.equals(FPUtility.getInstance(context).getServiceToken())) {
            FPPreferences.getInstance(FPUtility.appContext);

            // Any stored value that differs from the current one triggers a token change
            if (FPPreferences.tokenPrefs.contains(FPConstants.getInstance().tz())
                    || FPPreferences.tokenPrefs.contains(FPConstants.getInstance().dtz())) {
                // The tz() value wins over dtz() when both exist. If neither key is in tokenPrefs,
                // the check is skipped.
                int clientTimeZoneCache = FPPreferences.tokenPrefs.contains(FPConstants.getInstance().tz())
                        ? FPPreferences.getInt(FPConstants.getInstance().tz())
                        : FPPreferences.getInt(FPConstants.getInstance().dtz());
                if (clientTimeZone != clientTimeZoneCache) {
                    changeDeviceToken(AppKey, SecretKey, token, appVersionInfo, versionName,
                            OSVersion, clientTimeZone, messageServiceFlag, false, objectListener);
                    return;
                }
            }

            if (FPPreferences.tokenPrefs.contains(FPConstants.getInstance().cc())
                    || FPPreferences.tokenPrefs.contains(FPConstants.getInstance().dcc())) {
                int clientCCFlagCache = FPPreferences.tokenPrefs.contains(FPConstants.getInstance().cc())
                        ? FPPreferences.getInt(FPConstants.getInstance().cc())
                        : FPPreferences.getInt(FPConstants.getInstance().dcc());
                if (messageServiceFlag != clientCCFlagCache) {
                    changeDeviceToken(AppKey, SecretKey, token, appVersionInfo, versionName,
                            OSVersion, clientTimeZone, messageServiceFlag, false, objectListener);
                    return;
                }
            }

            if (FPPreferences.tokenPrefs.contains(FPConstants.getInstance().fpv())
                    || FPPreferences.tokenPrefs.contains(FPConstants.getInstance().dfpv())) {
                String clientFCVersionCache = FPPreferences.tokenPrefs.contains(FPConstants.getInstance().fpv())
                        ? FPPreferences.getString(FPConstants.getInstance().fpv())
                        : FPPreferences.getString(FPConstants.getInstance().dfpv());
                if (!"3802".equals(clientFCVersionCache)) {
                    changeDeviceToken(AppKey, SecretKey, token, appVersionInfo, versionName,
                            OSVersion, clientTimeZone, messageServiceFlag, false, objectListener);
                    return;
                }
            }

            if (FPPreferences.tokenPrefs.contains(FPConstants.getInstance().avn())
                    || FPPreferences.tokenPrefs.contains(FPConstants.getInstance().davn())) {
                String clientVersionNameCache = FPPreferences.tokenPrefs.contains(FPConstants.getInstance().avn())
                        ? FPPreferences.getString(FPConstants.getInstance().avn())
                        : FPPreferences.getString(FPConstants.getInstance().davn());
                if (!versionName.equals(clientVersionNameCache)) {
                    changeDeviceToken(AppKey, SecretKey, token, appVersionInfo, versionName,
                            OSVersion, clientTimeZone, messageServiceFlag, false, objectListener);
                    return;
                }
            }

            if (FPPreferences.tokenPrefs.contains(FPConstants.getInstance().avc())
                    || FPPreferences.tokenPrefs.contains(FPConstants.getInstance().davc())) {
                int clientVersionCodeCache = FPPreferences.tokenPrefs.contains(FPConstants.getInstance().avc())
                        ? FPPreferences.getInt(FPConstants.getInstance().avc())
                        : FPPreferences.getInt(FPConstants.getInstance().davc());
                if (appVersionInfo != clientVersionCodeCache) {
                    changeDeviceToken(AppKey, SecretKey, token, appVersionInfo, versionName,
                            OSVersion, clientTimeZone, messageServiceFlag, false, objectListener);
                    return;
                }
            }

            if (FPPreferences.tokenPrefs.contains(FPConstants.getInstance().sv())
                    || FPPreferences.tokenPrefs.contains(FPConstants.getInstance().dsv())) {
                String clientOSVersionCache = FPPreferences.tokenPrefs.contains(FPConstants.getInstance().sv())
                        ? FPPreferences.getString(FPConstants.getInstance().sv())
                        : FPPreferences.getString(FPConstants.getInstance().dsv());
                if (!OSVersion.equals(clientOSVersionCache)) {
                    changeDeviceToken(AppKey, SecretKey, token, appVersionInfo, versionName,
                            OSVersion, clientTimeZone, messageServiceFlag, false, objectListener);
                    return;
                }
            }

            // Nothing differs, so the token info is refreshed, 504 goes to the caller, and then
            // the bc() request and onRegistered still run.
            FPUtility.getInstance(context).updateTokenInfo(AppKey, FPUtility.getInstance(context).getDiviceTokenUserID(), token);

            if (objectListener != null) {
                // This is the caller's only callback on this path. The bc() result goes to
                // FPDeviceRegistration$6, not to objectListener.
                objectListener.onError("504", "이미 등록된 토큰입니다.");
            }

            HashMap<String, Object> params = new HashMap<>();
            params.put(FPConstants.getInstance().pak(), AppKey);
            params.put(FPConstants.getInstance().psk(), SecretKey);
            params.put(FPConstants.getInstance().pti(), FPUtility.getInstance(context).convertSegmentNumber(AppKey));
            params.put(FPConstants.getInstance().pdt(), "A");
            params.put(FPConstants.getInstance().pdc(), messageServiceFlag);

            NetworkUtility networkUtility = new NetworkUtility(context);
            String url = FPConstants.getInstance().bc();
            FPDeviceRegistration$6 beConnectedListener = new FPDeviceRegistration$6();

            if (NetworkUtility.isNetworkAvailable(networkUtility.context)) {
                networkUtility.params = params;
                networkUtility.setListener(beConnectedListener);
                networkUtility.new beConnectedClass().executeOnExecutor(networkUtility.executor, url);
            } else {
                NetworkUtility.onNetworkUnavailable(beConnectedListener);
            }

            BelnoVexManager.getInstance(context).onRegistered();
            return;
        }

        FPPreferences.getInstance(FPUtility.appContext);
        // A token id cached under either key, with the same app key but a different token, leads
        // to a change rather than a new registration.
        if ((FPPreferences.tokenPrefs.contains(FPConstants.getInstance().ti())
                || FPPreferences.tokenPrefs.contains(FPConstants.getInstance().dti()))
                && AppKey.equals(FPUtility.getInstance(context).getServiceToken())
                && !token.equals(FPUtility.getInstance(context).getDeviceToken())) {
            changeDeviceToken(AppKey, SecretKey, token, appVersionInfo, versionName,
                    OSVersion, clientTimeZone, messageServiceFlag, false, objectListener);
            return;
        }

        FPUtility.getInstance(context);
        String packageName = FPUtility.appContext.getPackageName();
        // A null package name is compared as the text "null". Only when both stored values match
        // is the request sent as a version change.
        if ((packageName == null ? "null" : packageName)
                .equals(FPUtility.getInstance(context).getStoredValue(2, AppKey, FPConstants.getInstance().xpkg()))
                && AppKey.equals(FPUtility.getInstance(context).getStoredValue(3, AppKey, FPConstants.getInstance().xak()))) {
            FPLogger.d("regDevice", "Change Value");
            changeDeviceToken(AppKey, SecretKey, token, appVersionInfo, versionName,
                    OSVersion, clientTimeZone, messageServiceFlag, true, objectListener);
        } else {
            FPLogger.d("regDevice", "Reg Device");
            setDevice(AppKey, SecretKey, token, appVersionInfo, versionName, OSVersion,
                    clientTimeZone, messageServiceFlag, objectListener);
        }
    }

    /**
     * Its listener is FPDeviceRegistration$4, so no result of this request reaches the original
     * caller.
     */
    public static void installApp(FPDeviceRegistration fdr, String appKey, String secretKey, int messageServiceFlag) {
        HashMap<String, Object> params = new HashMap<>();
        params.put(FPConstants.getInstance().pak(), appKey);
        params.put(FPConstants.getInstance().psk(), secretKey);
        params.put(FPConstants.getInstance().pdt(), "A");
        params.put(FPConstants.getInstance().pdc(), messageServiceFlag);

        NetworkUtility networkUtility = new NetworkUtility(fdr.context);
        String url = FPConstants.getInstance().sia();
        FPDeviceRegistration$4 installListener = new FPDeviceRegistration$4();

        if (NetworkUtility.isNetworkAvailable(networkUtility.context)) {
            networkUtility.params = params;
            networkUtility.setListener(installListener);
            networkUtility.new setInstallAppClass().executeOnExecutor(networkUtility.executor, url);
            return;
        }
        NetworkUtility.onNetworkUnavailable(installListener);
    }
}
