package site.cyranex.store

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import stubs.ShopServer

/**
 * Starts the app as its host would (not one of the tests; the class name matches none of Surefire's
 * patterns): the shop's stand-in on 127.0.0.1, the app's "base_url" pointed at it, then MainActivity,
 * opened by the deep link given as -Dlink=… if any. Prints the texts on screen and writes
 * target/screenshots/app.png.   mvn -q test -Dtest=LaunchApp [-Dlink=https://store.example/product/1]
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class LaunchApp {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun launch() = ShopServer().use { server ->
        val app = RuntimeEnvironment.getApplication()
        app.getSharedPreferences("shop", 0).edit().putString("base_url", server.base).commit()
        val intent = Intent(app, MainActivity::class.java)
        System.getProperty("link")?.let { intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(it)) }
        ActivityScenario.launch<MainActivity>(intent).use { scenario ->
            lateinit var model: ShopModel
            scenario.onActivity { model = ViewModelProvider(it)[ShopModel::class.java] }
            val first = server.products.first().getString("name")
            compose.waitUntil(20_000) {
                compose.waitForIdle()
                if (intent.data == null) compose.onAllNodes(hasText(first)).fetchSemanticsNodes().isNotEmpty()
                else model.screen == "product" || model.error.isNotBlank()
            }
            compose.waitForIdle()
            println(compose.onAllNodes(isRoot()).printToString(maxDepth = Int.MAX_VALUE))
            val file = File("target/screenshots/app.png").apply { parentFile.mkdirs() }
            file.outputStream().use { compose.onRoot().captureToImage().asAndroidBitmap().compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("screenshot: ${file.absolutePath}")
        }
    }
}
