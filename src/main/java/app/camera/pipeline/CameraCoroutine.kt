/*
 * Runs one of several camera, storage, layout, renderer, sharing and flow tasks as a single
 * suspend function, with caseId choosing the body and any value outside 0–15 running
 * launchSharing. The constructors fill firstArg, secondArg and, in some forms, thirdArg, and each
 * body casts them to the types it needs. A constructor form that does not match the caseId fails
 * with ClassCastException once invoke runs. The invoke argument is a scope, collector, producer,
 * camera list or sharing command for some cases and is ignored by the rest.
 */
package app.camera.pipeline

import app.camera.platform.CameraIds
import app.camera.platform.ErrorCode
import app.camera.platform.PlatformBridge
import app.camera.pipeline.BufferedChannelFlow
import app.camera.pipeline.FlowTask
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log
import app.camera.backend.Camera2Backend
import app.camera.backend.CameraFailure
import app.camera.backend.CameraOpener
import app.camera.backend.CameraStateCallback
import app.camera.backend.CameraStatusListener
import app.camera.backend.CloseAllRequest
import app.camera.backend.ConditionStep
import app.camera.backend.ErrorSource
import app.camera.backend.FilterStep
import app.camera.backend.QueueActor
import app.camera.backend.ResultStep
import app.camera.backend.StatusCollector
import app.camera.backend.SuspendStep
import kotlinx.coroutines.channels.ClosedSendChannelException as ChannelClosedException
import app.camera.queue.PruningProcessingQueue
import app.camera.layout.ChannelConsumer
import app.camera.layout.InlineExecutor
import app.camera.errors.CameraErrors
import app.camera.errors.CaptureFailure
import app.camera.renderer.RendererInitializer
import app.camera.store.ValueHolder
import channels.MethodResult
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.async
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ChannelResult
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharingCommand
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.newCoroutineContext
import kotlinx.coroutines.selects.select
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import app.camera.share.ShareLauncher
import app.camera.store.CompletionStep
import app.camera.store.DataState
import app.camera.store.FinalState
import app.camera.store.ReadErrorState
import app.camera.store.StoreImpl
import app.camera.store.StoreState
import app.camera.store.StoreStep
import app.camera.store.UninitializedState
import app.camera.store.UpdateMessage
import app.camera.capture.CaptureOptions
import app.camera.layout.UnregisterAction
import app.camera.layout.WindowLayoutAdapter
import app.camera.layout.LayoutBackend
import app.camera.flow.FutureAwaiter
import app.camera.renderer.PlatformError
import app.camera.renderer.RendererType
import app.camera.presence.CameraPresenceSource
import app.camera.share.ShareCall
import maps.PlatformUtils
import app.camera.capture.CaptureConfig
import app.camera.capture.CaptureController
import app.camera.capture.CaptureRequestQueue
import app.camera.capture.PendingCapture
import app.camera.flow.FlowStep
import app.camera.share.ShareSession
import app.camera.flow.ChannelProducer
import app.camera.flow.CallbackChannelFlow
import app.camera.flow.SubscriptionCommands

/**
 * Unchecked casts are suppressed because every body turns Any? arguments into generic types such
 * as FlowCollector<Any?> or Channel<Any?>.
 */
