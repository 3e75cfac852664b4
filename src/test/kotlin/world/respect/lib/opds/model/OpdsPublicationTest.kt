/*
 * Checks that both text forms decode, that langMapString picks the locale's language or else the
 * first entry, and that single-string and array rel values both work with findIcons. One
 * publication covers every case: an object title, a string subtitle, and one image of each rel
 * form.
 */
package world.respect.lib.opds.model

import java.util.Locale
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Test
import world.respect.app.components.langMapString

class OpdsPublicationTest {
    private val publication = Json.decodeFromString<OpdsPublication>(
        """{"metadata": {"title": {"en": "Counting", "fr": "Compter"}, "subtitle": "To ten"},
        "images": [{"href": "a.png", "rel": "cover"}, {"href": "b.png", "rel": ["icon"]}]}"""
    )

    @Test
    fun readsTextsInBothFormsInTheLocaleElseTheFirst() {
        // The default locale is shared by the whole JVM, so it is saved here and restored before
        // asserting.
        val locale = Locale.getDefault()
        Locale.setDefault(Locale.FRENCH)
        // Under French, the fr entry is picked, giving Compter.
        val french = langMapString(publication.metadata.title)
        // German has no de entry, so the first decoded value, Counting, is used.
        Locale.setDefault(Locale.GERMAN)
        // The string subtitle is stored under the key "" and, being the only value, is returned
        // for any locale.
        val texts = listOf(french, langMapString(publication.metadata.title), langMapString(publication.metadata.subtitle!!))
        Locale.setDefault(locale)
        assertEquals(listOf("Compter", "Counting", "To ten"), texts)
    }

    @Test
    fun findIconsSkipsImagesWithoutIconRel() = assertEquals(listOf("b.png"), publication.findIcons().map { it.href })
}
