// Stand-in for the Airbridge attribution (ad) SDK, which is not rebuilt here: initializeSDK only keeps the
// option it got, so a run can show it. No tracking starts.
package co.ab180.airbridge;

import android.app.Application;

public final class Airbridge {
    private static AirbridgeOption option;

    public static void initializeSDK(Application application, AirbridgeOption option) {
        Airbridge.option = option;
    }

    /** The option that initializeSDK got, or null. */
    public static AirbridgeOption getOption() {
        return option;
    }
}
