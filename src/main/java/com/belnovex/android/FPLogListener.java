package com.belnovex.android;

import org.json.JSONObject;

/** A listener whose request's outcome is only logged, under its tag. */
class FPLogListener implements NetworkUtility.ObjectListener {
    private final String tag;

    FPLogListener(String tag) {
        this.tag = tag;
    }

    @Override
    public void onComplete(String code, String message, JSONObject jsonObject) {
        FPLogger.d(tag, "code : " + code + " | message : " + message);
    }

    @Override
    public void onError(String code, String message) {
        FPLogger.d(tag, "code : " + code + " | message : " + message);
    }
}
