package site.cyranex.store

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Tab label of the shop's navigation; the cart tab also shows the total item quantity.
@Composable
private fun ShopTabLabel(key: String, label: String, model: ShopModel) {
    var count = 0
    val text = if (key == "cart") {
        for (line in model.cart) {
            // Sums quantities rather than counting lines, so quantities 2 and 3 show "(5)". A line
            // without a numeric "quantity" adds 0 through optInt.
            count += line.optInt("quantity")
        }
        "$label ($count)"
    } else {
        label
    }
    Text(text, fontSize = 11.sp)
}

// Main shop content: progress bar, dismissible error bar and the current screen.
@Composable
private fun ShopContent(model: ShopModel, padding: PaddingValues) {
    Column(Modifier.padding(padding).fillMaxSize()) {
        if (model.busy) {
            LinearProgressIndicator(Modifier.fillMaxWidth())
        }
        // An error made only of whitespace also keeps the bar hidden.
        if (model.error.isNotBlank()) {
            Row(Modifier.fillMaxWidth().background(Color(0xFFFFEEEE)).padding(12.dp)) {
                Text(model.error, Modifier.weight(1f), color = Color(0xFF9A3333))
                // Setting the error to "" hides this bar, because it only shows for a non-blank
                // error.
                TextButton(onClick = { model.error = "" }) {
                    Text("✕")
                }
            }
        }
        when (model.screen) {
            "home", "favorites" -> HomeScreen(model)
            "product" -> model.product?.let { ProductScreen(model, it) }
            "cart" -> CartScreen(model)
            "checkout" -> Checkout(model)
            "account" -> Account(model)
            "orders" -> LazyColumn(contentPadding = PaddingValues(18.dp)) {
                item {
                    Text("الطلبات")
                }
                items(model.orders) { order ->
                    Text(order.toString())
                }
            }
            "track" -> Tracked(model)
            else -> {}
        }
    }
}
