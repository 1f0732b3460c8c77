package site.cyranex.store.ui.main

import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation3.runtime.NavKey
import site.cyranex.store.Shop

// The Main entry of MainNavigation: the shop, with the activity's ShopModel.
@Composable
fun MainScreen(onNavigate: (NavKey) -> Unit) {
    Shop(viewModel())
}
