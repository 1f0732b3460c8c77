/*
 * Keeps the shop's screen state in Compose observable fields inside an Android view model and
 * fills them through Repository. Most network work runs through task, which launches on
 * viewModelScope, raises busy, clears error and stores the exception message, or a fixed fallback,
 * when a call throws. Cart and favorites are read from Repository at construction and written back
 * there on every change. Navigation is the screen string, which open, add, myOrders and track set
 * only after their work succeeds.
 */
package site.cyranex.store

import android.app.Application
import android.provider.Settings
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

class ShopModel(app: Application): AndroidViewModel(app) {
    val repo = Repository(app)
    var products by mutableStateOf<List<JSONObject>>(emptyList())
    var config by mutableStateOf(JSONObject())
    var user by mutableStateOf<JSONObject?>(null)
    var cart by mutableStateOf(repo.cart().objects())
    var favorites by mutableStateOf(repo.favorites())
    var error by mutableStateOf("")
    var busy by mutableStateOf(false)
    var screen by mutableStateOf("home")
    var product by mutableStateOf<JSONObject?>(null)
    var orders by mutableStateOf<List<JSONObject>>(emptyList())
    var tracked by mutableStateOf<JSONObject?>(null)
    var toast by mutableStateOf("")
    var promptCoupon by mutableStateOf(false)
    // The checked coupon code that goes with the order.
    var coupon by mutableStateOf("")
    /**
     * Counts items, not rows: rows with quantities 2 and 3 give 5.
     */
    val cartCount get() = cart.sumOf { it.optInt("quantity") }
    val categories get() = products.map { it.optString("category") }.distinct()
    // True when the system's animations are off.
    val reducedMotion get() = Settings.Global.getFloat(getApplication<Application>().contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 1f) == 0f
    /**
     * refresh and the config and user load launch as two separate coroutines, so their order of
     * completion is not fixed.
     */
    init { refresh(); task {
        config = repo.api("config")
        user = repo.api("auth/me").optJSONObject("user")
    } }
    fun task(action: suspend ()->Unit) { viewModelScope.launch{
        busy = true
        error = ""
        try { action() } catch(e: Exception) { error = e.message ?: "تعذر الاتصال، حاول مجددًا" } finally { busy = false }
    } }
    /**
     * The query is URL-encoded; the default empty query sends an empty q.
     */
    fun refresh(query: String = "") = task { products = repo.api("catalog?q=${java.net.URLEncoder.encode(query, "UTF-8")}").getJSONArray("products").objects() }
    fun open(code: String) = task { product = repo.api("products/${java.net.URLEncoder.encode(code, "UTF-8")}"); screen = "product" }
    fun favorite(p: JSONObject){
        repo.favorite(p.getString("id"))
        favorites = repo.favorites()
        // saved is read after favorites is reloaded, so it carries the toggled state, and the
        // server only hears of it when a user is signed in.
        if(user != null) task{ repo.api("favorites", JSONObject().put("id", p.getString("id")).put("saved", favorites.contains(p.getString("id")))) }
    }
    fun saveCart(rows: List<JSONObject>){ cart = rows; repo.saveCart(JSONArray(rows)) }
    fun add(p: JSONObject, v: JSONObject?){
        // Rows are copied through their JSON text so the current cart objects stay untouched until
        // saveCart assigns the new list.
        val rows = cart.map { JSONObject(it.toString()) }.toMutableList()
        // A cart row is identified by the product id and the variant id, kept apart as a JSON pair
        val key = JSONArray(listOf(p.getString("id"), v?.optString("id") ?: "")).toString()
        // A repeat add raises the quantity by one up to 20, so 20 stays 20. A new row takes the
        // variant's price when it has one and otherwise the product's price.
        rows.firstOrNull{ it.optString("key") == key }?.let { it.put("quantity", (it.optInt("quantity") + 1).coerceAtMost(20)) } ?: rows.add(JSONObject().put("key", key).put("id", p.getString("id")).put("name", p.getString("name")).put("image", p.imagePath()).put("price", v?.optDouble("price", p.getDouble("price")) ?: p.getDouble("price")).put("variant", v?.optString("id") ?: "").put("quantity", 1)
            .put("size", v?.optString("size")).put("color", v?.optString("color")).put("stock", v?.optInt("stock") ?: p.optInt("stock"))
            .put("productId", p.getInt("id")).put("shop", p.optString("shop")).put("review", p.optJSONObject("review")))
        saveCart(rows); screen = "cart"
    }
    /**
     * Each row adds price times quantity: 2 at 4.5 adds 9.0.
     */
    fun total() = cart.sumOf { it.getDouble("price") * it.getInt("quantity") }
    /**
     * The stored code is the one the server returns, and on failure the prompt stays open.
     */
    fun checkCoupon(code: String) = task { coupon = repo.api("coupon", JSONObject().put("code", code)).getString("code"); promptCoupon = false }
    /**
     * This does not go through task, so errors reach the caller and busy is not set.
     */
    suspend fun sendFeedback(number: String, text: String) {
        tracked = repo.api("orders/${java.net.URLEncoder.encode(number, "UTF-8")}/feedback?token=${repo.orderToken(number)}", JSONObject().put("text", text))
    }
    fun myOrders() = task { orders = repo.api("orders").getJSONArray("orders").objects(); screen = "orders" }
    fun track(n: String) = task { tracked = repo.api("orders/${java.net.URLEncoder.encode(n, "UTF-8")}?token=${repo.orderToken(n)}"); screen = "track" }
}
