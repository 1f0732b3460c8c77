/*
 * Checks the home screen and navigation through the UI: the right-to-left catalogue, server-side
 * search, category filtering, the progress indicator, error display, tabs and back, and instant
 * screen swaps when system animations are off. The grid and the config load asynchronously from
 * ShopServer, so several checks wait with until instead of asserting at once.
 */
package site.cyranex.store

import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import android.provider.Settings
import org.junit.Test

class HomeTest : ShopHarness() {
    /**
     * Left edge of the matching node in root coordinates, used to compare where two cards sit.
     */
    private fun left(text: String) = compose.onNode(hasText(text)).fetchSemanticsNode().boundsInRoot.left

    @Test
    fun startShowsTheHomeRightToLeftWithTheCatalogue() {
        start()
        listOf("اختيارات جديدة. حضور مختلف.", "ابحث عن منتج، فئة...", "بحث", "الفئات").forEach { assertTrue(it, shown(it)) }
        server.products.take(2).forEach { assertTrue(shown(it.getString("name"))) }
        // Right to left: the first product stands right of the second.
        assertTrue(left(server.products[0].getString("name")) > left(server.products[1].getString("name")))
        assertEquals(R.style.Theme_Cyranex, app.applicationInfo.theme)
        // The config arrives by its own request, so the test waits for the cities instead of
        // reading them at once.
        until { model.config.optJSONArray("cities")?.length() == 2 }
    }

    @Test
    fun searchReloadsTheGridFromTheServer() {
        start()
        type("ابحث عن منتج، فئة...", "حذاء")
        tap("بحث")
        // The server matches the query against name, code, category and description, ignoring
        // case, and here only product 2 matches; the bag vanishing marks that the reloaded grid
        // has arrived.
        until { !shown("حقيبة يد جلدية") }
        assertTrue(shown("حذاء رياضي خفيف"))
        assertEquals(listOf("2"), model.products.map { it.getString("id") })
    }

    @Test
    fun aCategoryNarrowsTheGrid() {
        start()
        tap("الفئات")
        assertEquals(listOf("حقائب", "أحذية", "إكسسوارات"), model.categories)
        tap("إكسسوارات")
        assertTrue(shown("وشاح حريري"))
        assertFalse(shown("حقيبة يد جلدية"))
        assertFalse(shown("حذاء رياضي خفيف"))
    }

    @Test
    fun theProgressBarShowsWhileARequestIsUnderWay() {
        start()
        val progress = compose.onNode(hasProgressBarRangeInfo(ProgressBarRangeInfo.Indeterminate))
        // ShopServer handles each request while holding its own lock, so holding that lock here
        // keeps the search pending while the indicator is checked.
        synchronized(server) {
            tap("بحث")
            progress.assertExists()
        }
        // Once the lock is released, the request finishes and busy clears.
        until { !model.busy }
        progress.assertDoesNotExist()
    }

    @Test
    fun aFailedRequestShowsItsMessageUntilClosed() {
        // The server's product lookup fails with 404 and this message, which the app shows as its
        // error.
        start("https://store.example/product/99")
        waitFor("المنتج غير موجود")
        tap("✕")
        assertFalse(shown("المنتج غير موجود"))
        // Closing the error leaves the app on home, since the product page never opened.
        assertEquals("home", model.screen)
    }

    @Test
    fun tabsTheHomeButtonAndBackMoveBetweenScreens() {
        start()
        tap("حسابي")
        assertTrue(shown("حساب نخلة"))
        tap("الرئيسية")
        assertTrue(shown("اختيارات جديدة. حضور مختلف."))
        tap("السلة")
        assertTrue(shown("سلة المشتريات"))
        // Back from the cart returns to home instead of leaving the app.
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        compose.waitForIdle()
        assertEquals("home", model.screen)
        // On home, back is the system's again.
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed(); assertTrue(it.isFinishing) }
    }

    @Test
    fun screensSwapAtOnceWhenTheSystemsAnimationsAreOff() {
        // The scale is set before start because the model is expected to read it as reducedMotion
        // at launch.
        Settings.Global.putFloat(app.contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 0f)
        start()
        assertTrue(model.reducedMotion)
        // With the clock stopped, one frame after the tap must already show the account screen and
        // no home text, which a running transition would not.
        compose.mainClock.autoAdvance = false
        compose.onNode(hasText("حسابي")).performClick()
        compose.mainClock.advanceTimeByFrame()
        assertTrue(shown("حساب نخلة"))
        assertFalse(shown("اختيارات جديدة. حضور مختلف."))
    }
}
