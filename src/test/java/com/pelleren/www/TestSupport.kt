/*
 * Helpers shared by the app's Robolectric tests. launch builds MainActivity the way the launcher
 * starts it, with string extras added. request gives a fixed main-frame GET WebResourceRequest for
 * a URL. Outcome records the codes that a push listener reports.
 */
package com.pelleren.www

import android.content.Intent
import android.net.Uri
import android.webkit.WebResourceRequest
import com.belnovex.android.NetworkUtility
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import java.util.concurrent.CopyOnWriteArrayList

/** MainActivity as the app's launcher creates it, with these extras. */
fun launch(vararg extras: Pair<String, String>): ActivityController<MainActivity> {
    val intent = Intent(Intent.ACTION_MAIN)
    for ((name, value) in extras) intent.putExtra(name, value)
    // setup runs the activity through create, start, postCreate, resume and visible before
    // returning the controller.
    return Robolectric.buildActivity(MainActivity::class.java, intent).setup()
}

/**
 * The request has no headers, counts as user-initiated, and is never a redirect.
 */
fun request(url: String) = object : WebResourceRequest {
    override fun getUrl(): Uri = Uri.parse(url)
    override fun isForMainFrame() = true
    override fun isRedirect() = false
    override fun hasGesture() = true
    override fun getMethod() = "GET"
    override fun getRequestHeaders() = emptyMap<String, String>()
}

/** The codes a push listener got, in order. */
class Outcome : NetworkUtility.ObjectListener {
    /**
     * A copy-on-write list, so the test can read the codes while callbacks add to it from another
     * thread.
     */
    val codes = CopyOnWriteArrayList<String>()
    /**
     * Successes and errors both add only their code, so the list mixes them in arrival order.
     */
    override fun onComplete(code: String, message: String?, jsonObject: JSONObject?) { codes += code }
    override fun onError(code: String, message: String?) { codes += code }
}
