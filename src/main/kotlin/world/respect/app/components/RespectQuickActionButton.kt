/*
 * Draws a text button with its icon stacked above the label, and picks a download icon for a cache
 * pin state. The ImageVector overload wraps its icon in an Icon and delegates to the slot
 * overload, which does the layout.
 */
package world.respect.app.components

import androidx.compose.foundation.layout.Column
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.DownloadDone
import androidx.compose.material.icons.filled.Downloading
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.vector.ImageVector
import com.ustadmobile.libcache.PublicationPinState

/**
 * The icon has a null content description, so accessibility services read only the Text label.
 */
@Composable
fun RespectQuickActionButton(
    text: String,
    icon: ImageVector,
    isEnabled: Boolean,
    onClick: () -> Unit,
) = RespectQuickActionButton(text, { Icon(icon, contentDescription = null) }, isEnabled, onClick)

@Composable
fun RespectQuickActionButton(
    text: String,
    icon: @Composable () -> Unit,
    isEnabled: Boolean,
    onClick: () -> Unit,
) {
    // When isEnabled is false, the button is shown disabled and onClick is not called.
    TextButton(onClick = onClick, enabled = isEnabled) {
        // The column centres the icon horizontally above its label.
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            icon()
            Text(text)
        }
    }
}

/**
 * Maps each pin status to an icon: NOT_QUEUED shows Download, IN_PROGRESS shows Downloading, and
 * READY shows DownloadDone.
 */
@Composable
fun RespectOfflineItemStatusIcon(pinState: PublicationPinState) {
    Icon(
        when (pinState.status) {
            PublicationPinState.Status.NOT_QUEUED -> Icons.Filled.Download
            PublicationPinState.Status.IN_PROGRESS -> Icons.Filled.Downloading
            PublicationPinState.Status.READY -> Icons.Filled.DownloadDone
        },
        contentDescription = null,
    )
}
