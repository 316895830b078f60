package web

import android.webkit.WebView

/** Runs [script] in the page and hands its value to [callback] when there is one. */
class ScriptRunnable(
    private val webView: WebView,
    private val script: String,
    private val callback: ((String) -> Any?)?
) : Runnable {
    override fun run() {
        webView.evaluateJavascript(script) { value -> callback?.invoke(value) }
    }
}
