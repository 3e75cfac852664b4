package world.respect.app.components

import java.util.Locale
import world.respect.lib.opds.model.LangMap

/** The text in the current locale's language, else the first one given. */
fun langMapString(langMap: LangMap): String =
    langMap.map[Locale.getDefault().language] ?: langMap.map.values.firstOrNull() ?: ""
