/*
 * Declares a single operation that supplies lists of strings as a Kotlin Flow.
 */
package site.cyranex.store.data

import kotlinx.coroutines.flow.Flow

interface DataRepository {
    fun getData(): Flow<List<String>>
}
