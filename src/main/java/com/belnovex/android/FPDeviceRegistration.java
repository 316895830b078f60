/*
 * Registers an app install's push token with the server and keeps a cached copy of what was last
 * sent, so later calls send only what has changed. registerDevice checks the inputs and gathers
 * the version code, version name, API level, time zone offset and message-service flag. It then
 * takes one of several paths: a device-info refresh when the cached time is over 180 days old, a
 * value-by-value comparison when token and app key match the cache, or a changeDeviceToken or
 * setDevice request. Each request runs as a NetworkUtility task, and the nested listeners write
 * the cache and call BelnoVexManager.onRegistered. The context field must be set before any call,
 * and retryCount limits the token-change retries.
 */
package com.belnovex.android;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import org.json.JSONObject;

import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Registers the device token with the push server, choosing between setDevice, changeDeviceToken
 * and the bc() request based on values cached after the last success. context must be set before
 * any method runs. retryCount is the retry budget that ChangeDeviceTokenListener shares across calls
 * on this instance.
 */
public class FPDeviceRegistration {
    public Context context;
    /**
     * Read and incremented only in ChangeDeviceTokenListener.onError for code 5301. Once it
     * reaches 3, a 5301 error goes to the caller's onError instead of starting another
     * changeDeviceToken.
     */
    public int retryCount;

    /**
     * Full registration, and unlike changeDeviceToken it sends no pti() entry. The values go into
     * params and are also handed to SetDeviceListener, which caches them on success.
     */
    public final void setDevice(String appKey, String secretKey, String token, int appVersionInfo, String versionName,
                           String OSVersion, int clientTimeZone, int messageServiceFlag, NetworkUtility.ObjectListener objectListener) {
            // Each key name comes from an FPConstants accessor. The device type is always "A", and
            // "3802" is the SDK version value that SetDeviceListener caches under fpv() and that
            // registerDevice checks on later calls.
            HashMap<String, Object> params = new HashMap<>();
            params.put(FPConstants.getInstance().pak(), appKey);
            params.put(FPConstants.getInstance().psk(), secretKey);
            params.put(FPConstants.getInstance().pd(), token);
            params.put(FPConstants.getInstance().pdt(), "A");
            params.put(FPConstants.getInstance().pav(), versionName);
            // pav carries the version name string and paiv the integer version code. The code is
            // -1 when registerDevice could not read the package info.
            params.put(FPConstants.getInstance().paiv(), appVersionInfo);
            params.put(FPConstants.getInstance().pov(), OSVersion);
            params.put(FPConstants.getInstance().psv(), "3802");
            // Whole minutes east of UTC as registerDevice computes them, e.g. 540 for UTC+9 or
            // -210 for UTC-3:30.
            params.put(FPConstants.getInstance().ptz(), clientTimeZone);
            params.put(FPConstants.getInstance().pdc(), messageServiceFlag);

            // A new NetworkUtility is made for each request, so params, listener and executor
            // belong to this call only.
            NetworkUtility networkRequestRegDevice = new NetworkUtility(context);
            String url = FPConstants.getInstance().sd();
            // The listener keeps the exact values sent in this request. On success it caches those
            // values, not fresh ones, so the next registerDevice compares against what the server
            // actually received.
            SetDeviceListener deviceListener = new SetDeviceListener(this, objectListener, token, appKey,
                    clientTimeZone, messageServiceFlag, appVersionInfo, versionName, OSVersion, secretKey);

            // When the network is not available, no request is made and the listener gets onNetworkUnavailable
            // instead.
            if (NetworkUtility.isNetworkAvailable(networkRequestRegDevice.context)) {
                // Params and listener are assigned on the instance before the task starts on its
                // executor. The URL goes in as the task argument.
                networkRequestRegDevice.params = params;
                networkRequestRegDevice.setListener(deviceListener);
                networkRequestRegDevice.new setDeviceClass().executeOnExecutor(networkRequestRegDevice.executor, url);
                return;
            }
            NetworkUtility.onNetworkUnavailable(deviceListener);
    }


