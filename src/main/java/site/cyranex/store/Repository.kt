package site.cyranex.store

import java.text.NumberFormat
import java.util.Locale

import org.json.JSONArray
import org.json.JSONObject

fun JSONArray.objects(): List<JSONObject> = buildList {
    // Entries that are not objects are skipped.
    for (i in 0 until length()) optJSONObject(i)?.let(::add)
}

/**
 * A blank or literal "null" hero falls back to the first source image's path, else an empty
 * string.
 */
fun JSONObject.imagePath(): String = optString("hero").takeIf { it.isNotBlank() && it != "null" }
    ?: optJSONArray("source_images")?.optJSONObject(0)?.optString("path").orEmpty()

fun amount(value: Double) = "${NumberFormat.getIntegerInstance(Locale.forLanguageTag("ar-YE")).format(value)} ر.ي"
