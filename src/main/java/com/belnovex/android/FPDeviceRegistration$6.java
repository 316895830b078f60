package com.belnovex.android;

import org.json.JSONObject;

/** Listener of bc: its outcome is only logged. */
class FPDeviceRegistration$6 implements NetworkUtility.ObjectListener {
    @Override
    public void onComplete(String code, String message, JSONObject jsonObject) {
        FPLogger.d("bc", "code : " + code + " | message : " + message);
    }

    @Override
    public void onError(String code, String message) {
        FPLogger.d("bc", "code : " + code + " | message : " + message);
    }
}
