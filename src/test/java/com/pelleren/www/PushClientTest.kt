/*
 * Each test uses a new push server, which @After stops, and runs BelnoVexManager's device
 * registration or the FPDeviceRegistration checks. It then reads the codes the listener got and
 * the requests, devices and opened messages the server recorded. Stored preferences are edited
 * between starts to steer which path the next registration takes.
 */
package com.pelleren.www

import android.content.Context
import android.net.ConnectivityManager
import com.belnovex.android.BelnoVexManager
import com.belnovex.android.FPConstants
import com.belnovex.android.FPDeviceRegistration
import com.belnovex.android.FPPreferences
import com.belnovex.android.FPUtility
import host.Host
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

/** The push client as the app joins it (BelnoVexManager.setDevice at start), against the push server stand-in. */
@RunWith(RobolectricTestRunner::class)
class PushClientTest {
    private val server = Host.server()
    private val app: Context = RuntimeEnvironment.getApplication()
    private val names = FPConstants.getInstance()

    @After
    fun stop() = server.stop()

    /** One start's registration; the codes its listener got. */
    private fun register(): Outcome {
        // A new Outcome for each call, so codes hold only this registration's answers; waits until
        // at least one has arrived.
        val outcome = Outcome()
        BelnoVexManager.getInstance(app).setDevice(outcome)
        assertTrue(Host.runUntil { outcome.codes.isNotEmpty() })
        return outcome
    }

    /** A first start's registration, done to its installApp. */
    private fun firstStart() {
        // A first start answers 200. installApp may arrive after the code, hence the second wait.
        assertEquals(listOf("200"), register().codes)
        assertTrue(Host.runUntil { "installApp" in server.requests })
    }

    /**
     * The device's key on the server, derived from the app key.
     */
    private fun tokenId() = FPUtility.getInstance(app).convertSegmentNumber(Host.APP_KEY)

    @Test
    fun firstStartRegisters() {
        firstStart()
        assertEquals(server.devices.keys.single(), tokenId())
        assertEquals(listOf("setDevice", "installApp"), server.requests)
    }

    @Test
    fun secondStartUnchangedSendsBc() {
        firstStart()
        // Nothing has changed since the first start: code 504, no new device, and bc as the last
        // request.
        assertEquals(listOf("504"), register().codes)
        assertTrue(Host.runUntil { server.requests.last() == "bc" })
        assertEquals(1, server.devices.size)
    }

    @Test
    fun changedAppVersionChangesTheToken() {
        firstStart()
        val tokenId = tokenId()
        // The stored app version is set to 0.9, which differs from the app's 1.0. The token is
        // therefore changed, and both the server's record and the stored value end at 1.0.
        FPPreferences.getInstance(app).setStringWithTokenFileName(names.avn(), "0.9")
        assertEquals(listOf("200"), register().codes)
        assertTrue(server.requests.contains("changeDeviceToken"))
        assertEquals("1.0", server.devices.getValue(tokenId).getString("appVersion"))
        assertEquals("1.0", FPPreferences.getString(names.avn()))
    }

    @Test
    fun emptyValuesAreRefused() {
        val registration = FPDeviceRegistration().apply { context = app }
        val outcome = Outcome()
        // Bad inputs are refused before any request, each with its own code: empty token 901, null
        // app key 904, empty secret 903.
        registration.registerDevice(Host.APP_KEY, Host.APP_SECRET, "", outcome)
        registration.registerDevice(null, Host.APP_SECRET, "token", outcome)
        registration.registerDevice(Host.APP_KEY, "", "token", outcome)
        assertEquals(listOf("901", "904", "903"), outcome.codes)
        assertTrue(server.requests.isEmpty())
    }

    @Test
    fun unknownTokenIdOrUnavailableServiceRegistersAnew() {
        firstStart()
        val old = tokenId()
        // With the server's devices cleared, the token change is followed by a fresh registration,
        // so the key differs from the old one.
        server.devices.clear()
        FPPreferences.getInstance(app).setStringWithTokenFileName(names.avn(), "0.9")
        assertEquals(listOf("200"), register().codes)
        assertTrue(Host.runUntil { server.requests.takeLast(3) == listOf("changeDeviceToken", "setDevice", "installApp") })
        assertNotEquals(old, tokenId())
        assertEquals(server.devices.keys.single(), tokenId())

        // 503: the listener gets only the new registration's answer, not the error first
        server.unavailableAnswers = 1
        // One unavailable answer again leads to a fresh registration, which adds a second device.
        FPPreferences.getInstance(app).setStringWithTokenFileName(names.avn(), "0.9")
        assertEquals(listOf("200"), register().codes)
        assertTrue(Host.runUntil { server.requests.takeLast(3) == listOf("changeDeviceToken", "setDevice", "installApp") })
        assertEquals(2, server.devices.size)
    }

    @Test
    fun busyServerIsRetriedThreeTimes() {
        firstStart()
        server.busyAnswers = 10
        // Ten busy answers outlast the retries. One request plus three retries makes four
        // changeDeviceToken calls, 5301 is reported, and 10 - 4 = 6 busy answers remain.
        FPPreferences.getInstance(app).setStringWithTokenFileName(names.avn(), "0.9")
        assertEquals(listOf("5301"), register().codes)
        assertEquals(4, server.requests.count { it == "changeDeviceToken" })
        assertEquals(6, server.busyAnswers)
    }

    @Test
    fun oldCheckRefreshesDeviceInfoFirst() {
        firstStart()
        val longAgo = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(200)
        // The time stored under names.cd() is set 200 days back. As a result getDevice comes
        // before bc, and the stored time is renewed.
        FPPreferences.tokenPrefs.edit().putLong(names.cd(), longAgo).apply()
        assertEquals(listOf("504"), register().codes)
        assertTrue(Host.runUntil { server.requests.takeLast(2) == listOf("getDevice", "bc") })
        assertTrue(FPPreferences.tokenPrefs.getLong(names.cd(), 0) > longAgo)
    }

    @Test
    fun openedMessageReachesTheServer() {
        // A launch carrying these extras reports the opened message to the server with the same
        // three values.
        launch("message_id" to "m-17", "message_mode" to "P", "label_code" to "L1")
        assertTrue(Host.runUntil { server.openedMessages.isNotEmpty() })
        val message = server.openedMessages.single()
        assertEquals("m-17", message.getString("messageId"))
        assertEquals("P", message.getString("messageMode"))
        assertEquals("L1", message.getString("labelCode"))
    }

    @Test
    fun noNetworkGivesAnErrorWithoutRequest() {
        // With no active network the listener gets -1, and no request is made.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        assertEquals(listOf("-1"), register().codes)
        assertTrue(server.requests.isEmpty())
    }
}
