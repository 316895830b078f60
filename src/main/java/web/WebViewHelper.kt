package web

import android.webkit.WebView
import com.pelleren.www.MainActivity
import com.pelleren.www.ui.custom.PersistentWebView
import org.json.JSONObject

/** The page bridge's hands on the WebView; each call runs on the UI thread. */
class WebViewHelper(private val activity: MainActivity, private val webView: WebView) {

    /** Holds the vertical scroll at the current offset, or lets it go. */
    fun lockScroll(locked: Boolean) = activity.runOnUiThread {
        (webView as PersistentWebView).lockedScrollY = if (locked) webView.scrollY else -1
    }

    /** Calls the page's function [name] with [value] as a JS string. */
    fun answer(name: String, value: String) =
        activity.evaluateScript(webView, "$name(${JSONObject.quote(value)})", null)
}
