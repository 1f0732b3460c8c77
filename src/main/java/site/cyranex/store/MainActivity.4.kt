package site.cyranex.store

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import org.json.JSONObject

@Composable
fun ProductScreen(m: ShopModel, p: JSONObject) {
    // Keyed on p, so a different product object resets the selection to the first variant and the
    // image to the product's own. selected is an index into variants, so it relies on that list
    // keeping its length for the same p.
    val selected = remember(p) { mutableIntStateOf(0) }
    val currentImage = remember(p) { mutableStateOf(imagePath(p)) }
    // A missing variants array gives an empty list, which switches the hero and the stock card to
    // product-level values.
    val variants = p.optJSONArray("variants")?.objects() ?: emptyList()
    LazyColumn(
        contentPadding = PaddingValues(18.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        item {
            ProductHero(
                src = currentImage.value,
                alt = if (variants.isEmpty()) p.optString("name") else variants[selected.value].optString("color_name"),
                colorKey = if (variants.isEmpty()) "" else variants[selected.value].optString("color_key").lowercase(),
                color = if (variants.isEmpty()) "" else variants[selected.value].optString("color_name")
            )
        }
        item {
            Text(p.optString("name"), style = MaterialTheme.typography.headlineMedium, fontWeight = FontWeight.Bold)
            Text(p.optString("category"), color = Muted)
        }
        item {
            // optDouble gives 0.0 when price is missing. The first $ is literal, and there is no
            // fixed decimal format, so 12.5 shows as "$12.5".
            Text("$${p.optDouble("price", 0.0)}", style = MaterialTheme.typography.headlineSmall, color = Cocoa, fontWeight = FontWeight.Bold)
        }
        if (variants.isNotEmpty()) {
            itemsIndexed(variants) { index, variant ->
                val selectedVariant = selected.value == index
                Card(
                    onClick = {
                        selected.value = index
                        currentImage.value = variant.optString("image").ifBlank { p.optString("image") }
                    },
                    colors = CardDefaults.cardColors(containerColor = if (selectedVariant) Sand else Color.White),
                    border = BorderStroke(1.dp, if (selectedVariant) Copper else Line)
                ) {
                    Row(Modifier.fillMaxWidth().padding(14.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.SpaceBetween) {
                        Text(variant.optString("color_name"), fontWeight = FontWeight.Bold)
                        // optInt reads a missing stock as 0, shown as "0 available".
                        Text("${variant.optInt("stock")} available", color = Muted, style = MaterialTheme.typography.bodySmall)
                    }
                }
            }
        } else {
            item {
                Card(colors = CardDefaults.cardColors(containerColor = Color(0xFFFFF1E5)), border = BorderStroke(1.dp, Line)) {
                    Row(Modifier.fillMaxWidth().padding(14.dp)) { Text("${p.optInt("stock")} available", color = Muted) }
                }
            }
        }
        item {
            // Only a selected variant with stock above zero enables the button. A product with no
            // variants always gets the disabled notify label, whatever its own stock.
            val enabled = variants.isNotEmpty() && variants[selected.value].optInt("stock") > 0
            Button(
                onClick = { if (enabled) m.toast = variants[selected.value].optString("color_name") + " added to cart!" },
                enabled = enabled,
                modifier = Modifier.fillMaxWidth().height(54.dp),
                colors = ButtonDefaults.buttonColors(containerColor = Espresso)
            ) { Text(if (enabled) "Add to Cart" else "Notify Me when Available", fontWeight = FontWeight.Bold) }
        }
    }
}
