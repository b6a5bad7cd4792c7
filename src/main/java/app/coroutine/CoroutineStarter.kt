/*
 * Runs a suspend lambda with a receiver at once on the calling thread, with the completion's
 * thread-context elements installed, then hands any immediate value or thrown error to the
 * completion.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.coroutine

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.probeCoroutineCreated
import kotlinx.coroutines.internal.restoreThreadContext
import kotlinx.coroutines.internal.updateThreadContext

object CoroutineStarter {
    fun <R, T> startCoroutineUndispatched(
        block: suspend R.() -> T, receiver: R,
        completion: Continuation<T>
    ) {
        val actualCompletion = probeCoroutineCreated(completion)
        val result: Any? //完成的恢复值
        try {
            val context = completion.context
            val oldValue = updateThreadContext(context, null)
            try {
                // Casting to Function2 calls the lambda directly, with no dispatcher; the finally
                // restores the old thread context even when it throws.
                result = (block as Function2<R, Continuation<T>, Any?>).invoke(receiver, actualCompletion)
            } finally {
                restoreThreadContext(context, oldValue)
            }
        } catch (e: Throwable) {
            actualCompletion.resumeWith(Result.failure(e))
            return
        }

        // A suspended block resumes the completion itself later.
        if (result !== COROUTINE_SUSPENDED) {
            actualCompletion.resumeWith(Result.success(result as T))
        }
    }
}
