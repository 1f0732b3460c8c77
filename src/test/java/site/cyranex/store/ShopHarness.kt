package site.cyranex.store

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import android.app.Application
import androidx.test.core.app.ApplicationProvider
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import stubs.ShopServer

// Starts the app against a fresh stand-in for each test and acts on it as a user would.
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
abstract class ShopHarness {
    @get:Rule
    val compose = createEmptyComposeRule()
    val server = ShopServer()
    val app: Application get() = ApplicationProvider.getApplicationContext()
    lateinit var scenario: ActivityScenario<MainActivity>

    @Before
    fun pointAtStandIn() {
        // Robolectric keeps one class loader for the tests, so the view model factory would hand
        // every later test's ShopModel the first test's Application.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
        app.getSharedPreferences("shop", 0).edit().putString("base_url", server.base).commit()
    }

    @After
    fun stop() {
        if (::scenario.isInitialized) scenario.close()
        server.close()
    }

    /** Launches MainActivity, by the deep link if one is given, else waiting for the catalogue. */
    fun start(link: String? = null) {
        val intent = Intent(app, MainActivity::class.java)
        link?.let { intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(it)) }
        scenario = ActivityScenario.launch(intent)
        if (link == null) waitFor(server.products[0].getString("name"))
    }

    fun restart() {
        scenario.close()
        start()
    }

    val model: ShopModel get() {
        lateinit var model: ShopModel
        scenario.onActivity { model = ViewModelProvider(it)[ShopModel::class.java] }
        return model
    }

    fun shown(text: String) = compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()

    fun waitFor(text: String) = until { shown(text) }

    /** Waits, letting the app's main thread run, until the condition holds. */
    fun until(condition: () -> Boolean) = compose.waitUntil(15_000) { compose.waitForIdle(); condition() }

    fun tap(text: String) {
        reveal(text)
        compose.onNode(hasText(text)).performClick()
        compose.waitForIdle()
    }

    /** Scrolls the screen's list until the text is composed, as a user would. */
    fun reveal(text: String) {
        if (!shown(text)) compose.onAllNodes(hasScrollToIndexAction()).onFirst().performScrollToNode(hasText(text))
    }

    fun type(label: String, text: String) = compose.onNode(hasSetTextAction() and hasText(label)).performTextInput(text)

    /** Opens a product from the home grid and waits for its page. */
    fun openProduct(name: String) {
        tap(name)
        until { model.screen == "product" }
    }

    fun register(name: String = "أمل", email: String = "amal@example.com", password: String = "secret1") {
        tap("حسابي")
        tap("إنشاء حساب جديد")
        type("الاسم", name)
        type("البريد الإلكتروني", email)
        type("كلمة المرور", password)
        tap("إنشاء حساب")
        waitFor("مرحبًا، $name")
    }

    /** The staff's call on the stand-in that moves an order to another status. */
    fun setStatus(number: String, status: String) {
        val connection = URL("${server.base}admin/orders/$number/status").openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.outputStream.use { it.write(JSONObject().put("status", status).toString().toByteArray()) }
        check(connection.responseCode == 200)
    }
}
