/*
 * Drives the account flows through the UI against an in-process ShopServer: registering, logging
 * in and out, deleting the account two ways, opening the privacy policy, and following a placed
 * order through its statuses. Each test gets a fresh server from ShopHarness, so the first order
 * is numbered CY-1001 from the server's 1001 plus its order count. setStatus changes an order only
 * on the server, and tapping the status refresh is what makes the app read the new status.
 */
package site.cyranex.store

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class AccountTest : ShopHarness() {
    private fun logIn(password: String) {
        // performTextInput adds to whatever a field already holds, so both fields are cleared
        // first; without this, the second login here would send the wrong password followed by the
        // right one.
        listOf("البريد الإلكتروني", "كلمة المرور").forEach { compose.onNode(hasText(it)).performTextClearance() }
        type("البريد الإلكتروني", "amal@example.com")
        type("كلمة المرور", password)
        tap("تسجيل الدخول")
    }

    /** Registers, orders the bag on the stand-in and opens its tracking from "my orders". */
    private fun placeAndTrackOrder(): String {
        start()
        register()
        tap("اكتشف")
        openProduct("حقيبة يد جلدية")
        tap("إضافة إلى السلة")
        tap("المتابعة للدفع بأمان")
        type("الاسم الكامل", "أمل علي")
        type("رقم الجوال مع 05", "0512345678")
        tap("اختر المدينة")
        tap("عدن")
        type("العنوان", "كريتر")
        tap("إرسال الطلب")
        waitFor("رقم الطلب: CY-1001")
        tap("متابعة طلباتي")
        waitFor("الطلبات")
        // Matching by substring together with a click action picks the clickable row that carries
        // the number, not just any node whose text contains it.
        compose.onNode(hasText("CY-1001", substring = true) and hasClickAction()).performClick()
        // 20000 is the 18000 bag plus the 2000 delivery that the tracking test expects for this
        // city; once that total shows, the tracking view has loaded.
        waitFor(amount(20000.0))
        return "CY-1001"
    }

    @Test
    fun registerGreetsByNameAndTheStartLoadsTheSignedInUser() {
        start()
        register()
        // single() also fails if more than one user exists, so one registration must have made
        // exactly one account.
        assertEquals("amal@example.com", server.users.keys.single())
        // The server and its sessions outlive the closed activity, so a greeting after the restart
        // means the app kept the session token and signed back in with it.
        restart()
        tap("حسابي")
        waitFor("مرحبًا، أمل")
    }

    @Test
    fun logOutThenLogInAgainAndAWrongPasswordShowsTheServersMessage() {
        start()
        register()
        tap("تسجيل الخروج")
        waitFor("حساب نخلة")
        // The server answers a wrong password with 401 and this text in its error field, and the
        // app is expected to show that text as given.
        logIn("wrong")
        waitFor("البريد الإلكتروني أو كلمة المرور غير صحيحة")
        logIn("secret1")
        waitFor("مرحبًا، أمل")
    }

    @Test
    fun deleteTheAccountByTheDialog() {
        start()
        register()
        tap("حذف الحساب نهائيًا")
        tap("حذف")
        waitFor("حساب نخلة")
        // The server's DELETE on the account removes the user, their favorites and their sessions,
        // so an empty map shows the delete call was made.
        assertTrue(server.users.isEmpty())
    }

    @Test
    fun deleteTheAccountByTypingTheWordThenTheButton() {
        start()
        register()
        type("اكتب حذف للتأكيد", "نعم")
        tap("حذف بياناتي نهائيًا")
        // A word other than the required one must leave the button without effect, so the account
        // still exists at this point.
        assertEquals(1, server.users.size)
        // Cleared first because typing adds to the text already in the field.
        compose.onNode(hasText("اكتب حذف للتأكيد")).performTextClearance()
        type("اكتب حذف للتأكيد", "حذف")
        tap("حذف بياناتي نهائيًا")
        waitFor("حساب نخلة")
        assertTrue(server.users.isEmpty())
    }

    @Test
    fun thePrivacyPolicyOpensInABrowser() {
        start()
        tap("حسابي")
        tap("سياسة الخصوصية")
        // Robolectric records started activities instead of launching them, so the browser intent
        // is read back from the application's shadow.
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(Uri.parse("https://shop.example/policy/privacy"), intent.data)
    }

    @Test
    fun myOrdersOpenTrackingWithNumberArabicStatusTotalAndItems() {
        placeAndTrackOrder()
        listOf("CY-1001", "بانتظار تأكيد التوفر", amount(18000.0 + 2000), "حقيبة يد جلدية", "1 x ${amount(18000.0)}").forEach { assertTrue(it, shown(it)) }
        // A new order is not awaiting payment, so the receipt upload must not be offered yet.
        assertFalse(shown("Upload Receipt"))
    }

    @Test
    fun anOrderAwaitingPaymentShowsThePaymentMethodsAndTakesAReceipt() {
        val number = placeAndTrackOrder()
        setStatus(number, "awaiting_payment")
        // The status changed only on the server; this tap is what brings it into the app.
        tap("Check Status")
        waitFor("بانتظار الدفع")
        listOf("الكريمي", "123456789", "جوالي", "770000000").forEach { assertTrue(it, shown(it)) }
        val receipt = File.createTempFile("receipt", ".png")
        // A small real PNG is written so that the upload carries non-empty bytes, because the
        // server rejects an empty decoded image with 400.
        receipt.outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        tap("Upload Receipt")
        // No picker appears under Robolectric, so the pending request is taken from the activity's
        // shadow and answered with the temp file's URI, as if the user had chosen it.
        scenario.onActivity {
            val request = shadowOf(it).nextStartedActivityForResult
            assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
            shadowOf(it).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(receipt)))
        }
        waitFor("مراجعة إثبات الدفع")
        assertEquals("payment_review", server.orders.single().getString("status"))
        // The server stores the size of the Base64-decoded image, so equality with the file's
        // length shows the bytes arrived unchanged.
        assertEquals(receipt.length().toInt(), server.orders.single().getInt("payment_proof_bytes"))
    }

    @Test
    fun aShippedOrderTakesFeedbackOfFiveCharactersOrMore() {
        val number = placeAndTrackOrder()
        // Feedback is not offered on a new order, and the server also refuses it unless the status
        // is shipped or delivered.
        assertFalse(shown("Save Feedback"))
        setStatus(number, "shipped")
        tap("Check Status")
        waitFor("تم الشحن")
        type("Feedback", "جيد")
        // The first word alone is three characters, below the five that both the button and the
        // server require after trimming.
        compose.onNode(hasText("Save Feedback")).assertIsNotEnabled()
        // Typing appends, so the field now holds both words, eight characters in all, and the
        // button becomes enabled.
        type("Feedback", " جدًا")
        compose.onNode(hasText("Save Feedback")).assertIsEnabled()
        tap("Save Feedback")
        // Saving goes through a network call, so the test polls the server's stored feedback
        // instead of checking it at once.
        until { server.orders.single().optString("feedback") == "جيد جدًا" }
    }
}
