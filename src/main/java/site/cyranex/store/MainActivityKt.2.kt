package site.cyranex.store

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

// Checkout form: customer name, phone, a city picker and the address, followed by the order summary.
@Composable
fun Checkout(model: ShopModel) {
    val name = rememberSaveable { mutableStateOf("") }
    val phone = rememberSaveable { mutableStateOf("") }
    val address = rememberSaveable { mutableStateOf("") }
    val city = rememberSaveable { mutableStateOf("") }
    // Plain remember, so the menu closes after the activity is recreated, while the saveable
    // fields keep their text.
    val cityMenu = remember { mutableStateOf(false) }
    // Kept across recompositions so a resent order is recognised by the backend.
    val key = rememberSaveable { UUID.randomUUID().toString() }
    // With no "cities" array in the config this list is empty, so no city can be chosen and the
    // submit button stays disabled.
    val cities = model.config.optJSONArray("cities")?.objects().orEmpty()

    LazyColumn(contentPadding = PaddingValues(20.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) {
        item { Text("إتمام الطلب", fontWeight = FontWeight.Black) }
        item { OutlinedTextField(name.value, { name.value = it }, label = { Text("الاسم الكامل") }, modifier = Modifier.fillMaxWidth()) }
        item { OutlinedTextField(phone.value, { phone.value = it }, label = { Text("رقم الجوال مع 05") }, modifier = Modifier.fillMaxWidth()) }
        item {
            OutlinedButton(onClick = { cityMenu.value = true }, modifier = Modifier.fillMaxWidth()) {
                // If the saved id no longer matches any listed city, the prompt shows again, yet
                // the old id stays in city and still counts as chosen.
                Text(cities.find { it.optString("id") == city.value }?.optString("name_ar") ?: "اختر المدينة")
            }
            DropdownMenu(expanded = cityMenu.value, onDismissRequest = { cityMenu.value = false }) {
                cities.forEach { item -> DropdownMenuItem(text = { Text(item.optString("name_ar")) }, onClick = { city.value = item.optString("id"); cityMenu.value = false }) }
            }
        }
        item { OutlinedTextField(address.value, { address.value = it }, label = { Text("العنوان") }, modifier = Modifier.fillMaxWidth()) }
        item {
            Text("الإجمالي: ${model.money(model.total())}", fontWeight = FontWeight.Black)
            Text("الدفع عند الاستلام فقط. الدفع بالتحويل راجع التواصل قبل التنفيذ.", color = Color.Gray)
            // Submitting needs all four fields non-blank, so whitespace-only input does not count,
            // and it needs a non-empty cart.
            Button(
                enabled = name.value.isNotBlank() && phone.value.isNotBlank() && city.value.isNotBlank() && address.value.isNotBlank() && model.cart.isNotEmpty(),
                onClick = {
                    val body = JSONObject()
                        .put("idempotency_key", key)
                        .put("items", JSONArray(model.cart.map { mapOf("product_id" to it.product.id, "quantity" to it.quantity) }))
                        .put("customer_name", name.value)
                        .put("phone", phone.value)
                        .put("city_id", city.value)
                        .put("address_line", address.value)
                        .put("payment_method", "cod")
                    model.back.loading = "جاري إرسال الطلب"
                    model.back.request("POST", "/checkout", body) { response ->
                        model.back.loading = null
                        // Loading is cleared before branching, so the progress text disappears on
                        // both success and error.
                        when (response) {
                            is BackendResult.Ok -> {
                                // The cart is cleared only on success. On error, the cart, the
                                // form and the key stay as they are, so a retry sends the same
                                // idempotency key.
                                model.cart.clear()
                                model.page = "account"
                                model.back.status = "orders"
                                model.back.notice = "تم استلام الطلب. رقم الطلب: ${response.value.optString("order_number")}. الطلب بانتظار مراجعتك."
                            }

                            is BackendResult.Error -> model.back.notice = response.message
                        }
                    }
                },
                modifier = Modifier.fillMaxWidth()
            ) { Text("إرسال الطلب") }
        }
    }
}
