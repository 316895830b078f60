/*
 * Calls the page's JavaScript can make: lockScroll goes to WebViewHelper, and setPushEnable goes
 * to the push client, whose result code comes back through helper.answer.
 */
package web

import android.webkit.JavascriptInterface
import com.belnovex.android.BelnoVexManager
import com.belnovex.android.NetworkUtility
import com.pelleren.www.MainActivity
import org.json.JSONObject

/** The page's "android" object. */
class AndroidBridge(private val activity: MainActivity, private val helper: WebViewHelper) {

    @JavascriptInterface
    fun lockScroll(locked: Boolean) = helper.lockScroll(locked)

    /** Switches push on or off; the page's [callback] gets the outcome's code. */
    @JavascriptInterface
    fun setPushEnable(enable: Boolean, callback: String) {
        BelnoVexManager.getInstance(activity).setPushEnable(enable, object : NetworkUtility.ObjectListener {
            // Success and failure are answered in the same way, so the page can tell them apart
            // only by the code, for example "200" against "-1" when offline.
            override fun onComplete(code: String, message: String?, jsonObject: JSONObject?) = helper.answer(callback, code)

            override fun onError(code: String, message: String?) = helper.answer(callback, code)
        })
    }
}
