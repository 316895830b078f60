/*
 * Sends a throwable and message to Android's wtf log under the Airbridge tag.
 */
package co.ab180.airbridge.core.common.log

import android.util.Log

object AbTimber {
    fun wtf(throwable: Throwable, message: String) {
        Log.wtf("Airbridge", message, throwable)
    }
}
