package app.camera.flow

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.dropWhile
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.takeWhile

/**
 * A flow step on [target] and [other], picked by caseId. 0 (two-value form): target (a flow)
 * dropping values while other (a predicate) holds. 6: target (a flow) then other (an action) on
 * completion. 7: other (a flow) after target (an action) on start. 10: target (a flow) taking
 * values while other (a predicate) holds. 1: only holds target (the share session of a call).
 */
@Suppress("UNCHECKED_CAST")
class FlowStep(private val caseId: Int, val target: Any?, private val other: Any?) : Flow<Any?> {
    constructor(flow: Any?, predicate: Any?) : this(0, flow, predicate)

    override suspend fun collect(collector: FlowCollector<Any?>) {
        val step = when (caseId) {
            0 -> (target as Flow<Any?>).dropWhile { test(other, it) }
            6 -> (target as Flow<Any?>).onCompletion { (other as suspend (Any?) -> Any?)(it) }
            7 -> (other as Flow<Any?>).onStart { (target as suspend (Any?) -> Any?)(this) }
            10 -> (target as Flow<Any?>).takeWhile { test(other, it) }
            else -> throw UnsupportedOperationException("Not a flow: $caseId")
        }
        step.collect(collector)
    }

    private suspend fun test(predicate: Any?, value: Any?) = (predicate as suspend (Any?) -> Any?)(value) == true
}
