/*
 * Builds the shop's main Compose screens from one shared ShopModel: the home and favorites product
 * grid with search and a category filter, the checkout form, and the tracked-order view with
 * receipt upload and feedback. Each screen reads products, cart, config and the tracked order from
 * the model as org.json objects, and reads model.screen to decide what to show. Backend work is
 * wrapped as a suspend lambda or a suspend-function class and handed to model.task. On success,
 * that work writes its results back into the model's fields. Small MutableState readers and
 * writers sit beside the screens.
 */
package site.cyranex.store

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.ui.text.font.FontWeight
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.MutableState
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.ui.platform.LocalContext
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.State
import android.util.Base64
import androidx.compose.foundation.layout.aspectRatio
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Draws the product grid for both the home and favorites screens. The banner, search row and
 * category menu are drawn only when model.screen is "home", while the filtered grid below is drawn
 * on every screen that calls this.
 */
@Composable
fun HomeScreen(m: ShopModel){
    // The query and the chosen category are kept across configuration changes by rememberSaveable.
    // The menu's open flag uses plain remember, so it comes back closed.
    var q by rememberSaveable { mutableStateOf("") }
    var selectedCat by rememberSaveable { mutableStateOf("") }
    var showCats by remember { mutableStateOf(false) }

    if(m.screen=="home"){
        Column(Modifier.fillMaxWidth().background(Wine).padding(24.dp)){
            Text("اختيارات جديدة. حضور مختلف.", color=Color.White, fontSize=25.sp)
            Text("اكتشف أحدث اختيارات جعدوب", color=Color(0xFFE7D8C6), fontSize=13.sp)
        }
        Row(Modifier.padding(12.dp), verticalAlignment=Alignment.CenterVertically){
            OutlinedTextField(q, {q=it}, label={Text("ابحث عن منتج، فئة...")}, modifier=Modifier.weight(1f), singleLine=true)
            // Search runs only on tap, passing the typed text to m.refresh. Typing alone does not
            // narrow the grid.
            TextButton(onClick={ m.refresh(q) }){Text("بحث")}
            Box{
                TextButton(onClick={showCats=true}){Text("الفئات")}
                DropdownMenu(expanded=showCats , onDismissRequest={showCats=false}){
                    // Picking a category only sets local state, which the filter below applies on
                    // the client; it is not sent to refresh. The initial empty string means every
                    // category.
                    m.categories.forEach{c-> DropdownMenuItem(text={Text(c)}, onClick={selectedCat=c; showCats=false}) }
                }
            }
        }
    }

    // On the favorites screen only liked products are shown; a chosen category narrows the list further.
    val products = m.products.filter{p-> ((m.screen=="favorites") && p.optString("id") in m.favorites) || m.screen!="favorites"}
        .filter{p-> selectedCat.isBlank() || p.optString("category")==selectedCat}

    // The empty message is drawn above the grid, and the grid is still composed, with no items.
    if(products.isEmpty()){ Text("لا توجد اختيارات هنا بعد.", modifier=Modifier.padding(25.dp)) }

    LazyVerticalGrid(GridCells.Fixed(2), contentPadding=PaddingValues(12.dp), verticalArrangement=Arrangement.spacedBy(15.dp), horizontalArrangement=Arrangement.spacedBy(12.dp)){
        // Every product needs a distinct string id. getString throws when the id is missing, and
        // the grid needs unique keys.
        items(products.size, key={products[it].getString("id")}) { idx-> ProductCard(products[idx], m) }
    }
}

// A product in the home grid: its image, name and price; a tap opens it.
@Composable
fun ProductCard(p: JSONObject, m: ShopModel) {
    Card(onClick = { m.open(p.getString("id")) }) {
        ProductImage(m.repo, p.imagePath(), Modifier.fillMaxWidth().aspectRatio(0.8f))
        Text(p.optString("name"), Modifier.padding(horizontal = 10.dp), maxLines = 2)
        // optDouble gives NaN when price is missing, and that NaN is passed to amount unchanged.
        Text(amount(p.optDouble("price")), Modifier.padding(10.dp), color = Wine, fontWeight = FontWeight.Bold)
    }
}

