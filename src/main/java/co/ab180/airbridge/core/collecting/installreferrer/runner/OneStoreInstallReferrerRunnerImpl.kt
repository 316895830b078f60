/*
 * Fetches the ONE store install referrer on the IO dispatcher and maps it to an
 * OneStoreReferrerInfoDto. It yields null when there are no details, when the PID or the referrer
 * is missing, or when any exception is thrown.
 */
package co.ab180.airbridge.core.collecting.installreferrer.runner

import android.content.Context
import co.ab180.airbridge.core.collecting.installreferrer.dto.OneStoreReferrerInfoDto
import co.ab180.airbridge.core.thirdparty.onestore.installreferrer.OneStoreInstallReferrerClients
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class OneStoreInstallReferrerRunnerImpl(context: Context) : OneStoreInstallReferrerRunner {
    private val clients: OneStoreInstallReferrerClients = OneStoreInstallReferrerClients(context)

    override suspend fun request(): OneStoreReferrerInfoDto? {
        return withContext(Dispatchers.IO) {
            try {
                // use closes the clients after this request, whether it returns or throws, and a
                // thrown exception falls through to the catch below.
                clients.use { it.request() }?.let { details ->
                    val oneStorePID = details.oneStorePID ?: return@let null
                    val installReferrer = details.installReferrer ?: return@let null
                    OneStoreReferrerInfoDto(
                        oneStorePID = oneStorePID,
                        installReferrer = installReferrer,
                        referrerClickTimestampSeconds = details.referrerClickTimestampSeconds,
                        installBeginTimestampSeconds = details.installBeginTimestampSeconds,
                    )
                }
            } catch (e: Exception) {
                null
            }
        }
    }

    override fun close() {
        clients.close()
    }
}
