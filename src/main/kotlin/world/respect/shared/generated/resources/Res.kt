/*
 * Declares Compose string resources, each pointing at a byte range in the single strings.cvr file.
 * Res.string is an empty object, which lets the extension properties below be read as
 * Res.string.assign and so on.
 */
package world.respect.shared.generated.resources

import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceItem
import org.jetbrains.compose.resources.StringResource

/** Written by hand in place of the resource generator. */
object Res {
    /**
     * Has no members; it exists only as the receiver for the extension properties.
     */
    object string
}

/**
 * Every resource has the id "string:" plus its key and one ResourceItem with no qualifiers, so the
 * same byte range serves every locale.
 */
@OptIn(InternalResourceApi::class)
private fun string(key: String, offset: Long, size: Long) = StringResource(
    "string:$key",
    key,
    setOf(ResourceItem(setOf(), "composeResources/world.respect.shared.generated.resources/values/strings.cvr", offset, size)),
)

/**
 * Each offset is the previous offset plus its size plus one: assign covers 0 to 22 and bookmark
 * starts at 23, then 23+28 gives cancel at 52. Each read of a property builds a new
 * StringResource.
 */
val Res.string.assign: StringResource get() = string("assign", 0, 22)
val Res.string.bookmark: StringResource get() = string("bookmark", 23, 28)
val Res.string.cancel: StringResource get() = string("cancel", 52, 22)
val Res.string.download: StringResource get() = string("download", 75, 28)
val Res.string.downloaded: StringResource get() = string("downloaded", 104, 34)
val Res.string.open: StringResource get() = string("open", 139, 20)
