/*
 * Raises the matching cart line's quantity by one and saves the cart.
 */
package site.cyranex.store

import org.json.JSONObject

class CartIncrement(
    private val model: ShopModel,
    private val cartItem: JSONObject
) : () -> Unit {
    override fun invoke() {
        model.saveCart(model.cart.map {
            // Lines match by key, so every line sharing that key changes.
            if (it.optString("key") == cartItem.optString("key")) {
                // Edits a parsed copy, leaving the old list intact; 19 becomes 20, 20 stays 20.
                JSONObject(it.toString()).put("quantity", ((it.getInt("quantity") + 1).coerceAtMost(20)))
            } else it
        })
    }
}
