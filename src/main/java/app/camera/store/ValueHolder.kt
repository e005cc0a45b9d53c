package app.camera.store

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Holds [value]. 29: value is a flow of store states, and this the flow of their values (a read
 * error is thrown). 0: value is a write actor's count of remaining messages.
 */
@Suppress("UNCHECKED_CAST")
class ValueHolder(private val caseId: Int, val value: Any?) : Flow<Any?> {
    override suspend fun collect(collector: FlowCollector<Any?>) {
        check(caseId == 29) { "Not a flow: $caseId" }
        (value as Flow<Any?>).collect {
            when (it) {
                is DataState -> collector.emit(it.value)
                is ReadErrorState -> throw it.error
                else -> error("Unexpected state $it")
            }
        }
    }
}
