package co.ab180.airbridge.core.common.coroutine

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/**
 * CoroutineWorker that executes only a single task at a time.
 * If a task is already running, it returns the existing job instead of launching a new one.
 */
class SingleCoroutineWorker(
    name: String,
    scope: CoroutineScope? = null
) : CoroutineWorker(name = name, parentScope = scope) {
    private val lock = Any()

    private var job: Job? = null

    override fun launch(block: suspend CoroutineScope.() -> Unit): Job {
        synchronized(lock) {
            // While the current job is active, this returns that job and the new block never runs.
            if (job?.isActive == true) {
                return job!!
            }

            job = super.launch(block)
            return job!!
        }
    }

    fun isJobActive(): Boolean {
        synchronized(lock) {
            return job?.isActive == true
        }
    }

    fun cancel() {
        synchronized(lock) {
            job?.cancel()
            // Clearing the reference lets the next launch start at once, even before the cancelled
            // job has finished.
            job = null
        }
    }

    override fun dealloc() {
        cancel()
        super.dealloc()
    }
}
