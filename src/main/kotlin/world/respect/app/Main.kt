/*
 * Opens a desktop window with one learning unit's detail screen on the left and the school's
 * bookmarks on the right. A single SchoolDataSource feeds both sides. main checks the arguments,
 * builds the data source and the download folder, then creates the view model inside the window.
 * AppContent collects the bookmark flow, so the list redraws whenever the view model changes it.
 */
package world.respect.app

import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.application
import java.io.File
import world.respect.app.view.bookmark.BookmarkItemContent
import world.respect.app.view.learningunit.detail.LearningUnitDetailScreen
import world.respect.datalayer.school.SchoolDataSource
import world.respect.shared.viewmodel.learningunit.detail.LearningUnitDetailViewModel

fun main(args: Array<String>) {
    // Exactly two arguments are needed: args[0] is the learning unit URL and args[1] the app URL.
    // Any other count prints the usage line and returns before a window opens.
    if (args.size != 2) return println("Arguments: LEARNING_UNIT_URL APP_URL")
    // The view model and AppContent get this same instance, so a bookmark toggled on the left
    // shows up in the right-hand list.
    val schoolDataSource = SchoolDataSource()
    // The view model makes one folder per unit inside this folder.
    val downloadDir = File(System.getProperty("user.home"), "respect-downloads")
    application {
        Window(onCloseRequest = ::exitApplication, title = "Learning unit") {
            // The URI handler only exists inside the composition, which is why the view model is
            // built here rather than before application.
            val uriHandler = LocalUriHandler.current
            // remember keeps one view model across recompositions, so its initial loads start only
            // once.
            AppContent(
                remember { LearningUnitDetailViewModel(args[0], args[1], schoolDataSource, downloadDir, uriHandler) },
                schoolDataSource,
            )
        }
    }
}

/** The learning unit beside the school's bookmarks. */
@Composable
fun AppContent(viewModel: LearningUnitDetailViewModel, schoolDataSource: SchoolDataSource) {
    // Each new list emitted by the StateFlow recomposes this function.
    val bookmarks = schoolDataSource.bookmarks.collectAsState().value
    Row {
        // Both children have weight 1f, so the window is split into two equal halves.
        Row(Modifier.weight(1f)) { LearningUnitDetailScreen(viewModel) }
        LazyColumn(Modifier.weight(1f)) { items(bookmarks) { BookmarkItemContent(it) } }
    }
}