// Checkout form: customer name, phone, a city picker and the address, followed by the order summary.
@Composable
fun Checkout(model: ShopModel) {
    // These are kept as MutableState holders, not delegated vars, so the same holders can go to
    // checkoutSubmit. It reads their values when the order is sent, not when the button is
    // composed.
    val name = rememberSaveable { mutableStateOf("") }
    val phone = rememberSaveable { mutableStateOf("") }
    val address = rememberSaveable { mutableStateOf("") }
    val city = rememberSaveable { mutableStateOf("") }
    // Not saveable, so the city menu comes back closed after a configuration change.
    val cityMenu = remember { mutableStateOf(false) }
    // Kept across recompositions so a resent order is recognised by the backend.
    val key = rememberSaveable { UUID.randomUUID().toString() }
    // A missing cities array gives an empty list. The picker then has no entries, city stays
    // blank, and the submit button stays disabled.
    val cities = model.config.optJSONArray("cities")?.objects().orEmpty()

    LazyColumn(contentPadding = PaddingValues(20.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) {
        item { Text("إتمام الطلب", fontWeight = FontWeight.Black) }
        item { OutlinedTextField(name.value, { name.value = it }, label = { Text("الاسم الكامل") }, modifier = Modifier.fillMaxWidth()) }
        item { OutlinedTextField(phone.value, { phone.value = it }, label = { Text("رقم الجوال مع 05") }, modifier = Modifier.fillMaxWidth()) }
        item {
            OutlinedButton(onClick = { cityMenu.value = true }, modifier = Modifier.fillMaxWidth()) {
                // Shows the Arabic name of the city whose id matches the stored one, or the prompt
                // while none is chosen.
                Text(cities.find { it.optString("id") == city.value }?.optString("name_ar") ?: "اختر المدينة")
            }
            DropdownMenu(expanded = cityMenu.value, onDismissRequest = { cityMenu.value = false }) {
                // Only the city id is stored, and the name is looked up again on each
                // recomposition.
                cities.forEach { item -> DropdownMenuItem(text = { Text(item.optString("name_ar")) }, onClick = { city.value = item.optString("id"); cityMenu.value = false }) }
            }
        }
        item { OutlinedTextField(address.value, { address.value = it }, label = { Text("العنوان") }, modifier = Modifier.fillMaxWidth()) }
        item {
            Text("الإجمالي: ${amount(model.total())}", fontWeight = FontWeight.Black)
            Text("الدفع عند الاستلام فقط. الدفع بالتحويل راجع التواصل قبل التنفيذ.", color = Color.Gray)
            // Enabled when every field is non-blank and the cart has items. Unlike
            // checkoutDeliveryItem, it does not check model.busy, so each tap hands a new task to
            // the model, all carrying the same key.
            Button(
                enabled = name.value.isNotBlank() && phone.value.isNotBlank() && city.value.isNotBlank() && address.value.isNotBlank() && model.cart.isNotEmpty(),
                onClick = { model.task(checkoutSubmit(model, "", name, phone, city, address, key)) },
                modifier = Modifier.fillMaxWidth()
            ) { Text("إرسال الطلب") }
        }
    }
}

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

// Places the order, for Checkout and checkoutDeliveryItem alike. On success the order's tracking
// token is kept and the account screen tells the order number.
// The cart is cleared only on success. On error, the cart, the
// form and the key stay as they are, so a retry sends the same
// idempotency key.
fun checkoutSubmit(
    model: ShopModel,
    mapHint: String,
    customerName: MutableState<String>,
    phone: MutableState<String>,
    deliveryAreaId: MutableState<String>,
    address: MutableState<String>,
    key: String = UUID.randomUUID().toString(),
): suspend () -> Unit = {
    val body = JSONObject()
        .put("idempotency_key", key)
        .put("items", JSONArray(model.cart.map { mapOf("product_id" to it.optString("id"), "variant_id" to it.optString("variant"), "quantity" to it.optInt("quantity")) }))
        .put("customer_name", customerName.value)
        .put("phone", phone.value)
        .put("city_id", deliveryAreaId.value)
        .put("address_line", address.value)
        .put("map_hint", mapHint)
        .put("coupon", model.coupon)
        .put("payment_method", "cod")
    val response = model.repo.api("checkout", body)
    model.repo.saveOrderToken(response.getString("order_number"), response.getString("token"))
    model.saveCart(emptyList())
    model.coupon = ""
    model.screen = "account"
    model.error = "تم استلام الطلب. رقم الطلب: ${response.optString("order_number")}. الطلب بانتظار مراجعتك."
}

/**
 * Shows the chosen area's delivery cost and a submit button with stricter rules than Checkout. It
 * needs a name of at least two characters, a phone of at least seven, an address of at least five,
 * a chosen area, and no task already running.
 */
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
    // Only a missing match falls back to 0.0. A matching area without delivery_cost gives NaN
    // through optDouble.
    val selectedArea = deliveryAreas.firstOrNull { it.optString("id") == checkoutDeliveryId(deliveryAreaId) }
    Text("التوصيل: ${amount(selectedArea?.optDouble("delivery_cost") ?: 0.0)}")
    // For example, name "Al", phone "0551234", address "Street" and a chosen area pass (lengths 2,
    // 7, 6). A four-letter address would keep the button disabled.
    val canSubmit = !model.busy
        && checkoutNameValue(customerName).length > 1
        && checkoutPhoneValue(phone).length >= 7
        && checkoutDeliveryId(deliveryAreaId).isNotBlank()
        && checkoutAddressValue(address).length >= 5
    // No key is passed here, so checkoutSubmit's default makes a fresh UUID on every tap. A retry
    // from this button is therefore not tied to the earlier attempt by its key.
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

// Shows the tracked order: number, status and total, its items, the payment options and a
// receipt upload while awaiting payment, and a feedback form once shipped or delivered.
@Composable
fun Tracked(model: ShopModel) {
    // Returns before any state is remembered. Nothing is drawn while model.tracked holds no order
    // object.
    val order = model.tracked?.optJSONObject("order") ?: return
    val context = LocalContext.current
    var feedback by rememberSaveable { mutableStateOf("") }
    // The picker hands its content URI to handleTrackedUri. A cancelled pick gives null.
    val proofLauncher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        handleTrackedUri(model, context, order, uri)
    }
    LazyColumn(contentPadding = PaddingValues(20.dp), verticalArrangement = Arrangement.spacedBy(15.dp)) {
        item {
            // These use getString and getDouble, so an order missing number, status or total
            // throws during composition.
            Text(order.getString("number"), fontSize = 23.sp)
            Text(status(order.getString("status")), color = Wine, fontSize = 20.sp)
            Text(amount(order.getDouble("total")), fontSize = 23.sp)
        }
        val items = order.getJSONArray("items").objects()
        items(items) { item ->
            Card {
                Column(Modifier.padding(9.dp)) {
                    Text(item.getString("name"))
                    // Shows quantity times unit price, for example "2 x" followed by the formatted
                    // price, rather than a line total.
                    Text("${item.getInt("quantity")} x ${amount(item.getDouble("price"))}")
                }
            }
        }
        // The payment options and receipt upload appear only while the status is awaiting_payment.
        // Once model.tracked is replaced by an order in another status, they disappear.
        if (order.getString("status") == "awaiting_payment") {
            // Missing payments config gives an empty list, leaving only the upload button.
            val payments = model.config.optJSONArray("payments")?.objects() ?: emptyList()
            items(payments) { payment ->
                Card(shape = RoundedCornerShape(13.dp)) {
                    Column(Modifier.padding(8.dp)) {
                        Text(payment.getString("method"), fontSize = 22.sp)
                        Text(payment.getString("number"), fontSize = 20.sp, fontWeight = FontWeight.Black)
                    }
                }
            }
            item {
                // Asks for any image type. The chosen file comes back through proofLauncher's
                // callback above.
                Button({ proofLauncher.launch("image/*") }) { Text("Upload Receipt") }
            }
        }
        // The feedback form is offered only once the order is shipped or delivered.
        if (listOf("delivered", "shipped").contains(order.getString("status"))) {
            item {
                OutlinedTextField(feedback, { feedback = it }, Modifier.fillMaxWidth(), label = { Text("Feedback") })
                // Saving needs at least five characters of feedback.
                Button({
                    model.task {
                        model.sendFeedback(order.getString("number"), feedback)
                        // Cleared only after sendFeedback returns. If the call throws, this line
                        // is skipped and the typed text stays for another try.
                        feedback = ""
                    }
                }, enabled = feedback.length >= 5) { Text("Save Feedback") }
            }
        }
        item {
            OutlinedButton({
                // Asks model.track to fetch the order again by its number. This call is made
                // directly, not through model.task.
                model.track(order.getString("number"))
            }) { Text("Check Status") }
        }
    }
}

