package site.cyranex.store

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.json.JSONObject

@Composable
fun Account(model: ShopModel) {
    var email by rememberSaveable { mutableStateOf("") }
    var password by rememberSaveable { mutableStateOf("") }
    var name by rememberSaveable { mutableStateOf("") }
    var signupMode by rememberSaveable { mutableStateOf(false) }
    var deleteConfirm by rememberSaveable { mutableStateOf("") }
    // Unlike the fields above, this is plain remember, so the dialog closes if the activity is
    // recreated, while the typed fields are kept.
    var showDeleteDialog by remember { mutableStateOf(false) }
    val context = LocalContext.current

    LazyColumn(contentPadding = PaddingValues(20.dp), verticalArrangement = Arrangement.spacedBy(15.dp)) {
        item {
            // optString gives an empty name rather than failing when the field is missing.
            Text(model.user?.let { "مرحبًا، ${it.optString("name")}" } ?: "حساب نخلة", fontSize = 26.sp)
        }
        if (model.user == null) {
            if (signupMode) item { OutlinedTextField(name, { name = it }, label = { Text("الاسم") }, modifier = Modifier.fillMaxWidth()) }
            item { OutlinedTextField(email, { email = it }, label = { Text("البريد الإلكتروني") }, singleLine = true, modifier = Modifier.fillMaxWidth()) }
            item { OutlinedTextField(password, { password = it }, label = { Text("كلمة المرور") }, visualTransformation = PasswordVisualTransformation(), modifier = Modifier.fillMaxWidth()) }
            item {
                // Signup only registers and flips back to login mode, so the user then logs in
                // with the same email and password. On login the token is stored before the user
                // is set. If the response has no "user", getJSONObject throws after the token is
                // already saved.
                Button({ model.task { if (signupMode) { model.request("/api/auth/signup", JSONObject().put("name", name).put("email", email).put("password", password)); signupMode = false } else { val result = model.request("/api/auth/login", JSONObject().put("email", email).put("password", password)); Prefs.token(model.app, result.optString("token")); model.user = result.getJSONObject("user") } } }, modifier = Modifier.fillMaxWidth(), enabled = !model.busy) { Text(if (signupMode) "إنشاء حساب" else "تسجيل الدخول") }
                TextButton({ signupMode = !signupMode }) { Text(if (signupMode) "لدي حساب" else "إنشاء حساب جديد") }
            }
        } else {
            item {
                Button({ model.myOrders() }, modifier = Modifier.fillMaxWidth()) { Text("متابعة طلباتي") }
                TextButton({ model.task { model.request("/api/auth/logout", JSONObject(), "POST"); model.cart = emptyList() } }) { Text("تسجيل الخروج") }
                TextButton({ showDeleteDialog = true }) { Text("حذف الحساب نهائيًا") }
            }
        }
        // This sits outside the login check, so it shows whether or not a user is signed in.
        item {
            OutlinedTextField(deleteConfirm, { deleteConfirm = it }, label = { Text("اكتب حذف للتأكيد") }, modifier = Modifier.fillMaxWidth())
            // The request is sent only when the text matches the word exactly; any other input
            // does nothing.
            TextButton({ if (deleteConfirm == "حذف") model.task { model.request("/api/auth/account", JSONObject().put("confirm", deleteConfirm), "DELETE"); model.cart = emptyList() } }) { Text("حذف بياناتي نهائيًا") }
        }
        item {
            TextButton({ context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://shop.example/policy/privacy"))) }) { Text("سياسة الخصوصية") }
        }
    }
    if (showDeleteDialog) AlertDialog(
        onDismissRequest = { showDeleteDialog = false }, confirmButton = {
            TextButton({ showDeleteDialog = false; model.task { model.request("/api/auth/account", JSONObject().put("confirm", "حذف"), "DELETE"); model.cart = emptyList() } }) { Text("حذف") }
        }, dismissButton = { TextButton({ showDeleteDialog = false }) { Text("إلغاء") } }, title = { Text("حذف الحساب") }, text = { Text("سيُحذف حسابك والعنوان والجلسات الحالية، مع إلغاء الطلبات غير المكتملة.") }
    )
}
