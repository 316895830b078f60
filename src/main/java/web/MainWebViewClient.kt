/*
 * Drives the main screen's loading state and sends non-web links to other apps. A page start shows
 * the progress bar. A finish hides the bar and the group and writes cookies to storage. Navigation
 * to any scheme other than http or https is turned into an intent.
 */
package web

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.util.Log
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.pelleren.www.MainActivity
import logging.Logger
import java.net.URISyntaxException

class MainWebViewClient(private val activity: MainActivity) : WebViewClient() {

    override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
        activity.binding.progressBar.visibility = View.VISIBLE
    }

    override fun onPageFinished(view: WebView, url: String?) {
        activity.binding.progressBar.visibility = View.GONE
        activity.binding.group.visibility = View.GONE
        CookieManager.getInstance().flush()
    }

    /** http and https stay in the WebView; any other scheme goes to an app that handles it. */
    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        val url = request.url.toString()
        val scheme = request.url.scheme
        if (scheme == "http" || scheme == "https") return false
        try {
            // intent: URLs are parsed with their extras, such as a fallback URL. Other schemes,
            // such as tel: or mailto:, become a plain VIEW intent.
            val intent = if (scheme == "intent") Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
            else Intent(Intent.ACTION_VIEW, Uri.parse(url))
            try {
                activity.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                // Only an intent: URL can carry browser_fallback_url; a plain VIEW intent has
                // none, so an unhandled mailto: is only logged.
                val fallback = intent.getStringExtra("browser_fallback_url")
                if (fallback != null) view.loadUrl(fallback)
                else Logger.debug(this, e, { "No app handles $url" }, Log.DEBUG)
            }
        } catch (e: URISyntaxException) {
            Logger.debug(this, e, { "Bad intent URL $url" }, Log.DEBUG)
        }
        // Returns true for every non-web case, failures included, so the WebView never tries to
        // load these schemes itself.
        return true
    }
}
