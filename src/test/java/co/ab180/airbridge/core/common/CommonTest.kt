/*
 * Checks the SDK's small helpers on their own: the retry back-off, version ordering, the serial
 * and single-job coroutine workers, and a suspend that gives up after a timeout.
 */
package co.ab180.airbridge.core.common

import co.ab180.airbridge.core.common.coroutine.SerialCoroutineWorker
import co.ab180.airbridge.core.common.coroutine.SingleCoroutineWorker
import co.ab180.airbridge.core.common.coroutine.resume
import co.ab180.airbridge.core.common.coroutine.suspendCoroutineWithTimeout
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Collections

/** Runs in Robolectric's sandbox: kotlinx.coroutines reads android.os.Build, which must not load outside it. */
@RunWith(RobolectricTestRunner::class)
class CommonTest {
    @Test
    fun retryPolicyBacksOff() {
        // Trace: the first failure keeps the delay at 0, and the next three give 100, 200 and 300
        // ms, the last equal to maxDelayMillis. After those four failures canRetry is false.
        // succeeded() allows retries again and resets the delay to 0.
        val policy = RetryPolicy(baseDelayMillis = 100, maxDelayMillis = 300, maxRetries = 4)
        assertEquals(0, policy.getDelayInMillis())
        policy.failed()
        assertEquals(0, policy.getDelayInMillis())
        assertEquals(listOf(100L, 200L, 300L), (1..3).map { policy.failed(); policy.getDelayInMillis() })
        assertFalse(policy.canRetry())
        policy.succeeded()
        assertTrue(policy.canRetry())
        assertEquals(0, policy.getDelayInMillis())
    }

    @Test
    fun versionsOrderByMajorMinorPatch() {
        // Parts compare as numbers, major first: minor 10 beats minor 9, and major 2 beats
        // 1.99.99.
        assertTrue(Version(1, 10, 0) > Version(1, 9, 5))
        assertTrue(Version(2, 0, 0) > Version(1, 99, 99))
        assertTrue(Version(1, 2, 3) < Version(1, 2, 4))
        assertEquals(0, Version(1, 2, 3).compareTo(Version(1, 2, 3)))
    }

    @Test
    fun serialWorkerRunsOneBlockAtATime() = runBlocking {
        val worker = SerialCoroutineWorker("serial")
        val order = Collections.synchronizedList(mutableListOf<String>())
        val gate = CompletableDeferred<Unit>()
        val done = CompletableDeferred<Unit>()
        // Block 1 holds the worker at the gate, and nothing queued behind it may overtake it. The
        // failing block must not stop blocks 2 and 3 from running in order, and the cancelled
        // block never runs.
        worker.launch { order += "1 start"; gate.await(); order += "1 end" }
        worker.launch { error("a failed block") }
        worker.launch { order += "2" }
        worker.launch { order += "never" }.cancel()
        val last = worker.launch { order += "3"; done.complete(Unit) }
        gate.complete(Unit)
        withTimeout(5000) { done.await() }
        withTimeout(5000) { last.join() }
        assertFalse(last.isCancelled)
        assertEquals(listOf("1 start", "1 end", "2", "3"), order)
        worker.dealloc()
        // After dealloc the worker runs nothing: a new launch returns a job that is already
        // cancelled.
        assertTrue(worker.launch { order += "after" }.isCancelled)
    }

    @Test
    fun singleWorkerKeepsTheActiveJob() = runBlocking {
        val worker = SingleCoroutineWorker("single")
        val gate = CompletableDeferred<Unit>()
        val first = worker.launch { gate.await() }
        // While the first job is active, a new launch returns that same job and its block never
        // runs. Only after cancel() does launch start a new job.
        assertSame(first, worker.launch { error("must not run") })
        worker.cancel()
        val ran = CompletableDeferred<Unit>()
        assertNotSame(first, worker.launch { ran.complete(Unit) })
        withTimeout(5000) { ran.await() }
        worker.dealloc()
    }

    @Test
    fun suspendWithTimeout() = runBlocking {
        assertEquals("value", suspendCoroutineWithTimeout<String>(1000) { it.resume("value") })
        var late: CancellableContinuation<String>? = null
        // On timeout the result is null. The continuation handed out still exists, and resuming it
        // afterwards must not throw.
        assertNull(suspendCoroutineWithTimeout<String>(50) { late = it })
        late!!.resume("too late")
    }
}
