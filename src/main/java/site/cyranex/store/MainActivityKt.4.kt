package site.cyranex.store

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.json.JSONObject

private val Wine = Color(0xFF652D43)

// Shows the tracked order: number, status and total, its items, the payment options and a
// receipt upload while awaiting payment, and a feedback form once shipped or delivered.
@Composable
fun Tracked(model: ShopModel) {
    // Draws nothing when no order is tracked or the response has no "order" object.
    val order = model.tracked?.optJSONObject("order") ?: return
    val context = LocalContext.current
    // rememberSaveable keeps the feedback draft across configuration changes.
    var feedback by rememberSaveable { mutableStateOf("") }
    // GetContent hands back null when the picker is cancelled, so an upload starts only after an
    // image is actually chosen.
    val proofLauncher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) model.uploadReceipt(context, order, uri)
    }
    LazyColumn(contentPadding = PaddingValues(20.dp), verticalArrangement = Arrangement.spacedBy(15.dp)) {
        item {
            Text(order.getString("number"), fontSize = 23.sp)
            Text(status(order.getString("status")), color = Wine, fontSize = 20.sp)
            Text(amount(order.getDouble("total")), fontSize = 23.sp)
        }
        // org.json getters throw when a key is missing, so every order and item here must carry
        // these fields.
        val items = order.getJSONArray("items").objects()
        items(items) { item ->
            Card {
                Column(Modifier.padding(9.dp)) {
                    Text(item.getString("name"))
                    Text("${item.getInt("quantity")} x ${amount(item.getDouble("price"))}")
                }
            }
        }
        if (order.getString("status") == "awaiting_payment") {
            // A config without "payments" gives an empty list, leaving only the upload button.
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
                Button({ proofLauncher.launch("image/*") }) { Text("Upload Receipt") }
            }
        }
        if (listOf("delivered", "shipped").contains(order.getString("status"))) {
            item {
                OutlinedTextField(feedback, { feedback = it }, Modifier.fillMaxWidth(), label = { Text("Feedback") })
                // Enabled only once the text has at least five characters. The draft is cleared
                // only after sendFeedback returns, so it stays in the field if that call throws.
                Button({
                    model.task {
                        model.sendFeedback(order.getString("number"), feedback)
                        feedback = ""
                    }
                }, enabled = feedback.length >= 5) { Text("Save Feedback") }
            }
        }
        item {
            OutlinedButton({
                // Fetches the same order again by its number to refresh the status.
                model.track(order.getString("number"))
            }) { Text("Check Status") }
        }
    }
}
