package site.cyranex.store

import android.graphics.Bitmap
import androidx.activity.compose.BackHandler
import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.snap
import androidx.compose.animation.core.spring
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp

val Wine = Color(0xFF652D43)

@Composable
fun ProductImage(repo: Repository, url: String, modifier: Modifier = Modifier) {
    // The state is keyed on url, so a new url resets the image to null and shows the placeholder
    // until repo.image returns. A null result keeps the placeholder.
    val image by produceState<Bitmap?>(null, url) { value = repo.image(url) }
    Box(modifier.background(Color(0xFFF0EAE5)), contentAlignment = Alignment.Center) {
        // The !! is needed because a delegated property cannot be smart-cast after the null check.
        if (image != null) Image(image!!.asImageBitmap(), "صورة المنتج", Modifier.fillMaxSize(), contentScale = ContentScale.Fit)
        else Text("CYRANEX", color = Wine, fontSize = 14.sp)
    }
}

/**
 * Any unrecognised screen value renders HomeView. With reducedMotion, screens swap instantly
 * instead of crossfading.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun Shop(model: ShopModel) {
    // Back from any other screen returns home. On home the handler is disabled, so the system
    // handles back.
    BackHandler(enabled = model.screen != "home") { model.screen = "home" }
    Scaffold(
        topBar = {
            TopAppBar(title = { Text("جادوب", fontWeight = FontWeight.Black) }, actions = {
                if (model.screen != "home") TextButton({ model.screen = "home" }) { Text("الرئيسية") }
            })
        },
        bottomBar = {
            NavigationBar {
                // Product, checkout, tracking and invoice have no tab here, so no item is selected
                // while they show. A non-empty cart or favorites list shrinks that label to 8sp.
                listOf("home" to "اكتشف", "favorites" to "المفضلة", "cart" to "السلة", "account" to "حسابي").forEach { (key, title) ->
                    NavigationBarItem(
                        selected = model.screen == key,
                        onClick = { model.screen = key },
                        icon = { Text(when (key) { "home" -> "◇"; "favorites" -> "♡"; "cart" -> "▢"; else -> "○" }, fontSize = 23.sp) },
                        label = { Text(title, maxLines = 1, overflow = TextOverflow.Ellipsis, fontSize = when { model.cartCount > 0 && key == "cart" -> 8.sp; model.favorites.isNotEmpty() && key == "favorites" -> 8.sp; else -> 10.sp }) }
                    )
                }
            }
        }
    ) { padding ->
        Crossfade(
            targetState = model.screen,
            animationSpec = if (model.reducedMotion) snap() else spring(stiffness = Spring.StiffnessLow),
            modifier = Modifier.padding(padding), label = "app-screen"
        ) { screen ->
            when (screen) {
                "product" -> ProductView(model, Modifier.fillMaxSize())
                "favorites" -> FavoritesView(model)
                "cart" -> CartView(model)
                "account" -> AccountView(model)
                "checkout" -> CheckoutView(model)
                "tracking" -> TrackingView(model)
                "invoice" -> InvoiceView(model)
                else -> HomeView(model)
            }
        }
    }
}
