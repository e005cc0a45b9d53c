package io.flutter.plugin.editing

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import l2.DataState
import l2.ReadErrorState

/**
 * Holds [o]. 29: o is a flow of store states, and this the flow of their values (a read error is
 * thrown). 0: o is a write actor's count of remaining messages.
 */
@Suppress("ClassName", "UNCHECKED_CAST")
class a_2(private val caseId: Int, val o: Any?) : Flow<Any?> {
    override suspend fun collect(collector: FlowCollector<Any?>) {
        check(caseId == 29) { "Not a flow: $caseId" }
        (o as Flow<Any?>).collect {
            when (it) {
                is DataState -> collector.emit(it.value)
                is ReadErrorState -> throw it.error
                else -> error("Unexpected state $it")
            }
        }
    }
}
