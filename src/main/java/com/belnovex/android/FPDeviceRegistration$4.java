package com.belnovex.android;

import org.json.JSONObject;

/** Listener of installApp: its outcome is only logged. */
class FPDeviceRegistration$4 implements NetworkUtility.ObjectListener {
    @Override
    public void onComplete(String code, String message, JSONObject jsonObject) {
        FPLogger.d("installApp", "code : " + code + " | message : " + message);
    }

    @Override
    public void onError(String code, String message) {
        FPLogger.d("installApp", "code : " + code + " | message : " + message);
    }
}
