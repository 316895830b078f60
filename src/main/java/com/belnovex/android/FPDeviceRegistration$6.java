package com.belnovex.android;

/** Listener of bc: its outcome is only logged. */
class FPDeviceRegistration$6 extends FPLogListener {
    FPDeviceRegistration$6() {
        super("bc");
    }
}
