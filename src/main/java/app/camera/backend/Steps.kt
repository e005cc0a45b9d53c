package app.camera.backend

import android.content.Intent
import app.camera.queue.PruningProcessingQueue
import kotlinx.coroutines.flow.SharingCommand
import app.camera.store.DataState
import app.camera.store.FinalState
import app.camera.store.StoreState
import kotlin.jvm.internal.Ref

/** A predicate on flow values. 4: the store state is not final. 5: the command is not START. */
class FilterStep(arity: Int, owner: Any?, private val caseId: Int) : suspend (Any?) -> Boolean {
    override suspend fun invoke(value: Any?): Boolean = when (caseId) {
        4 -> value !is FinalState
        5 -> value != SharingCommand.START
        else -> throw IllegalArgumentException("No filter $caseId")
    }
}

/** A condition on a value. 1: a subscription count shows a subscriber. */
class ConditionStep(arity: Int, owner: Any?, private val caseId: Int) : suspend (Any?) -> Boolean {
    override suspend fun invoke(value: Any?): Boolean = when (caseId) {
        1 -> (value as Int) > 0
        else -> throw IllegalArgumentException("No condition $caseId")
    }
}

/** What follows a result. 1: the job held by target (an ObjectRef) finished, so it is cleared. */
class ResultStep(private val target: Any?, owner: Any?, private val caseId: Int) : suspend (Any?) -> Any? {
    @Suppress("UNCHECKED_CAST")
    override suspend fun invoke(value: Any?): Any? {
        require(caseId == 1) { "No result step $caseId" }
        (target as Ref.ObjectRef<Any?>).element = null
        return Unit
    }
}

/**
 * A step on a value. 4: an element a [PruningProcessingQueue] (target) received joins its waiting
 * ones. 5: whether a store state is one not newer than the first state (target), so is dropped.
 * 12: the share intent built from the arguments (arg).
 */
class SuspendStep(private val target: Any?, private val arg: Any?, owner: Any?, private val caseId: Int) : suspend (Any?) -> Any? {
    constructor(target: Any?, owner: Any?, caseId: Int) : this(target, null, owner, caseId)

    @Suppress("UNCHECKED_CAST")
    override suspend fun invoke(value: Any?): Any? = when (caseId) {
        4 -> (target as PruningProcessingQueue).arrived(value)
        5 -> value is DataState && value.version <= (target as StoreState).version
        12 -> {
            val args = arg as Map<*, *>
            val send = Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, args["text"] as String)
            (args["subject"] as String?)?.let { send.putExtra(Intent.EXTRA_SUBJECT, it) }
            Intent.createChooser(send, null)
        }
        else -> throw IllegalArgumentException("No step $caseId")
    }
}
