package com.belnovex.android;

/** Listener of the device-info refresh after a token change: its outcome is only logged. */
class FPDeviceRegistration$5 extends FPLogListener {
    public final FPDeviceRegistration registration;

    FPDeviceRegistration$5(FPDeviceRegistration registration) {
        super("getDeviceInfo");
        this.registration = registration;
    }
}
