package site.cyranex.store

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import org.json.JSONObject

private val Wine = Color(0xFF652D43)

// Product header: name, code and the price of the selected variant (falls back to the base price).
@Composable
private fun productScreenItem(p: JSONObject, vars: List<JSONObject>, selected: MutableIntState) {
        Text(p.getString("name"), fontSize = 23.sp)
        Text(p.optString("code"), color = Color.Gray)
        // An out-of-range index, including an empty variant list, gives the base price, and so
        // does a variant without "price". The base "price" is read either way, so it must exist.
        Text(amount(vars.getOrNull(selected.intValue)?.optDouble("price", p.getDouble("price")) ?: p.getDouble("price")), color = Wine, fontSize = 25.sp)
    }

@Composable
private fun sizeColorLabel(vars: List<JSONObject>, selected: MutableIntState) {
                // The index must lie inside vars, or this throws.
                val v = vars[selected.intValue]
                Text("${v.optString("size")} / ${v.optString("color")}")
            }

// Picks a variant and closes the size menu.
private fun selectOption(i: Int, selected: MutableIntState, menuOpen: MutableState<Boolean>) {
                            selected.intValue = i
                            menuOpen.value = false
                        }

private fun addToCart(model: ShopModel, p: JSONObject, vars: List<JSONObject>, selected: MutableIntState) {
                        // A null variant is passed when the index matches none.
                        model.add(p, vars.getOrNull(selected.intValue))
                    }

@Composable
fun CartScreen(model: ShopModel) = LazyColumn(contentPadding = PaddingValues(18.dp), verticalArrangement = Arrangement.spacedBy(15.dp)) {
        item { Text("سلة المشتريات", fontSize = 24.sp, fontWeight = FontWeight.Black) }
        // Each cart row needs a distinct "key"; LazyColumn throws on duplicate keys.
        items(model.cart, key = { it.getString("key") }) { item ->
            var qty by remember(item.getString("key")) { mutableStateOf(item.getInt("quantity")) }
            NCard(NSpace(8.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    AsyncImage(item.getString("image"), null, contentScale = ContentScale.Crop, modifier = Modifier.size(74.dp).clip(RoundedCornerShape(15.dp)))
                    Column(Modifier.weight(1f).padding(horizontal = 12.dp), NSpace(3.dp)) {
                        Text(item.getString("name"), fontWeight = FontWeight.SemiBold)
                        Text("${item.optString("size")} / ${item.optString("color")}", color = Color.Gray)
                        Text(amount(item.getDouble("price")), color = Wine, fontWeight = FontWeight.Bold)
                    }
                }
                Row(Modifier.fillMaxWidth(), Arrangement.spacedBy(8.dp), Alignment.CenterVertically) {
                    // The count never drops below 1 here; only the delete button removes an item.
                    OutlinedButton({ if (qty > 1) { qty--; model.updateQuantity(item, qty) } }, Modifier.weight(1f)) { Text("-") }
                    Text("$qty", fontWeight = FontWeight.Bold, modifier = Modifier.width(34.dp), fontSize = 18.sp)
                    // The count is capped at the item's "stock"; when stock is at or below the
                    // current count, the tap does nothing.
                    OutlinedButton({ if (qty < item.getInt("stock")) { qty++; model.updateQuantity(item, qty) } }, Modifier.weight(1f)) { Text("+") }
                    OutlinedButton({ model.promptCoupon = true }, Modifier.weight(1f)) { Text("كوبون") }
                    IconButton({ model.remove(item) }) { Icon(Icons.Default.Delete, null, tint = Wine) }
                }
                RatingRow(model, shop(item), item.optJSONObject("review"), item.getInt("productId"), item.optBoolean("isPersonal"))
            }
        }
        item {
            if (model.cart.isEmpty()) Text("اختر قطعك المفضلة من المجموعة.")
            else {
                // Uses each item's stored quantity, e.g. 120.0 × 2 + 35.5 × 1 = 275.5.
                val subtotal = model.cart.sumOf { it.getDouble("price") * it.getInt("quantity") }
                Text("الإجمالي المبدئي: ${amount(subtotal)}")
                Button({ model.screen = "checkout" }, Modifier.fillMaxWidth()) { Text("المتابعة للدفع بأمان") }
            }
        }
}
