/*
 * Counts consecutive failures atomically and derives an exponential backoff capped at
 * maxDelayMillis. succeeded() resets the count, and canRetry() turns false once maxRetries
 * failures are reached.
 */
package co.ab180.airbridge.core.common

import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.min
import kotlin.math.pow

open class RetryPolicy(
    private val baseDelayMillis: Long = 0,
    private val maxDelayMillis: Long = 0,
    private val multiplier: Double = 2.0,
    private val maxRetries: Int = Int.MAX_VALUE
) {
    private val failureCount = AtomicInteger(0)

    fun canRetry(): Boolean {
        return failureCount.get() < maxRetries
    }

    fun failed(): Int {
        return failureCount.incrementAndGet()
    }

    fun succeeded() {
        failureCount.set(0)
    }

    fun getDelayInMillis(): Long {
        val failureCount = failureCount.get()

        if (failureCount <= 1) {
            return 0
        }

        // With base 1000 and multiplier 2, failures 2, 3 and 4 give 1000, 2000 and 4000 ms.
        val nextDelay = multiplier.pow(failureCount - 2) * baseDelayMillis

        return min(nextDelay.toLong(), maxDelayMillis)
    }
}
