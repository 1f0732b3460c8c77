// Stand-in for the shop's server, which can't be had here: a small in-memory HTTP server on
// 127.0.0.1 that answers the calls the app makes, seeded from shop.json beside this file. The tests
// and the start command run it in-process and point the app's "base_url" setting at it.
package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Base64
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

class ShopServer : AutoCloseable {
    private class Failure(val status: Int, message: String) : Exception(message)

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val base = "http://127.0.0.1:${server.address.port}/api/"
    private val seed = JSONObject(javaClass.getResource("/shop.json")!!.readText().replace("{base}", base))
    val products = (0 until seed.getJSONArray("products").length()).map { seed.getJSONArray("products").getJSONObject(it) }
    val config: JSONObject = seed.getJSONObject("config")
    private val coupons = seed.getJSONArray("coupons")
    val users = mutableMapOf<String, JSONObject>()
    private val sessions = mutableMapOf<String, String>()
    val favorites = mutableMapOf<String, MutableSet<String>>()
    val orders = mutableListOf<JSONObject>()
    // Every idempotency key that a checkout call brought, in order.
    val checkoutKeys = mutableListOf<String>()

    init {
        server.createContext("/") { exchange ->
            // One call at a time, and none while a test holds the server's lock to read its state.
            val (status, body) = synchronized(this) {
                try {
                    200 to handle(exchange)
                } catch (e: Failure) {
                    e.status to JSONObject().put("error", e.message)
                }
            }
            val bytes = if (body is ByteArray) body else body.toString().toByteArray()
            exchange.responseHeaders.add("Content-Type", if (body is ByteArray) "image/png" else "application/json; charset=utf-8")
            exchange.sendResponseHeaders(status, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
    }

    override fun close() = server.stop(0)

    private fun handle(exchange: HttpExchange): Any {
        val path = exchange.requestURI.path.removePrefix("/api/")
        val query = exchange.requestURI.rawQuery.orEmpty().split("&").filter { "=" in it }
            .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
        val text = exchange.requestBody.readBytes().decodeToString()
        val body = if (text.isBlank()) JSONObject() else JSONObject(text)
        val user = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.let { sessions[it] }?.let { users[it] }
        val parts = path.split("/")
        return when {
            path.startsWith("images/") -> javaClass.getResource("/$path")?.readBytes() ?: throw Failure(404, "الصورة غير موجودة")
            path == "config" -> config
            path == "catalog" -> {
                val q = query["q"].orEmpty().trim()
                JSONObject().put("products", JSONArray(products.filter { p ->
                    q.isEmpty() || listOf("name", "code", "category", "description").any { p.optString(it).contains(q, ignoreCase = true) }
                }))
            }
            parts[0] == "products" && parts.size == 2 -> product(parts[1])
            path == "auth/register" -> {
                val email = body.optString("email").trim()
                if (email.isEmpty() || body.optString("password").isEmpty() || body.optString("name").isBlank()) throw Failure(400, "أدخل الاسم والبريد الإلكتروني وكلمة المرور")
                if (email in users) throw Failure(409, "هذا البريد الإلكتروني مسجل مسبقًا")
                users[email] = JSONObject().put("id", users.size + 1).put("name", body.getString("name")).put("email", email).put("password", body.getString("password"))
                signIn(email)
            }
            path == "auth/login" -> {
                val email = body.optString("email").trim()
                if (users[email]?.optString("password") != body.optString("password")) throw Failure(401, "البريد الإلكتروني أو كلمة المرور غير صحيحة")
                signIn(email)
            }
            path == "auth/me" -> JSONObject().put("user", user?.let(::publicUser) ?: JSONObject.NULL)
            path == "auth/logout" -> {
                sessions.values.removeAll { it == user?.getString("email") }
                JSONObject().put("ok", true)
            }
            path == "account" && exchange.requestMethod == "DELETE" -> {
                val email = signedIn(user).getString("email")
                users.remove(email)
                favorites.remove(email)
                sessions.values.removeAll { it == email }
                JSONObject().put("ok", true)
            }
            path == "favorites" -> {
                val ids = favorites.getOrPut(signedIn(user).getString("email")) { mutableSetOf() }
                if (body.optBoolean("saved")) ids += body.getString("id") else ids -= body.getString("id")
                JSONObject().put("favorites", JSONArray(ids))
            }
            path == "coupon" -> coupon(body.optString("code")) ?: throw Failure(404, "الكوبون غير صالح")
            path == "checkout" -> checkout(body, user)
            path == "orders" -> {
                val email = signedIn(user).getString("email")
                JSONObject().put("orders", JSONArray(orders.filter { it.optString("user") == email }.map(::publicOrder)))
            }
            parts[0] == "orders" && parts.size == 2 -> JSONObject().put("order", publicOrder(order(parts[1], query, user)))
            parts[0] == "orders" && parts.size == 3 && parts[2] == "payment-proof" -> {
                val order = order(parts[1], query, user)
                if (order.getString("status") != "awaiting_payment") throw Failure(409, "هذا الطلب لا ينتظر الدفع")
                val image = Base64.getDecoder().decode(body.optString("image"))
                if (image.isEmpty()) throw Failure(400, "أرفق صورة إثبات الدفع")
                order.put("payment_proof_bytes", image.size).put("status", "payment_review")
                JSONObject().put("order", publicOrder(order))
            }
            parts[0] == "orders" && parts.size == 3 && parts[2] == "feedback" -> {
                val order = order(parts[1], query, user)
                if (order.getString("status") !in listOf("shipped", "delivered")) throw Failure(409, "يمكن التقييم بعد شحن الطلب")
                if (body.optString("text").trim().length < 5) throw Failure(400, "اكتب ملاحظتك بخمسة أحرف على الأقل")
                order.put("feedback", body.getString("text"))
                JSONObject().put("order", publicOrder(order))
            }
            // The shop's staff move an order along: POST admin/orders/{number}/status {"status": …}
            parts[0] == "admin" && parts.size == 4 && parts[3] == "status" -> {
                val order = orders.find { it.getString("number") == parts[2] } ?: throw Failure(404, "الطلب غير موجود")
                order.put("status", body.getString("status"))
                JSONObject().put("order", publicOrder(order))
            }
            else -> throw Failure(404, "المسار غير معروف")
        }
    }

    private fun product(id: String) = products.find { it.getString("id") == id } ?: throw Failure(404, "المنتج غير موجود")

    private fun signIn(email: String): JSONObject {
        val token = UUID.randomUUID().toString()
        sessions[token] = email
        return JSONObject().put("token", token).put("user", publicUser(users.getValue(email)))
    }

    private fun publicUser(user: JSONObject) = JSONObject(user, arrayOf("id", "name", "email"))

    private fun signedIn(user: JSONObject?) = user ?: throw Failure(401, "سجّل الدخول أولًا")

    private fun coupon(code: String) = (0 until coupons.length()).map { coupons.getJSONObject(it) }.find { it.getString("code").equals(code.trim(), ignoreCase = true) }

    private fun checkout(body: JSONObject, user: JSONObject?): JSONObject {
        val key = body.optString("idempotency_key")
        checkoutKeys += key
        orders.find { key.isNotEmpty() && it.getString("idempotency_key") == key }?.let { return placed(it) }
        if (listOf("customer_name", "phone", "address_line").any { body.optString(it).isBlank() }) throw Failure(400, "أكمل بيانات الطلب")
        val city = config.getJSONArray("cities").let { c -> (0 until c.length()).map { c.getJSONObject(it) } }
            .find { it.getString("id") == body.optString("city_id") } ?: throw Failure(400, "اختر مدينة التوصيل")
        val lines = body.getJSONArray("items").let { a -> (0 until a.length()).map { a.getJSONObject(it) } }
        if (lines.isEmpty()) throw Failure(400, "السلة فارغة")
        val stock = lines.map { line ->
            val product = product(line.getString("product_id"))
            val variant = product.optJSONArray("variants")?.let { v -> (0 until v.length()).map { v.getJSONObject(it) } }
                ?.find { it.getString("id") == line.optString("variant_id") }
            val holder = variant ?: product
            if (!holder.optBoolean("available", true) || holder.optInt("stock") < line.getInt("quantity")) throw Failure(409, "الكمية المطلوبة من ${product.getString("name")} غير متوفرة")
            Triple(holder, product, line.getInt("quantity"))
        }
        val items = stock.map { (holder, product, quantity) ->
            holder.put("stock", holder.getInt("stock") - quantity)
            JSONObject().put("name", product.getString("name")).put("quantity", quantity).put("price", holder.optDouble("price", product.getDouble("price")))
        }
        val subtotal = items.sumOf { it.getDouble("price") * it.getInt("quantity") }
        val percent = body.optString("coupon").takeIf { it.isNotBlank() }?.let { coupon(it)?.getInt("percent") ?: throw Failure(400, "الكوبون غير صالح") } ?: 0
        val order = JSONObject(body.toString()).put("number", "CY-${1001 + orders.size}").put("token", UUID.randomUUID().toString())
            .put("status", "new").put("items", JSONArray(items)).put("user", user?.getString("email") ?: "")
            .put("total", subtotal * (100 - percent) / 100 + city.getDouble("delivery_cost"))
        orders += order
        return placed(order)
    }

    private fun placed(order: JSONObject) = JSONObject().put("order_number", order.getString("number")).put("token", order.getString("token"))

    private fun order(number: String, query: Map<String, String>, user: JSONObject?): JSONObject =
        orders.find { it.getString("number") == number && (it.getString("token") == query["token"] || (user != null && it.getString("user") == user.getString("email"))) }
            ?: throw Failure(404, "الطلب غير موجود")

    private fun publicOrder(order: JSONObject) = JSONObject(order, arrayOf("number", "status", "total", "items", "coupon", "feedback"))
}