    /**
     * Takes the same inputs as setDevice and posts to cdt(). It also adds pti(), the segment
     * number derived from appKey, and pa()="A" when isVersionChange is true. registerDevice calls
     * it on any cached-value mismatch or token change, and ChangeDeviceTokenListener calls it
     * again with the same arguments to retry a 5301.
     */
    public final void changeDeviceToken(String appKey, String secretKey, String token, int appVersionInfo,
                    String versionName, String OSVersion, int clientTimeZone, int messageServiceFlag, boolean isVersionChange, NetworkUtility.ObjectListener objectListener) {


            HashMap<String, Object> params = new HashMap<>();
            params.put(FPConstants.getInstance().pak(), appKey);
            params.put(FPConstants.getInstance().psk(), secretKey);
            // convertSegmentNumber goes through FPUtility.getInstance(context), so context must
            // already be set.
            params.put(FPConstants.getInstance().pti(), FPUtility.getInstance(context).convertSegmentNumber(appKey));
            params.put(FPConstants.getInstance().pd(), token);
            params.put(FPConstants.getInstance().pdt(), "A");
            params.put(FPConstants.getInstance().pav(), versionName);
            params.put(FPConstants.getInstance().paiv(), appVersionInfo);
            params.put(FPConstants.getInstance().pov(), OSVersion);
            params.put(FPConstants.getInstance().psv(), "3802");
            params.put(FPConstants.getInstance().ptz(), clientTimeZone);
            params.put(FPConstants.getInstance().pdc(), messageServiceFlag);
            // isVersionChange is true only on registerDevice's last branch, where the stored
            // package and app key match. Retries keep the value, and the listener uses it as
            // reRegister to decide whether installApp runs after success.
            if (isVersionChange) {
                params.put(FPConstants.getInstance().pa(), "A");
            }

            NetworkUtility networkUtility = new NetworkUtility(context);
            String url = FPConstants.getInstance().cdt();
            // The listener gets every input so it can rebuild this same request for a 5301 retry,
            // or fall back to setDevice on 404 or 503.
            ChangeDeviceTokenListener deviceListener = new ChangeDeviceTokenListener(this, appKey, secretKey, token,
                    appVersionInfo, versionName, OSVersion, clientTimeZone, messageServiceFlag, objectListener, isVersionChange);

            if (NetworkUtility.isNetworkAvailable(networkUtility.context)) {
                networkUtility.params = params;
                networkUtility.setListener(deviceListener);
                networkUtility.new chgDeviceTokenClass().executeOnExecutor(networkUtility.executor, url);
                return;
            }
            NetworkUtility.onNetworkUnavailable(deviceListener);
    }




