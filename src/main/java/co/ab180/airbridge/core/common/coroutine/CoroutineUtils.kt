package co.ab180.airbridge.core.common.coroutine

import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.jvm.internal.Ref

/**
 * Kotlin coroutine suspension with a timeout.
 *
 * @return T if the [CancellableContinuation] is resumed before timeout otherwise null
 */
internal suspend fun <T> suspendCoroutineWithTimeout(
    timeMillis: Long,
    block: (CancellableContinuation<T>) -> Unit
): T? {
    // A nullable T resumed with null cannot be told apart from a timeout.
    val result = Ref.ObjectRef<T>()

    // On timeout the suspension is cancelled and result stays unset, so null is returned.
    withTimeoutOrNull(timeMillis) {
        result.element = suspendCancellableCoroutine(block = block)
    }

    return result.element
}

/**
 * Resume CoroutineContinuation only if it's not completed
 */
internal fun <T> CancellableContinuation<T>.resume(value: T) {
    // Skips continuations already resumed or cancelled, so a late or second callback does not
    // throw.
    if (isActive) {
        resumeWith(Result.success(value))
    }
}
