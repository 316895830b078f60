package com.belnovex.android;

import android.content.Context;

import org.json.JSONObject;

/**
 * Callback for the getDeviceInfo refresh in registerDevice. Either outcome runs registerDevice
 * again with the same key, secret and token.
 */
class FPDeviceRegistration$1 implements NetworkUtility.ObjectListener {
    public final FPDeviceRegistration registration;
    public final String appKey;
    public final String secretKey;
    public final String token;
    public final Boolean pushEnabled;
    public final NetworkUtility.ObjectListener listener;

    public FPDeviceRegistration$1(FPDeviceRegistration registration, String appKey, String secretKey, String token, Boolean pushEnabled, NetworkUtility.ObjectListener listener) {
        this.registration = registration;
        this.appKey = appKey;
        this.secretKey = secretKey;
        this.token = token;
        this.pushEnabled = pushEnabled;
        this.listener = listener;
    }

    @Override
    public void onComplete(String code, String message, JSONObject jsonObject) {
        NetworkUtility.ObjectListener regDeviceListener = new NetworkUtility.ObjectListener() {
            @Override
            public void onComplete(String code, String message, JSONObject jsonObject) {
                // pushEnabled was read before the refresh. If push was off then, it is switched
                // off again after the new registration completes.
                if (!pushEnabled) {
                    BelnoVexManager.getInstance(registration.context).setPushEnable(false, null);
                }

                if (listener != null) {
                    // The caller gets the code and message, but never the JSON object.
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

    @Override
    public void onError(String code, String message) {
        Context context = registration.context;
        if ("404".equals(code)) {
            // On 404, all local app, token, push and device data is cleared before registering
            // again.
            FPUtility.getInstance(context).clearAppData(appKey);
            FPUtility.getInstance(context).clearTokenInfo();
            FPUtility.getInstance(context).clearPushInfo();
            FPUtility.getInstance(context).clearDeviceInfo();
        }

        NetworkUtility.ObjectListener runnable = new NetworkUtility.ObjectListener() {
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

        registration.registerDevice(appKey, secretKey, token, runnable);
    }
}
