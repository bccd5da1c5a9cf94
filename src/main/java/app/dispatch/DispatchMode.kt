@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.dispatch

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.CoroutineStackFrame
import kotlinx.coroutines.internal.DispatchedContinuation
import kotlinx.coroutines.internal.recoverFromStackFrame
import kotlinx.coroutines.internal.restoreThreadContext
import kotlinx.coroutines.internal.updateThreadContext

const val MODE_ATOMIC = 0

const val MODE_CANCELLABLE = 1

const val MODE_CANCELLABLE_REUSABLE = 2

const val MODE_UNDISPATCHED = 4

const val MODE_UNINITIALIZED = -1

internal fun <T> DispatchTask<T>.resume(mode: Int) {
    if (assertionsEnabled && mode == MODE_UNINITIALIZED) throw AssertionError() // invalid mode value for this method
    val delegate = this.continuation
    val undispatched = mode == MODE_UNDISPATCHED
    // Only when both modes are cancellable, or both are not, does this task dispatch itself.
    if (!undispatched && delegate is DispatchedContinuation<*> && mode.isCancellableMode == this.mode.isCancellableMode) {
        // dispatch directly using this instance's Runnable implementation
        val dispatcher = delegate.dispatcher
        val context = delegate.context
        if (dispatcher.isDispatchNeeded(context)) {
            dispatcher.dispatch(context, this)
        } else {
            resumeUnconfined()
        }
    } else {
        // delegate is no DispatchedContinuation, the cancellable modes differ,
        // or undispatched mode was requested
        resumeWithDelegate(delegate, undispatched)
    }
}

internal fun <T> DispatchTask<T>.resumeWithDelegate(delegate: Continuation<T>, undispatched: Boolean) {
    // The state is read once, so the failure check and the success value come from the same state.
    val state = takeState()
    val exception = getExceptionalResult(state)
    val result = if (exception != null) Result.failure(exception) else Result.success(getSuccessfulResult<T>(state))
    if (undispatched) {
        // Undispatched mode requires a DispatchedContinuation; the cast throws for any other
        // delegate.
        val dispatched = delegate as DispatchedContinuation<T>
        val context = dispatched.context
        // The thread context is restored in finally, even if resumeWith throws.
        val oldValue = updateThreadContext(context, dispatched.countOrElement)
        try {
            dispatched.continuation.resumeWith(result)
        } finally {
            restoreThreadContext(context, oldValue)
        }
    } else delegate.resumeWith(result)
}

private fun <T> DispatchTask<T>.resumeUnconfined() {
    val eventLoop = ThreadLocalEventLoop.eventLoop
    if (eventLoop.isUnconfinedLoopActive) {
        // an unconfined loop is already running: queue this task into it
        eventLoop.dispatchUnconfined(this)
    } else {
        // run this task here, then the unconfined tasks queued meanwhile
        runUnconfinedEventLoop(eventLoop) {
            resumeWithDelegate(continuation, undispatched = true)
        }
    }
}

/**
 * Runs [block] and then the unconfined tasks of [eventLoop] until none is left.
 */
internal inline fun DispatchTask<*>.runUnconfinedEventLoop(
    eventLoop: EventLoop,
    block: () -> Unit
) {
    // Counting this use first marks the unconfined loop active, so nested resumes are queued
    // instead of recursing.
    eventLoop.incrementUseCount(unconfined = true)
    try {
        block()
        while (true) {
            // break when all unconfined continuations were executed
            if (!eventLoop.processUnconfinedEvent()) break
        }
    } catch (e: Throwable) {
        // Failures from the block or from queued tasks are handled here and do not propagate.
        handleFatalException(e, null)
    } finally {
        eventLoop.decrementUseCount(unconfined = true)
    }
}

/**
 * Resumes this continuation with [exception], recovering its stack trace from this frame when that is enabled.
 */
internal fun Continuation<*>.resumeWithException(exception: Throwable) {
    resumeWith(Result.failure(if (recoverStackTraces && this is CoroutineStackFrame) recoverFromStackFrame(exception, this) else exception))
}

/**
 * Modes 1 and 2 both count as cancellable; 0 and 4 do not.
 */
internal val Int.isCancellableMode get() = this == MODE_CANCELLABLE || this == MODE_CANCELLABLE_REUSABLE

internal val Int.isReusableMode get() = this == MODE_CANCELLABLE_REUSABLE
