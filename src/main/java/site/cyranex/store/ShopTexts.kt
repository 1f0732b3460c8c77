/*
 * Holds fixed composable lambdas, each drawing one or two Text elements, that screens hand to
 * slots such as button content, field labels and lazy-list items. The receiver type sets where
 * each one fits: RowScope ones match button-style content, LazyItemScope ones match lazy item
 * bodies, and receiverless ones match label or title parameters. Each is a val built once when the
 * object is first used, so every caller gets the same lambda instance. They share no state and can
 * be used in any order.
 */
package site.cyranex.store

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

// Shared, state-free composable contents (labels, titles, placeholders) used by the MainActivity screens.
internal object ShopTexts {
    /**
     * A Column stacks the large bold name above the small tagline; both lines take the Wine
     * colour, and nothing else in this object sets a colour.
     */
    val wordmark: @Composable () -> Unit = {
        Column {
            Text("جعدوب", color = Wine, fontSize = 28.sp, fontWeight = FontWeight.Bold)
            Text("CYRANEX · SELECTED FOR YOU", color = Wine, fontSize = 9.sp)
        }
    }

    /**
     * The RowScope receiver is only there to match a button-style content slot; the body never
     * uses the scope.
     */
    val homeLabel: @Composable RowScope.() -> Unit = {
            Text("الرئيسية")
        }

    val closeLabel: @Composable RowScope.() -> Unit = {
            Text("إغلاق")
        }

    /**
     * The LazyItemScope receiver lets this be passed directly as a lazy list item's content; the
     * larger 25sp size marks it as a section heading.
     */
    val myOrdersTitle: @Composable LazyItemScope.() -> Unit = {
            Text("طلباتي", fontSize = 25.sp)
        }

    val searchFieldLabel: @Composable () -> Unit = {
            Text("ابحث عن اختيارك")
        }

    val searchLabel: @Composable RowScope.() -> Unit = {
            Text("بحث")
        }

    val categoriesLabel: @Composable RowScope.() -> Unit = {
            Text("الأقسام")
        }

    val allCategoriesLabel: @Composable () -> Unit = {
            Text("كل الأقسام")
        }

    val addToCartLabel: @Composable RowScope.() -> Unit = {
            Text("أضف إلى السلة")
        }

    val saveFavoriteLabel: @Composable RowScope.() -> Unit = {
            Text("حفظ في المفضلة")
        }

    val cartTitle: @Composable LazyItemScope.() -> Unit = {
            Text("سلة اختياراتك", fontSize = 25.sp)
        }

    /**
     * This uses the minus sign character rather than a hyphen, so it lines up visually with the
     * plus label.
     */
    val minusLabel: @Composable RowScope.() -> Unit = {
            Text("−")
        }

    val plusLabel: @Composable RowScope.() -> Unit = {
            Text("+")
        }

    val deleteLabel: @Composable RowScope.() -> Unit = {
            Text("حذف")
        }

    val checkoutLabel: @Composable RowScope.() -> Unit = {
            Text("متابعة الطلب")
        }

    val sendOrderLabel: @Composable RowScope.() -> Unit = {
            Text("إرسال طلب تأكيد التوفر")
        }

    val checkoutNameLabel: @Composable () -> Unit = {
            Text("الاسم")
        }

    val phoneLabel: @Composable () -> Unit = {
            Text("رقم الهاتف")
        }

    val addressLabel: @Composable () -> Unit = {
            Text("العنوان بالتفصيل")
        }

    /**
     * Two Text calls are emitted with no wrapping layout, so how they are arranged depends
     * entirely on the calling slot.
     */
    val checkoutTitle: @Composable LazyItemScope.() -> Unit = {
            Text("تأكيد الطلب", fontSize = 25.sp)
            Text("لا يلزم الدفع الآن، نؤكد التوفر أولًا.", fontSize = 13.sp)
        }

    /**
     * This has the same text as myOrdersTitle but a different receiver and the default size, so
     * the two cannot be swapped.
     */
    val myOrdersLabel: @Composable RowScope.() -> Unit = {
            Text("طلباتي")
        }

    val emailLabel: @Composable () -> Unit = {
            Text("البريد الإلكتروني")
        }

    val passwordLabel: @Composable () -> Unit = {
            Text("كلمة المرور")
        }

    val logoutLabel: @Composable RowScope.() -> Unit = {
            Text("تسجيل الخروج")
        }

    val privacyLabel: @Composable RowScope.() -> Unit = {
            Text("الخصوصية وحذف الحساب")
        }

    /**
     * This has the same text as checkoutLabel, but it is a separate value. Editing one does not
     * change the other.
     */
    val trackOrderLabel: @Composable RowScope.() -> Unit = {
            Text("متابعة الطلب")
        }

    /**
     * No receiver, which matches the plain composable shape that field labels take.
     */
    val orderNumberLabel: @Composable () -> Unit = {
            Text("رقم الطلب للمتابعة")
        }

    val deleteAccountLabel: @Composable RowScope.() -> Unit = {
            Text("حذف الحساب")
        }

    /**
     * No line limit is set, so this long sentence wraps over as many lines as the width needs.
     */
    val deleteAccountText: @Composable () -> Unit = {
            Text("ستُحذف بيانات الدخول والتواصل، مع الاحتفاظ بالسجلات المالية اللازمة دون بيانات حسابك.")
        }

    val deleteForeverLabel: @Composable RowScope.() -> Unit = {
            Text("حذف نهائي")
        }

    val cancelLabel: @Composable RowScope.() -> Unit = {
            Text("إلغاء")
        }

    /**
     * Receiverless, so it fits a title parameter rather than a button slot.
     */
    val deleteAccountTitle: @Composable () -> Unit = {
            Text("حذف حسابك؟")
        }

    val attachProofLabel: @Composable RowScope.() -> Unit = {
            Text("إرفاق إثبات الدفع")
        }

    val refreshStatusLabel: @Composable RowScope.() -> Unit = {
             Text("تحديث الحالة")
        }

    val returnLabel: @Composable RowScope.() -> Unit = {
            Text("طلب استرجاع")
        }

    val returnReasonLabel: @Composable () -> Unit = {
            Text("سبب الاسترجاع")
        }

    /**
     * This repeats checkoutNameLabel as an independent value.
     */
    val signupNameLabel: @Composable () -> Unit = {
            Text("الاسم")
        }
}