private fun trackedValue(state: MutableState<String>): String {
    return state.value
}

private fun setTrackedText(state: MutableState<String>, value: String) {
    state.value = value
}

/**
 * Reads number with getString, so an object without it throws before track is called.
 */
fun trackNumber(model: ShopModel, json: JSONObject) {
    model.track(json.getString("number"))
}

/**
 * Uploads the picked image as the payment proof of the order, with its tracking token, and shows
 * the order as the server then has it.
 */
class TrackedProof(
    private val context: Context,
    private val uri: Uri,
    private val model: ShopModel,
    private val order: JSONObject
) : suspend () -> Unit {
    /**
     * Reads the whole file into memory on the IO dispatcher, then Base64-encodes it without line
     * breaks into the JSON body. The order number is URL-encoded for the path. The token is looked
     * up by that same number, matching what checkoutSubmit stored with saveOrderToken.
     */
    override suspend fun invoke() {
        val bytes = withContext(Dispatchers.IO) { context.contentResolver.openInputStream(uri)!!.use { it.readBytes() } }
        val number = order.getString("number")
        // The whole response replaces model.tracked. Tracked then reads its "order" object, so the
        // screen shows whatever order the server returns.
        model.tracked = model.repo.api(
            "orders/${URLEncoder.encode(number, "UTF-8")}/payment-proof?token=${model.repo.orderToken(number)}",
            JSONObject().put("image", Base64.encodeToString(bytes, Base64.NO_WRAP))
        )
    }
}

/**
 * A null URI, as from a cancelled pick, starts no task.
 */
private fun handleTrackedUri(model: ShopModel, context: Context, json: JSONObject, uri: Uri?) {
    if (uri != null) model.task(TrackedProof(context, uri, model, json))
}

/**
 * Maps backend status codes to Arabic labels. An unknown code is shown unchanged; for example,
 * "on_hold" stays "on_hold". The map is rebuilt on every call.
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

private fun setProductIntValue(state: MutableIntState, value: Int) {
    state.intValue = value
}

private fun productImageValue(state: State<Bitmap?>): Bitmap? {
    return state.value
}
