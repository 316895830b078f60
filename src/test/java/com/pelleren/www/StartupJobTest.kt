/*
 * Robolectric tests of what MainActivity does after launch, depending on the app-version answer
 * the test server holds: a forced or an optional update dialog, no dialog at all, and the
 * notification permission request. Each test builds a JSON answer with answer, and start stores it
 * in the server's versionData before launching the activity and handing it to Host.settle with the
 * server, so the answer has to be set before launch. The dialog helper then looks only at the
 * latest alert dialog, and only while it is showing.
 */
package com.pelleren.www

import android.Manifest
import android.content.DialogInterface
import android.net.Uri
import android.os.Looper
import android.view.View
import host.Host
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** The job MainActivity launches at start: the notification permission and the app-version check. */
@RunWith(RobolectricTestRunner::class)
class StartupJobTest {
    /**
     * JUnit makes a new test instance for each test, so each test gets its own server, which stop
     * shuts down after the test.
     */
    private val server = Host.server()

    @After
    fun stop() = server.stop()

    /** An app-version answer; the installed app is versionCode 1. */
    private fun answer(latest: Int, force: Boolean, minForce: Int = 1, without: String? = null): String {
        // With latest 2 the version name becomes "2.0"; the same android object is put under both
        // "android" and "ios".
        val android = JSONObject().put("latestVersionCode", latest).put("latestVersionName", "$latest.0")
            .put("isForceUpdate", force).put("minForceVersionCode", minForce)
            .put("updateTitle", "New version").put("updateMessage", "Please update").put("extra", "ignored")
        val data = JSONObject().put("android", android).put("ios", android)
        val answer = JSONObject().put("code", 200).put("message", "OK").put("data", data)
        // data is already inside answer, so removing from data also changes the returned answer;
        // any other value of without keeps the full answer.
        if (without == "ios") data.remove("ios")
        if (without == "data") answer.remove("data")
        return answer.toString()
    }

    private fun start(answer: String?): MainActivity {
        server.versionData = answer
        val activity = launch().get()
        Host.settle(activity, server)
        return activity
    }

    /**
     * Gives null both when no dialog was made and when the latest one was dismissed.
     */
    private fun dialog() = ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it.isShowing }

    @Test
    fun forcedUpdateStaysAndOpensTheStore() {
        // The second answer is not marked forced, but its minForce of 2 is above the installed
        // code 1, and the test expects it to be handled as forced too.
        for (answer in listOf(answer(2, force = true), answer(3, force = false, minForce = 2))) {
            val activity = start(answer)
            val dialog = dialog()!!
            assertEquals("New version", shadowOf(dialog).title)
            assertEquals("Please update", shadowOf(dialog).message)
            assertFalse(shadowOf(dialog).isCancelable)
            // A forced dialog offers no way to close it: it is not cancelable and the negative
            // button is hidden.
            assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).visibility)
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            // Runs the work posted by the click, so the store intent has been started before it is
            // checked.
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(Uri.parse("market://details?id=com.pelleren.www"), shadowOf(activity).nextStartedActivity.data)
            // The dialog stays up after the store opens, so a forced update can't be skipped by
            // coming back.
            assertTrue(dialog.isShowing)
        }
    }

    @Test
    fun optionalUpdateCanBeClosed() {
        // minForce defaults to 1, the installed code, so this update is optional.
        start(answer(2, force = false))
        val dialog = dialog()!!
        // Back and outside touches don't close it either; only the negative button does.
        assertFalse(shadowOf(dialog).isCancelable)
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun sameVersionShowsNoDialog() {
        // Latest 1 equals the installed code, so even a forced answer shows nothing.
        start(answer(1, force = true))
        assertNull(dialog())
    }

    @Test
    fun incompleteOrMissingAnswerShowsNoDialog() {
        // The three cases are: no ios block, no data block, and no answer at all; none may show a
        // dialog or close the activity.
        for (answer in listOf(answer(2, true, without = "ios"), answer(2, true, without = "data"), null)) {
            val activity = start(answer)
            assertNull(dialog())
            assertFalse(activity.isFinishing)
        }
    }

    @Test
    fun notificationPermissionIsRequested() {
        val activity = start(null)
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), request.requestedPermissions.toList())
    }
}
