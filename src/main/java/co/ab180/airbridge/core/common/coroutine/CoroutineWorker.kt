/*
 * Gives subclasses a lazily built supervisor scope that logs uncaught failures under the worker's
 * name. launch runs blocks in this scope, and dealloc cancels and drops it, so the next access
 * builds a fresh scope.
 */
package co.ab180.airbridge.core.common.coroutine

import co.ab180.airbridge.core.common.log.AbTimber
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

open class CoroutineWorker(private val name: String, private val parentScope: CoroutineScope? = null) {
    private var _scope: CoroutineScope? = null
    protected val scope: CoroutineScope
        get() = _scope ?: run {
            val coroutineExceptionHandler = CoroutineExceptionHandler { _, throwable ->
                AbTimber.wtf(throwable, "Unexpected exception emitted in $name")
            }
            (if (parentScope != null) {
                // The new SupervisorJob replaces the parent's Job in the context, so this scope is
                // not a child of parentScope and is not cancelled with it.
                CoroutineScope(
                    parentScope.coroutineContext +
                        SupervisorJob() +
                        coroutineExceptionHandler
                )
            } else {
                // A supervisor here too, so one failed child does not cancel the others; dealloc
                // cancels it.
                CoroutineScope(SupervisorJob() + coroutineExceptionHandler)
            }).also {
                _scope = it
            }
        }

    open fun dealloc() {
        _scope?.apply {
            // Both branches above add a SupervisorJob, so a built scope always has a Job to
            // cancel.
            coroutineContext[Job]?.cancel() ?: throw IllegalStateException(
                "Scope cannot be cancelled because it does not have a job: $this"
            )
        }
        _scope = null
    }

    open fun launch(block: suspend CoroutineScope.() -> Unit): Job {
        return scope.launch(block = block)
    }
}
