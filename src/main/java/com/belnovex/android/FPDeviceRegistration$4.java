package com.belnovex.android;

/** Listener of installApp: its outcome is only logged. */
class FPDeviceRegistration$4 extends FPLogListener {
    FPDeviceRegistration$4() {
        super("installApp");
    }
}
