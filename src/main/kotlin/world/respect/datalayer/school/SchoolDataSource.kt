package world.respect.datalayer.school

import kotlinx.coroutines.flow.MutableStateFlow
import world.respect.datalayer.school.model.BookmarkDetails

/** In memory while the program runs; assignments are unit URLs. */
class SchoolDataSource {
    /**
     * Both are StateFlows, so the view model and the bookmark list see every update.
     */
    val bookmarks = MutableStateFlow<List<BookmarkDetails>>(emptyList())
    val assignments = MutableStateFlow<Set<String>>(emptySet())
}