@Suppress("UNCHECKED_CAST")
@OptIn(ExperimentalCoroutinesApi::class, InternalCoroutinesApi::class)
class CameraCoroutine(
    private val firstArg: Any?,
    private val secondArg: Any?,
    private val caseId: Int
) : suspend (Any?) -> Any? {
    /**
     * Only the four-argument constructors set this, so cases that read it (2, 3, 8, 10, 11, 13 and
     * the default launchSharing) need one of those forms.
     */
    private var thirdArg: Any? = null

    /**
     * Fixes caseId 6, so invoke runs updateStoreData with the store as firstArg and the transform
     * as secondArg.
     */
    constructor(store: StoreImpl, transform: suspend (Any?) -> Any?) : this(store, transform, 6)

    /**
     * The leading parameter becomes thirdArg, so the call order differs from the field order.
     */
    constructor(thirdArg: Any?, firstArg: Any?, secondArg: Any?, caseId: Int) : this(firstArg, secondArg, caseId) {
        this.thirdArg = thirdArg
    }

    /**
     * Leaves firstArg null and thirdArg unset, which suits only bodies that read just secondArg.
     */
    constructor(secondArg: Any?, caseId: Int) : this(null, secondArg, caseId)

    /**
     * The controller becomes thirdArg, which cases 10 and 11 use to find the capture processor.
     */
    constructor(controller: CaptureController, firstArg: Any?, secondArg: Any?, caseId: Int) : this(firstArg, secondArg, caseId) {
        this.thirdArg = controller
    }

    /**
     * The cast of value depends on the case, so the caller must pass the matching kind of object
     * or null.
     */
    override suspend fun invoke(value: Any?): Any? = when (caseId) {
        0 -> collectChannelFlow(value as CoroutineScope)
        1 -> shutdownBackend()
        2 -> collectCameraStatus()
        3 -> openCamera()
        4 -> processQueue(value as CoroutineScope)
        5 -> emitStoreData(value as FlowCollector<Any?>)
        6 -> updateStoreData(value as CoroutineScope)
        7 -> trackWindowLayout(value as ProducerScope<Any?>)
        8 -> initializeRenderer()
        9 -> onCameraSetChanged(value as List<*>)
        10 -> applyCaptureOptions()
        11 -> applyCaptureConfig()
        12 -> cancelPendingCaptures()
        13 -> share()
        14 -> sendElement()
        15 -> handleSharingCommand(value as SharingCommand)
        else -> launchSharing()
    }

    /**
     * Emits every element that the producer coroutine sends, and returns once the channel closes.
     */
    private suspend fun collectChannelFlow(scope: CoroutineScope): Any? {
        val collector = firstArg as FlowCollector<Any?>
        val flow = secondArg as BufferedChannelFlow
        // An optional channel (-3) is produced with the default buffered capacity (-2)
        val capacity = if (flow.capacity == -3) -2 else flow.capacity
        val producer = ChannelProducer(
            scope.newCoroutineContext(flow.context),
            Channel<Any?>(capacity, flow.onBufferOverflow)
        )
        // ATOMIC start schedules the producer even if the scope is cancelled before it first runs.
        producer.start(CoroutineStart.ATOMIC, producer, FlowTask(flow, null, 0))
        collector.emitAll(producer)
        return Unit
    }

    /**
     * Takes a snapshot of activeCameras under the lock and awaits each closure outside it, so slow
     * closures do not hold the lock. A camera that fails to close is only logged.
     */
    private suspend fun shutdownBackend(): Any? {
        val backend = secondArg as Camera2Backend
        val cameras = synchronized(backend.lock) { backend.activeCameras }
        for (camera in cameras) {
            Log.d("CXCP", "Camera2Backend#shutdownAsync: Awaiting closure from $camera")
            if (!camera.awaitClosed()) {
                Log.w("CXCP", "Failed to await closure from $camera!")
            }
        }
        Log.d("CXCP", "Camera2Backend#shutdownAsync: Closing all cameras (if any)")
        val actor = backend.cameraActor
        // Completes the closed signal before the close-all request is queued.
        actor.controller.state.closed.complete(Unit)
        val request = CloseAllRequest()
        val done = request.done
        // If the queue refuses the request because it is full or closed, done is completed here so
        // the await below cannot hang.
        if (actor.requestQueue.channel.trySend(request).isFailure) {
            Log.e("CXCP", "Camera close all request failed!")
            done.complete(Unit)
        }
        done.await()
        return Unit
    }

    /**
     * Suspends for as long as the tracker flow runs, passing each status to a collector built from
     * the camera id and listener.
     */
    private suspend fun collectCameraStatus(): Any? {
        val actor = thirdArg as QueueActor
        (actor.tracker as CallbackChannelFlow).collect(
            StatusCollector(0, firstArg as String, secondArg as CameraStatusListener)
        )
        return Unit
    }

    /**
     * Not suspending, and it always returns null. Exceptions from the bridge are logged, and a
     * nonzero error code is reported to the callback as a CAMERA2_EXCEPTION failure, while code 0
     * gets no callback.
     */
    private fun openCamera(): Any? {
        val callback = secondArg as CameraStateCallback
        val cameraId = firstArg as String
        try {
            ((thirdArg as CameraOpener).bridge as PlatformBridge).openCamera(cameraId, callback)
        } catch (e: Exception) {
            Log.w("CXCP", "Failed to open " + CameraIds.describe(cameraId), e)
            val errorCode = CameraErrors.errorCodeOf(e)
            if (errorCode != 0) {
                callback.onError(null, CameraFailure(ErrorSource.CAMERA2_EXCEPTION, ErrorCode(errorCode), e, 2))
            }
            CameraErrors.errorCodeOf(e)
        }
        return null
    }

    /**
     * Serial processing loop: each pass waits for either a new channel item or the current job's
     * result, then starts a job for the head of pending if none is active. Cancellation ends the
     * loop with no failure, while any other throwable is recorded, passed to release and rethrown.
     */
    private suspend fun processQueue(scope: CoroutineScope): Any? {
        val queue = secondArg as PruningProcessingQueue
        val pending = queue.pending as ArrayDeque<Any?>
        val processingJob = Ref.ObjectRef<Deferred<Any?>?>()
        var failure: Throwable? = null
        while (scope.isActive) {
            try {
                select<Any?> {
                    (queue.channel as Channel<Any?>).onReceive(SuspendStep(queue, null, 4))
                    // The await clause is added only while a job exists, so with no job the select
                    // waits on the channel alone.
                    val job = processingJob.element
                    if (job != null) {
                        job.onAwait(ResultStep(processingJob, null, 1))
                    }
                }
            } catch (e: CancellationException) {
                Log.d("CXCP", "PruningProcessingQueue: Scope cancelled")
                break
            } catch (e: Throwable) {
                Log.e("CXCP", "Encountered exception during processing", e)
                failure = e
                break
            }
            // The head is removed only after its job is created and found not cancelled, so on
            // that break the item stays in pending for release.
            if (pending.isNotEmpty() && processingJob.element == null) {
                val next = pending.first()
                val job = scope.async(block = FlowTask(queue, next, null))
                if (job.isCancelled) {
                    Log.i("CXCP", "Unable to process $next due to Job cancellation")
                    break
                }
                pending.removeFirst()
                processingJob.element = job
            }
        }
        // Runs once the loop ends, by break or by the scope becoming inactive, with failure null
        // unless a non-cancellation error occurred.
        PruningProcessingQueue.release(queue, failure)
        if (failure != null) {
            throw failure
        }
        return null
    }

    /**
     * Reads the current state on the store's scope first. DataState emits its value,
     * UninitializedState raises an error, ReadErrorState rethrows its error, and FinalState
     * returns without emitting.
     */
    private suspend fun emitStoreData(collector: FlowCollector<Any?>): Any? {
        val store = secondArg as StoreImpl
        val state = withContext(store.scope.coroutineContext, StoreStep(store, null, 2)) as StoreState
        if (state is DataState) {
            collector.emit(state.value)
        } else if (state is UninitializedState) {
            error("This is a bug in DataStore. Please file a bug at: https://issuetracker.google.com/issues/new?component=907884&template=1466542")
        } else if (state is ReadErrorState) {
            throw state.error
        } else if (state is FinalState) {
            return Unit
        }
        // The update chain starts from the in-memory cache flow and takes the first-read state
        // through SuspendStep. The collector then gets whatever the chain emits until it ends.
        val started = FlowStep(7, StoreStep(store, null, 0), store.inMemoryCache.flow)
        val limited = FlowStep(10, started, FilterStep(2, null, 4))
        val newer = FlowStep(limited, SuspendStep(state, null, 5))
        val mapped = ValueHolder(29, newer)
        val updates = FlowStep(6, mapped, CompletionStep(store, null))
        collector.emitAll(updates)
        return Unit
    }

    /**
     * Wraps the transform, an acknowledgement deferred, the cached state and the caller's context
     * into one message for the write actor, then suspends until the actor completes the
     * acknowledgement.
     */
    private suspend fun updateStoreData(scope: CoroutineScope): Any? {
        val store = firstArg as StoreImpl
        val ack = CompletableDeferred<Any?>()
        val message = UpdateMessage(
            secondArg as (suspend (Any?) -> Any?),
            ack,
            store.inMemoryCache.currentState(),
            scope.coroutineContext
        )
        val actor = store.writeActor
        val result = (actor.queue as Channel<Any?>).trySend(message)
        // A closed queue rethrows its close cause, or a ClosedSendChannelException when it closed
        // normally. Any other send failure makes check throw IllegalStateException.
        if (result.isClosed) {
            throw result.exceptionOrNull() ?: ChannelClosedException("Channel was closed normally")
        }
        check(!result.isFailure)
        // Only the first pending message starts the consumer
        if (((actor.tracker as ValueHolder).value as AtomicInteger).getAndIncrement() == 0) {
            (actor.scope as CoroutineScope).launch(block = FlowTask(actor, null, 12))
        }
        return ack.await()
    }

    /**
     * The listener forwards layout changes into the producer channel, and the executor runs
     * callbacks on the calling thread.
     */
    private suspend fun trackWindowLayout(producer: ProducerScope<Any?>): Any? {
        val adapter = firstArg as WindowLayoutAdapter
        val listener = ChannelConsumer(2, producer)
        (adapter.backend as LayoutBackend).register(secondArg as Activity, InlineExecutor(), listener)
        // Keeps the flow open until the channel is closed or cancelled, then runs UnregisterAction
        // to remove the listener.
        producer.awaitClose(UnregisterAction(1, adapter, listener))
        return Unit
    }

    /**
     * Always sends exactly one reply through the bridge: the wrapped result on success, or a
     * three-element error list.
     */
    private suspend fun initializeRenderer(): Any? {
        val reply: List<Any?> = try {
            val initializer = thirdArg as RendererInitializer
            val rendererType = firstArg as RendererType?
            // Suspends until the initializer resumes the stored continuation
            val result = suspendCoroutineUninterceptedOrReturn<Any?> { continuation ->
                if (initializer.initialized || RendererInitializer.pendingResult != null) {
                    throw PlatformError(
                        "Renderer already initialized",
                        "Renderer initialization called multiple times",
                        null
                    )
                }
                RendererInitializer.pendingResult = continuation
                // Maps the enum to the platform code: null gives 0, ordinal 0 gives 1 and ordinal
                // 1 gives 2, so a type with ordinal 1 initializes with renderer 2.
                val renderer = when (rendererType?.ordinal) {
                    null -> 0
                    0 -> 1
                    1 -> 2
                    else -> throw IncompatibleClassChangeError()
                }
                PlatformUtils.initialize(initializer.context as Context, renderer, initializer)
                // Returning the suspended marker means the result arrives only when the
                // initializer resumes the stored continuation.
                COROUTINE_SUSPENDED
            }
            PlatformUtils.wrapResult(result)
        } catch (e: Throwable) {
            // A PlatformError keeps its own code, message and details. Other throwables use the
            // class simple name, their string form, and the cause plus the stack trace.
            if (e is PlatformError) {
                listOf(e.code, e.errorMessage, e.details)
            } else {
                listOf(
                    e.javaClass.simpleName,
                    e.toString(),
                    "Cause: " + e.cause + ", Stacktrace: " + Log.getStackTraceString(e)
                )
            }
        }
        (secondArg as PlatformBridge).reply(reply)
        return Unit
    }

    /**
     * Ignores emissions while monitoring is off. The first accepted emission triggers a fresh
     * query instead of using the list, and later ones update the cameras directly.
     */
    private suspend fun onCameraSetChanged(cameras: List<*>): Any? {
        val source = firstArg as CameraPresenceSource
        val firstUpdate = secondArg as Ref.BooleanRef
        Log.d("PipePresenceSrc", "Flow emitted new camera set: " + cameras.joinToString())
        if (!source.monitoring.get()) {
            Log.d("PipePresenceSrc", "Ignoring camera update because monitoring is stopped.")
        } else if (!firstUpdate.element) {
            source.updateCameras(cameras, null)
        } else {
            Log.i("PipePresenceSrc", "Handling first camera set, triggering fresh query.")
            FutureAwaiter.await(source.queryCameras())
            // The flag is cleared only after the query finishes, so if the await throws, the next
            // emission is again treated as the first.
            firstUpdate.element = false
        }
        return Unit
    }

    /**
     * Delegates to the controller's processor and returns whatever its deferred completes with.
     * Errors from the deferred propagate to the caller.
     */
    private suspend fun applyCaptureOptions(): Any? {
        val deferred = CaptureController.processorOf(thirdArg as CaptureController)
            .applyOptions(firstArg as Map<*, *>, secondArg as CaptureOptions)
        return deferred.await()
    }

    /**
     * Same as case 10 except that the config comes first and the map second in the processor call.
     */
    private suspend fun applyCaptureConfig(): Any? {
        val deferred = CaptureController.processorOf(thirdArg as CaptureController)
            .applyConfig(firstArg as CaptureConfig, secondArg as Map<*, *>)
        return deferred.await()
    }

    /**
     * Drains the queue while holding the mutex, failing each pending capture with code 3 so its
     * awaiting callers resume with an error. Null polls are skipped.
     */
    private suspend fun cancelPendingCaptures(): Any? {
        val queue = secondArg as CaptureRequestQueue
        queue.mutex.withLock {
            while (!queue.pending.isEmpty()) {
                val request = queue.pending.poll() as PendingCapture?
                if (request != null) {
                    request.result.completeExceptionally(
                        CaptureFailure(3, "Capture request is cancelled due to a reset", null)
                    )
                }
            }
        }
        return Unit
    }

    private suspend fun share(): Any? {
        val call = firstArg as ShareCall
        val result = call.result as MethodResult
        val pending = call.pending as FlowStep
        val launcher = thirdArg as ShareLauncher
        try {
            // The intent is built on the launcher's dispatcher from the argument map, and
            // launching happens back on the caller's context.
            val intent = withContext(
                launcher.dispatcher as CoroutineDispatcher,
                SuspendStep(launcher, secondArg as Map<*, *>, null, 12)
            )
            ShareLauncher.launch(launcher, intent as Intent)
        } catch (e: CancellationException) {
            // Cancellation is rethrown so that a cancelled coroutine is not reported as a failed
            // share.
            throw e
        } catch (e: Throwable) {
            // Marking the session completed and dropping its callback before reporting the error
            // leaves the session finished after a failure.
            val session = pending.target as ShareSession
            session.completed.set(true)
            session.callback = null
            result.error("Share failed", e.message, e)
        }
        return Unit
    }

    /**
     * Suspends until the channel accepts the element. Any failure, cancellation included because
     * runCatching catches it, becomes a closed ChannelResult carrying the cause.
     */
    private suspend fun sendElement(): Any? {
        val channel = firstArg as SendChannel<Any?>
        val outcome = runCatching { channel.send(secondArg) }
        return if (outcome.isFailure) {
            ChannelResult.closed<Unit>(outcome.exceptionOrNull())
        } else {
            ChannelResult.success(Unit)
        }
    }

    /**
     * START collects upstream into the shared flow until upstream ends or the collection is
     * cancelled. STOP does nothing here, and reset also clears the replay cache.
     */
    private suspend fun handleSharingCommand(command: SharingCommand): Any? {
        val upstream = firstArg as Flow<Any?>
        val shared = secondArg as MutableSharedFlow<Any?>
        when (command) {
            SharingCommand.START -> upstream.collect(shared)
            SharingCommand.STOP -> {}
            SharingCommand.STOP_AND_RESET_REPLAY_CACHE -> shared.resetReplayCache()
        }
        return Unit
    }

    /**
     * Eagerly collects at once. Lazily waits until the subscription count first satisfies the
     * condition step and then collects. Any other strategy turns subscription counts into
     * commands.
     */
    private suspend fun launchSharing(): Any? {
        val started = thirdArg as SharingStarted
        val upstream = firstArg as Flow<Any?>
        val shared = secondArg as MutableSharedFlow<Any?>
        if (started === SharingStarted.Eagerly) {
            upstream.collect(shared)
            return Unit
        }
        if (started !== SharingStarted.Lazily) {
            val commands = FlowStep(
                shared.subscriptionCount.transformLatest(SubscriptionCommands(started, null)),
                FilterStep(2, null, 5)
            ) as Flow<Any?>
            val action = CameraCoroutine(upstream, shared, 15)
            // collectLatest cancels the running handler when a new command arrives, which is how
            // STOP ends an active START. distinctUntilChanged keeps repeated STARTs from
            // restarting the collection.
            commands.distinctUntilChanged().distinctUntilChanged().collectLatest { action(it) }
            return Unit
        }
        shared.subscriptionCount.first(ConditionStep(2, null, 1))
        upstream.collect(shared)
        return Unit
    }
}
