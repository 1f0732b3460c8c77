package site.cyranex.store

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.json.JSONArray
import org.json.JSONObject

// Builds the lazy product list: the main image, the gallery row, the variant menu,
// the cart and favorite buttons and the details below them.
private fun productListContent(list: List<JSONObject>, model: ShopModel, selectedImageState: MutableState<String>, product: JSONObject, selectedVariant: MutableIntState, lazyColumn: LazyListScope) {
            // Width over height is 0.8, so the image is 1.25 times as tall as it is wide: a 400dp
            // width gives a 500dp height.
            lazyColumn.item { ProductImage(model.repo, selectedImage(selectedImageState), Modifier.fillMaxWidth().aspectRatio(0.8f)) }
            lazyColumn.item {
              Row(verticalAlignment = Alignment.Top) {
                // A missing or non-array "gallery" falls back to an empty array, so the row shows
                // no thumbnails.
                val array = product.optJSONArray("gallery") ?: JSONArray()
                // At most five gallery thumbnails; tapping one shows it as the main image.
                for (i in 0 until minOf(array.length(), 5)) {
                  val url = array.getString(i)
                  ProductImage(model.repo, url, Modifier.size(55.dp, 70.dp).padding(3.dp).clickable { setSelectedImage(selectedImageState, url) })
                }
              }
            }
            lazyColumn.item { productSummary(product, list, selectedVariant, this) }
            // With no variants there is nothing to pick, so the variant button and menu are left
            // out.
            if (list.isNotEmpty()) lazyColumn.item {
              // Kept across recompositions of this item; the menu starts closed.
              val showMenu = remember { mutableStateOf(false) }
              OutlinedButton({ setVariantMenuOpen(showMenu, true) }) { variantButtonContent(list, selectedVariant, this) }
              DropdownMenu(isVariantMenuOpen(showMenu), { setVariantMenuOpen(showMenu, false) }) {
                list.forEachIndexed { i, variant ->
                  val available = variant.optBoolean("available", true)
                  DropdownMenuItem(text = { Text("${variant.optString("size")} / ${variant.optString("color")}") }, onClick = { selectVariant(i, selectedVariant, showMenu) }, enabled = available)
                }
              }
            }
            lazyColumn.item {
              // With no default, a product lacking the "available" key reads as false, which
              // disables the cart button below.
              val available = product.optBoolean("available")
              Button(onClick = { addToCart(model, product, list, selectedVariant) }, modifier = Modifier.fillMaxWidth(), enabled = available) { Text("إضافة إلى السلة") }
              TextButton(onClick = { model.favorite(product) }) { Text("إضافة للمفضلة") }
              Text("سنؤكد التوفر قبل طلب الدفع.", color = Color.Gray, fontSize = 13.sp)
            }
            lazyColumn.item { Text("تفاصيل القطعة", fontWeight = FontWeight.Bold); Text(product.optString("description"), fontSize = 14.sp) }
          }