    /**
     * Returns nothing; the outcome reaches objectListener later, possibly after a getDeviceInfo
     * detour. The branches below run in order and the first one that applies ends the call, so
     * changing their order changes which request a device gets.
     */
    public final void registerDevice(String AppKey, String SecretKey, String token, NetworkUtility.ObjectListener objectListener) {


        // The || chain stops at the first false result, so token is checked before AppKey and
        // AppKey before SecretKey. Nothing after the first failed check runs.
        if (!FPUtility.getInstance(context).checkValue(token, "901", "Token 값이 없습니다.", objectListener) ||
                !FPUtility.getInstance(context).checkValue(AppKey, "904", "AppKey 값이 없습니다.", objectListener) ||
                !FPUtility.getInstance(context).checkValue(SecretKey, "903", "SecretKey 값이 없습니다.", objectListener)) {
            return;
        }

        String versionName = FPUtility.getInstance(context).getVersionName();
        // The result of this getInstance call is discarded; the call only runs before the static
        // FPUtility.appContext is read. The same pattern comes before each later read of
        // FPUtility.appContext and of FPPreferences' static fields.
        FPUtility.getInstance(context);
        PackageManager packageManager = FPUtility.appContext.getPackageManager();
        int appVersionInfo;
        try {
            // If the own package cannot be found, the version code becomes -1. That value is sent
            // and cached like any real code.
            appVersionInfo = packageManager.getPackageInfo(FPUtility.appContext.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            appVersionInfo = -1;
        }
        // The API level as a string, e.g. "33", not the release name. An OS update changes it and
        // causes a token change further down.
        String OSVersion = String.valueOf(Build.VERSION.SDK_INT);

        // Offset of the default time zone in minutes
        TimeZone timeZone = TimeZone.getDefault();
        // getOffset includes daylight saving at the current instant. For UTC+9 it gives 32400000
        // ms, which divided by 60000 is 540. Integer division truncates toward zero, so a UTC-3:30
        // zone gives -210.
        int clientTimeZone = timeZone.getOffset(Calendar.getInstance(timeZone).getTimeInMillis()) / 60000;
        int messageServiceFlag = FPUtility.getInstance(context).getMessageServiceFlag();

        // Like every cached value read below, the saved time is looked up in tokenPrefs first and
        // in defaultPrefs as a fallback. With neither present it is 0, which skips the age check.
        FPPreferences.getInstance(FPUtility.appContext);
        String savedTimeKey = FPConstants.getInstance().cd();
        long savedTime;
        if (FPPreferences.tokenPrefs.contains(savedTimeKey)) {
            savedTime = FPPreferences.tokenPrefs.getLong(savedTimeKey, 0L);
        } else {
            savedTime = FPPreferences.defaultPrefs.getLong(savedTimeKey, 0L);
        }

        // Refresh the device info first when the saved time is more than 180 days old
        if (savedTime != 0L
                && TimeUnit.MILLISECONDS.toDays(Math.abs(System.currentTimeMillis() - savedTime)) > 180L) {
            // Read before the refresh starts. DeviceInfoRefreshListener uses it to turn push off
            // again after re-registering when it was off at this point.
            Boolean isPushEnable = FPUtility.getInstance(context).isPushEnabled();
            // Returns without registering. DeviceInfoRefreshListener calls registerDevice again once
            // getDeviceInfo finishes or fails.
            BelnoVexManager.getInstance(context).getDeviceInfo(
                    new DeviceInfoRefreshListener(this, AppKey, SecretKey, token, isPushEnable, objectListener));
            return;
        }

        // Token and app key both match the cache. The six cached values are then compared in a
        // fixed order: time zone, message flag, SDK version, version name, version code, OS
        // version. The first mismatch sends changeDeviceToken with isVersionChange false and
        // returns. A value cached under neither key is skipped, not treated as a mismatch.
        if (token.equals(FPUtility.getInstance(context).getDeviceToken())
                && AppKey.equals(FPUtility.getInstance(context).getServiceToken())) {
            FPPreferences.getInstance(FPUtility.appContext);

            // Any stored value that differs from the current one triggers a token change
            if (FPPreferences.tokenPrefs.contains(FPConstants.getInstance().tz())
                    || FPPreferences.tokenPrefs.contains(FPConstants.getInstance().dtz())) {
                // The token-file key tz() wins over dtz() when both exist. For example, a cached
                // 540 against a current 600 sends changeDeviceToken.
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
                // The flag from getMessageServiceFlag is compared with the value SetDeviceListener
                // or ChangeDeviceTokenListener stored as clientCode.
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
                // Calling equals on the literal means a null cached string counts as a mismatch
                // instead of throwing.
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
                // Only the version name is checked here. A code-only update is caught by the next
                // block.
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
                // For example, a cached 12 against a current 13 after an app update starts a token
                // change.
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
                // For example, a cached "33" against a current "34" after an OS update.
                if (!OSVersion.equals(clientOSVersionCache)) {
                    changeDeviceToken(AppKey, SecretKey, token, appVersionInfo, versionName,
                            OSVersion, clientTimeZone, messageServiceFlag, false, objectListener);
                    return;
                }
            }

            // Every cached value matched. The token info is refreshed with the stored user id from
            // getDiviceTokenUserID, not a new server id.
            FPUtility.getInstance(context).updateTokenInfo(AppKey, FPUtility.getInstance(context).getDiviceTokenUserID(), token);

            if (objectListener != null) {
                // This is the caller's only callback on this path. The bc() result goes to
                // BeConnectedListener, not to objectListener.
                objectListener.onError("504", "이미 등록된 토큰입니다.");
            }

            // The bc() request sends only the app key, secret, segment number, device type and
            // message flag. It carries no token or version fields.
            HashMap<String, Object> params = new HashMap<>();
            params.put(FPConstants.getInstance().pak(), AppKey);
            params.put(FPConstants.getInstance().psk(), SecretKey);
            params.put(FPConstants.getInstance().pti(), FPUtility.getInstance(context).convertSegmentNumber(AppKey));
            params.put(FPConstants.getInstance().pdt(), "A");
            params.put(FPConstants.getInstance().pdc(), messageServiceFlag);

            NetworkUtility networkUtility = new NetworkUtility(context);
            String url = FPConstants.getInstance().bc();
            BeConnectedListener beConnectedListener = new BeConnectedListener();

            // The request is fired without waiting. Neither network availability nor the bc()
            // result changes what happens next.
            if (NetworkUtility.isNetworkAvailable(networkUtility.context)) {
                networkUtility.params = params;
                networkUtility.setListener(beConnectedListener);
                networkUtility.new beConnectedClass().executeOnExecutor(networkUtility.executor, url);
            } else {
                NetworkUtility.onNetworkUnavailable(beConnectedListener);
            }

            // Runs right after the request is started, so onRegistered comes before bc() returns
            // and also when the network is unavailable.
            BelnoVexManager.getInstance(context).onRegistered();
            return;
        }

        FPPreferences.getInstance(FPUtility.appContext);
        // A token id is cached under ti() or dti(), the app key matches, but the token is new. The
        // server is sent a token change, not a fresh registration. With a different app key the
        // call falls through to the package check.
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
        // A null package name becomes the string "null" so equals cannot throw. Both stored values
        // must match for the token-change path with isVersionChange true; otherwise a full
        // setDevice is sent.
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
     * Its listener is InstallAppListener, so no result of this request reaches the original
     * caller.
     */
    public static void installApp(FPDeviceRegistration fdr, String appKey, String secretKey, int messageServiceFlag) {
        // Posted to sia() with only the app key, secret, device type "A" and message flag.
        HashMap<String, Object> params = new HashMap<>();
        params.put(FPConstants.getInstance().pak(), appKey);
        params.put(FPConstants.getInstance().psk(), secretKey);
        params.put(FPConstants.getInstance().pdt(), "A");
        params.put(FPConstants.getInstance().pdc(), messageServiceFlag);

        NetworkUtility networkUtility = new NetworkUtility(fdr.context);
        String url = FPConstants.getInstance().sia();
        InstallAppListener installListener = new InstallAppListener();

        // With no network, the log-only listener receives onNetworkUnavailable and nothing is
        // retried.
        if (NetworkUtility.isNetworkAvailable(networkUtility.context)) {
            networkUtility.params = params;
            networkUtility.setListener(installListener);
            networkUtility.new setInstallAppClass().executeOnExecutor(networkUtility.executor, url);
            return;
        }
        NetworkUtility.onNetworkUnavailable(installListener);
    }

    /**
     * Waits for the getDeviceInfo started by registerDevice's 180-day check and re-runs
     * registerDevice on either outcome. It wraps the caller's listener so the caller hears only
     * the final registration result.
     */
    static class DeviceInfoRefreshListener implements NetworkUtility.ObjectListener {
        public final FPDeviceRegistration registration;
        public final String appKey;
        public final String secretKey;
        public final String token;
        /**
         * The push state captured before the refresh, passed in from registerDevice.
         */
        public final Boolean pushEnabled;
        public final NetworkUtility.ObjectListener listener;

        public DeviceInfoRefreshListener(FPDeviceRegistration registration, String appKey, String secretKey, String token, Boolean pushEnabled, NetworkUtility.ObjectListener listener) {
            this.registration = registration;
            this.appKey = appKey;
            this.secretKey = secretKey;
            this.token = token;
            this.pushEnabled = pushEnabled;
            this.listener = listener;
        }

        @Override
        public void onComplete(String code, String message, JSONObject jsonObject) {
            // Forwards with a null JSON object, matching what the registration listeners pass on.
            NetworkUtility.ObjectListener regDeviceListener = new NetworkUtility.ObjectListener() {
                @Override
                public void onComplete(String code, String message, JSONObject jsonObject) {
                    // Runs for every code that reaches onComplete, not only success codes. Push is
                    // switched off again only when it was off before the refresh.
                    if (!pushEnabled) {
                        BelnoVexManager.getInstance(registration.context).setPushEnable(false, null);
                    }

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
            };
            // The caller's original listener is not passed directly; only this wrapper reports to
            // it.
            registration.registerDevice(appKey, secretKey, token, regDeviceListener);
        }

        @Override
        public void onError(String code, String message) {
            Context context = registration.context;
            // On 404 the app, token, push and device data are cleared before the re-run, so
            // registerDevice starts again from the cleared state. Other error codes re-run it
            // without clearing.
            if ("404".equals(code)) {
                FPUtility.getInstance(context).clearAppData(appKey);
                FPUtility.getInstance(context).clearTokenInfo();
                FPUtility.getInstance(context).clearPushInfo();
                FPUtility.getInstance(context).clearDeviceInfo();
            }

            // The same wrapper as in onComplete, built again so this path also restores the push
            // state and forwards the final result.
            NetworkUtility.ObjectListener regDeviceListener = new NetworkUtility.ObjectListener() {
                @Override
                public void onComplete(String code, String message, JSONObject jsonObject) {
                    if (!pushEnabled) {
                        BelnoVexManager.getInstance(registration.context).setPushEnable(false, null);
                    }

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
            };

            registration.registerDevice(appKey, secretKey, token, regDeviceListener);
        }
    }

    /**
     * Handles the setDevice response. On 200, 201 or 504 it caches the values sent, removes some
     * keys, sends installApp, updates token info and calls onRegistered. The caller's onComplete
     * then runs whatever the code.
     */
    static class SetDeviceListener implements NetworkUtility.NetworkDeviceListener {
        public final FPDeviceRegistration registration;
        public final NetworkUtility.ObjectListener listener;
        public final String token;
        public final String appKey;
        /**
         * Holds the clientTimeZone minutes. clientCode holds messageServiceFlag, versionCode holds
         * appVersionInfo and appVersion holds versionName from setDevice.
         */
        public final int timezoneOffset;
        public final int clientCode;
        public final int versionCode;
        public final String appVersion;
        public final String osVersion;
        public final String secretKey;

        public SetDeviceListener(FPDeviceRegistration registration,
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
            // 504 counts as success here, unlike in ChangeDeviceTokenListener.
            if ("200".equals(code) || "201".equals(code) || "504".equals(code)) {
                FPUtility fpUtility = FPUtility.getInstance(context);
                // The uuid returned by the server becomes the token id under ti(). The tn, ak, tz,
                // cc, fpv, avc, avn and sv entries below are what registerDevice compares on its
                // next call.
                FPPreferences.getInstance(fpUtility.appContext).setStringWithTokenFileName(FPConstants.getInstance().ti(), uuid);
                FPPreferences.getInstance(fpUtility.appContext).setStringWithTokenFileName(FPConstants.getInstance().tn(), token);
                FPPreferences.getInstance(fpUtility.appContext).setStringWithTokenFileName(FPConstants.getInstance().ak(), appKey);
                FPPreferences.getInstance(fpUtility.appContext).setStringWithTokenFileName(FPConstants.getInstance().tz(), timezoneOffset);
                FPPreferences.getInstance(fpUtility.appContext).setStringWithTokenFileName(FPConstants.getInstance().cc(), clientCode);
                FPPreferences.getInstance(fpUtility.appContext).setStringWithTokenFileName(FPConstants.getInstance().fpv(), "3802");
                FPPreferences.getInstance(fpUtility.appContext).setStringWithTokenFileName(FPConstants.getInstance().avc(), versionCode);
                FPPreferences.getInstance(fpUtility.appContext).setStringWithTokenFileName(FPConstants.getInstance().avn(), appVersion);
                FPPreferences.getInstance(fpUtility.appContext).setStringWithTokenFileName(FPConstants.getInstance().sv(), osVersion);

                // This key is removed straight from defaultPrefs with a synchronous commit. The
                // keys after it go through FPPreferences.remove.
                FPPreferences.getInstance(fpUtility.appContext).defaultPrefs.edit().remove(FPConstants.getInstance().dpr()).commit();
                FPPreferences.getInstance(fpUtility.appContext).remove(FPConstants.getInstance().pr());
                FPPreferences.getInstance(fpUtility.appContext).remove(FPConstants.getInstance().dapr());
                FPPreferences.getInstance(fpUtility.appContext).remove(FPConstants.getInstance().apr());

                FPUtility.getInstance(context).updatePreOptOutFlag();

                FPPreferences.getInstance(fpUtility.appContext).remove(FPConstants.getInstance().segid());
                FPPreferences.getInstance(fpUtility.appContext).remove(FPConstants.getInstance().segd());

                // Sent after the cache is written. Its result is only logged and does not affect
                // the callback below.
                FPDeviceRegistration.installApp(registration, appKey, secretKey, clientCode);

                FPUtility.getInstance(context).updateTokenInfo(appKey, uuid, token);

                // onRegistered runs only for the three success codes.
                BelnoVexManager.getInstance(context).onRegistered();
            }

            // Every code, including failures, reaches the caller through onComplete, unchanged and
            // with a null JSON object. Only network-level errors arrive through onError.
            if (listener != null) {
                listener.onComplete(code, message, null);
            }
        }

        /**
         * Forwards unchanged. Unlike ChangeDeviceTokenListener it does not retry or clear
         * anything.
         */
        @Override
        public void onError(String code, String message) {
            if (listener != null) {
                listener.onError(code, message);
            }
        }
    }

    /**
     * Handles the changeDeviceToken response. On 200 or 201 it caches the values sent and keeps
     * the existing token id. On 404 or 503 it clears state and falls back to setDevice, and on
     * 5301 it retries up to the shared retry budget.
     */
    static class ChangeDeviceTokenListener implements NetworkUtility.NetworkDeviceListener {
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
        /**
         * Carries changeDeviceToken's isVersionChange. It is passed back unchanged on a retry, and
         * on success it decides whether installApp is sent.
         */
        public final boolean reRegister;

        public ChangeDeviceTokenListener(FPDeviceRegistration registration,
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
            // Only 200 and 201 count as success here. Any other code skips the caching but still
            // reaches the getDeviceInfo call and the caller's onComplete.
            if (code.equals("200") || code.equals("201")) {
                FPUtility fpUtility = FPUtility.getInstance(context);
                // The last fallback for the token id, used only when neither preference file has
                // ti().
                String storedUuid = FPUtility.getInstance(context).getStoredValue(4, appKey, FPConstants.getInstance().xix());
                FPPreferences.getInstance(fpUtility.appContext);
                String tokenIdKey = FPConstants.getInstance().ti();
                // Keep the token id already stored, falling back to the stored value
                String tokenId = FPPreferences.tokenPrefs.contains(tokenIdKey)
                        ? FPPreferences.tokenPrefs.getString(tokenIdKey, storedUuid)
                        : FPPreferences.defaultPrefs.getString(tokenIdKey, storedUuid);

                // The kept token id is written back into the token file, so a value found only in
                // defaultPrefs moves there. The other entries match what SetDeviceListener writes.
                FPPreferences.getInstance(fpUtility.appContext).setStringWithTokenFileName(FPConstants.getInstance().ti(), tokenId);
                FPPreferences.getInstance(fpUtility.appContext).setStringWithTokenFileName(FPConstants.getInstance().tn(), token);
                FPPreferences.getInstance(fpUtility.appContext).setStringWithTokenFileName(FPConstants.getInstance().ak(), appKey);
                FPPreferences.getInstance(fpUtility.appContext).setStringWithTokenFileName(FPConstants.getInstance().tz(), timezoneOffset);
                FPPreferences.getInstance(fpUtility.appContext).setStringWithTokenFileName(FPConstants.getInstance().cc(), clientCode);
                FPPreferences.getInstance(fpUtility.appContext).setStringWithTokenFileName(FPConstants.getInstance().fpv(), "3802");
                FPPreferences.getInstance(fpUtility.appContext).setStringWithTokenFileName(FPConstants.getInstance().avc(), versionCode);
                FPPreferences.getInstance(fpUtility.appContext).setStringWithTokenFileName(FPConstants.getInstance().avn(), appVersion);
                FPPreferences.getInstance(fpUtility.appContext).setStringWithTokenFileName(FPConstants.getInstance().sv(), osVersion);

                // The server's uuid goes to updateTokenInfo, while ti() keeps the earlier token
                // id.
                FPUtility.getInstance(context).updateTokenInfo(appKey, uuid, token);

                BelnoVexManager.getInstance(context).onRegistered();

                if (reRegister) {
                    FPDeviceRegistration.installApp(registration, appKey, secretKey, clientCode);
                }
            }
            // Runs for every code that reaches onComplete, not only success. Its result is only
            // logged.
            BelnoVexManager.getInstance(context).getDeviceInfo(new TokenChangeDeviceInfoListener(registration));

            if (listener != null) {
                listener.onComplete(code, message, null);
            }

        }

        @Override
        public void onError(String code, String message) {
            Context context = registration.context;
            FPLogger.d("chgDeviceToken", "code : " + code + " | message : " + message);

            // Both 404 and 503 clear the cached data and send a full setDevice with the same
            // values. The caller's listener is handed on, so SetDeviceListener reports the final
            // result and this method reports nothing itself.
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

    /** Listener of installApp: its outcome is only logged. */
    static class InstallAppListener extends FPLogListener {
        InstallAppListener() {
            // The label passed to FPLogListener for this request.
            super("installApp");
        }
    }

    /** Listener of the device-info refresh after a token change: its outcome is only logged. */
    static class TokenChangeDeviceInfoListener extends FPLogListener {
        public final FPDeviceRegistration registration;

        TokenChangeDeviceInfoListener(FPDeviceRegistration registration) {
            // The label passed to FPLogListener for the getDeviceInfo started after a token
            // change.
            super("getDeviceInfo");
            this.registration = registration;
        }
    }

    /** Listener of bc: its outcome is only logged. */
    static class BeConnectedListener extends FPLogListener {
        BeConnectedListener() {
            // The label passed to FPLogListener for the bc() request.
            super("bc");
        }
    }
}
