/*
 * Exercises the cart through the UI and ShopModel: row contents, quantity limits, deletion, the
 * subtotal, persistence over a restart, coupons checked by the server, and order submission with
 * its total, token and retry key. addToCart goes through the home grid every time, and
 * fillCheckout leaves the form one tap away from submitting. Assertions read the screen, the
 * model's cart JSON, or the orders and keys the server stored.
 */
package site.cyranex.store

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.filter
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onChildren
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onParent
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config

class CartTest : ShopHarness() {
    private fun addToCart(name: String = "حقيبة يد جلدية") {
        tap("اكتشف")
        openProduct(name)
        tap("إضافة إلى السلة")
    }

    private fun quantities() = model.cart.map { it.getInt("quantity") }

    private fun fillCheckout() {
        tap("المتابعة للدفع بأمان")
        type("الاسم الكامل", "أمل علي")
        type("رقم الجوال مع 05", "0512345678")
        tap("اختر المدينة")
        tap("صنعاء")
        // The submit button lies below the form, so it is scrolled into composition before any
        // assertion on it.
        reveal("إرسال الطلب")
        val submit = compose.onNode(hasText("إرسال الطلب"))
        // Asserting disabled here and enabled after the address means every test using this also
        // checks that the address is required.
        submit.assertIsNotEnabled()
        type("العنوان", "شارع الزبيري")
        submit.assertIsEnabled()
    }

    @Test
    fun aRowShowsImageNamePriceCountAndRating() {
        start()
        addToCart()
        listOf("حقيبة يد جلدية", "صغير / بني", amount(18000.0), "1", "جعدوب", "★★★★").forEach { assertTrue(it, shown(it)) }
        // ShopServer replaces {base} in its seed with its own address, so the image URL carries
        // this test's port.
        assertEquals(server.base + "images/1.png", model.cart[0].getString("image"))
    }

    @Test
    fun minusStopsAtOnePlusAtTheStockAndDeleteRemovesTheRow() {
        start()
        addToCart()
        // Starting from one, three taps would make four; the asserted three shows the last tap is
        // refused once the variant's stock is reached.
        repeat(3) { tap("+") }
        assertTrue(shown("3"))
        assertEquals(listOf(3), quantities())
        // 3 → 2 → 1 → 1: the third tap is refused at one instead of removing the row.
        repeat(3) { tap("-") }
        assertTrue(shown("1"))
        assertEquals(listOf(1), quantities())
        // The delete button is found as the last clickable sibling of the coupon button, so
        // reordering that row's buttons breaks this lookup.
        compose.onNode(hasText("كوبون")).onParent().onChildren().filter(hasClickAction()).onLast().performClick()
        compose.waitForIdle()
        assertTrue(shown("اختر قطعك المفضلة من المجموعة."))
        assertEquals(0, model.cart.size)
    }

    @Test
    fun theSubtotalSumsPriceTimesCountAndOpensCheckout() {
        start()
        addToCart()
        tap("+")
        addToCart("وشاح حريري")
        // Two bags at 18000 plus one scarf at 7000 gives 43000.
        assertTrue(shown("الإجمالي المبدئي: ${amount(18000.0 * 2 + 7000.0)}"))
        tap("المتابعة للدفع بأمان")
        assertTrue(shown("إتمام الطلب"))
    }

    @Test
    fun theCartSurvivesARestart() {
        start()
        addToCart()
        restart()
        tap("السلة")
        assertTrue(shown("صغير / بني"))
        // The key is a JSON array of product id and variant id, read back from storage after the
        // restart.
        assertEquals(listOf("[\"1\",\"1-s\"]"), model.cart.map { it.getString("key") })
    }

    @Test
    @Config(qualifiers = "xhdpi") // a dialog's text field never gets idle under a size qualifier (robolectric#8460)
    fun theServerChecksTheCouponAndAValidOneGoesWithTheOrder() {
        start()
        addToCart()
        tap("كوبون")
        type("رمز الكوبون", "NOPE")
        tap("تطبيق")
        // The server answers an unknown code with 404 and this message, which the app must show.
        waitFor("الكوبون غير صالح")
        // Cleared first because typing adds to the existing text.
        compose.onNode(hasText("رمز الكوبون")).performTextClearance()
        type("رمز الكوبون", "WELCOME10")
        tap("تطبيق")
        // The dialog closes only when the server accepts the code, so its field disappearing marks
        // success.
        until { !shown("رمز الكوبون") }
        assertTrue(shown("WELCOME10"))
        fillCheckout()
        tap("إرسال الطلب")
        waitFor("رقم الطلب")
        // The server recomputes from the code sent with the order: WELCOME10 takes 10 percent,
        // 18000 × 90 / 100 = 16200, plus 1000 delivery to the chosen city gives 17200.
        assertEquals(18000.0 * 0.9 + 1000, server.orders.single().getDouble("total"), 0.001)
    }

    @Test
    fun submitPlacesTheOrderEmptiesTheCartAndTellsItsNumber() {
        start()
        addToCart()
        tap("+")
        fillCheckout()
        // The screen shows 36000 for two bags, while the total the server stores below also adds
        // delivery.
        assertTrue(shown("الإجمالي: ${amount(36000.0)}"))
        tap("إرسال الطلب")
        waitFor("رقم الطلب: CY-1001")
        val order = server.orders.single()
        assertEquals("حقيبة يد جلدية", order.getJSONArray("items").getJSONObject(0).getString("name"))
        assertEquals(2, order.getJSONArray("items").getJSONObject(0).getInt("quantity"))
        // 36000 for the items + 1000 delivery = 37000.
        assertEquals(36000.0 + 1000, order.getDouble("total"), 0.001)
        assertEquals("sanaa", order.getString("city_id"))
        // The app must keep the token from the checkout response under the order number, because
        // the server lets that token stand in for a sign-in when reading the order.
        assertEquals(order.getString("token"), model.repo.orderToken("CY-1001"))
        assertEquals("account", model.screen)
        tap("السلة")
        assertTrue(shown("اختر قطعك المفضلة من المجموعة."))
    }

    @Test
    fun aRetryAfterAFailedSubmitSendsTheSameIdempotencyKey() {
        start()
        addToCart()
        fillCheckout()
        // server.products holds the same JSON objects the server checks, so setting stock here
        // changes what checkout sees.
        val variant = server.products[0].getJSONArray("variants").getJSONObject(0)
        variant.put("stock", 0)
        tap("إرسال الطلب")
        waitFor("غير متوفرة")
        // The server records the key before it validates anything, then fails with 409 on zero
        // stock, so the key is counted but no order is stored.
        assertTrue(server.orders.isEmpty())
        variant.put("stock", 3)
        tap("إرسال الطلب")
        waitFor("رقم الطلب: CY-1001")
        // Two calls with one distinct key show that the retry reused the first key instead of
        // making a new one.
        assertEquals(2, server.checkoutKeys.size)
        assertEquals(1, server.checkoutKeys.toSet().size)
        // The stored order keeps the key because the server copies the request body into the
        // order.
        assertEquals(server.checkoutKeys[0], server.orders.single().getString("idempotency_key"))
    }
}
