/*
 * Returns the data only for Ready; both Loading and Error give null.
 */
package world.respect.lib.dataloadstate.ext

import world.respect.lib.dataloadstate.DataLoadState

fun <T> DataLoadState<T>.dataOrNull(): T? = (this as? DataLoadState.Ready<T>)?.data
