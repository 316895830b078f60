/*
 * Checks what the app sets up at start: the Airbridge option its Application hands over, where the
 * SDK's database file lives, and how a number maps to a Gender.
 */
package com.pelleren.www

import co.ab180.airbridge.Airbridge
import com.belnovex.android.segment.enums.Gender
import co.ab180.airbridge.core.common.database.DatabaseHelper
import android.database.sqlite.SQLiteDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun applicationHandsAirbridgeItsOption() {
        // Robolectric creates the manifest's Application before each test, so the option is
        // already set when the test reads it.
        val option = Airbridge.getOption()
        assertEquals("YOUR_AIRBRIDGE_APP_NAME", option.name)
        assertEquals("YOUR_AIRBRIDGE_APP_TOKEN", option.token)
        assertFalse(option.autoStartTrackingEnabled)
        assertEquals("YOUR_AIRBRIDGE_SDK_SIGNATURE_ID", option.sdkSignatureId)
        assertTrue(option.trackMetaDeferredAppLinkEnabled)
        assertEquals("YOUR_FACEBOOK_APP_ID", option.metaInstallReferrer)
    }

    @Test
    fun databaseLandsInNoBackupFiles() {
        val context = RuntimeEnvironment.getApplication()
        val helper = object : DatabaseHelper(context, "airbridge", "events", "preference", 1) {
            override fun onCreate(db: SQLiteDatabase) = Unit
            override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) = Unit
        }
        // The path joins the third and fourth constructor arguments with a dot, in a folder named
        // by the second, under noBackupFilesDir, which Android leaves out of backups.
        val expected = File(File(context.noBackupFilesDir, "airbridge"), "events.preference.db")
        assertEquals(expected, helper.path)
        // Opening the database creates the file on disk.
        helper.writableDatabase
        assertTrue(expected.exists())
        helper.close()
    }

    @Test
    fun genderFromValue() {
        // -1 to 2 map to NO_SELECT, FEMALE, MALE and UNKNOWN in that order, and 3 gives null.
        assertEquals(listOf(Gender.NO_SELECT, Gender.FEMALE, Gender.MALE, Gender.UNKNOWN), listOf(-1, 0, 1, 2).map { Gender.getGender(it) })
        assertNull(Gender.getGender(3))
    }
}
