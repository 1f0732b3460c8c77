package site.cyranex.store

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import org.json.JSONObject

private fun trackedValue(state: MutableState<String>): String {
    return state.value
}

private fun setTrackedText(state: MutableState<String>, value: String) {
    state.value = value
}

/**
 * getString throws JSONException when "number" is absent or null, so the model's track is never
 * called.
 */
private fun trackNumber(model: ShopModel, json: JSONObject) {
    val number = json.getString("number")
    model.track(number)
}

/**
 * A null uri starts no task and leaves the model untouched.
 */
private fun handleTrackedUri(model: ShopModel, context: Context, json: JSONObject, uri: Uri?) {
    if (uri != null) model.task(TrackedProof(context, uri, model, json))
}

/**
 * Maps an order status code to its Arabic label. Any code not listed, including an empty string,
 * is returned unchanged, so a new status still shows as raw text. The map is rebuilt on every
 * call.
 */
fun status(s: String): String = mapOf(
    "new" to "بانتظار تأكيد التوفر",
    "confirmed" to "تم تأكيد التوفر",
    "awaiting_payment" to "بانتظار الدفع",
    "payment_review" to "مراجعة إثبات الدفع",
    "paid" to "تم الدفع",
    "preparing" to "قيد التجهيز",
    "shipped" to "تم الشحن",
    "delivered" to "تم التسليم",
    "cancelled" to "ملغي",
    "return_requested" to "طلب استرجاع",
    "refunded" to "تم رد المبلغ",
)[s] ?: s

private fun setHomeText1(state: MutableState<String>, value: String) {
    state.value = value
}

private fun setHomeText2(state: MutableState<String>, value: String) {
    state.value = value
}

private fun setCheckoutText1(state: MutableState<String>, value: String) {
    state.value = value
}

private fun setCheckoutText2(state: MutableState<String>, value: String) {
    state.value = value
}

private fun setCheckoutText3(state: MutableState<String>, value: String) {
    state.value = value
}

private fun setCheckoutText4(state: MutableState<String>, value: String) {
    state.value = value
}

private fun setAccountText1(state: MutableState<String>, value: String) {
    state.value = value
}

private fun setAccountText2(state: MutableState<String>, value: String) {
    state.value = value
}

private fun setAccountText3(state: MutableState<String>, value: String) {
    state.value = value
}

private fun setAccountText4(state: MutableState<String>, value: String) {
    state.value = value
}

private fun setProductText(state: MutableState<String>, value: String) {
    state.value = value
}

/**
 * Writing intValue keeps the int unboxed.
 */
private fun setProductIntValue(state: MutableIntState, value: Int) {
    state.intValue = value
}

private fun productImageValue(state: State<Bitmap?>): Bitmap? {
    return state.value
}
