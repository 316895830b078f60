/*
 * Entry point of the push client. getInstance stores the application context and primes FPUtility,
 * which opens FPPreferences' files, so it must run before any request. Each request starts from
 * request()'s base map of app key, secret, stored token id and device type, adds its own fields,
 * and passes it to send, which either starts a NetworkUtility task or reports the offline error at
 * once. setDevice first fetches the Firebase messaging token. getDeviceInfo and onRegistered keep
 * the token file's push switch and check time in step with the server.
 */
package com.belnovex.android;

import android.content.Context;

import com.google.firebase.messaging.FirebaseMessaging;

import org.json.JSONObject;

import java.util.HashMap;

/** The push client's entry: registers the device's push token and reports to the push server. */
public class BelnoVexManager {
    /**
     * There is one shared instance, and getInstance overwrites its context on every call, so all
     * callers share the latest application context.
     */
    private static final BelnoVexManager instance = new BelnoVexManager();
    private static String appKey;
    private static String appSecret;
    private Context context;

    public static void setAppKey(String key) {
        appKey = key;
    }

    public static void setAppSecret(String secret) {
        appSecret = secret;
    }

    public static BelnoVexManager getInstance(Context context) {
        // Keeping the application context means an activity passed in here is not held by the
        // singleton.
        instance.context = context.getApplicationContext();
        // Sets FPUtility.appContext and opens the preference files; FPConstants' addresses and
        // request()'s token id both read them.
        FPUtility.getInstance(context);
        return instance;
    }

    /** Registers this device's push token with the push server. */
    public void setDevice(NetworkUtility.ObjectListener listener) {
        // The token arrives asynchronously, and registration runs in the completion listener; if
        // the fetch failed, a null token is passed on.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            FPDeviceRegistration registration = new FPDeviceRegistration();
            registration.context = context;
            registration.registerDevice(appKey, appSecret, task.isSuccessful() ? task.getResult() : null, listener);
        });
    }

    /** Reports a push message that was opened. */
    public void checkPush(String messageId, String messageMode, String labelCode, NetworkUtility.ObjectListener listener) {
        HashMap<String, Object> params = request();
        params.put(FPConstants.getInstance().pmi(), messageId);
        params.put(FPConstants.getInstance().pmm(), messageMode);
        params.put(FPConstants.getInstance().plc(), labelCode);
        send(FPConstants.getInstance().cp(), params, listener);
    }

    /** Stores the push switch and sends it to the server. */
    public void setPushEnable(boolean enable, NetworkUtility.ObjectListener listener) {
        // The switch is stored as 1 or 0 before the request is sent, so it stays stored even when
        // the request fails.
        FPPreferences.getInstance(context).setStringWithTokenFileName(FPConstants.getInstance().pr(), enable ? 1 : 0);
        HashMap<String, Object> params = request();
        params.put(FPConstants.getInstance().ppe(), enable ? 1 : 0);
        send(FPConstants.getInstance().spe(), params, listener);
    }

    /** Asks the server for this device's record and stores its push switch; the check time is recorded either way. */
    public void getDeviceInfo(NetworkUtility.ObjectListener listener) {
        send(FPConstants.getInstance().gdi(), request(), new NetworkUtility.ObjectListener() {
            @Override
            public void onComplete(String code, String message, JSONObject jsonObject) {
                // optJSONObject gives null when "data" is absent or not an object, and the stored
                // switch is then left as it is; jsonObject itself is non-null, since
                // NetworkUtility only calls onComplete with a parsed answer.
                JSONObject device = jsonObject.optJSONObject("data");
                if (device != null && device.has(FPConstants.getInstance().ppe())) {
                    FPPreferences.getInstance(context).setStringWithTokenFileName(FPConstants.getInstance().pr(),
                            device.optInt(FPConstants.getInstance().ppe()));
                }
                // onRegistered runs before the caller's listener on both paths, so the check time
                // is updated even on failure.
                onRegistered();
                if (listener != null) listener.onComplete(code, message, jsonObject);
            }

            @Override
            public void onError(String code, String message) {
                onRegistered();
                if (listener != null) listener.onError(code, message);
            }
        });
    }

    /** Records when the device's registration was last checked with the server. */
    public void onRegistered() {
        // Called only so that tokenPrefs is opened before the static field is used.
        FPPreferences.getInstance(context);
        FPPreferences.tokenPrefs.edit().putLong(FPConstants.getInstance().cd(), System.currentTimeMillis()).apply();
    }

    private HashMap<String, Object> request() {
        HashMap<String, Object> params = new HashMap<>();
        params.put(FPConstants.getInstance().pak(), appKey);
        params.put(FPConstants.getInstance().psk(), appSecret);
        // The token id comes from the token file, else from its earlier name, else from the app
        // data's index, and it is null if none of these is stored.
        params.put(FPConstants.getInstance().pti(), FPUtility.getInstance(context).convertSegmentNumber(appKey));
        params.put(FPConstants.getInstance().pdt(), "A");
        return params;
    }

    private void send(String url, HashMap<String, Object> params, NetworkUtility.ObjectListener listener) {
        NetworkUtility networkUtility = new NetworkUtility(context);
        // When offline, no task starts and the listener gets the "-1" error right away on the
        // calling thread.
        if (NetworkUtility.isNetworkAvailable(context)) {
            networkUtility.params = params;
            networkUtility.setListener(listener);
            // The thread pool lets requests run in parallel rather than through AsyncTask's
            // one-at-a-time default.
            networkUtility.new RequestTask().executeOnExecutor(networkUtility.executor, url);
            return;
        }
        NetworkUtility.onNetworkUnavailable(listener);
    }
}
