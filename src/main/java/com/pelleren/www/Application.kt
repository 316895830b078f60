/*
 * Configures third-party SDKs once per process start: it sets the BelnoVex key and secret, builds
 * Airbridge options and initializes Airbridge with this Application as context, and then requests
 * the Firebase Analytics instance id but ignores the result.
 */
package com.pelleren.www

import co.ab180.airbridge.Airbridge
import co.ab180.airbridge.AirbridgeOptionBuilder
import com.belnovex.android.BelnoVexManager
import com.google.firebase.Firebase
import com.google.firebase.analytics.analytics

class Application : android.app.Application() {

    override fun onCreate() {
        super.onCreate()
        BelnoVexManager.setAppKey("YOUR_BELNOVEX_APP_KEY")
        BelnoVexManager.setAppSecret("YOUR_BELNOVEX_APP_SECRET")

        // Because auto-start tracking is disabled, initializing Airbridge does not begin tracking
        // on its own, and the Meta install referrer reuses the facebook_app_id resource.
        val option = AirbridgeOptionBuilder("YOUR_AIRBRIDGE_APP_NAME","YOUR_AIRBRIDGE_APP_TOKEN")
            .setAutoStartTrackingEnabled(false)
            .setSDKSignature(
                "YOUR_AIRBRIDGE_SDK_SIGNATURE_ID",
                "YOUR_AIRBRIDGE_SDK_SIGNATURE_SECRET"
            )
            .setTrackMetaDeferredAppLinkEnabled(true)
            .setMetaInstallReferrer(getString(R.string.facebook_app_id))
            .build()
        Airbridge.initializeSDK(this, option)

        // Request the Firebase Analytics app instance id once at startup
        Firebase.analytics.appInstanceId.addOnCompleteListener { }
    }
}
