/*
 * Tests the product page through the UI and ShopModel: opening it from a card and by deep link,
 * the image gallery and variant prices, the add-to-cart button's enabled state, cart keys that
 * cannot collide, and favorites kept on the server. imageColor samples the middle pixel of a
 * rendered product image, which relies on the native graphics mode that ShopHarness sets.
 */
package site.cyranex.store

import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.performClick
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ProductTest : ShopHarness() {
    /**
     * Captures the nth node described as a product image and returns its centre pixel as an ARGB
     * int.
     */
    private fun imageColor(index: Int): Int {
        val image = compose.onAllNodesWithContentDescription("صورة المنتج")[index].captureToImage().asAndroidBitmap()
        return image.getPixel(image.width / 2, image.height / 2)
    }

    @Test
    fun aCardOpensItsProduct() {
        start()
        openProduct("حقيبة يد جلدية")
        listOf("حقيبة يد جلدية", "CY-101", amount(18000.0)).forEach { assertTrue(it, shown(it)) }
        // performScrollToNode fails when the text cannot be reached, so this checks that the
        // description is present below the fold.
        reveal("حقيبة من الجلد الطبيعي بحزام قابل للتعديل.")
    }

    @Test
    fun theDeepLinkOpensThatProduct() {
        start("https://store.example/product/2")
        waitFor("CY-102")
        assertTrue(shown("حذاء رياضي خفيف"))
        assertEquals("product", model.screen)
    }

    @Test
    fun aThumbnailBecomesTheMainImageAndAVariantSetsThePrice() {
        start()
        openProduct("حقيبة يد جلدية")
        // The images load asynchronously, so three nodes must exist before indexes 0 and 2 are
        // used.
        until { compose.onAllNodesWithContentDescription("صورة المنتج").fetchSemanticsNodes().size == 3 }
        assertEquals(0xFF8B5A3C.toInt(), imageColor(0))
        // Clicking the third image must make the first, main image show that image's colour.
        compose.onAllNodesWithContentDescription("صورة المنتج")[2].performClick()
        until { imageColor(0) == 0xFF2F6F8F.toInt() }
        tap("صغير / بني")
        // Once the first variant is chosen, this variant is listed but cannot be selected.
        compose.onNode(hasText("كبير / أحمر")).assertIsNotEnabled()
        tap("كبير / أسود")
        // Choosing this variant replaces the price with its own 21000, and 18000 no longer appears
        // anywhere.
        assertTrue(shown(amount(21000.0)))
        assertFalse(shown(amount(18000.0)))
    }

    @Test
    fun addToCartShowsTheCartWithThatRowWhenAvailable() {
        start()
        openProduct("صندل صيفي")
        reveal("إضافة إلى السلة")
        // This product's button is disabled, while the bag's button below is enabled.
        compose.onNode(hasText("إضافة إلى السلة")).assertIsNotEnabled()
        tap("الرئيسية")
        openProduct("حقيبة يد جلدية")
        reveal("إضافة إلى السلة")
        compose.onNode(hasText("إضافة إلى السلة")).assertIsEnabled()
        tap("إضافة إلى السلة")
        assertTrue(shown("سلة المشتريات"))
        listOf("حقيبة يد جلدية", "صغير / بني", amount(18000.0)).forEach { assertTrue(it, shown(it)) }
        assertEquals(listOf("[\"1\",\"1-s\"]"), model.cart.map { it.getString("key") })
    }

    @Test
    fun idsThatRunTogetherStayTwoRows() {
        start()
        // The model is changed on the main thread, as it would be from the UI.
        compose.runOnIdle {
            // Product 1 with variant 12 and product 11 with variant 2 would both join to 112, so
            // the model must keep them as two rows, each with quantity one.
            model.add(JSONObject("""{"id":"1","name":"أ","price":1000}"""), JSONObject("""{"id":"12"}"""))
            model.add(JSONObject("""{"id":"11","name":"ب","price":2000}"""), JSONObject("""{"id":"2"}"""))
        }
        assertEquals(listOf("1" to 1, "11" to 1), model.cart.map { it.getString("id") to it.getInt("quantity") })
    }

    @Test
    fun favouritesShowOnTheirTabSurviveARestartAndReachTheServer() {
        start()
        register()
        tap("اكتشف")
        openProduct("حقيبة يد جلدية")
        tap("إضافة للمفضلة")
        // The favorite is saved on the server under the signed-in user's email, and the set must
        // hold exactly product 1.
        until { server.favorites["amal@example.com"] == setOf("1") }
        tap("المفضلة")
        assertTrue(shown("حقيبة يد جلدية"))
        assertFalse(shown("حذاء رياضي خفيف"))
        restart()
        // After the restart the user loads asynchronously, and favorites need a signed-in user, so
        // the test waits for it.
        until { model.user != null }
        tap("المفضلة")
        assertTrue(shown("حقيبة يد جلدية"))
        assertFalse(shown("حذاء رياضي خفيف"))
        openProduct("حقيبة يد جلدية")
        // A second tap turns the favorite off; the server then keeps an empty set for the user
        // rather than dropping the entry.
        tap("إضافة للمفضلة")
        until { server.favorites["amal@example.com"] == emptySet<String>() }
        tap("المفضلة")
        assertTrue(shown("لا توجد اختيارات هنا بعد."))
    }
}
