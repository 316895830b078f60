package co.ab180.airbridge.core.common.coroutine

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import java.util.concurrent.CancellationException

/**
 * CoroutineWorker that executes tasks serially using a Channel.
 * Ensures that only one task is running at a time, and new tasks wait for the previous one to complete.
 */
class SerialCoroutineWorker(
    name: String,
    scope: CoroutineScope? = null
) : CoroutineWorker(name = name, parentScope = scope) {

    data class WorkItem(
        val block: suspend CoroutineScope.() -> Unit,
        val job: CompletableJob
    )

    private val channel = Channel<WorkItem>(Channel.UNLIMITED)
    private var processorJob: Job? = null

    init {
        startProcessorJob()
    }

    private fun startProcessorJob() {
        processorJob = scope.launch {
            for (workItem in channel) {
                // Items cancelled while still queued are dropped without running.
                if (workItem.job.isCancelled) continue

                // Making the item's own job the parent means cancelling the Job returned by launch
                // also cancels its running block, and join holds the loop until the block ends, so
                // only one block runs at a time.
                val childJob = launch(workItem.job) {
                    workItem.block(this)
                }

                // Errors while waiting for an item are ignored so the loop keeps going
                try {
                    childJob.join()
                } catch (e: Throwable) {
                }
                // The block has ended: completing the item's job lets joins on the Job returned by launch return.
                workItem.job.complete()
            }
        }
    }

    override fun launch(block: suspend CoroutineScope.() -> Unit): Job {
        val parentJob = scope.coroutineContext[Job]
        // Each task's job is a child of the scope's job, so cancelling the scope cancels queued
        // and running tasks.
        val newJob = Job(parentJob)
        val workItem = WorkItem(block, newJob)

        // With unlimited capacity, trySend fails only once the channel is closed.
        val result = channel.trySend(workItem)
        if (result.isClosed) {
            newJob.cancel(CancellationException("Worker is shutting down."))
        }

        return newJob
    }

    override fun dealloc() {
        channel.close()
        super.dealloc()
    }
}
