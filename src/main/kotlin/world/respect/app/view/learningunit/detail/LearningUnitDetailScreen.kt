/*
 * Renders the detail view of one learning unit as a scrolling column of three items: a header with
 * the lesson image, title and subtitle plus the owning app's icon and name, a full-width open
 * button, and a row of quick actions for download, bookmark and, when allowed, assign. The
 * overload taking the view model collects its uiState flow and passes its click handlers by
 * reference to the stateless overload. That overload draws only from the given state and
 * callbacks, so it can be shown without a view model. Every button reads the same buttonsEnabled
 * flag, so they are all enabled or disabled together.
 */
package world.respect.app.view.learningunit.detail

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bookmark
import androidx.compose.material.icons.filled.NearMe
import androidx.compose.material.icons.outlined.BookmarkBorder
import androidx.compose.material3.Button
import androidx.compose.material3.ListItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.ustadmobile.libcache.PublicationPinState
import com.ustadmobile.libuicompose.theme.black
import com.ustadmobile.libuicompose.theme.white

import org.jetbrains.compose.resources.stringResource

import world.respect.app.app.RespectAsyncImage
import world.respect.app.components.RespectOfflineItemStatusIcon
import world.respect.app.components.RespectQuickActionButton
import world.respect.app.components.langMapString
import world.respect.lib.dataloadstate.ext.dataOrNull
import world.respect.lib.opds.model.findIcons
import world.respect.shared.generated.resources.Res
import world.respect.shared.generated.resources.assign
import world.respect.shared.generated.resources.bookmark
import world.respect.shared.generated.resources.cancel
import world.respect.shared.generated.resources.download
import world.respect.shared.generated.resources.downloaded
import world.respect.shared.generated.resources.open
import world.respect.shared.viewmodel.learningunit.detail.LearningUnitDetailUiState
import world.respect.shared.viewmodel.learningunit.detail.LearningUnitDetailViewModel

@Composable
fun LearningUnitDetailScreen(
    viewModel: LearningUnitDetailViewModel,
) {
    // collectAsState subscribes to the flow while this composable is in composition, and each new
    // state value triggers recomposition with the new uiState.
    val uiState by viewModel.uiState.collectAsState()

    LearningUnitDetailScreen(
        uiState = uiState,
        onClickOpen = viewModel::onClickOpen,
        onClickDownload = viewModel::onClickDownload,
        onClickAssign = viewModel::onClickAssign,
        onClickBookmark = viewModel::onClickBookmark,
    )
}

/**
 * Stateless overload: everything shown is derived from uiState, and user actions are only reported
 * back through the four callbacks.
 */
@Composable
fun LearningUnitDetailScreen(
    uiState: LearningUnitDetailUiState,
    onClickOpen: () -> Unit,
    onClickDownload: () -> Unit,
    onClickAssign: () -> Unit,
    onClickBookmark: () -> Unit,
){
    // The outer padding and the 16dp spacing apply between the three items: header, open button
    // and action row.
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {

        item {
            // A missing lesson detail or title falls back to empty text rather than removing the
            // headline, so the header keeps its shape while data is absent.
            ListItem(
                headlineContent = {
                    Text(
                        uiState.lessonDetail?.metadata?.title?.let { langMapString(it) } ?: "",
                        fontWeight = FontWeight.Bold,
                    )
                },
                supportingContent = {
                    val appOrNull = uiState.app.dataOrNull()
                    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        // The app comes from a load state, and appOrNull is null when that state
                        // holds no data, so the app icon and name stay blank until app data is
                        // present.
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // A 20dp white circle with a black border frames the app icon; it is
                            // drawn even when there is no icon, leaving an empty circle in place.
                            Box(
                                modifier = Modifier
                                    .size(20.dp)
                                    .clip(CircleShape)
                                    .background(white)
                                    .border(1.dp, black, CircleShape),
                                contentAlignment = Alignment.Center
                            ) {
                                // Only the first icon returned by findIcons is shown; if the list
                                // is empty or the app is null, the circle stays empty.
                                appOrNull?.findIcons()?.firstOrNull()?.let {
                                    RespectAsyncImage(
                                        uri = it.href,
                                        modifier = Modifier.size(20.dp),
                                        contentScale = ContentScale.Fit,
                                        contentDescription = "",
                                    )
                                }
                            }
                            // The 12dp gap separates the icon circle from the app name.
                            Spacer(Modifier.width(12.dp))
                            Text(
                                (appOrNull?.metadata?.title?.let { langMapString(it) } ?:""),
                            )
                        }
                        // The subtitle sits under the app row and falls back to empty text in the
                        // same way as the title.
                        Text(
                                uiState.lessonDetail?.metadata?.subtitle?.let { langMapString(it) } ?:"",
                            )

                    }
                },
                leadingContent = {
                    RespectAsyncImage(
                        uiState.lessonDetail?.images?.firstOrNull()?.href,
                        modifier = Modifier.size(120.dp),
                        contentScale = ContentScale.Crop,
                        contentDescription = "",
                    )
                },
            )
        }

        item {
            Button(
                onClick = {
                    onClickOpen()
                },
                modifier = Modifier
                    .fillMaxWidth(),
                enabled = uiState.buttonsEnabled
            ){
                Text(stringResource(Res.string.open))
            }
        }

        // The bookmark label never changes; only the icon switches between filled when bookmarked
        // and outlined when not.
        item {
            val bookmarkIcon = if(uiState.isBookmarked) {
                Icons.Filled.Bookmark
            }else {
                Icons.Outlined.BookmarkBorder
            }
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The same onClickDownload callback is wired up for every pin status; only the
                // label and the status icon change with uiState.pinState.
                RespectQuickActionButton(
                    text = when {
                        // While pinning is IN_PROGRESS the label reads cancel, and once READY it
                        // reads downloaded; any other status falls through to download.
                        uiState.pinState.status == PublicationPinState.Status.IN_PROGRESS ->
                            stringResource(Res.string.cancel)

                        uiState.pinState.status == PublicationPinState.Status.READY ->
                            stringResource(Res.string.downloaded)

                        else -> stringResource(Res.string.download)
                    },
                    icon = {
                        RespectOfflineItemStatusIcon(
                            pinState = uiState.pinState
                        )
                    },
                    isEnabled = uiState.buttonsEnabled,
                    onClick = onClickDownload
                )

                RespectQuickActionButton(
                    text = stringResource(Res.string.bookmark),
                    icon = bookmarkIcon,
                    isEnabled = uiState.buttonsEnabled,
                    onClick = onClickBookmark
                )

                // When showAssignButton is false, only two buttons are shown, and SpaceEvenly
                // spreads them across the full row width.
                if(uiState.showAssignButton) {
                    RespectQuickActionButton(
                        text = stringResource(Res.string.assign),
                        icon = Icons.Filled.NearMe,
                        isEnabled = uiState.buttonsEnabled,
                        onClick = onClickAssign
                    )
                }
            }
        }
    }
}
