package web

import android.net.Uri
import android.os.Message
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.pelleren.www.MainActivity

class MainWebChromeClient(private val activity: MainActivity) : WebChromeClient() {

    /** Keeps the page's callback and opens the chooser; MainActivity's launcher hands the result back. */
    override fun onShowFileChooser(
        webView: WebView,
        filePathCallback: ValueCallback<Array<Uri>>,
        fileChooserParams: FileChooserParams
    ): Boolean {
        activity.fileCallback?.onReceiveValue(null)
        activity.fileCallback = filePathCallback
        activity.fileChooserLauncher.launch(fileChooserParams.createIntent())
        return true
    }

    /** A window the page opens loads its first URL in the main WebView instead. */
    override fun onCreateWindow(view: WebView, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message): Boolean {
        val window = WebView(view.context)
        window.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(window: WebView, request: WebResourceRequest): Boolean {
                view.loadUrl(request.url.toString())
                window.destroy()
                return true
            }
        }
        (resultMsg.obj as WebView.WebViewTransport).webView = window
        resultMsg.sendToTarget()
        return true
    }
}
