package app.camera.flow

import java.util.concurrent.CompletionStage
import kotlinx.coroutines.future.await

object FutureAwaiter {
    /** Suspends until the future completes, giving its value or throwing its failure. */
    suspend fun <T> await(future: CompletionStage<T>): T = future.await()
}
