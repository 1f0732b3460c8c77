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

private val Wine = Color(0xFF652D43)

@Composable
fun HomeScreen(m: ShopModel){
    // rememberSaveable keeps the typed query and chosen category across configuration changes. The
    // menu's open state uses plain remember, so the menu comes back closed.
    var q by rememberSaveable { mutableStateOf("") }
    var selectedCat by rememberSaveable { mutableStateOf("") }
    var showCats by remember { mutableStateOf(false) }

    // Search and category controls appear only on the home screen, but the selected category still
    // filters the list on every screen.
    if(m.screen=="home"){
        Column(Modifier.fillMaxWidth().background(Wine).padding(24.dp)){
            Text("اختيارات جديدة. حضور مختلف.", color=Color.White, fontSize=25.sp)
            Text("اكتشف أحدث اختيارات جعدوب", color=Color(0xFFE7D8C6), fontSize=13.sp)
        }
        Row(Modifier.padding(12.dp), verticalAlignment=Alignment.CenterVertically){
            OutlinedTextField(q, {q=it}, label={Text("ابحث عن منتج، فئة...")}, modifier=Modifier.weight(1f), singleLine=true)
            // The query goes to the model; this screen never filters products by q itself.
            TextButton(onClick={ m.search(q) }){Text("بحث")}
            Box{
                TextButton(onClick={showCats=true}){Text("الفئات")}
                DropdownMenu(expanded=showCats , onDismissRequest={showCats=false}){
                    m.categories.forEach{c-> DropdownMenuItem(text={Text(c)}, onClick={selectedCat=c; showCats=false}) }
                }
            }
        }
    }

    // On the favorites screen only liked products are shown; a chosen category narrows the list further.
    val products = m.products.filter{p-> ((m.screen=="favorites") && p.optString("id") in m.favorites) || m.screen!="favorites"}
        .filter{p-> selectedCat.isBlank() || p.optString("category")==selectedCat}

    // The grid below is still composed when the list is empty, just with zero items.
    if(products.isEmpty()){ Text("لا توجد اختيارات هنا بعد.", modifier=Modifier.padding(25.dp)) }

    LazyVerticalGrid(GridCells.Fixed(2), contentPadding=PaddingValues(12.dp), verticalArrangement=Arrangement.spacedBy(15.dp), horizontalArrangement=Arrangement.spacedBy(12.dp)){
        // Every shown product needs an "id", and ids must be unique, because grid keys may not
        // repeat.
        items(products.size, key={products[it].getString("id")}) { idx-> ProductCard(products[idx], m) }
    }
}
