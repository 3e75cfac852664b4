/*
 * Backs the learning unit detail screen. It reads the unit and app publications from their URLs,
 * exposes the result as a StateFlow, and handles open, download, bookmark and assign. init starts
 * one background load and a combine that keeps isBookmarked and showAssignButton in step with
 * SchoolDataSource's flows. Download state lives both in pinState and on disk as the unit's
 * folder, and on construction an existing folder counts as READY. Files are named by the last path
 * segment of each href, so downloading and onClickOpen agree on local paths.
 */
package world.respect.shared.viewmodel.learningunit.detail

import androidx.compose.ui.platform.UriHandler
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ustadmobile.libcache.PublicationPinState
import com.ustadmobile.libcache.PublicationPinState.Status
import java.io.File
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import world.respect.datalayer.school.SchoolDataSource
import world.respect.datalayer.school.model.Bookmark
import world.respect.datalayer.school.model.BookmarkDetails
import world.respect.lib.dataloadstate.DataLoadState
import world.respect.lib.opds.model.OpdsPublication

/**
 * ignoreUnknownKeys lets OPDS fields that the model does not declare be skipped instead of failing
 * the read.
 */
private val json = Json { ignoreUnknownKeys = true }

/**
 * Until init's load finishes, the buttons stay disabled and the app shows Loading.
 */
data class LearningUnitDetailUiState(
    val lessonDetail: OpdsPublication? = null,
    val app: DataLoadState<OpdsPublication> = DataLoadState.Loading,
    val buttonsEnabled: Boolean = false,
    val isBookmarked: Boolean = false,
    val pinState: PublicationPinState = PublicationPinState(),
    val showAssignButton: Boolean = true,
)

class LearningUnitDetailViewModel(
    private val learningUnitUrl: String,
    appUrl: String,
    private val schoolDataSource: SchoolDataSource,
    downloadDir: File,
    private val uriHandler: UriHandler,
) : ViewModel() {

    private val unitDir = File(downloadDir, URLEncoder.encode(learningUnitUrl, "UTF-8"))

    /**
     * A folder left by an earlier download makes the unit start as READY.
     */
    private val _uiState = MutableStateFlow(
        LearningUnitDetailUiState(pinState = PublicationPinState(if (unitDir.isDirectory) Status.READY else Status.NOT_QUEUED))
    )

    val uiState = _uiState.asStateFlow()

    /**
     * The job is kept so that a second click on download can cancel it.
     */
    private var downloadJob: Job? = null

    init {
        viewModelScope.launch {
            // Both reads run on the IO dispatcher, off the main thread.
            val (app, unit) = withContext(Dispatchers.IO) {
                // The app read stays a Result so that its exception can be stored, while a failed
                // unit read simply becomes null.
                runCatching { read(appUrl) } to runCatching { read(learningUnitUrl) }.getOrNull()
            }
            _uiState.update {
                // buttonsEnabled is true only when the unit was read.
                it.copy(
                    app = app.fold({ DataLoadState.Ready(it) }, { DataLoadState.Error(it) }),
                    lessonDetail = unit,
                    buttonsEnabled = unit != null,
                )
            }
        }
        // StateFlows always hold a value, so this runs once straight away and again on every
        // change to either flow. It stops when viewModelScope is cleared.
        combine(schoolDataSource.bookmarks, schoolDataSource.assignments) { bookmarks, assignments ->
            _uiState.update { state ->
                state.copy(
                    isBookmarked = bookmarks.any { it.bookmark.learningUnitUrl == learningUnitUrl },
                    showAssignButton = learningUnitUrl !in assignments,
                )
            }
        }.launchIn(viewModelScope)
    }

    fun onClickOpen() {
        // Only the first link is opened; nothing happens before the unit is read or when it has no
        // links.
        val href = _uiState.value.lessonDetail?.links?.firstOrNull()?.href ?: return
        // When READY, this opens the local copy's file URI; in every other state, including
        // IN_PROGRESS, it opens the remote href.
        uriHandler.openUri(if (_uiState.value.pinState.status == Status.READY) file(href).toURI().toString() else href)
    }

    fun onClickDownload() {
        val unit = _uiState.value.lessonDetail ?: return
        // Acts as a toggle: any state other than NOT_QUEUED cancels a running copy or removes a
        // finished one.
        if (_uiState.value.pinState.status != Status.NOT_QUEUED) {
            // Cancellation is cooperative, so the copy loop stops at its next ensureActive check.
            downloadJob?.cancel()
            unitDir.deleteRecursively()
            setPinStatus(Status.NOT_QUEUED)
            return
        }
        // The status is set before launching, so a click in the meantime takes the cancel branch.
        setPinStatus(Status.IN_PROGRESS)
        downloadJob = viewModelScope.launch {
            val copied = withContext(Dispatchers.IO) {
                runCatching {
                    unitDir.mkdirs()
                    (unit.links + unit.images).forEach { link ->
                        ensureActive()
                        // Each URL is read whole into memory before it is written.
                        file(link.href).writeBytes(URL(link.href).readBytes())
                    }
                }.onFailure { unitDir.deleteRecursively() }.isSuccess
            }
            // A success gives READY, and any failure gives NOT_QUEUED so that the user can retry.
            setPinStatus(if (copied) Status.READY else Status.NOT_QUEUED)
        }
    }

    fun onClickBookmark() {
        val state = _uiState.value
        // Does nothing until the unit has been read.
        val metadata = state.lessonDetail?.metadata ?: return
        schoolDataSource.bookmarks.update { bookmarks ->
            val others = bookmarks.filterNot { it.bookmark.learningUnitUrl == learningUnitUrl }
            // If filtering shrank the list, the unit was bookmarked and is now removed; otherwise
            // a new entry is appended with the app load state as it is at this moment.
            if (others.size < bookmarks.size) others
            else others + BookmarkDetails(Bookmark(learningUnitUrl, metadata.language, metadata.type), state.app)
        }
    }

    /**
     * Assignments are a set, so repeated clicks add nothing new; the combine in init then hides
     * the assign button.
     */
    fun onClickAssign() {
        schoolDataSource.assignments.update { it + learningUnitUrl }
    }

    private fun setPinStatus(status: Status) = _uiState.update { it.copy(pinState = PublicationPinState(status)) }

    private fun file(href: String) = File(unitDir, href.substringAfterLast('/'))

    /**
     * Network and parse errors are thrown to the caller; init catches them with runCatching.
     */
    private fun read(url: String) = json.decodeFromString<OpdsPublication>(URL(url).readText())
}
