package site.cyranex.store

import android.app.Application
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.text.NumberFormat
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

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

/**
 * The shop's server, spoken to in JSON, and what the app keeps on the device (token, cart,
 * favourites, order tracking tokens and the server's address) in its SharedPreferences.
 */
class Repository(app: Application) {
    private val prefs = app.getSharedPreferences("shop", Context.MODE_PRIVATE)

    // The server's base address; the setting "base_url" points the app at another server.
    private val base get() = URL(prefs.getString("base_url", null) ?: "https://store.example/api/")

    /** GET without a body, POST with one, or the method given; a failed request throws with the server's message. */
    suspend fun api(path: String, body: JSONObject? = null, method: String = if (body == null) "GET" else "POST"): JSONObject = withContext(Dispatchers.IO) {
        val connection = URL(base, path).openConnection() as HttpURLConnection
        connection.requestMethod = method
        prefs.getString("token", "").takeUnless { it.isNullOrBlank() }?.let { connection.setRequestProperty("Authorization", "Bearer $it") }
        if (body != null) {
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
            connection.outputStream.use { it.write(body.toString().toByteArray()) }
        }
        val ok = connection.responseCode in 200..299
        val text = (if (ok) connection.inputStream else connection.errorStream)?.use { it.readBytes().decodeToString() }.orEmpty()
        val json = if (text.isBlank()) JSONObject() else JSONObject(text)
        if (!ok) throw IOException(json.optString("error").ifBlank { null })
        json
    }

    /** The image at url (resolved against the server's address), or null when it can't be loaded. */
    suspend fun image(url: String): Bitmap? = withContext(Dispatchers.IO) {
        runCatching { URL(base, url).openStream().use { BitmapFactory.decodeStream(it) } }.getOrNull()
    }

    fun saveToken(token: String) = prefs.edit().putString("token", token).apply()

    fun cart() = JSONArray(prefs.getString("cart", "[]"))

    fun saveCart(rows: JSONArray) = prefs.edit().putString("cart", rows.toString()).apply()

    fun favorites(): Set<String> = prefs.getStringSet("favorites", emptySet()).orEmpty().toSet()

    /** Adds the product to the favourites, or takes it out when it is there. */
    fun favorite(id: String) {
        val ids = favorites()
        prefs.edit().putStringSet("favorites", if (id in ids) ids - id else ids + id).apply()
    }

    fun orderToken(number: String) = prefs.getString("order.$number", "").orEmpty()

    fun saveOrderToken(number: String, token: String) = prefs.edit().putString("order.$number", token).apply()
}
