/*
 * Runs as a suspend function for MainActivity. On Android 13 and later it first requests the
 * notification permission if it is not granted. It then fetches the app-version JSON on the IO
 * dispatcher and compares the installed version code with it. A failed fetch or parse is only
 * logged. When an update is due, a non-cancelable dialog offers the store page, and forced updates
 * get no "later" button.
 */
package web

import android.Manifest
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.core.content.pm.PackageInfoCompat
import com.pelleren.www.MainActivity
import com.pelleren.www.R
import com.pelleren.www.data.model.AppVersionResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import logging.Logger
import java.net.URL

/** What MainActivity runs at start: the notification permission, then the app-version check. */
class StartupJob(private val activity: MainActivity) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // POST_NOTIFICATIONS exists only from API 33, so older versions skip the request.
        if (Build.VERSION.SDK_INT >= 33 &&
            ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
        ) {
            // launch returns at once, so the version check goes ahead without waiting for the
            // user's answer.
            activity.permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
        val response = try {
            withContext(Dispatchers.IO) {
                json.decodeFromString<AppVersionResponse>(URL(activity.getString(R.string.app_version_address)).readText())
            }
        } catch (e: Exception) {
            Logger.debug(this, e, { "App version check failed" }, Log.WARN)
            return
        }
        val latest = response.data.android
        val installed = PackageInfoCompat.getLongVersionCode(activity.packageManager.getPackageInfo(activity.packageName, 0))
        // With a minimum of 6, latest 8 and isForceUpdate false: installed 5 is forced, installed
        // 7 is offered with a "later" button, and installed 8 gets no dialog.
        val forced = installed < latest.minForceVersionCode || (installed < latest.latestVersionCode && latest.isForceUpdate)
        if (!forced && installed >= latest.latestVersionCode) return

        val builder = AlertDialog.Builder(activity)
            .setTitle(latest.updateTitle)
            .setMessage(latest.updateMessage)
            .setCancelable(false)
            .setPositiveButton(R.string.update_button, null)
        if (!forced) builder.setNegativeButton(R.string.later_button, null)
        val dialog = builder.show()
        // Set here rather than on the builder, so the button leaves the dialog up.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener {
            // Opens the store listing for this app's own package through the market: scheme.
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${activity.packageName}")))
        }
    }

    private companion object {
        /**
         * ignoreUnknownKeys lets the response carry fields that AppVersionResponse does not
         * declare without failing to decode.
         */
        val json = Json { ignoreUnknownKeys = true }
    }
}
