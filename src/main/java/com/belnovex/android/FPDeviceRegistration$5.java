package com.belnovex.android;

import org.json.JSONObject;

/** Listener of the device-info refresh after a token change: its outcome is only logged. */
class FPDeviceRegistration$5 implements NetworkUtility.ObjectListener {
    public final FPDeviceRegistration registration;

    public FPDeviceRegistration$5(FPDeviceRegistration registration) {
        this.registration = registration;
    }

    @Override
    public void onComplete(String code, String message, JSONObject jsonObject) {
        FPLogger.d("getDeviceInfo", "code : " + code + " | message : " + message);
    }

    @Override
    public void onError(String code, String message) {
        FPLogger.d("getDeviceInfo", "code : " + code + " | message : " + message);
    }
}
