/*
 * Lets callers load an image from a nullable URI string through Coil's AsyncImage. The modifier,
 * description and content scale are passed straight through.
 */
package world.respect.app.app

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import coil3.compose.AsyncImage

@Composable
fun RespectAsyncImage(
    uri: String?,
    contentDescription: String?,
    modifier: Modifier,
    contentScale: ContentScale,
) = AsyncImage(uri, contentDescription, modifier, contentScale = contentScale)
