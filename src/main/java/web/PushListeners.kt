package web

import android.util.Log
import com.belnovex.android.NetworkUtility
import logging.Logger
import org.json.JSONObject

/** Logs the outcome of the device's registration with the push server. */
class DeviceListener : NetworkUtility.ObjectListener {
    override fun onComplete(code: String, message: String?, jsonObject: JSONObject?) =
        Logger.debug(this, null, { "setDevice: $code $message" }, Log.DEBUG)

    override fun onError(code: String, message: String?) =
        Logger.debug(this, null, { "setDevice failed: $code $message" }, Log.DEBUG)
}

/** Logs the outcome of reporting an opened push message. */
class PushCheckListener : NetworkUtility.ObjectListener {
    override fun onComplete(code: String, message: String?, jsonObject: JSONObject?) =
        Logger.debug(this, null, { "checkPush: $code $message" }, Log.DEBUG)

    override fun onError(code: String, message: String?) =
        Logger.debug(this, null, { "checkPush failed: $code $message" }, Log.DEBUG)
}
