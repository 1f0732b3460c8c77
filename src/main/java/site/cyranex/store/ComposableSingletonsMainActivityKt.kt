// Its own package: the Compose compiler generates a class of this name for MainActivity.kt's lambdas.
package site.cyranex.store.singletons

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import site.cyranex.store.Wine

// Shared, state-free composable contents (labels, titles, placeholders) used by the MainActivity screens.
internal object `ComposableSingletons$MainActivityKt` {
    /**
     * Column stacks the Arabic wordmark above its Latin caption. Both use wine, so the two lines
     * read as one heading.
     */
    val `lambda$-687891632`: @Composable () -> Unit = {
        Column {
            Text("جعدوب", color = Wine, fontSize = 28.sp, fontWeight = FontWeight.Bold)
            // At 9.sp this caption stays well below the 28.sp title, so it reads as a subtitle
            // rather than a second heading.
            Text("CYRANEX · SELECTED FOR YOU", color = Wine, fontSize = 9.sp)
        }
    }

    /**
     * A RowScope receiver means this can only be passed to slots whose content runs in a RowScope,
     * such as a Material3 Button's content. Changing the receiver breaks every such call site.
     */
    val `lambda$-681526237`: @Composable RowScope.() -> Unit = {
            Text("الرئيسية")
        }

    val `lambda$-273521206`: @Composable RowScope.() -> Unit = {
            Text("إغلاق")
        }

    /**
     * A LazyItemScope receiver ties this to use as the body of a lazy list item.
     */
    val `lambda$191560841`: @Composable LazyItemScope.() -> Unit = {
            Text("طلباتي", fontSize = 25.sp)
        }

    /**
     * With no receiver, this fits any plain composable slot.
     */
    val `lambda$-1606708532`: @Composable () -> Unit = {
            Text("ابحث عن اختيارك")
        }

    val `lambda$-1459501879`: @Composable RowScope.() -> Unit = {
            Text("بحث")
        }

    val `lambda$832186307`: @Composable RowScope.() -> Unit = {
            Text("الأقسام")
        }

    val `lambda$1431957547`: @Composable () -> Unit = {
            Text("كل الأقسام")
        }

    val `lambda$2077949502`: @Composable RowScope.() -> Unit = {
            Text("أضف إلى السلة")
        }

    val `lambda$721137809`: @Composable RowScope.() -> Unit = {
            Text("حفظ في المفضلة")
        }

    val `lambda$397721745`: @Composable LazyItemScope.() -> Unit = {
            Text("سلة اختياراتك", fontSize = 25.sp)
        }

    /**
     * This is the Unicode minus sign, not an ASCII hyphen, so it stays visually paired with the
     * plus below.
     */
    val `lambda$621926565`: @Composable RowScope.() -> Unit = {
            Text("−")
        }

    val `lambda$-607975076`: @Composable RowScope.() -> Unit = {
            Text("+")
        }

    val `lambda$-551161635`: @Composable RowScope.() -> Unit = {
            Text("حذف")
        }

    val `lambda$-1000613658`: @Composable RowScope.() -> Unit = {
            Text("متابعة الطلب")
        }

    val `lambda$1119092256`: @Composable RowScope.() -> Unit = {
            Text("إرسال طلب تأكيد التوفر")
        }

    val `lambda$130401210`: @Composable () -> Unit = {
            Text("الاسم")
        }

    val `lambda$-1679502375`: @Composable () -> Unit = {
            Text("رقم الهاتف")
        }

    val `lambda$-1004342249`: @Composable () -> Unit = {
            Text("العنوان بالتفصيل")
        }

    val `lambda$-137673749`: @Composable LazyItemScope.() -> Unit = {
            Text("تأكيد الطلب", fontSize = 25.sp)
            Text("لا يلزم الدفع الآن، نؤكد التوفر أولًا.", fontSize = 13.sp)
        }

    val `lambda$1178062228`: @Composable RowScope.() -> Unit = {
            Text("طلباتي")
        }

    val `lambda$1186297205`: @Composable () -> Unit = {
            Text("البريد الإلكتروني")
        }

    val `lambda$-1196463764`: @Composable () -> Unit = {
            Text("كلمة المرور")
        }

    val `lambda$-886091487`: @Composable RowScope.() -> Unit = {
            Text("تسجيل الخروج")
        }

    val `lambda$1350551413`: @Composable RowScope.() -> Unit = {
            Text("الخصوصية وحذف الحساب")
        }

    /**
     * This has the same text as the label at 73, but it is a separate value. Editing one does not
     * change the other.
     */
    val `lambda$1824577396`: @Composable RowScope.() -> Unit = {
            Text("متابعة الطلب")
        }

    val `lambda$1969112401`: @Composable () -> Unit = {
            Text("رقم الطلب للمتابعة")
        }

    val `lambda$-1253584680`: @Composable RowScope.() -> Unit = {
            Text("حذف الحساب")
        }

    val `lambda$-2100483879`: @Composable () -> Unit = {
            Text("ستُحذف بيانات الدخول والتواصل، مع الاحتفاظ بالسجلات المالية اللازمة دون بيانات حسابك.")
        }

    val `lambda$-335109023`: @Composable RowScope.() -> Unit = {
            Text("حذف نهائي")
        }

    val `lambda$2053455007`: @Composable RowScope.() -> Unit = {
            Text("إلغاء")
        }

    val `lambda$-1147282246`: @Composable () -> Unit = {
            Text("حذف حسابك؟")
        }

    val `lambda$-1403123960`: @Composable RowScope.() -> Unit = {
            Text("إرفاق إثبات الدفع")
        }

    val `lambda$389911910`: @Composable RowScope.() -> Unit = {
             Text("تحديث الحالة")
        }

    val `lambda$1588595583`: @Composable RowScope.() -> Unit = {
            Text("طلب استرجاع")
        }

    val `lambda$1608023593`: @Composable () -> Unit = {
            Text("سبب الاسترجاع")
        }

    /**
     * This repeats the label at 81 as an independent value.
     */
    val `lambda$-621560688`: @Composable () -> Unit = {
            Text("الاسم")
        }
}
