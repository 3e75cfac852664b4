/*
 * Holds a bookmarked unit's URL, language and type together with the app's load state, which may
 * be null.
 */
package world.respect.datalayer.school.model

import world.respect.lib.dataloadstate.DataLoadState
import world.respect.lib.opds.model.OpdsPublication

data class Bookmark(val learningUnitUrl: String, val language: String?, val type: String?)

data class BookmarkDetails(val bookmark: Bookmark, val app: DataLoadState<OpdsPublication>?)
