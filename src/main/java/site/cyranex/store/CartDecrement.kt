/*
 * Lowers the matching cart line's quantity by one and saves the cart.
 */
package site.cyranex.store

import org.json.JSONObject

class CartDecrement(
    private val model: ShopModel,
    private val cartItem: JSONObject
) : () -> Unit {
    override fun invoke() {
        model.saveCart(model.cart.map {
            // Lines match by key, so every line sharing that key changes.
            if (it.optString("key") == cartItem.optString("key")) {
                // Edits a parsed copy, leaving the old list intact; quantity 1 stays 1.
                JSONObject(it.toString()).put("quantity", ((it.getInt("quantity") - 1).coerceAtLeast(1)))
            } else it
        })
    }
}
