/*
 * Binds a coroutine's lifetime to the channel it fills and exposes for receiving, so ending either
 * ends the other. Every cancel entry point leads to cancelInternal, which cancels the buffer and
 * then the job with one CancellationException. Normal completion closes the buffer in onCompleted;
 * a failure closes it in onCancelled.
 */
package app.camera.flow

import kotlinx.coroutines.AbstractCoroutine
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.handleCoroutineException
import kotlin.coroutines.CoroutineContext

/**
 * A producer coroutine: its body sends into [buffer], and it is itself the receive side of
 * [buffer], which it closes when it ends (with its failure, if any). Cancelling the channel
 * cancels the coroutine too.
 */
@OptIn(InternalCoroutinesApi::class)
class ChannelProducer(
    parentContext: CoroutineContext,
    private val buffer: Channel<Any?>
) : AbstractCoroutine<Unit>(parentContext, true, true), ProducerScope<Any?>, Channel<Any?> by buffer {

    override val channel: SendChannel<Any?> get() = this

    override val isActive: Boolean get() = super.isActive

    @Deprecated("Binary compatibility", level = DeprecationLevel.HIDDEN)
    override fun cancel() = cancel(null as CancellationException?)

    @Suppress("MULTIPLE_DEFAULTS_INHERITED_FROM_SUPERTYPES_DEPRECATION_WARNING")
    override fun cancel(cause: CancellationException?) {
        // A second cancel does nothing, so the first cause is kept.
        if (isCancelled) return
        cancelInternal(cause ?: CancellationException("Producer was cancelled"))
    }

    @Suppress("MULTIPLE_DEFAULTS_INHERITED_FROM_SUPERTYPES_DEPRECATION_WARNING")
    @Deprecated("Binary compatibility", level = DeprecationLevel.HIDDEN)
    override fun cancel(cause: Throwable?): Boolean {
        cancelInternal(CancellationException("Producer was cancelled", cause))
        return true
    }

    override fun cancelInternal(cause: Throwable) {
        // A cause that is not a CancellationException is wrapped and kept as its cause.
        val exception = cause as? CancellationException ?: CancellationException(cause.message, cause)
        buffer.cancel(exception)
        super.cancelInternal(exception)
    }

    override fun onCompleted(value: Unit) {
        buffer.close()
    }

    override fun onCancelled(cause: Throwable, handled: Boolean) {
        // close returns false if the buffer is already closed. An unhandled failure would then be
        // lost, so it goes to the context's exception handler.
        if (!buffer.close(cause) && !handled) handleCoroutineException(context, cause)
    }
}
