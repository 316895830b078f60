/*
 * Drives MainActivity through its WebView's shadow: the settings and bridges it installs, the
 * links it loads, back handling, progress and splash during a page load, links handed to other
 * apps, the file chooser, popup windows and script evaluation. Client callbacks are called
 * directly, in place of a real page.
 */
package com.pelleren.www

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import com.pelleren.www.ui.custom.PersistentWebView
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import web.AnalyticsWebInterface
import web.AndroidBridge

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * The page loaded when no accepted web_link is given.
     */
    private val home = "https://www.pelleren.com/"

    @Test
    fun screenOpens() {
        val activity = launch().get()
        val webView = activity.binding.webView
        // Pins the generated ids of the layout and the WebView, so a renumbering of resources
        // fails here.
        assertEquals(0x7f0b001c, R.layout.activity_main)
        assertTrue(webView is PersistentWebView && webView.id == 2131231241)
        // The app's marker is appended, after a space, to the WebView's default user agent.
        assertTrue(webView.settings.userAgentString.endsWith(" SK_ANDROID v1.0"))
        assertTrue(webView.settings.javaScriptEnabled)
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.settings.mixedContentMode)
        assertTrue(shadowOf(webView).getJavascriptInterface("android") is AndroidBridge)
        assertTrue(shadowOf(webView).getJavascriptInterface("AnalyticsWebInterface") is AnalyticsWebInterface)
        assertEquals(home, shadowOf(webView).lastLoadedUrl)
    }

    @Test
    fun webLinkOpensOnlyTheSitesPages() {
        val event = "https://www.pelleren.com/event"
        val controller = launch("web_link" to event)
        assertEquals(event, shadowOf(controller.get().binding.webView).lastLoadedUrl)
        // A new intent sent to the running activity is honoured too, and http on the same host is
        // accepted.
        controller.newIntent(Intent().putExtra("web_link", "http://www.pelleren.com/new"))
        assertEquals("http://www.pelleren.com/new", shadowOf(controller.get().binding.webView).lastLoadedUrl)
        // Refused: a script URL, another host, and a host that only begins with the site's name.
        // Each leaves the home page loaded.
        for (link in listOf("javascript:alert(1)", "https://other.example/", "https://www.pelleren.com.other.example/")) {
            val ignored = launch("web_link" to link).get()
            assertEquals(home, shadowOf(ignored.binding.webView).lastLoadedUrl)
        }
    }

    @Test
    fun backGoesBackInHistoryThenLeaves() {
        val activity = launch().get()
        val page = shadowOf(activity.binding.webView)
        // While there is history, back steps back in the page without finishing. With no history
        // left, the activity finishes.
        page.setCanGoBack(true)
        activity.onBackPressedDispatcher.onBackPressed()
        assertEquals(1, page.goBackInvocations)
        assertFalse(activity.isFinishing)
        page.setCanGoBack(false)
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun pageLoadTogglesProgressAndSplash() {
        val activity = launch().get()
        val webView = activity.binding.webView
        val client = shadowOf(webView).webViewClient
        // The progress bar and the splash group show from page start and are gone once the page
        // finishes.
        client.onPageStarted(webView, home, null)
        assertEquals(View.VISIBLE, activity.binding.progressBar.visibility)
        assertEquals(View.VISIBLE, activity.binding.group.visibility)
        client.onPageFinished(webView, home)
        assertEquals(View.GONE, activity.binding.progressBar.visibility)
        assertEquals(View.GONE, activity.binding.group.visibility)
    }

    @Test
    fun otherSchemesGoToAnApp() {
        val activity = launch().get()
        val webView = activity.binding.webView
        val client = shadowOf(webView).webViewClient
        // false lets the WebView load the site itself. A tel: link returns true and becomes an
        // ACTION_VIEW intent, and the page stays as it was.
        assertFalse(client.shouldOverrideUrlLoading(webView, request("https://www.pelleren.com/a")))
        assertTrue(client.shouldOverrideUrlLoading(webView, request("tel:0212345678")))
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals(Uri.parse("tel:0212345678"), started.data)
        assertEquals(home, shadowOf(webView).lastLoadedUrl)

        // No app handles these: an intent: link falls back to its browser_fallback_url, another is ignored
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        // With checkActivities(true), an intent that no activity resolves cannot start. The
        // percent-encoded browser_fallback_url is then decoded and loaded in the WebView.
        val fallback = "intent://item/1#Intent;scheme=pelleren;S.browser_fallback_url=https%3A%2F%2Fwww.pelleren.com%2Fitem;end"
        assertTrue(client.shouldOverrideUrlLoading(webView, request(fallback)))
        assertEquals("https://www.pelleren.com/item", shadowOf(webView).lastLoadedUrl)
        // A scheme with neither a handler nor a fallback is still consumed, and the page stays on
        // the fallback URL.
        assertTrue(client.shouldOverrideUrlLoading(webView, request("unknown:thing")))
        assertEquals("https://www.pelleren.com/item", shadowOf(webView).lastLoadedUrl)
    }

    @Test
    fun fileChooserRoundTrip() {
        val activity = launch().get()
        val webView = activity.binding.webView
        val chrome = shadowOf(webView).webChromeClient
        val params = object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf("image/*")
            override fun isCaptureEnabled() = false
            override fun getTitle() = null
            override fun getFilenameHint() = null
            override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
        }
        val picked = mutableListOf<Array<Uri>?>()
        val photo = Uri.parse("content://media/photo/1")
        chrome.onShowFileChooser(webView, { picked += it }, params)
        // The chooser intent built from params is started for a result. An OK result's Uri reaches
        // the page's callback, and the activity drops its stored callback.
        val chooser = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.action)
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, Intent().setData(photo))
        assertArrayEquals(arrayOf(photo), picked.single())
        assertNull(activity.fileCallback)

        chrome.onShowFileChooser(webView, { picked += it }, params)
        // A cancelled chooser still answers the callback, with null as the second entry.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        assertEquals(2, picked.size)
        assertNull(picked[1])
    }

    @Test
    fun windowOpenLoadsInMainWebView() {
        val activity = launch().get()
        val webView = activity.binding.webView
        val transport = webView.WebViewTransport()
        val message = Message.obtain(Handler(Looper.getMainLooper()))
        message.obj = transport
        // onCreateWindow returns true and puts a new WebView in the transport. That window's
        // client sends the URL it is asked to load into the main WebView instead.
        assertTrue(shadowOf(webView).webChromeClient.onCreateWindow(webView, false, true, message))
        val window = transport.webView
        shadowOf(window).webViewClient.shouldOverrideUrlLoading(window, request("https://www.pelleren.com/popup"))
        assertEquals("https://www.pelleren.com/popup", shadowOf(webView).lastLoadedUrl)
    }

    @Test
    fun evaluateScriptHandsTheValueBack() {
        val activity = launch().get()
        val webView: WebView = activity.binding.webView
        var value: String? = null
        // The script reaches the WebView unchanged, and the callback gets the raw JSON-encoded
        // result, quotes included.
        activity.evaluateScript(webView, "document.title") { value = it }
        assertEquals("document.title", shadowOf(webView).lastEvaluatedJavascript)
        shadowOf(webView).lastEvaluatedJavascriptCallback.onReceiveValue("\"Pelleren\"")
        assertEquals("\"Pelleren\"", value)
    }
}
