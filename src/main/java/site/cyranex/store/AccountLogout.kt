/*
 * Logs out on the server with an empty body, then clears token and user.
 */
package site.cyranex.store

import org.json.JSONObject

class AccountLogout(
    private val model: ShopModel
) {
    suspend operator fun invoke() {
        model.repo.api("auth/logout", JSONObject())
        model.repo.saveToken("")
        model.user = null
    }
}
