/*
 * Registers or logs in with the form fields, stores the returned token, then loads the current
 * user into the model.
 */
package site.cyranex.store

import androidx.compose.runtime.MutableState
import org.json.JSONObject

class AccountLogin(
    private val model: ShopModel,
    private val register: MutableState<Boolean>,
    private val email: MutableState<String>,
    private val password: MutableState<String>,
    private val name: MutableState<String>
) {
    suspend operator fun invoke() {
        // The register flag picks only the endpoint; both requests send the same body, including
        // name.
        val endpoint = if (register.value) "auth/register" else "auth/login"
        val body = JSONObject()
            .put("email", email.value)
            .put("password", password.value)
            .put("name", name.value)
        val response = model.repo.api(endpoint, body)
        model.repo.saveToken(response.getString("token"))
        val me = model.repo.api("auth/me")
        // The user becomes null when the response has no user object.
        model.user = me.optJSONObject("user")
    }
}
