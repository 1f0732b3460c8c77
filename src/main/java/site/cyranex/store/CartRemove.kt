/*
 * Saves the cart without every line whose key matches the given item's key.
 */
package site.cyranex.store

import org.json.JSONObject

class CartRemove(
    private val model: ShopModel,
    private val cartItem: JSONObject
) : () -> Unit {
    override fun invoke() {
        model.saveCart(model.cart.filterNot { it.optString("key") == cartItem.optString("key") })
    }
}
