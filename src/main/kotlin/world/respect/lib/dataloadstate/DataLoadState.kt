/*
 * A load result: still loading, ready with its data, or failed with the thrown exception.
 */
package world.respect.lib.dataloadstate

sealed class DataLoadState<out T> {
    data object Loading : DataLoadState<Nothing>()
    data class Ready<T>(val data: T) : DataLoadState<T>()
    data class Error(val exception: Throwable) : DataLoadState<Nothing>()
}
