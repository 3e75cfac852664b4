/*
 * Drives AppContent end to end against JSON and files written to a temporary folder and read
 * through file: URLs. start writes those files, builds the view model with a URI handler that
 * records every opened URI, and shows the screen. Each test then clicks nodes by their visible
 * text and checks the files on disk, the recorded URIs and the SchoolDataSource flows.
 */
package world.respect.app

import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.ustadmobile.libcache.PublicationPinState.Status
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import world.respect.datalayer.school.SchoolDataSource
import world.respect.datalayer.school.model.Bookmark
import world.respect.lib.dataloadstate.DataLoadState
import world.respect.shared.viewmodel.learningunit.detail.LearningUnitDetailViewModel

class AppContentTest {
    @get:Rule
    val rule = createComposeRule()

    @get:Rule
    val tmp = TemporaryFolder()

    /**
     * All tests share this data source, so a test can check the bookmarks and assignments the view
     * model writes.
     */
    private val school = SchoolDataSource()
    private val opened = mutableListOf<String>()
    /**
     * The downloads folder is not created here; the view model's mkdirs creates it on the first
     * download.
     */
    private val downloads get() = tmp.root.resolve("downloads")

    private fun url(name: String) = tmp.root.resolve(name).toURI().toString()

    private fun start(
        app: String = """{"metadata": {"title": "Maths app"}}""",
        unit: String = """{"metadata": {"title": "Counting", "subtitle": "To ten", "language": "en", "@type": "Book"},
            "links": [{"href": "${url("index.html")}"}], "images": [{"href": "${url("cover.png")}"}]}""",
    ): LearningUnitDetailViewModel {
        // index.html and cover.png are written so that downloading both hrefs in the default unit
        // can succeed.
        for ((name, text) in mapOf("app.json" to app, "unit.json" to unit, "index.html" to "", "cover.png" to "")) {
            tmp.root.resolve(name).writeText(text)
        }
        // Opened URIs are recorded instead of opening a browser.
        val uriHandler = object : UriHandler { override fun openUri(uri: String) { opened += uri } }
        val viewModel = LearningUnitDetailViewModel(url("unit.json"), url("app.json"), school, downloads, uriHandler)
        rule.setContent { AppContent(viewModel, school) }
        return viewModel
    }

    private fun click(text: String) = rule.onNodeWithText(text).performClick()

    /**
     * Waits up to 9000 ms, because loading and copying run on the IO dispatcher.
     */
    private fun waitFor(text: String) = rule.waitUntil(9000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().any() }

    @Test
    fun showsDownloadsOpensBookmarksAndAssigns() {
        start()
        waitFor("Counting")
        rule.onNodeWithText("To ten").assertExists()
        rule.onNodeWithText("Maths app").assertExists()
        click("Download")
        waitFor("Downloaded")
        // There should be exactly one folder, the one for this unit.
        val dir = downloads.listFiles()!!.single()
        assertEquals(setOf("index.html", "cover.png"), dir.list()!!.toSet())
        click("Open")
        // Once downloaded, Open must hand over the local file URI, not the remote href.
        assertEquals(listOf(dir.resolve("index.html").toURI().toString()), opened)
        // Clicking again while READY deletes the copy.
        click("Downloaded")
        assertTrue(downloads.list()!!.isEmpty())

        click("Bookmark")
        // The bookmark takes its language and @type from the unit's metadata.
        assertEquals(Bookmark(url("unit.json"), "en", "Book"), school.bookmarks.value.single().bookmark)
        // Once the bookmark row exists, the app title is expected in two places.
        rule.onAllNodesWithText("Maths app").assertCountEquals(2)
        click("Bookmark")
        assertTrue(school.bookmarks.value.isEmpty())
        click("Assign")
        rule.onNodeWithText("Assign").assertDoesNotExist()
        assertEquals(setOf(url("unit.json")), school.assignments.value)
    }

    @Test
    fun unreadableAppAndFileLeaveTheUnitShownAndNothingDownloaded() {
        // App text that is not JSON makes the app load fail while the unit still loads.
        val viewModel = start(app = "")
        waitFor("Counting")
        assertTrue(viewModel.uiState.value.app is DataLoadState.Error)
        click("Bookmark")
        // Bookmarking still works while the app is in Error, and the type text Book is expected on
        // screen.
        rule.onNodeWithText("Book").assertExists()
        // Without index.html, reading the first link fails, so the download fails and its folder
        // is removed.
        tmp.root.resolve("index.html").delete()
        click("Download")
        // The failed download must return to NOT_QUEUED.
        rule.waitUntil { viewModel.uiState.value.pinState.status == Status.NOT_QUEUED }
        assertTrue(downloads.list()!!.isEmpty())
    }

    @Test
    fun unreadableUnitDisablesTheButtons() {
        // A unit that cannot be read leaves lessonDetail null, so buttonsEnabled stays false.
        start(unit = "")
        // Waiting for the app title ensures the load has finished before the button is checked.
        waitFor("Maths app")
        rule.onNodeWithText("Open").assertIsNotEnabled()
    }
}
