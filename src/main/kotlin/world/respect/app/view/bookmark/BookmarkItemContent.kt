/*
 * Renders one bookmark as a two-row column: the top row shows the bookmarked app's first icon and
 * its title, both read from the app's load state via dataOrNull, and the bottom row shows the
 * bookmark's language and type. While the app is missing or not yet loaded, the top row shows no
 * icon and an empty title.
 */
package world.respect.app.view.bookmark

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp

import world.respect.app.app.RespectAsyncImage
import world.respect.app.components.langMapString
import world.respect.datalayer.school.model.BookmarkDetails
import world.respect.lib.dataloadstate.ext.dataOrNull
import world.respect.lib.opds.model.findIcons

@Composable
internal fun BookmarkItemContent(
    bookmarkDetails: BookmarkDetails
){
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The first icon of the app's publication, if it has one
            val icon = bookmarkDetails.app?.
            dataOrNull()?.findIcons()?.firstOrNull()

            // With no icon, the image is skipped but the spacer below still applies, so the title
            // stays 12dp from the start.
            icon?.let {
                RespectAsyncImage(
                    modifier =  Modifier.size(20.dp),
                    uri = it.href,
                    contentDescription = "",
                    contentScale = ContentScale.Crop
                )
            }

            Spacer(modifier = Modifier.width(12.dp))
            // The title is the app metadata title passed through langMapString, or an empty string
            // when the app, its data or its title is null.
            Text(
                text = bookmarkDetails.app?.dataOrNull()?.metadata?.title
                    ?.let { langMapString(it) } ?: "")
        }

        // spacedBy adds the 8dp gap only between items that are shown, so a null language leaves
        // the type at the row's start.
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ){

            bookmarkDetails.bookmark.language?.let {
                Text(
                    text = it
                )
            }

            bookmarkDetails.bookmark.type?.let {
                Text(text =it)
            }
        }
    }
}
