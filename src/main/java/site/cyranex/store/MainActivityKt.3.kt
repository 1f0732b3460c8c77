package site.cyranex.store

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import org.json.JSONObject

// Checkout screen helpers: small state readers and writers, and the composable list item that
// shows the delivery cost and the order button.

private fun checkoutNameValue(state: MutableState<String>): String = state.value

private fun checkoutPhoneValue(state: MutableState<String>): String = state.value

private fun checkoutAddressValue(state: MutableState<String>): String = state.value

private fun checkoutDeliveryId(state: MutableState<String>): String = state.value

private fun checkoutFlagValue(state: MutableState<Boolean>): Boolean = state.value

private fun setCheckoutFlag(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

@Composable
private fun LazyItemScope.checkoutDeliveryItem(
    deliveryAreas: List<JSONObject>,
    model: ShopModel,
    customerName: MutableState<String>,
    phone: MutableState<String>,
    address: MutableState<String>,
    deliveryAreaId: MutableState<String>,
    mapHint: String,
) {
    // No match, including an empty id, leaves selectedArea null, so the line below shows a cost of
    // 0.0.
    val selectedArea = deliveryAreas.firstOrNull { it.optString("id") == checkoutDeliveryId(deliveryAreaId) }
    // optDouble gives NaN, not 0.0, when the matched area has no delivery_cost; the fallback
    // covers only a missing area.
    Text("التوصيل: ${amount(selectedArea?.optDouble("delivery_cost") ?: 0.0)}")
    // Lengths count raw characters, so spaces pass: name needs 2+, phone 7+, address 5+. A blank
    // area id or model.busy keeps the button disabled.
    val canSubmit = !model.busy
        && checkoutNameValue(customerName).length > 1
        && checkoutPhoneValue(phone).length >= 7
        && checkoutDeliveryId(deliveryAreaId).isNotBlank()
        && checkoutAddressValue(address).length >= 5
    Button(
        onClick = {
            model.task(
                checkoutSubmit(
                    model = model,
                    mapHint = mapHint,
                    customerName = customerName,
                    phone = phone,
                    deliveryAreaId = deliveryAreaId,
                    address = address,
                ),
            )
        },
        modifier = Modifier.fillMaxWidth(),
        enabled = canSubmit,
    ) { Text("إرسال الطلب") }
}
