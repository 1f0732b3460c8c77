/*
 * Deletes the server account, then clears the stored token and current user.
 */
package site.cyranex.store

class AccountDelete(
    private val model: ShopModel
) {
    suspend operator fun invoke() {
        model.repo.api("account", method = "DELETE")
        model.repo.saveToken("")
        model.user = null
    }
}
